package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Declares no fields, so only what TalriNoApiResponse provides is available.
 */
public class AlbumSetCoverResponse extends TalriNoApiResponse
{

}
