/*
 * Reply type for the automatic analysis call, adding no fields to the base response.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public class BackupSetAutomaticAnalysisResponse extends TalriNoApiResponse
{

}
