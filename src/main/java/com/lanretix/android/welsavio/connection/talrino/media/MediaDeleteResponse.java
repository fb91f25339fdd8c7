/*
 * Delete reply that adds no fields to those of TalriNoApiResponse.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public class MediaDeleteResponse extends TalriNoApiResponse {
}
