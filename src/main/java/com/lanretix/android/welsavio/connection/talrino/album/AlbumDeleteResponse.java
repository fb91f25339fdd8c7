package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * No fields of its own; the outcome is read through TalriNoApiResponse.
 */
public class AlbumDeleteResponse extends TalriNoApiResponse {
}
