/*
 * Carries load progress from a file information load service back to its client over Binder. A
 * client hands a Stub subclass to registerCallback. The service side then holds a Proxy from
 * asInterface, and each Proxy call packs its arguments into a Parcel. Stub.onTransact unpacks them
 * in the same order before calling the client's method. Nullable Parcelable arguments are sent as
 * a presence flag followed by the object, so null file or error information survives the trip.
 */
package com.lanretix.android.welsavio.services;

/**
 * Callback of the file information load services: each loaded file information with its
 * progress text, the list of loaded module types, and the load's result.
 */
public interface IFileInfoLoadServiceCallback extends android.os.IInterface
{
  public static abstract class Stub extends android.os.Binder implements IFileInfoLoadServiceCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.lanretix.android.welsavio.services.IFileInfoLoadServiceCallback";

    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null in gives null out. A local object is used directly, and any other binder is wrapped in
     * Proxy.
     */
    public static IFileInfoLoadServiceCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IFileInfoLoadServiceCallback))) {
        return ((IFileInfoLoadServiceCallback)iin);
      }
      return new Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        // Call codes must carry this interface's token, so a parcel meant for another interface
        // fails here instead of being misread.
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onFileInfoLoaded: {
          com.lanretix.android.welsavio.services.modules.BRTargetFileInfo _arg0 = null;
          // A flag of 0 means the sender passed null, so no BRTargetFileInfo follows and the
          // argument stays null. Any other value means one follows and CREATOR reads it.
          if ((0!=data.readInt())) {
            _arg0 = com.lanretix.android.welsavio.services.modules.BRTargetFileInfo.CREATOR.createFromParcel(data);
          }
          // Read after the file information, matching the order Proxy writes them. Reading them
          // the other way round would misparse the parcel.
          java.lang.String _arg1 = data.readString();
          this.onFileInfoLoaded(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onFileListLoaded: {
          // The module list is rebuilt with the class loader of the concrete callback class.
          java.util.List _arg0 = data.readArrayList(getClass().getClassLoader());
          this.onFileListLoaded(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onFileInfoResult: {
          // Values are read in written order: the result int, then the file information with its
          // flag, then the error information with its flag. For example, result, 0, then 1 plus an
          // ErrorInfo gives a null file info and a non-null error.
          int _arg0 = data.readInt();
          com.lanretix.android.welsavio.services.modules.BRTargetFileInfo _arg1 = null;
          if ((0!=data.readInt())) {
            _arg1 = com.lanretix.android.welsavio.services.modules.BRTargetFileInfo.CREATOR.createFromParcel(data);
          }
          com.lanretix.android.welsavio.services.info.ErrorInfo _arg2 = null;
          if ((0!=data.readInt())) {
            _arg2 = com.lanretix.android.welsavio.services.info.ErrorInfo.CREATOR.createFromParcel(data);
          }
          this.onFileInfoResult(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IFileInfoLoadServiceCallback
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

      @Override public void onFileInfoLoaded(com.lanretix.android.welsavio.services.modules.BRTargetFileInfo targetFileInfo, java.lang.String progress) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Writes 1 and then the object, or 0 alone for null, so the receiver knows whether to
          // call CREATOR.
          if ((targetFileInfo!=null)) {
            data.writeInt(1);
            targetFileInfo.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          // The progress string goes after the file information, which is the order onTransact
          // reads them.
          data.writeString(progress);
          // Flags 0 make this block until the client's onFileInfoLoaded returns, so a slow client
          // holds up the calling thread on the service side.
          remote.transact(TRANSACTION_onFileInfoLoaded, data, reply, 0);
          // An exception thrown by the client's method comes back here and is rethrown to the
          // service side.
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void onFileListLoaded(java.util.List moduleList) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeList(moduleList);
          remote.transact(TRANSACTION_onFileListLoaded, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void onFileInfoResult(int result, com.lanretix.android.welsavio.services.modules.BRTargetFileInfo targetFileInfo, com.lanretix.android.welsavio.services.info.ErrorInfo info) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // The result int goes first, ahead of both flagged objects, which matches the first read
          // in onTransact.
          data.writeInt(result);
          if ((targetFileInfo!=null)) {
            data.writeInt(1);
            targetFileInfo.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          // Same presence flag as the file information. A null ErrorInfo sends just 0.
          if ((info!=null)) {
            data.writeInt(1);
            info.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          remote.transact(TRANSACTION_onFileInfoResult, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

    }

    /**
     * These codes number the callback's own calls and overlap with the service interface's codes.
     * The token check keeps a parcel for one interface from being run by the other.
     */
    static final int TRANSACTION_onFileInfoLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFileListLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onFileInfoResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }

  void onFileInfoLoaded(com.lanretix.android.welsavio.services.modules.BRTargetFileInfo targetFileInfo, java.lang.String progress) throws android.os.RemoteException;
  void onFileListLoaded(java.util.List moduleList) throws android.os.RemoteException;
  void onFileInfoResult(int result, com.lanretix.android.welsavio.services.modules.BRTargetFileInfo targetFileInfo, com.lanretix.android.welsavio.services.info.ErrorInfo info) throws android.os.RemoteException;
}
