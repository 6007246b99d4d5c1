package app.bluetooth

/** Base of the value holders in app.value. */
abstract class h_2
