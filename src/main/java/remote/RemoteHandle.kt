/*
 * Wraps a binder as a RemoteHandle: the binder's local object-wrapper interface if it has one,
 * otherwise an anonymous handle whose asBinder returns that binder; null stays null.
 */
package remote

import android.os.IBinder
import android.os.IInterface

interface RemoteHandle : IInterface {
    object Converter {
        @JvmStatic
        fun toHandle(binder: IBinder?): RemoteHandle? = binder?.let {
            it.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper") as? RemoteHandle
                ?: object : RemoteHandle { override fun asBinder() = it }
        }
    }
}
