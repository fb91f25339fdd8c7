/*
 * Declares a binder interface for a remote service that takes callbacks, string settings and an
 * endpoint key, and is then started. Stub is the service side: it unpacks each incoming Parcel and
 * calls the matching method on the implementation. DESCRIPTOR and the transaction codes form the
 * wire contract that clients must follow.
 */
package com.lanretix.android.welsavio.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuInitService extends IInterface {
    void registerCallback(AuInitCallback cb);

    void unregisterCallback(AuInitCallback cb);

    void setValue(String key, String value) throws RemoteException;

    void setOption(String key, String value) throws RemoteException;

    void setEndpoint(String subclassKey) throws RemoteException;

    void start() throws RemoteException;

    abstract class Stub extends Binder implements IAuInitService {
        /**
         * attachInterface lets queryLocalInterface with DESCRIPTOR return this object, so callers
         * in the same process get it directly without parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }


        @Override
        public boolean onTransact(int code, Parcel data,
                Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION have none to check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // The callback binder is wrapped before registration; unregister wraps the
                    // same binder again, so the implementation should compare callbacks by their
                    // binder.
                    final AuInitCallback cb = AuInitCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    final AuInitCallback cb = AuInitCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setValue: {
                    // Key and value are read in this order, so the caller must write the key
                    // first.
                    final String name = data.readString();
                    final String value = data.readString();
                    setValue(name, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOption: {
                    final String name = data.readString();
                    final String value = data.readString();
                    setOption(name, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEndpoint: {
                    final String data_1 = data.readString();
                    setEndpoint(data_1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    start();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the remaining system
                    // codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    public static final String DESCRIPTOR = "com.lanretix.android.welsavio.services.IAuInitService";
    /**
     * Each code is a fixed offset from FIRST_CALL_TRANSACTION and does not follow declaration
     * order (start is +2). Changing a value breaks any client that uses the current numbers.
     */
    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_setValue = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_setEndpoint = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_setOption = (IBinder.FIRST_CALL_TRANSACTION + 5);
}
