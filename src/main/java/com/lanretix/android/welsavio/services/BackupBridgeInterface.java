/*
 * Server side of a one-method binder interface for switching auto backup. Stub registers itself
 * under the IBackupBridgeService descriptor. onTransact decodes transaction 1 into a setAutoBackup
 * call, answers interface queries with the descriptor and passes other codes to Binder.
 */
package com.lanretix.android.welsavio.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BackupBridgeInterface extends IInterface {

	void setAutoBackup(boolean req);

	abstract class Stub extends Binder implements BackupBridgeInterface {

		public Stub() {
			attachInterface(this, "com.lanretix.android.welsavio.services.IBackupBridgeService");
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flag)
				throws RemoteException {
			// A call transaction must start with the matching descriptor token, or
			// enforceInterface throws before any argument is read.
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface("com.lanretix.android.welsavio.services.IBackupBridgeService");
			}

			switch (code) {
				case 1:
					boolean val;
					// The flag travels as an int, and any nonzero value reads as true, not only 1.
					if (data.readInt() != 0) {
						val = true;
					} else {
						val = false;
					}
					this.setAutoBackup(val);
					reply.writeNoException();
					return true;
				case INTERFACE_TRANSACTION:
					reply.writeString("com.lanretix.android.welsavio.services.IBackupBridgeService");
					return true;
				default:
					return super.onTransact(code, data, reply, flag);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
