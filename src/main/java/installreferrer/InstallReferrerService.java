/*
 * Binder interface for the install referrer service, following the AIDL pattern. asInterface
 * returns the local implementation when the binder lives in the same process, and otherwise wraps
 * it in a proxy. The proxy sends a Bundle with the interface token and reads a Bundle back from
 * the reply.
 */
package installreferrer;

import aidl.BinderProxy;
import aidl.BinderStub;
import aidl.ParcelHelper;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {

    abstract class InstallReferrerStub extends BinderStub implements InstallReferrerService {

        public static InstallReferrerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The descriptor must equal the token the remote service registers, or the local
            // lookup never matches.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            return queryLocalInterface instanceof InstallReferrerService ? (InstallReferrerService) queryLocalInterface : new InstallReferrerProxy(iBinder);
        }

        public static class InstallReferrerProxy extends BinderProxy implements InstallReferrerService {

            InstallReferrerProxy(IBinder iBinder) {
                super(iBinder);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle parcelable) throws RemoteException {
                Parcel data = obtainAndWriteInterfaceToken();
                ParcelHelper.writeParcelable(data, parcelable);
                // A remote exception written into the reply is rethrown here before the result is
                // read.
                Parcel reply = transactAndReadException(data);
                Bundle bundle = ParcelHelper.createParcelable(reply, Bundle.CREATOR);
                // The reply is recycled only after the bundle has been read from it.
                reply.recycle();
                return bundle;
            }
        }
    }

    Bundle getInstallReferrer(Bundle parcelable) throws RemoteException;
}
