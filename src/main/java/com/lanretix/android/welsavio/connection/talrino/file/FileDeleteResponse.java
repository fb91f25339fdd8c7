package com.lanretix.android.welsavio.connection.talrino.file;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Declares nothing beyond TalriNoApiResponse; FileDeleteRequest.clazz() names this type.
 */
public class FileDeleteResponse extends TalriNoApiResponse {
}
