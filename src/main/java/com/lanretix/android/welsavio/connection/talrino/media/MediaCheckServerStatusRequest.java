/*
 * Builds the backup server-status request, sending the upload mode both as the X-Uploadmode header
 * and as the upload_mode parameter, plus a retry flag parameter. setAuto and setRetry configure
 * the instance before headers and params are read. The static setPreference is a separate step
 * applied after a reply is parsed: it copies the server's limits, timeouts and thread counts into
 * preferences.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import java.util.Map;

public class MediaCheckServerStatusRequest extends TalriNoApiRequest<MediaCheckServerStatusResponse> {

    /**
     * False by default, so a request goes out as "manual" unless setAuto is called.
     */
    private boolean mIsAuto = false;
    private boolean mIsRetry = false;

    private String getAuto() {
        return mIsAuto ? "auto" : "manual";
    }

    /**
     * Copies each positive value from the reply into preferences; zero or negative values,
     * including the -1 the getters return when a nested block is absent, leave the stored setting
     * unchanged. A null reply or null inner response returns false with nothing written.
     */
    public static boolean setPreference(WelsavioPreferences preferences, MediaCheckServerStatusResponse response) {
        boolean setPreferences = false;
        if (response == null) {
            return setPreferences;
        }

        MediaCheckServerStatusResponse.Response r = response.getResponse();
        if (r == null) {
            return setPreferences;
        }

        DebugLog.debug(r.toString());

        long limitSize = -1;
        limitSize = r.getMaxFileSize();
        if (limitSize > 0) {
            preferences.setUploadFileLimitSpecSize(limitSize);
            setPreferences = true;
        }

        limitSize = r.getMaxImageSize();
        if (limitSize > 0) {
            preferences.setUploadImageLimitSpecSize(limitSize);
            setPreferences = true;
        }

        limitSize = r.getMaxVideoSize();
        if (limitSize > 0) {
            preferences.setUploadVideoLimitSpecSize(limitSize);
            setPreferences = true;
        }

        int interval = -1;
        interval = r.getSocketTimeout();
        if (interval > 0) {
            preferences.setSocketTimeout(interval);
            setPreferences = true;
        }

        // The next auto backup time from the server is stored as the image auto-upload interval.
        interval = r.getNextAutoBackupTime();
        if (interval > 0) {
            preferences.setAutoUploadIntervalImage(interval);
            setPreferences = true;
        }

        int thread = -1;
        thread = r.getMaxThreadUpload();
        if (thread > 0) {
            preferences.setMaxThreadUpload(thread);
            setPreferences = true;
        }

        thread = r.getMaxThreadDownload();
        if (thread > 0) {
            preferences.setMaxThreadDownload(thread);
            setPreferences = true;
        }

        // The success time is recorded only if at least one value was stored: if only the upload
        // thread count comes out positive, say 4, then 4 threads and the timestamp are saved and
        // true is returned.
        if (setPreferences) {
            preferences.setStaticXmlLastSuccess(System.currentTimeMillis());
        }
        return setPreferences;
    }

    @Override
    public Class<MediaCheckServerStatusResponse> clazz() {
        return MediaCheckServerStatusResponse.class;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-Uploadmode", getAuto());

        return headers;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.api.backup.getServerData";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("upload_mode", getAuto());
        // Sent as "1" or "0"; the reply carries its own retry_flag, read separately by isRetry.
        params.put("retry_flag", mIsRetry ? "1" : "0");

        return params;
    }

    /**
     * Only switches to auto; nothing on this class sets the mode back to manual on the same
     * instance.
     */
    public MediaCheckServerStatusRequest setAuto() {
        mIsAuto = true;
        return this;
    }

    public MediaCheckServerStatusRequest setRetry(final boolean retry) {
        mIsRetry = retry;
        return this;
    }
}
