package app.value

/** Base of the value holders in app.value. */
abstract class AbstractSharedValue
