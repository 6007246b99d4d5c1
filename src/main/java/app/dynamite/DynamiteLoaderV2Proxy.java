/*
 * Binder proxy for a second version of the module loader interface. Both methods send the same
 * four arguments, a context handle, module name, minimum version and fallback handle, under
 * transaction codes 2 and 3, and return the reply's binder as a RemoteHandle.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BinderProxy;
import ipc.ParcelHelper;

import remote.RemoteHandle;

public final class DynamiteLoaderV2Proxy extends BinderProxy {
    public final RemoteHandle loadModuleContextV2(RemoteHandle context, String module, int minVersion, RemoteHandle fallback) throws RemoteException {
        final Parcel in = obtainParcel();
        ParcelHelper.writeHandle(in, context);
        in.writeString(module);
        in.writeInt(minVersion);
        ParcelHelper.writeHandle(in, fallback);
        // Code 2 here is separate from code 2 in DynamiteLoaderProxy, since each proxy talks to
        // its own interface descriptor.
        final Parcel out = this.transact(2, in);
        final RemoteHandle result = RemoteHandle.Converter.toHandle(out.readStrongBinder());
        out.recycle();
        return result;
    }

    public final RemoteHandle loadModuleV2(RemoteHandle context, String module, int minVersion, RemoteHandle fallback) throws RemoteException {
        final Parcel in = obtainParcel();
        ParcelHelper.writeHandle(in, context);
        in.writeString(module);
        in.writeInt(minVersion);
        ParcelHelper.writeHandle(in, fallback);
        final Parcel out = this.transact(3, in);
        final RemoteHandle result = RemoteHandle.Converter.toHandle(out.readStrongBinder());
        out.recycle();
        return result;
    }

    public DynamiteLoaderV2Proxy(IBinder binder) {
        // The descriptor must differ from DynamiteLoaderProxy's, because the same codes mean
        // different calls there.
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }
}
