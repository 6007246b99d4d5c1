/*
 * Plain holder of a context, persistence key, listeners and a publisher supplier; Listener
 * declares nothing.
 */
package sessions

import android.content.Context
import java.util.function.Supplier
import publishing.Publisher

interface Listener

class SessionHandler(
    val context: Context,
    val persistenceKey: String,
    val listeners: Set<Listener>,
    val publisher: Supplier<Publisher>
)
