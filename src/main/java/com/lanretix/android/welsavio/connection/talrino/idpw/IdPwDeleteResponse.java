package com.lanretix.android.welsavio.connection.talrino.idpw;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Adds no fields to the common TalriNoApiResponse.
 */
public class IdPwDeleteResponse extends TalriNoApiResponse {

}
