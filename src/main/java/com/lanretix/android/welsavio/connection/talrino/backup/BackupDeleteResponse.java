package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Adds nothing to TalriNoApiResponse. A delete reply is read only through the base fields.
 */
public class BackupDeleteResponse extends TalriNoApiResponse
{
}
