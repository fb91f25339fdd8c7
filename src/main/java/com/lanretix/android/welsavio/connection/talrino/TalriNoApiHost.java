/*
 * Chooses the base service URL for a named API method. Each constant is one server environment
 * carrying four URLs, and getHost picks the environment from EnvSettings.getCloudEnv, caches it in
 * sSelectHost, then routes the method by matching it against the method tables. In the shown
 * constants the KCPS environments use the same URL for kcpsHost and bothHost, while the AWS ones
 * use the same URL for bothHost and awsHost, so the tables only change the result where those
 * pairs differ. The two-argument getHost can further redirect video transfers to movHost.
 */
package com.lanretix.android.welsavio.connection.talrino;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.EnvSettings;

public enum TalriNoApiHost {
    KCPS_DEVELOP_A("https://test.au-cloud-api.auone.jp/v3/service", "https://test.au-cloud-api.auone.jp/v3/service", "https://mov1.test-au-data-storage.auone.jp/v3/service", "https://api1.test-au-data-storage.auone.jp/v3/service"),
    KCPS_DEVELOP_B("https://test2.au-cloud-api.auone.jp/v3/service", "https://test2.au-cloud-api.auone.jp/v3/service", "https://mov2.test-au-data-storage.auone.jp/v3/service", "https://api2.test-au-data-storage.auone.jp/v3/service"),
    KCPS_STAGE("https://stg2.au-cloud-api.auone.jp/v3/service", "https://stg2.au-cloud-api.auone.jp/v3/service", "https://stgmov.au-data-storage.auone.jp/v3/service", "https://stgapi.au-data-storage.auone.jp/v3/service"),
    KCPS_PRODUCT_SB("https://maint-aws-filead.au-data-storage.auone.jp/v3/service", "https://maint-aws-filead.au-data-storage.auone.jp/v3/service", "https://maint-aws-mov.au-data-storage.auone.jp/v3/service", "https://maint-aws-api.au-data-storage.auone.jp/v3/service"),
    KCPS_PRODUCT("https://au-cloud-api.auone.jp/v3/service", "https://au-cloud-api.auone.jp/v3/service", "https://mov.au-data-storage.auone.jp/v3/service", "https://api.au-data-storage.auone.jp/v3/service"),
    AWS_DEVELOP_A("https://test.au-cloud-api.auone.jp/v3/service", "https://api1.test-au-data-storage.auone.jp/v3/service", "https://mov1.test-au-data-storage.auone.jp/v3/service", "https://api1.test-au-data-storage.auone.jp/v3/service"),
    AWS_DEVELOP_B("https://test2.au-cloud-api.auone.jp/v3/service", "https://api2.test-au-data-storage.auone.jp/v3/service", "https://mov2.test-au-data-storage.auone.jp/v3/service", "https://api2.test-au-data-storage.auone.jp/v3/service"),
    AWS_STAGE("https://stg2.au-cloud-api.auone.jp/v3/service", "https://stgapi.au-data-storage.auone.jp/v3/service", "https://stgmov.au-data-storage.auone.jp/v3/service", "https://stgapi.au-data-storage.auone.jp/v3/service"),
    AWS_PRODUCT_SB("https://maint-aws-filead.au-data-storage.auone.jp/v3/service", "https://maint-aws-api.au-data-storage.auone.jp/v3/service", "https://maint-aws-mov.au-data-storage.auone.jp/v3/service", "https://maint-aws-api.au-data-storage.auone.jp/v3/service"),
    AWS_PRODUCT("https://au-cloud-api.auone.jp/v3/service", "https://api.au-data-storage.auone.jp/v3/service", "https://mov.au-data-storage.auone.jp/v3/service", "https://api.au-data-storage.auone.jp/v3/service");
    
    /**
     * Methods that may switch to movHost for video; the two-argument getHost only checks this
     * table after the result already equals awsHost.
     */
    private static final String[] AWS_MOV_METHOD = { 
        "auone.api.backup.upload",
        "auone.api.backup.download",
        "auone.api.backup.uploadInPara" };
    /**
     * Checked before BOTH_METHOD, whose auone.api.backup.* entry would also match these names.
     */
    private static final String[] AWS_ONLY_METHOD = { 
        "auone.api.backup.download",
        "auone.api.backup.uploadInPara" };
    private static final String[] BOTH_METHOD = { 
        "auone.photoapi.people.*",
        "auone.photoapi.media.*",
        "auone.photoapi.album.*",
        "auone.photoapi.trash.*",
        "auone.photoapi.hash.*",
        "auone.fileapi.file.*",
        "auone.api.backup.*",
        "auone.openapi.backup.*" };
    /**
     * Only logged with a stack trace by checkObsolete; matching methods are still routed as usual.
     */
    private static final String OBSOLETE_METHOD[] = { 
            "auone.photoapi.people.getCountMedia",
            "auone.photoapi.media.setTags", 
            "auone.photoapi.media.getListLocation",
            "auone.photoapi.media.searchTagSort",
            "auone.api.backup.getStatusApes",
            "auone.api.photobook.*" };
    /**
     * Environment in use; null until the first getHost call, then re-chosen only when
     * EnvSettings.debugModeCopy is true. Access goes through the synchronized getHost methods.
     */
    private static TalriNoApiHost sSelectHost = null;
    private static final String[] THUMBNAIL_METHOD = { 
            "auone.photoapi.media.exifOrientated.download",
            "auone.api.backup.mediaExtDownload" };
    private final String awsHost;
    private final String bothHost;
    private final String kcpsHost;
    private final String movHost;

