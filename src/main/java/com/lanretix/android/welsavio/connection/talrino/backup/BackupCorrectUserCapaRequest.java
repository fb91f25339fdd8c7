/*
 * Request for the backup capacity service method; it tells the shared TalriNo request code to
 * decode the reply as a BackupCorrectUserCapaResponse.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

public class BackupCorrectUserCapaRequest extends TalriNoApiRequest<BackupCorrectUserCapaResponse>
{

    @Override
    public Class<BackupCorrectUserCapaResponse> clazz()
    {
        return BackupCorrectUserCapaResponse.class;
    }

    @Override
    protected String getServiceMethod()
    {
        return "auone.api.backup.correctUserCapa";
    }

}
