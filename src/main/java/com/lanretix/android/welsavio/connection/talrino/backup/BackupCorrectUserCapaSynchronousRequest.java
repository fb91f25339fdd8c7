/*
 * Blocking wrapper for the capacity request: it passes its request string and retry count to
 * SynchronousBaseRequest and supplies a fresh BackupCorrectUserCapaRequest through createRequest.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class BackupCorrectUserCapaSynchronousRequest extends SynchronousBaseRequest<BackupCorrectUserCapaRequest, BackupCorrectUserCapaResponse>
{

    public BackupCorrectUserCapaSynchronousRequest(String request, int retryCount)
    {
        super(request, retryCount);
    }

    @Override
    protected BackupCorrectUserCapaRequest createRequest()
    {
        return new BackupCorrectUserCapaRequest();
    }

}
