package ipc

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import remote.RemoteHandle

/** Client side of a binder interface named [descriptor]. */
abstract class BinderProxy(private val remote: IBinder, private val descriptor: String) : IInterface {
    override fun asBinder() = remote

    fun obtainParcel(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    /** Sends [data] (then recycled) and returns the reply, which the caller recycles. */
    fun transact(code: Int, data: Parcel): Parcel {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
        }
        return reply
    }
}

object ParcelHelper {
    @JvmStatic
    fun writeHandle(parcel: Parcel, handle: RemoteHandle?) = parcel.writeStrongBinder(handle?.asBinder())
}
