/*
 * Defines a Binder IPC interface with three calls: isPackageRestorable, setCallback and
 * removeCallback. RestoreProcessStub receives transactions, checks the interface token and
 * dispatches each code to the abstract methods a service implements, while RestoreProcessProxy
 * turns each client call into a Parcel sent to the remote binder. Both sides must agree on
 * DESCRIPTOR, the transaction codes and the order of values in each Parcel.
 */
package com.lanretix.android.welsavio.services;

public interface RestoreProcessService2 extends android.os.IInterface
{
  public static abstract class RestoreProcessStub extends android.os.Binder implements RestoreProcessService2
  {
    /**
     * Written as the interface token by the proxy and checked by enforceInterface; a peer using
     * another string has its calls rejected with a SecurityException.
     */
    private static final java.lang.String DESCRIPTOR = "com.lanretix.android.welsavio.services.IRestoreProcessService";

    public RestoreProcessStub()
    {
      // Registers this object so queryLocalInterface(DESCRIPTOR) returns it within the same
      // process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.lanretix.android.welsavio.services.IRestoreProcessService interface,
     * generating a proxy if needed.
     */
    public static RestoreProcessService2 asInterface(android.os.IBinder obj) {
      if ((obj==null)) {
        return null;
      }
      // A null binder gives null; in the same process the stub itself is returned and calls skip
      // parceling; a remote binder is wrapped in a proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof RestoreProcessService2))) {
        return ((RestoreProcessService2)iin);
      }
      return new RestoreProcessProxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      // Only user call codes carry the token; system codes such as INTERFACE_TRANSACTION are
      // answered without it.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }

        case TRANSACTION_isPackageRestorable: {
          java.lang.String _arg0 = data.readString();

          boolean _result = this.isPackageRestorable(_arg0);
          reply.writeNoException();
          // The boolean travels as an int, 1 or 0, and the proxy reads any nonzero value as true.
          reply.writeInt(_result ? 1 : 0);
          return true;
        }

        case TRANSACTION_setCallback: {
          IProcessServiceCallback _arg0 = null;
          android.os.IBinder b0 = data.readStrongBinder();
          _arg0 = IProcessServiceCallback.Stub.asInterface(b0);
          this.setCallback(_arg0);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_removeCallback: {
          IProcessServiceCallback _arg0 = null;
          android.os.IBinder b0 = data.readStrongBinder();
          _arg0 = IProcessServiceCallback.Stub.asInterface(b0);
          this.removeCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        // Unknown codes fall through to Binder's default handling.
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class RestoreProcessProxy implements RestoreProcessService2 {
      private android.os.IBinder remote;

      RestoreProcessProxy(android.os.IBinder remote) {
        this.remote = remote;
      }

      @Override public android.os.IBinder asBinder() {
        return remote;
      }

      @Override public boolean isPackageRestorable(java.lang.String packageName) throws android.os.RemoteException {
        // Both parcels come from the pool and are recycled in finally even when transact or
        // readException throws.
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(packageName);
          // Flags 0 make this a blocking two-way call that waits for the reply.
          remote.transact(TRANSACTION_isPackageRestorable, data, reply, 0);
          // Rethrows an exception the remote side wrote; it must come before the result because
          // the stub writes writeNoException first.
          reply.readException();
          _result = (0!=reply.readInt());
        }
        finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override public void setCallback(IProcessServiceCallback callback) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongInterface(callback);
          remote.transact(TRANSACTION_setCallback, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void removeCallback(IProcessServiceCallback callback) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongInterface(callback);
          remote.transact(TRANSACTION_removeCallback, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }
    }

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION shared by proxy and stub, so reordering them
     * changes which method a peer's call runs.
     */
    static final int TRANSACTION_isPackageRestorable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_setCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_removeCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }

  boolean isPackageRestorable(java.lang.String packageName) throws android.os.RemoteException;

  void setCallback(IProcessServiceCallback callback) throws android.os.RemoteException;

  void removeCallback(IProcessServiceCallback callback) throws android.os.RemoteException;
}
