package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Has no fields beyond those TalriNoApiResponse maps itself.
 */
public class AlbumAddMediaResponse extends TalriNoApiResponse {
}
