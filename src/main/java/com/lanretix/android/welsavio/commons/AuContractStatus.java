/*
 * Sorts an account into one of five patterns from a backup status response, and keeps the id and a
 * non-membership flag alongside it. The constructor runs determinePattern once. determinePattern
 * can set fallback as a side effect, so isFallback only has meaning after construction. The enum
 * maps a pattern to a label and wraps it in a single-entry map keyed 51 for reporting.
 */
package com.lanretix.android.welsavio.commons;

import android.text.TextUtils;

import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;

import java.io.Serializable;
import java.util.HashMap;

public class AuContractStatus implements Serializable {
    /**
     * Set only when determinePattern reaches its final default branch; false on every explicit
     * branch.
     */
    private boolean fallback = false;

    public String getAuId() {
        return auId;
    }

    private final String auId;
    private final boolean notAuMember;
    private final AccountPattern pattern;

    public enum AccountPattern {
        PATTERN_A, PATTERN_B, PATTERN_C, PATTERN_D, PATTERN_E;

        /**
         * Each of the five constants has its own case, so the trailing null is not reached for the
         * current values.
         */
        public String getCustomDimension129Value() {
            switch (this) {
                case PATTERN_A:
                    return "1GB\u7336\u4e88\u671f\u9593\u30e6\u30fc\u30b6\u30fc";
                case PATTERN_B:
                    return "1GB\u30e6\u30fc\u30b6\u30fc";
                case PATTERN_C:
                    return "\u91ce\u826f\u7336\u4e88\u671f\u9593\u30e6\u30fc\u30b6\u30fc";
                case PATTERN_D:
                    return "\u91ce\u826f\u30e6\u30fc\u30b6\u30fc";
                case PATTERN_E:
                    return "\u30b9\u30de\u30d1\u30b9\u30e6\u30fc\u30b6\u30fc";
            }
            return null;
        }

        /**
         * Builds a new map on each call, with 51 mapped to the label; the map stays empty if the
         * label is null.
         */
        public HashMap<Integer, String> getCustomDimension129Map() {
            HashMap<Integer, String> dimensions = new HashMap<>();
            String customDimension = getCustomDimension129Value();
            if (customDimension != null) {
                dimensions.put(51, customDimension);
            }
            return dimensions;
        }
    }

    /**
     * determinePattern reads only the response, not auId or notAuMember, so assigning pattern
     * first is harmless.
     */
    public AuContractStatus(BackupStatusResponse.Response statusResponse) {
        pattern = determinePattern(statusResponse);
        auId = statusResponse.getAuId();
        notAuMember = !statusResponse.isAuMember();
    }

    private AccountPattern determinePattern(BackupStatusResponse.Response statusResponse) {
        boolean isAuContract = statusResponse.isAuMember();
        DebugLog.log("isAuContract : " + isAuContract);

        boolean isSmartPassMember = statusResponse.isSmartPassMember();
        DebugLog.log("isSmartPassMember : " + isSmartPassMember);

        String deleteDateOnSmartPass = statusResponse.getSmartPassDeleteDate();
        DebugLog.log("deleteDateOnSmartPass :" + deleteDateOnSmartPass);

        String deleteDateOnAuContract = statusResponse.getAuDeleteDate();
        DebugLog.log("deleteDateOnAuContract : " + deleteDateOnAuContract);

        long remainByte = statusResponse.getRemainingBytes();
        DebugLog.log("remainByte : " + remainByte);

        // Smart pass membership overrides every other field, whatever the au membership or
        // remaining bytes.
        if (isSmartPassMember) {
            DebugLog.log("PATTERN_E");
            return AccountPattern.PATTERN_E;
        }
        if (isAuContract) {
            // For au members, PATTERN_A needs a valid smart pass delete date and negative
            // remaining bytes. Every other au-member case is PATTERN_B; for example, remainByte 0
            // with a valid date gives B.
            if (isValidDate(deleteDateOnSmartPass)) {
                if (remainByte >= 0) {
                    DebugLog.log("PATTERN_B");
                    return AccountPattern.PATTERN_B;
                } else {
                    DebugLog.log("PATTERN_A");
                    return AccountPattern.PATTERN_A;
                }
            } else {
                DebugLog.log("PATTERN_B");
                return AccountPattern.PATTERN_B;
            }
        } else {
            // For non-members, a valid date in either field qualifies. remainByte -1 gives
            // PATTERN_C and 0 gives PATTERN_D. A positive value, or no valid date, drops through
            // to the fallback below.
            if (isValidDate(deleteDateOnSmartPass) || isValidDate(deleteDateOnAuContract)) {
                if (0 > remainByte) {
                    DebugLog.log("PATTERN_C");
                    return AccountPattern.PATTERN_C;
                } else if (remainByte == 0) {
                    DebugLog.log("PATTERN_D");
                    return AccountPattern.PATTERN_D;
                }
            }
        }
        // Returns the same pattern as the explicit PATTERN_D branch, but flagged, so callers can
        // tell it came from the default path.
        DebugLog.log("PATTERN_D nora");
        fallback = true;
        return AccountPattern.PATTERN_D;
    }

    public AccountPattern getPattern() {
        return pattern;
    }

    /**
     * The all-zero date text is rejected first. Any other string that StringUtils.isNotEmpty
     * accepts counts as valid; no date parsing is done.
     */
    public boolean isValidDate(String date) {
        if (TextUtils.equals(date, "0000-00-00")) {
            return false;
        }
        return StringUtils.isNotEmpty(date);
    }

    public boolean isFallback() {
        return fallback;
    }

    /** Without an au contract there is no smart pass status to keep. */
    public boolean isSmartPassExcluded() {
        return notAuMember;
    }

    /**
     * Returns the same flag as isSmartPassExcluded: true exactly when the response reported no au
     * membership.
     */
    public boolean hasNoSpass() {
        return notAuMember;
    }
}
