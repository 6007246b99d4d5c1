/*
 * Creates Handlers for a given Looper through reflection, choosing the path by SDK level. Below P
 * it looks up a three-argument Handler constructor and passes true as its flag, falling back to a
 * plain Handler if that constructor is absent. From P on it calls the static createAsync. The
 * object initializer runs this once for the main looper on first access.
 */
package app.compat

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher
import java.lang.reflect.Constructor

object HandlerFactory {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // builds the main-thread dispatcher up front; any failure leaves it null
        val mainDispatcher = runCatching { createHandler(Looper.getMainLooper()).asCoroutineDispatcher(null) }.getOrNull()
    }

    fun createHandler(looper: Looper): Handler {
        val handler: Handler
        val constructor: Constructor<Handler>

        // Only a missing constructor is caught; failures from newInstance or invoke propagate to
        // the caller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
            } catch (ignored: NoSuchMethodException) {
                return Handler(looper)
            }
            handler = constructor.newInstance(looper, null, true)
        } else {
            handler = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            ).invoke(null, looper) as Handler
        }

        return handler
    }
}
