/*
 * Supplies the endpoint and debug file location that WriteFileRequestBase.run uses to download the
 * list at FileEndpoints.idpwServiceListUrl into a caller-given file.
 */
package com.lanretix.android.welsavio.connection.file;

import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.WelsavioBaseApplication;

import app.contacts.BaseStorageUtility;

import java.io.File;

public class IdpwServiceListRequest extends WriteFileRequestBase {
    private static final String TAG = "IdpwServiceListRequest";

    public IdpwServiceListRequest(int requestId) {
        super(requestId);
    }

    @Nullable
    @Override
    protected String getUrl() {
        return FileEndpoints.idpwServiceListUrl();
    }

    @Nullable
    @Override
    protected File getDebugFile() {
        // The debug file lives in the app directory returned by BaseStorageUtility, under the name
        // given by FileEndpoints.idpwFileName.
        File dir = BaseStorageUtility.getAppExternalDir(WelsavioBaseApplication.getAppContext(), true, true, null, false);
        return new File(dir, FileEndpoints.idpwFileName());
    }
}
