package result

/** The value of a response without content. */
object NoContent
