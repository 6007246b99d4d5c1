@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.compat

import kotlin.internal.PlatformImplementations

/**
 * Adds suppressed exceptions through [Throwable.addSuppressed] unless running on
 * Android below API level 19.
 */
open class SuppressionCompat : PlatformImplementations() {

    /**
     * Throwable.addSuppressed exists only from API 19 on Android; a null version means plain JVM,
     * where it is always present.
     */
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        SdkVersion.SDK_INT.let { version ->
            if (null == version || version >= 19) {
                cause.addSuppressed(exception)
            } else {
                super.addSuppressed(cause, exception)
            }
        }
    }

    internal object SdkVersion {
        /** Android's SDK level, or null when not running on Android. */
        @JvmStatic
        val SDK_INT = try {
            // Class.forName throws off Android; the catch turns that into null.
            Class.forName("android.os.Build\$VERSION")
                ?.getField("SDK_INT")
                ?.get(null) as? Int
        } catch (t: Throwable) {
            null
        }.let {
            // Zero or negative levels are treated like "not Android".
            if (it != null && it > 0) {
                it
            } else {
                null
            }
        }
    }
}
