/*
 * Binder interface for the four results the initialization service pushes to clients: backup
 * information, download result, restore result and application list. Stub.asInterface returns the
 * local object when the binder lives in this process; otherwise it wraps the binder in Proxy.
 * Proxy marshals each call into a Parcel under the IAuInitServiceCallback descriptor. It sends
 * transaction code 1 for backup information, 2 for download, 3 for restore and 4 for application
 * list, and the receiving side must decode those same codes and argument orders.
 */
package com.lanretix.android.welsavio.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AuInitCallback extends IInterface {

	void onDownloadResult(int result, String detail) throws RemoteException;

	abstract class Stub extends Binder implements AuInitCallback {

		/**
		 * A null binder gives null, so callers must check the result before use.
		 */
		public static AuInitCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			} else {
				IInterface iin = binder.queryLocalInterface("com.lanretix.android.welsavio.services.IAuInitServiceCallback");
				return (AuInitCallback)(iin != null && iin instanceof AuInitCallback ? (AuInitCallback)iin : new Proxy(binder));
			}
		}

		private static class Proxy implements AuInitCallback {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public void onDownloadResult(int result, String detail) throws RemoteException {
				// Each proxy method follows the same steps: obtain both parcels, write the
				// descriptor token and the arguments, and transact with flag 0 so the call waits
				// for the reply. readException then rethrows any remote error, and the finally
				// block recycles both parcels even when transact throws.
				Parcel req = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					req.writeInterfaceToken("com.lanretix.android.welsavio.services.IAuInitServiceCallback");
					// The int is written before the string, and the receiver must read them in
					// that order.
					req.writeInt(result);
					req.writeString(detail);
					remote.transact(2, req, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					req.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onApplicationList(int result, String jsonData) throws RemoteException {
				Parcel req = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					req.writeInterfaceToken("com.lanretix.android.welsavio.services.IAuInitServiceCallback");
					req.writeInt(result);
					req.writeString(jsonData);
					remote.transact(4, req, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					req.recycle();
				}
			}

			@Override
			public void onRestoreResult(int result) throws RemoteException {
				Parcel req = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					req.writeInterfaceToken("com.lanretix.android.welsavio.services.IAuInitServiceCallback");
					req.writeInt(result);
					remote.transact(3, req, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					req.recycle();
				}
			}

			@Override
			public void onBackupInformation(String jsonData) throws RemoteException {
				Parcel req = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					req.writeInterfaceToken("com.lanretix.android.welsavio.services.IAuInitServiceCallback");
					req.writeString(jsonData);
					remote.transact(1, req, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					req.recycle();
				}
			}
		}
	}

	void onApplicationList(int result, String jsonData) throws	RemoteException;

	void onRestoreResult(int result) throws RemoteException;

	void onBackupInformation(String jsonData) throws RemoteException;
}
