/*
 * Keeps URL strings by key in the private "url_info" SharedPreferences file and seeds them from
 * the bundled asset xml/settings.xml. The constructor runs initFromAssets, which parses the asset
 * with Simple XML and stores the terms URL, the policy URL and each listed URL only where no value
 * exists yet. It then records a version marker, so the asset is applied once for each build
 * string. Afterwards loadItems overwrites entries from a parsed Items object, setUrl stores single
 * values, and getUrl throws NotExistsKeyException when a key has no non-empty value.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.BaseItems;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.Items;
import com.lanretix.android.welsavio.connection.file.WelsavioInfoResponse;

import java.io.InputStream;
import java.util.List;

import org.simpleframework.xml.core.Persister;

public abstract class UrlInfoPreferences {

    @SuppressWarnings({"squid:S1948"})
    protected WelsavioInfoResponse infoResponse;
    /**
     * Field initializers run before the constructor body, so this is ready when the constructor
     * calls initFromAssets.
     */
    protected final SharedPreferences urlPreferences = WelsavioBaseApplication.getAppContext().
            getSharedPreferences("url_info", Context.MODE_PRIVATE);

    /**
     * initFromAssets is protected and is called here, so an override in a subclass runs before
     * that subclass's own fields are initialized.
     */
    protected UrlInfoPreferences() {
        initFromAssets();
    }

    /**
     * With isCheckExists true, as during asset init, keys already present keep their values; with
     * false, every listed key is written. Entries with an empty key are logged and skipped, and a
     * null or empty list only logs a warning.
     */
    private void putUrlItems(final Items infoItems, String logTag, boolean isCheckExists) {
        DebugLog.enterWithMessage(logTag + " init=" + isCheckExists);
        List<BaseItems.UrlInfo> urlInfos = infoItems.getUrlList();

        if (urlInfos != null && !urlInfos.isEmpty()) {
            for (final BaseItems.UrlInfo urlInfo : urlInfos) {
                final String key = urlInfo.getKey();
                if (StringUtils.isNotEmpty(key)) {
                    if (!isCheckExists || !urlPreferences.contains(key)) {
                        setUrl(key, urlInfo.getUrl());
                    }
                } else {
                    DebugLog.warn(logTag + " UrlList key empty url=" + urlInfo.getUrl());
                }
            }
            DebugLog.exit();
        } else {
            DebugLog.warn(logTag + " UrlList empty");
        }
    }

    protected void initFromAssets() {
        DebugLog.enter();
        final String init_version = urlPreferences.getString("init_version", null);
        DebugLog.debug("build version=jenkins-auWelsavio-android_October24Development-release-177-177 init version=" + init_version);
        // A stored marker equal to the fixed build string means the asset was already applied for
        // this build, so it is not read again.
        if ("jenkins-auWelsavio-android_October24Development-release-177-177".equals(init_version)) {
            DebugLog.exitWithMessage("init already");
            return;
        }

        final Context context = WelsavioBaseApplication.getAppContext();

        // try-with-resources closes the asset stream on every path, including the early returns.
        try (final InputStream inputStream = context.getAssets().open("xml/settings.xml")) {

            final String xml = FileUtils.readStream(inputStream);
            if (StringUtils.isEmpty(xml)) {
                DebugLog.warn("assets/xml/settings.xml empty");
                return;
            }

            // parse xml
            final Persister persister = new Persister();
            // The false argument makes the Persister read non-strictly, so XML elements with no
            // matching member are ignored instead of failing the parse.
            infoResponse = persister.read(WelsavioInfoResponse.class, xml, false);

            if (infoResponse.items == null) {
                DebugLog.warn("assets/xml/settings.xml Items empty");
                return;
            }

            DebugLog.debug("assets/xml/settings.xml data\n" + infoResponse);

            // init terms
            final BaseItems.Terms terms = infoResponse.items.getTerms();
            if (terms != null) {
                // Fills the terms URL only when the key is absent, so a value saved earlier, for
                // example through loadItems, survives a later init.
                if (!urlPreferences.contains("terms")) {
                    setUrl("terms", terms.getUrl());
                }
            } else {
                DebugLog.warn("assets/xml/settings.xml Terms. empty");
            }

            // init policy
            final BaseItems.Policy policy = infoResponse.items.getPolicy();
            if (policy != null) {
                if (!urlPreferences.contains("policy")) {
                    setUrl("policy", policy.getUrl());
                }
            } else {
                DebugLog.warn("assets/xml/settings.xml Policy. empty");
            }

            // init url-list
            putUrlItems(infoResponse.items, "assets/xml/settings.xml", true);

            // The marker is written only after a full pass. An empty asset, missing Items or an
            // exception returns before this point, so the next construction tries again.
            urlPreferences
                    .edit()
                    .putString("init_version", "jenkins-auWelsavio-android_October24Development-release-177-177")
                    .apply();
            DebugLog.exit();
        } catch (Exception e) {
            DebugLog.logException(e, "assets/xml/settings.xml");
        }
    }

    protected void saveUrl(@NonNull String key, @Nullable String value) {
        // Null or empty values are never stored and are logged with a stack trace, so this cannot
        // clear a key; an unchanged value skips the write.
        if (StringUtils.isNotEmpty(value)) {
            String urlOld = urlPreferences.getString(key, null);
            if (!value.equals(urlOld)) {
                DebugLog.info("set " + key + "=" + value);
                urlPreferences.edit()
                        .putString(key, value)
                        .apply();
            }
        } else {
            DebugLog.logStackTrace(new Throwable(), "empty key=" + key);
        }
    }

    public void setUrl(@NonNull String key, @Nullable String value) {
        saveUrl(key, value);
    }

    public void loadItems(@NonNull Items urlItems) {
        // Passes false, so values from a loaded Items object overwrite stored URLs, unlike the
        // asset init, which keeps them.
        putUrlItems(urlItems, "load", false);

    }

    @NonNull
    public String getUrl(@NonNull String urlType) throws NotExistsKeyException {
        // A missing key and an empty stored value both throw, so callers get either a non-empty
        // URL or a checked exception, never null.
        String url = urlPreferences.getString(urlType, null);
        if (StringUtils.isEmpty(url)) {
            throw new NotExistsKeyException("Not exists key:" + urlType);
        }
        return url;
    }

    public static class NotExistsKeyException extends Exception {

        /**
         * The private constructor means only UrlInfoPreferences can create this exception.
         */
        private NotExistsKeyException(final String message) {
            super(message);
        }
    }
}
