/*
 * A logger with no members; NO_OP is one shared instance.
 */
package logging

class Logger {
    companion object {
        @JvmField val NO_OP = Logger()
    }
}
