/*
 * Client-side binder proxy for a remote module loader interface. Each method marshals a context
 * handle, a module name and a version or option into a parcel, sends it with a fixed transaction
 * code through BinderProxy.transact, and turns the reply's strong binder into a RemoteHandle. Each
 * reply parcel is recycled after the binder is read.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BinderProxy;
import ipc.ParcelHelper;

import remote.RemoteHandle;

public final class DynamiteLoaderProxy extends BinderProxy {
    public final RemoteHandle loadModuleContext(RemoteHandle context, String module, int minVersion) throws RemoteException {
        // Argument order must match the remote side's reads: handle, then name, then int.
        final Parcel in = obtainParcel();
        ParcelHelper.writeHandle(in, context);
        in.writeString(module);
        in.writeInt(minVersion);
        // Each method has its own transaction code, and sending the wrong one invokes a different
        // remote method.
        final Parcel out = this.transact(2, in);
        final RemoteHandle result = RemoteHandle.Converter.toHandle(out.readStrongBinder());
        out.recycle();
        return result;
    }

    public final RemoteHandle loadModuleWithFallback(RemoteHandle context, String module, int minVersion, RemoteHandle fallback) throws RemoteException {
        final Parcel in = obtainParcel();
        ParcelHelper.writeHandle(in, context);
        in.writeString(module);
        in.writeInt(minVersion);
        // The fallback handle is written last, after the version, unlike the other methods, which
        // stop at the int.
        ParcelHelper.writeHandle(in, fallback);
        final Parcel out = this.transact(8, in);
        final RemoteHandle result = RemoteHandle.Converter.toHandle(out.readStrongBinder());
        out.recycle();
        return result;
    }

    public final RemoteHandle loadModuleLocal(RemoteHandle context, String module, int minVersion) throws RemoteException {
        final Parcel in = obtainParcel();
        ParcelHelper.writeHandle(in, context);
        in.writeString(module);
        in.writeInt(minVersion);
        final Parcel out = this.transact(4, in);
        final RemoteHandle result = RemoteHandle.Converter.toHandle(out.readStrongBinder());
        out.recycle();
        return result;
    }

    public final RemoteHandle loadModuleWithVersion(RemoteHandle context, String module, boolean forceLocal, long selectionStrategy) throws RemoteException {
        final Parcel in = obtainParcel();
        ParcelHelper.writeHandle(in, context);
        in.writeString(module);
        // The boolean goes over the wire as the int 1 or 0.
        in.writeInt(forceLocal ? 1 : 0);
        // A long is written here where other methods write an int, so the remote side must read
        // eight bytes in this slot.
        in.writeLong(selectionStrategy);
        final Parcel out = this.transact(7, in);
        final RemoteHandle result = RemoteHandle.Converter.toHandle(out.readStrongBinder());
        out.recycle();
        return result;
    }

    public DynamiteLoaderProxy(IBinder binder) {
        // The descriptor string identifies the remote interface and is passed to BinderProxy
        // together with the binder.
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoader");
    }
}
