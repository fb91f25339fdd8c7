/*
 * Chooses a promotional banner that fits the user's contract pattern and settings, reads its image
 * from a local cache, and shows or hides this image view. showBanner starts a new thread that runs
 * loadAndApply. Under loadLock it clears the pending fields and lets loadBannerBitmap pick a
 * banner and record its type, then copies the results and posts them to the UI thread. There
 * bannerType and selectedBanner are updated and applyBanner decides visibility. getBannerType,
 * getBannerUrlKey and getCustomDimension90 report the previous state until that posted work has
 * run.
 */
package com.lanretix.android.welsavio.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanretix.android.welsavio.commons.AppConfig;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.receivers.AutoRevokePermissionReceiver;

import app.contacts.StorageUtils;
import app.contacts.PermissionGroupResolver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TopBanner extends AppCompatImageView {

    private static final String TAG = "TopBanner";

    /**
     * Read and written only on the UI thread; NONE whenever the banner is hidden.
     */
    private BannerType bannerType = BannerType.NONE;
    /**
     * The last banner whose image decode completed; kept even when a later call hides the banner.
     */
    private AppConfig selectedBanner = null;
    // Written only by the worker thread while it holds loadLock; the UI thread receives copies.
    private final Object loadLock = new Object();
    private BannerType pendingType = null;
    private AppConfig pendingBanner = null;

    public TopBanner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopBanner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Banner が非表示かどうか
     * @param app アプリコンフィグ
     */
    private boolean isBannerHidden(WelsavioPreferences pref, AppConfig app) {
        // ID/パスワードのバナーは常に非表示にする
        if ("idpw".equals(app.getEmbeddedBanner())) {
            return true;
        }

        // 自動アップロードのバナーは、自動運用ありの場合、非表示にする
        boolean isAutoOn = pref.hasAutoBackupTarget();
        if ("auto_upload".equals(app.getEmbeddedBanner()) && isAutoOn) {
            return true;
        }

        // 許可の誘導バナーは、自動運用ありかつ誘導が必要な場合のみ表示
        return "allow_permission".equals(app.getEmbeddedBanner()) && !(isAutoOn && needsPermissionGuidance());
    }


    private Bitmap loadBannerBitmap(AuContractStatus status) {
        Context context = getContext();
        // No context or no contract status means no bitmap, and applyBanner then hides the view.
        if (context == null || status == null) {
            return null;
        }

        WelsavioPreferences pref = WelsavioPreferences.getInstance(context);
        List<? extends AppConfig> banners = pref.getBanners();

        // Collects the banners the user's pattern accepts and isBannerHidden lets through.
        List<AppConfig> targetBanners = new ArrayList<>();

        // ユーザの状態が合致するバナーのみ取得
        switch (status.getPattern()) {
            case PATTERN_B:
                // Set before filtering so the pattern type stands when the chosen banner is not
                // embedded; an embedded pick overrides it below.
                pendingType = BannerType.SMART_PASS;
                for (int i = 0; i < banners.size() ; i++) {
                    String userStatus = banners.get(i).getUserStatus();
                    if (userStatus.equals("noSmartpassMember") || userStatus.equals("everyone")) {
                        if (!isBannerHidden(pref, banners.get(i))) {
                            targetBanners.add(banners.get(i));
                        }
                    }
                }
                break;
            case PATTERN_E:
                pendingType = BannerType.BUY_STORAGE;
                for (int i = 0; i < banners.size() ; i++) {
                    String userStatus = banners.get(i).getUserStatus();
                    if (userStatus.equals("smartpassMember") || userStatus.equals("everyone")) {
                        if (!isBannerHidden(pref, banners.get(i))) {
                            targetBanners.add(banners.get(i));
                        }
                    }
                }
                break;
            // Other patterns accept only everyone banners and leave pendingType null, so the UI
            // keeps its previous bannerType unless the pick is embedded or the banner ends up
            // hidden.
            default:
                for (int i = 0; i < banners.size() ; i++) {
                    if (banners.get(i).getUserStatus().equals("everyone")) {
                        if (!isBannerHidden(pref, banners.get(i))) {
                            targetBanners.add(banners.get(i));
                        }
                    }
                }
                break;
        }

        // Needed because getRandomIndex passes the size to Random.nextInt, which requires a
        // positive bound.
        if (0 == targetBanners.size()){
            return null;
        }

        AppConfig banner;
        // ランダムで決定
        int r = getRandomIndex( targetBanners.size());
        banner = targetBanners.get(r);

        // Each embedded kind replaces the type set by the pattern.
        String embeddedBanner = banner.getEmbeddedBanner();
        if ("idpw".equals(embeddedBanner)) {
            pendingType = BannerType.IDPW;
        } else if ("auto_upload".equals(embeddedBanner)) {
            pendingType = BannerType.AUTO_STORE;
        } else if ("allow_permission".equals(embeddedBanner)) {
            pendingType = BannerType.ALLOW_PERMISSION;
        } else {
            // A non-embedded banner is used only if it has a URL key that getUrl accepts; the
            // resolved value itself is not kept.
            final String key = banner.getUrlKey();
            if (null==key) {
                return null;
            }
            try {
                SettingsHolder.getInstance().getUrl(key);
            } catch (Throwable e) {
                DebugLog.logException(e);
                return null;
            }
        }
        final String bnUrl = banner.getBackgroundImageUrl();

        if (StringUtils.isBlank(bnUrl)) {
            return null;
        }

        // Images are not fetched here: only a file already in cacheDir/bannerCache named after the
        // URL's last path segment is used, so a URL path ending in /img/top.png reads
        // bannerCache/top.png, and a missing file means no banner.
        final File cacheDir = new File(context.getCacheDir(), "bannerCache");
        final Uri uri = Uri.parse(bnUrl);
        final List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.isEmpty()) {
            return null;
        }

        final File cachedFile = new File(cacheDir, pathSegments.get((pathSegments.size() - 1)));
        if (!cachedFile.exists()) {
            return null;
        }

        Bitmap bitmap = null;
        try (InputStream is = new FileInputStream(cachedFile)) {
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is));
            // pendingBanner is recorded once decodeStream returns without throwing, even if it
            // returned null.
            pendingBanner = banner;
        } catch (Throwable t) {
            DebugLog.logException(t);
        }
        return bitmap;

    }

    private int getRandom() {
        Random r = new Random(System.currentTimeMillis());
        int value = r.nextInt(10) + 1;
        DebugLog.d(TAG, "[getRandom] value = " + value);
        return value;
    }

    /**
     * Seeded from the current time on each call; returns a value from 0 to max - 1.
     */
    private int getRandomIndex( int max ) {
        Random r = new Random(System.currentTimeMillis());
        int value = r.nextInt(max);
        DebugLog.d(TAG, "[getRandomListSize] value = " + value);
        return value;
    }

    private boolean needsPermissionGuidance() {
        Context context = getContext();
        // Guidance applies only on API 23 and later. Access then counts as
        // denied on API 30 and later or when WRITE_MEDIA_STORAGE is not granted, and auto-revoke
        // must also be enabled.
        if (context == null || !StorageUtils.API_AT_LEAST_23) {
            return false;
        }
        // 許可を誘導する判定: ストレージ権限が未許可等で、自動取消が有効な場合
        boolean isDenied = StorageUtils.API_AT_LEAST_30 || !PermissionGroupResolver.hasAppPermission(context, "android.permission.WRITE_MEDIA_STORAGE");
        return isDenied && AutoRevokePermissionReceiver.isAutoRevokePermissionEnabled(context);
    }

    /**
     * Brightens the banner with a translucent white filter while pressed and clears it on release
     * or cancel. Returning false leaves the event unconsumed, so the view's own click handling
     * still runs.
     */
    private static boolean tintOnTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((ImageView) v).setColorFilter(Color.argb(0x28, 0xff, 0xff, 0xff));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ((ImageView) v).setColorFilter(null);
                break;
        }
        return false;
    }

    private void applyBanner(AuContractStatus status, Bitmap bitmapBanner) {
        AuContractStatus.AccountPattern accountPattern = status == null ? null : status.getPattern();
        // The banner is visible only with a decoded bitmap and a pattern other than A, C or D; a
        // null status or pattern hides it.
        if (bitmapBanner != null && accountPattern != null && !AuContractStatus.AccountPattern.PATTERN_A.equals(accountPattern)
                && !AuContractStatus.AccountPattern.PATTERN_C.equals(accountPattern)
                && !AuContractStatus.AccountPattern.PATTERN_D.equals(accountPattern)) {
            setVisibility(View.VISIBLE);
            setImageBitmap(bitmapBanner);
        } else {
            setVisibility(View.GONE);
            // Reset so getBannerType reports NONE while hidden, even though loadAndApply may have
            // just set a pattern type.
            bannerType = BannerType.NONE;
        }
        DebugLog.debug("BannerType = "+bannerType.name());
    }

    private void loadAndApply(AuContractStatus status, Activity act) {
        // Serialises overlapping showBanner threads, since loadBannerBitmap passes its results
        // through the shared pending fields.
        synchronized (loadLock) {
            // Cleared first so values from an earlier call are not applied when this pick fails.
            pendingType = null;
            pendingBanner = null;
            final Bitmap bitmapBanner = loadBannerBitmap(status);
            // Copied into locals because the UI work runs later, when another thread may already
            // hold the lock and overwrite the pending fields.
            final BannerType type = pendingType;
            final AppConfig banner = pendingBanner;
            act.runOnUiThread(() -> {
                // Null values leave the previous state as it was rather than clearing it.
                if (type != null) {
                    bannerType = type;
                }
                if (banner != null) {
                    selectedBanner = banner;
                }
                applyBanner(status, bitmapBanner);
            });
        }
    }

    public BannerType getBannerType() {
        return bannerType;
    }

    public String getBannerUrlKey() {
        return selectedBanner==null ? null : selectedBanner.getUrlKey();
    }

    /**
     * Joins the selected banner image's file name and its version, so a URL ending in top.png with
     * version 3 gives top.png_3; null when nothing is selected or the URL has no path segments.
     */
    public String getCustomDimension90() {
        String result = null;
        if (!StringUtils.isNull(selectedBanner)) {
            final String bnUrl = selectedBanner.getBackgroundImageUrl();
            final Uri uri = Uri.parse(bnUrl);
            final List<String> pathSegments = uri.getPathSegments();
            if (!pathSegments.isEmpty()) {
                String fileName = pathSegments.get((pathSegments.size() - 1));
                result = fileName + "_" + selectedBanner.getVersion();
            }
        }
        return result;
    }

    public void showBanner(final AuContractStatus status, final Activity act) {
        // Every call starts its own thread; act is used only to post the result back to its UI
        // thread.
        new Thread(() -> loadAndApply(status, act)).start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Enables the press tint for every touch on the banner.
        setOnTouchListener(TopBanner::tintOnTouch);
    }

    /**
     * NONE is also the state before any banner has been applied.
     */
    public enum BannerType {
        NONE, IDPW, SMART_PASS, BUY_STORAGE, AUTO_STORE, ALLOW_PERMISSION
    }

}
