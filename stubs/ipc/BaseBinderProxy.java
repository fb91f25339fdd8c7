package ipc;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Play services binder proxy base, which no registry serves: wraps a remote
 * binder and its interface descriptor.
 */
public abstract class BaseBinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BaseBinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
