/*
 * Holds the terms-of-service reply and decides whether the user has already agreed to terms at
 * least as new as the app's. isAgreeTermsVer parses both app version parts and the server's
 * "major.minor" agree_ver string through the private parseInt. It answers false whenever a part is
 * missing or non-numeric, or the response is absent.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

import java.util.Arrays;

public class BackupGetTermsOfServiceResponse extends TalriNoApiResponse {

    @SerializedName("response")
    public Response response;

    /**
     * 利用規約：バージョンチェック
     * @param appTermsMajorVer 利用規約バージョン/majorVer
     * @param appTermsMinorVer 利用規約バージョン/minorVer
     * @return true:同意済み
     */
    public boolean isAgreeTermsVer(String appTermsMajorVer, String appTermsMinorVer) {
        // Both app parts are checked first, so an unparsable app version returns false before the
        // server response is read.
        Integer agreeAppTermsMajorVer = parseInt(appTermsMajorVer);
        Integer agreeAppTermsMinorVer = parseInt(appTermsMinorVer);

        DebugLog.debug(
                "Terms\n" +
                "\tmajor=" + appTermsMajorVer + " -> Integer=" + agreeAppTermsMajorVer + "\n" +
                "\tminor=" + appTermsMinorVer + " -> Integer=" + agreeAppTermsMinorVer);

        if (agreeAppTermsMajorVer == null || agreeAppTermsMinorVer == null) {
            return false;
        }

        DebugLog.debug("response=" + response);
        if (response != null && response.agreeVer != null) {
            // サーバーに保存されている同意済みの規約バージョン
            String[] split = response.agreeVer.split("\\" + Response.AGREE_VER_SEPARATOR);
            DebugLog.debug("split=" + Arrays.toString(split));
            // A value with no separator, such as "3", gives one element and counts as not agreed;
            // "2.1.5" passes, with the third part ignored.
            if (split.length < 2) {
                return false;
            }

            Integer agreeMajorVer = parseInt(split[0]);
            Integer agreeMinorVer = parseInt(split[1]);

            DebugLog.debug("Server\n" +
                    "\tmajor=" + split[0] + " -> Integer=" + agreeMajorVer + "\n" +
                    "\tminor=" + split[1] + " -> Integer=" + agreeMinorVer);

            // An unparsable server part also means not agreed. Otherwise a higher server major
            // wins alone: app 2.5 with server 3.0 gives true. With equal majors the minors decide:
            // app 2.1 with server 2.3 is true, and app 2.4 with server 2.3 is false. A lower
            // server major, such as 1.9 against app 2, is false.
            if (agreeMajorVer == null || agreeMinorVer == null) {
                return false;
            }

            // サーバーより帰ってきた同意済みのバージョンが使用中のアプリのものより大きい場合はOK.
            if (agreeMajorVer > agreeAppTermsMajorVer) {
                DebugLog.debug("result=" + true);
                return true;
            }

            // agreeMajorVer <= agreeAppTermsMajorVer
            // 同じ場合はminorVerが適正であること.
            boolean result = agreeMajorVer.equals(agreeAppTermsMajorVer)
                    ? agreeMinorVer >= agreeAppTermsMinorVer
                    : false;

            DebugLog.debug("result=" + result);
            return result;
        }

        // 上記以外はエラー
        return false;
    }

    private Integer parseInt(String appTermsVer) {
        // Empty input becomes null, and so does anything Integer.parseInt rejects, such as "1a" or
        // values beyond the int range. Callers treat null as not agreed.
        if (!StringUtils.isNotEmpty(appTermsVer)) {
            return null;
        }

        try {
            return Integer.parseInt(appTermsVer);

        } catch (Throwable t) {
            DebugLog.error(t, "value=" + appTermsVer);
            return null;
        }
    }

    public static class Response {

        @SerializedName("agree_ver")
        public String agreeVer;

        @SerializedName("agree_date")
        public String agreeDate;

        @SerializedName("analyze_flg")
        public String analyzeFlg;

        /**
         * 規約バージョンセパレーター
         */
        public static final String AGREE_VER_SEPARATOR = ".";

        /**
         * 利用者の見読許可フラグ：0 = OFF
         */
        public static final String ANALYZE_FLAG_OFF = "0";

        /**
         * 利用者の見読許可フラグ：1 = ON
         */
        public static final String ANALYZE_FLAG_ON = "1";

        public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        @SerializedName("create_date")
        public String createDate;

        @SerializedName("update_date")
        public String updateDate;

        @Override
        public String toString() {
            return "Response{" +
                    "agreeVer='" + agreeVer + '\'' +
                    ", agreeDate='" + agreeDate + '\'' +
                    ", analyzeFlg='" + analyzeFlg + '\'' +
                    ", createDate='" + createDate + '\'' +
                    ", updateDate='" + updateDate + '\'' +
                    '}';
        }
    }
}
