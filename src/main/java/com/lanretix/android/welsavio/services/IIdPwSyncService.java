/*
 * Lets a client reach IdPwSyncService over Binder to add or remove an IProcessServiceCallback and
 * to ask isRunning. asInterface picks a direct local call or a Proxy. Each Proxy method writes the
 * interface token and its argument, transacts synchronously, rethrows any remote exception and
 * reads the reply that Stub.onTransact writes.
 */
package com.lanretix.android.welsavio.services;

/**
 * Binder interface of IdPwSyncService: callback registration and whether a sync runs.
 */
public interface IIdPwSyncService extends android.os.IInterface
{
  public static abstract class Stub extends android.os.Binder implements IIdPwSyncService
  {
    private static final java.lang.String DESCRIPTOR = "com.lanretix.android.welsavio.services.IIdPwSyncService";

    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder from this process yields the service itself, so calls
     * skip parceling. Otherwise calls cross processes through Proxy.
     */
    public static IIdPwSyncService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IIdPwSyncService))) {
        return ((IIdPwSyncService)iin);
      }
      return new Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Only call codes carry the token. INTERFACE_TRANSACTION is answered below without the
      // check.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_registerCallback: {
          // The callback type here is IProcessServiceCallback, not the file load callback. A null
          // callback arrives as null.
          IProcessServiceCallback _arg0 = IProcessServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback: {
          IProcessServiceCallback _arg0 = IProcessServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isRunning: {
          boolean _result = this.isRunning();
          reply.writeNoException();
          // The answer is sent as 1 or 0, and Proxy treats any nonzero int as true.
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
      }
      // Unknown codes fall through to Binder, which returns false for them.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IIdPwSyncService
    {
      private android.os.IBinder remote;

      Proxy(android.os.IBinder remote)
      {
        this.remote = remote;
      }

      @Override public android.os.IBinder asBinder()
      {
        return remote;
      }

      @Override public void registerCallback(IProcessServiceCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // The callback goes as its binder. The service side turns it back into an interface with
          // IProcessServiceCallback.Stub.asInterface.
          data.writeStrongBinder(cb != null ? cb.asBinder() : null);
          remote.transact(TRANSACTION_registerCallback, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void unregisterCallback(IProcessServiceCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(cb != null ? cb.asBinder() : null);
          remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
          // Rethrows an exception the service raised while unregistering.
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public boolean isRunning() throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Blocks until the service has written its reply, because flags 0 make the call
          // synchronous.
          remote.transact(TRANSACTION_isRunning, data, reply, 0);
          reply.readException();
          _result = (0!=reply.readInt());
        }
        finally {
          // Parcels are recycled in finally, so they return to the pool even when transact throws.
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

    }

    /**
     * Here registerCallback is code +0 and isRunning is +2, unlike IFileInfoLoadService where
     * isRunning is +0. Each proxy must use the code table of its own interface.
     */
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_isRunning = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }

  void registerCallback(IProcessServiceCallback cb) throws android.os.RemoteException;
  void unregisterCallback(IProcessServiceCallback cb) throws android.os.RemoteException;
  boolean isRunning() throws android.os.RemoteException;
}
