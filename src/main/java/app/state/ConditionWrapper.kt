/*
 * Adapts a Boolean lambda to the navigate-up listener; equals and hashCode follow the lambda's
 * own, so wrappers of one lambda compare equal.
 */
package app.state

import androidx.navigation.ui.AppBarConfiguration

class ConditionWrapper(val block: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener {

    override fun onNavigateUp(): Boolean {
        return block()
    }

    override fun equals(other: Any?): Boolean {
        return other is ConditionWrapper && other.block == block
    }

    override fun hashCode(): Int {
        return block.hashCode()
    }
}
