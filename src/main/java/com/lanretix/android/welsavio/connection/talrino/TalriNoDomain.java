/*
 * Holds the service endpoint URLs for each environment, spread across two hosts. Every endpoint
 * ends in the same /v3/service path.
 */
package com.lanretix.android.welsavio.connection.talrino;

public class TalriNoDomain {
    /**
     * Endpoints on the first host have one URL per environment. The exception is the SB product
     * endpoint, which sits on a subdomain of the second host.
     */
    public static final String KCPS_PRODUCT = "https://upload-service-a.example/v3/service";
    public static final String KCPS_PRODUCT_SB = "https://maint-aws-filead.upload-service-b.example/v3/service";
    public static final String KCPS_STG = "https://stg2.upload-service-a.example/v3/service";
    public static final String KCPS_KENSYO_A = "https://test.upload-service-a.example/v3/service";
    public static final String KCPS_KENSYO_B = "https://test2.upload-service-a.example/v3/service";

    /**
     * On the second host, each environment has separate API and MOV endpoints.
     */
    public static final String AWS_PRODUCT_API = "https://api.upload-service-b.example/v3/service";
    public static final String AWS_PRODUCT_MOV = "https://mov.upload-service-b.example/v3/service";
    public static final String AWS_PRODUCT_SB_API = "https://maint-aws-api.upload-service-b.example/v3/service";
    public static final String AWS_PRODUCT_SB_MOV = "https://maint-aws-mov.upload-service-b.example/v3/service";
    public static final String AWS_STG_API = "https://stgapi.upload-service-b.example/v3/service";
    public static final String AWS_STG_MOV = "https://stgmov.upload-service-b.example/v3/service";
    public static final String AWS_KENSYO_A_API = "https://api1.test-upload-service-b.example/v3/service";
    public static final String AWS_KENSYO_A_MOV = "https://mov1.test-upload-service-b.example/v3/service";
    public static final String AWS_KENSYO_B_API = "https://api2.test-upload-service-b.example/v3/service";
    public static final String AWS_KENSYO_B_MOV = "https://mov2.test-upload-service-b.example/v3/service";

    /**
     * Parts from which a full endpoint is formed as PREFIX + subdomain + base. For example,
     * PREFIX, "stg2." and KCPS_BASE make KCPS_STG. PATH equals the suffix that both bases end
     * with.
     */
    private static final String KCPS_BASE = "upload-service-a.example/v3/service";
    private static final String AWS_BASE = "upload-service-b.example/v3/service";
    private static final String PREFIX = "https://";
    private static final String PATH = "/v3/service";
}
