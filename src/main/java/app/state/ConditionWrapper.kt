package app.state

import app.dispatch.b_2

class ConditionWrapper(val block: () -> Boolean) : b_2.a_2 {

    override fun a(): Boolean {
        return block()
    }

    /**
     * Equality follows the wrapped lambda, so wrappers around the same block compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is ConditionWrapper && other.block == block
    }

    override fun hashCode(): Int {
        return block.hashCode()
    }
}
