/*
 * Binder interface that lets other processes ask whether a backup is running and register or
 * unregister IProcessServiceCallback listeners. Stub is the service side: it attaches itself under
 * the IBackupProcessService descriptor, and onTransact maps codes 1, 2 and 3 to isBackupRunning,
 * registerCallback and unregisterCallback. Proxy is the client side that asInterface returns for a
 * foreign binder. It writes the same descriptor, argument order and codes, so both sides must be
 * changed together.
 */
package com.lanretix.android.welsavio.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BackupProcessInterface extends IInterface {

	boolean isBackupRunning(String callingPackage) throws RemoteException;

	void registerCallback(IProcessServiceCallback cb) throws RemoteException;

	void unregisterCallback(IProcessServiceCallback cb) throws RemoteException;

	abstract class Stub extends Binder implements BackupProcessInterface {

		public Stub() {
			attachInterface(this, "com.lanretix.android.welsavio.services.IBackupProcessService");
		}

		/**
		 * attachInterface makes queryLocalInterface find the Stub, so in-process callers get the
		 * Stub itself back; only a foreign binder is wrapped in Proxy. A null binder returns null.
		 */
		public static BackupProcessInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			} else {
				IInterface iin = binder
						.queryLocalInterface("com.lanretix.android.welsavio.services.IBackupProcessService");
				return (BackupProcessInterface)(iin != null && iin instanceof BackupProcessInterface
						? (BackupProcessInterface)iin : new Stub.Proxy(binder));
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface("com.lanretix.android.welsavio.services.IBackupProcessService");
			}
			IProcessServiceCallback callback;
			switch(code) {
				// Reply layout: the no-exception header, then the flag as int 1 or 0, which
				// Proxy.isBackupRunning reads back as readInt() != 0.
				case 1:
					String callingPackage = data.readString();
					boolean running = this.isBackupRunning(callingPackage);
					reply.writeNoException();
					reply.writeInt(running ? 1 : 0);
					return true;
				case 2:
					// The callback arrives as a binder and is converted back to an
					// IProcessServiceCallback before being passed on; unregister decodes it the
					// same way.
					callback = IProcessServiceCallback.Stub.asInterface(data.readStrongBinder());
					this.registerCallback(callback);
					reply.writeNoException();
					return true;
				case 3:
					callback = IProcessServiceCallback.Stub.asInterface(data.readStrongBinder());
					this.unregisterCallback(callback);
					reply.writeNoException();
					return true;
				case INTERFACE_TRANSACTION:
					reply.writeString("com.lanretix.android.welsavio.services.IBackupProcessService");
					return true;
				// Any other code falls through to Binder's default handling.
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements BackupProcessInterface {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public boolean isBackupRunning(String callingPackage) throws RemoteException {
				// The int result is read only after readException has confirmed there was no
				// remote error. Both parcels are recycled in finally even when transact or
				// readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.lanretix.android.welsavio.services.IBackupProcessService");
					data.writeString(callingPackage);
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerCallback(IProcessServiceCallback cb) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.lanretix.android.welsavio.services.IBackupProcessService");
					// writeStrongInterface writes the callback's binder, or a null binder for a
					// null callback, which the Stub reads back with readStrongBinder.
					data.writeStrongInterface(cb);
					this.remote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterCallback(IProcessServiceCallback cb)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.lanretix.android.welsavio.services.IBackupProcessService");
					data.writeStrongInterface(cb);
					this.remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}
		}
	}
}
