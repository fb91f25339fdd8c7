/*
 * Carries progress callbacks between processes over Binder. A caller holding an IBinder gets an
 * IProcessServiceCallback from asInterface, which is a Proxy when the object lives in another
 * process. Each Proxy method writes the interface token and then its arguments into a Parcel, and
 * sends them under a fixed transaction code. On the receiving side, Stub.onTransact reads them
 * back in the same order and calls the matching method. Both sides must agree on the codes and on
 * the argument order, or the fields come out shifted.
 */
package com.lanretix.android.welsavio.services;

/**
 * Callback the process services call back into: the start, progress, error and finish events of
 * each module, the file information of a restore, and whether the end is silent. The events and
 * the file information travel as Parcelables; a null one travels as a 0 flag.
 */
public interface IProcessServiceCallback extends android.os.IInterface
{
  /**
   * The receiving side: a concrete subclass implements the callback methods, and onTransact
   * unpacks each incoming call into one of them.
   */
  public static abstract class Stub extends android.os.Binder implements IProcessServiceCallback
  {
    /**
     * Identifies the interface on the wire. The Proxy writes it as the token, enforceInterface
     * checks it, and INTERFACE_TRANSACTION returns it, so both processes must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.lanretix.android.welsavio.services.IProcessServiceCallback";

    public Stub()
    {
      // Registers this object under the descriptor, so queryLocalInterface in the same process
      // returns it directly.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. Returns the local object itself when it lives in this
     * process, so calls skip parceling. Otherwise wraps the binder in a Proxy.
     */
    public static IProcessServiceCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IProcessServiceCallback))) {
        return ((IProcessServiceCallback)iin);
      }
      return new Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Only the user call range is checked; system codes such as INTERFACE_TRANSACTION carry no
      // token. A call whose token differs from DESCRIPTOR makes enforceInterface throw instead of
      // dispatching.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        // Lets a caller ask which interface this binder implements.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onStart: {
          com.lanretix.android.welsavio.services.modules.events.StartEvent _arg0 = null;
          // A nonzero flag means the Parcelable follows. A 0 from the Proxy leaves the argument
          // null, and nothing more is read for it.
          if ((0!=data.readInt())) {
            _arg0 = com.lanretix.android.welsavio.services.modules.events.StartEvent.CREATOR.createFromParcel(data);
          }
          this.onStart(_arg0);
          // Marks the call as successful, so the Proxy's readException returns normally.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onProgress: {
          com.lanretix.android.welsavio.services.modules.events.ProgressUpdateEvent _arg0 = null;
          if ((0!=data.readInt())) {
            _arg0 = com.lanretix.android.welsavio.services.modules.events.ProgressUpdateEvent.CREATOR.createFromParcel(data);
          }
          this.onProgress(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onError: {
          com.lanretix.android.welsavio.services.modules.events.ErrorEvent _arg0 = null;
          if ((0!=data.readInt())) {
            _arg0 = com.lanretix.android.welsavio.services.modules.events.ErrorEvent.CREATOR.createFromParcel(data);
          }
          this.onError(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onFinish: {
          com.lanretix.android.welsavio.services.modules.events.FinishEvent _arg0 = null;
          if ((0!=data.readInt())) {
            _arg0 = com.lanretix.android.welsavio.services.modules.events.FinishEvent.CREATOR.createFromParcel(data);
          }
          this.onFinish(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onFileInfo: {
          com.lanretix.android.welsavio.services.modules.BRTargetFileInfo _arg0 = null;
          if ((0!=data.readInt())) {
            _arg0 = com.lanretix.android.welsavio.services.modules.BRTargetFileInfo.CREATOR.createFromParcel(data);
          }
          // Read after the info, the same order in which the Proxy wrote them.
          java.lang.String _arg1 = data.readString();
          this.onFileInfo(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onFileInfoPair: {
          com.lanretix.android.welsavio.services.modules.BRTargetFileInfo _arg0 = null;
          if ((0!=data.readInt())) {
            _arg0 = com.lanretix.android.welsavio.services.modules.BRTargetFileInfo.CREATOR.createFromParcel(data);
          }
          // localMessage comes first and serverMessage second; reversing this on one side alone
          // would swap the two messages.
          java.lang.String _arg1 = data.readString();
          java.lang.String _arg2 = data.readString();
          this.onFileInfoPair(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setSilent: {
          // Any nonzero int is true, matching the 1 or 0 written by setSilent.
          boolean _arg0 = (0!=data.readInt());
          this.setSilent(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      // Codes not listed here go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * The calling side for a binder in another process. Every method blocks until the other side
     * has run the callback and replied, because transact is called with flags 0 rather than as a
     * one-way call.
     */
    private static class Proxy implements IProcessServiceCallback
    {
      /**
       * The binder all transactions are sent to; asBinder returns it unchanged.
       */
      private android.os.IBinder remote;

      Proxy(android.os.IBinder remote)
      {
        this.remote = remote;
      }

      @Override public android.os.IBinder asBinder()
      {
        return remote;
      }

      @Override public void onStart(com.lanretix.android.welsavio.services.modules.events.StartEvent event) throws android.os.RemoteException
      {
        // Both parcels are taken from the pool and returned in the finally block, even when
        // transact or readException throws.
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          // Must be written first, since enforceInterface reads it before any argument.
          data.writeInterfaceToken(DESCRIPTOR);
          // For example, a null event writes only 0, and the receiver passes null to onStart
          // without reading a Parcelable.
          if ((event!=null)) {
            data.writeInt(1);
            event.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          remote.transact(TRANSACTION_onStart, data, reply, 0);
          // Rethrows, in this process, an exception the receiving side wrote into the reply.
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void onProgress(com.lanretix.android.welsavio.services.modules.events.ProgressUpdateEvent event) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if ((event!=null)) {
            data.writeInt(1);
            event.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          remote.transact(TRANSACTION_onProgress, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void onError(com.lanretix.android.welsavio.services.modules.events.ErrorEvent event) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if ((event!=null)) {
            data.writeInt(1);
            event.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          remote.transact(TRANSACTION_onError, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void onFinish(com.lanretix.android.welsavio.services.modules.events.FinishEvent event) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if ((event!=null)) {
            data.writeInt(1);
            event.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          remote.transact(TRANSACTION_onFinish, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void onFileInfo(com.lanretix.android.welsavio.services.modules.BRTargetFileInfo info, java.lang.String message) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if ((info!=null)) {
            data.writeInt(1);
            info.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          // Written after the flag and the info, where onTransact expects it.
          data.writeString(message);
          remote.transact(TRANSACTION_onFileInfo, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void onFileInfoPair(com.lanretix.android.welsavio.services.modules.BRTargetFileInfo info, java.lang.String localMessage, java.lang.String serverMessage) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if ((info!=null)) {
            data.writeInt(1);
            info.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          // The order localMessage then serverMessage must match the two readString calls in
          // onTransact.
          data.writeString(localMessage);
          data.writeString(serverMessage);
          remote.transact(TRANSACTION_onFileInfoPair, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void setSilent(boolean silent) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // A boolean travels as an int: true is 1, false is 0.
          data.writeInt(silent ? 1 : 0);
          remote.transact(TRANSACTION_setSilent, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

    }

    /**
     * Each method has its own code, offset from FIRST_CALL_TRANSACTION; setSilent, for example, is
     * that constant plus 6. Renumbering one side alone would route calls to the wrong method.
     */
    static final int TRANSACTION_onStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onFinish = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onFileInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onFileInfoPair = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_setSilent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
  }

  /**
   * Through a Proxy, each of these methods throws RemoteException when the binder call fails, for
   * example when the other process has died.
   */
  void onStart(com.lanretix.android.welsavio.services.modules.events.StartEvent event) throws android.os.RemoteException;
  void onProgress(com.lanretix.android.welsavio.services.modules.events.ProgressUpdateEvent event) throws android.os.RemoteException;
  void onError(com.lanretix.android.welsavio.services.modules.events.ErrorEvent event) throws android.os.RemoteException;
  void onFinish(com.lanretix.android.welsavio.services.modules.events.FinishEvent event) throws android.os.RemoteException;
  void onFileInfo(com.lanretix.android.welsavio.services.modules.BRTargetFileInfo info, java.lang.String message) throws android.os.RemoteException;
  void onFileInfoPair(com.lanretix.android.welsavio.services.modules.BRTargetFileInfo info, java.lang.String localMessage, java.lang.String serverMessage) throws android.os.RemoteException;
  void setSilent(boolean silent) throws android.os.RemoteException;
}
