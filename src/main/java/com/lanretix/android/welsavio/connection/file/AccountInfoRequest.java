/*
 * Defines an XML request for account information: it points XmlRequestBase at the account endpoint
 * from FileEndpoints and gives AccountInfoResponse as its response class.
 */
package com.lanretix.android.welsavio.connection.file;

/**
 * アカウント情報取得リクエスト
 */
public class AccountInfoRequest extends XmlRequestBase<AccountInfoResponse> {

    private static final String TAG = AccountInfoRequest.class.getSimpleName();

    public AccountInfoRequest(int timeout) {
        super(timeout);
    }

    @Override
    public String getUrl() {
        return FileEndpoints.getAccountUrl();
    }

    @Override
    public Class<AccountInfoResponse> clazz() {
        return AccountInfoResponse.class;
    }

    public AccountInfoResponse getResponse() {
        return null;
    }

}