    /**
     * Argument order is kcps, both, mov, aws, which every constant in the list above must follow.
     */
    private TalriNoApiHost(String kcpsHost, String bothHost, String movHost, String awsHost) {
        this.kcpsHost = kcpsHost;
        this.bothHost = bothHost;
        this.movHost = movHost;
        this.awsHost = awsHost;
    }

    /**
     * A trailing '*' makes the entry a prefix match on the text before it; other entries must
     * match exactly. Stops at the first hit.
     */
    private static void checkObsolete(String method) {
        for (String methodName : OBSOLETE_METHOD) {
            if (methodName.endsWith("*")) {
                if (method.startsWith(methodName.substring(0, methodName.length() - 1))) {
                    DebugLog.trace(new Throwable(), "startWith: method=" + method);
                    return;
                }
            } else if (methodName.equals(method)) {
                DebugLog.trace(new Throwable(), "equals: method=" + method);
                return;
            }
        }
    }

    public static synchronized String getHost(String method) {
        TalriNoApiHost findHost;
        String host;
        checkObsolete(method);
        // Example: with debugModeCopy false, the first call with getCloudEnv() returning 5 fixes
        // KCPS_STAGE for all later calls, and a later setting change is not seen. Values 0 and
        // anything outside 1 to 9 fall to AWS_PRODUCT.
        if (EnvSettings.debugModeCopy || sSelectHost == null) {
            switch (EnvSettings.getCloudEnv()) {
                case 1:
                    findHost = AWS_STAGE;
                    break;
                case 2:
                    findHost = AWS_DEVELOP_A;
                    break;
                case 3:
                    findHost = AWS_DEVELOP_B;
                    break;
                case 4:
                    findHost = KCPS_PRODUCT;
                    break;
                case 5:
                    findHost = KCPS_STAGE;
                    break;
                case 6:
                    findHost = KCPS_DEVELOP_A;
                    break;
                case 7:
                    findHost = KCPS_DEVELOP_B;
                    break;
                case 8:
                    findHost = AWS_PRODUCT_SB;
                    break;
                case 9:
                    findHost = KCPS_PRODUCT_SB;
                    break;
                default:
                    findHost = AWS_PRODUCT;
                    break;
            }
            if (!findHost.equals(sSelectHost)) {
                sSelectHost = findHost;
            }
        }
        if (isThumbnailMethod(method)) {
            DebugLog.debug("method=" + method);
        } else {
            DebugLog.info("method=" + method);
        }
        // Example: auone.api.backup.download under KCPS_STAGE hits AWS_ONLY_METHOD and gets
        // awsHost, whereas other auone.api.backup names match BOTH_METHOD and get bothHost, which
        // there is the kcpsHost URL.
        if (isOnlyAWSMethod(method)) {
            host = sSelectHost.awsHost;
        } else if (isAwsMethod(BOTH_METHOD, method)) {
            host = sSelectHost.bothHost;
        } else {
            host = sSelectHost.kcpsHost;
        }
        // The system property "welsavio.cloud.baseUrl", when set, sends every method to that base URL (a local server).
        return System.getProperty("welsavio.cloud.baseUrl", host);
    }

    /**
     * Generic table matcher used for every table, with the same '*' prefix rule as checkObsolete;
     * returns true on the first matching entry.
     */
    private static boolean isAwsMethod(String[] methodTable, String method) {
        for (String methodName : methodTable) {
            if (methodName.endsWith("*")) {
                if (method.startsWith(methodName.substring(0, methodName.length() - 1))) {
                    DebugLog.debug("startWith: method=" + method);
                    return true;
                }
            } else if (methodName.equals(method)) {
                DebugLog.debug("equals: method=" + method);
                return true;
            }
        }
        DebugLog.debug("not equals: method=" + method);
        return false;
    }

    private static boolean isOnlyAWSMethod(String method) {
        return isAwsMethod(AWS_ONLY_METHOD, method);
    }

    /**
     * Exact matches only; used just to log these methods at debug level instead of info.
     */
    private static boolean isThumbnailMethod(String method) {
        for (String thumbnailMethod : THUMBNAIL_METHOD) {
            if (thumbnailMethod.equals(method)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return this.kcpsHost;
    }

    /**
     * Example: under AWS_PRODUCT, a VIDEO auone.api.backup.upload resolves to bothHost, which
     * equals awsHost, so it becomes movHost; under KCPS_PRODUCT the same call stays on kcpsHost. A
     * welsavio.cloud.baseUrl value other than awsHost also blocks the switch. The nested getHost
     * call re-enters the same class lock, which Java permits.
     */
    public static synchronized String getHost(String method, FileTypes type) {
        DebugLog.debug("method=" + method + " type=" + type);
        String result = getHost(method);
        if (FileTypes.VIDEO.equals(type) 
        	&& sSelectHost.awsHost.equals(result)
        	&& isAwsMethod(AWS_MOV_METHOD, method)) {
            result = sSelectHost.movHost;
        }
        return result;
    }

    public static void checkHost() {
    }

    public static void dumpHostInfo() {
    }
}
