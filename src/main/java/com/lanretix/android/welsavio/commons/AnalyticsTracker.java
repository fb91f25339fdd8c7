/*
 * Sends analytics events and screen views to Firebase Analytics through a static instance that
 * initialize creates once; until then no event is sent. Each event is built by createEventBundle
 * or createScreenBundle, which put the category, action and label (or the screen name) and the
 * device model into a Bundle. Callers can add extra values under parameter keys that
 * customDimensionNames looks up by number. The event name comes from the category's bracketed
 * prefix. The data-transfer methods turn per-module results into ON/OFF flags and rounded count
 * and size buckets, and the event methods catch and print any Throwable from the analytics calls
 * instead of throwing it.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.backup.modules.ModuleType;
import app.contacts.DataDefenderGuard;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.EnvSettings;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.market.alml.lib.AuthHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public abstract class AnalyticsTracker {

    /**
     * Maps a lowercase category prefix to the Firebase event name. The keys must stay lowercase
     * because toEventName lowercases the category before matching, so a key with an uppercase
     * letter would never match. Two of the keys share trackOtherEvent.
     */
    private static final HashMap categoryToEventName = new HashMap();
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Maps a custom dimension number to the parameter key it is sent under. The numbers run 1–14,
     * 20–24, 26–38 and 49–51, and any other number, such as 25, looks up null.
     */
    private static final HashMap customDimensionNames;
    /**
     * Holds the last short code passed to setUserProperty so that an unchanged code is not sent
     * again. Because it starts as "", an empty code on the first call sends nothing.
     */
    private static String lastSpecialCode = "";
    /**
     * Shared by formatDate and formatMillis. It gives the date and time to the millisecond in the
     * default time zone.
     */
    static final SimpleDateFormat dateFormat;

    static {
        categoryToEventName.put("【click】", "trackClickEvent");
        categoryToEventName.put("【error】", "trackErrorEvent");
        categoryToEventName.put("【imp】", "trackImpEvent");
        categoryToEventName.put("【swipe】", "trackSwipeEvent");
        categoryToEventName.put("【other】", "trackOtherEvent");
        categoryToEventName.put("【調査】", "trackOtherEvent");

        customDimensionNames = new HashMap();
        customDimensionNames.put(Integer.valueOf(1), "upload_restore_target_address");
        customDimensionNames.put(Integer.valueOf(2), "upload_restore_target_picture");
        customDimensionNames.put(Integer.valueOf(3), "upload_restore_target_video");
        customDimensionNames.put(Integer.valueOf(4), "upload_restore_target_email");
        customDimensionNames.put(Integer.valueOf(5), "upload_restore_target_sms");
        customDimensionNames.put(Integer.valueOf(6), "upload_restore_target_wifi");
        customDimensionNames.put(Integer.valueOf(7), "upload_restore_target_calendar");
        customDimensionNames.put(Integer.valueOf(8), "notification_id");
        customDimensionNames.put(Integer.valueOf(9), "exist_shooting_datetime");
        customDimensionNames.put(Integer.valueOf(10), "deletion_candidate_shake_image_count");
        customDimensionNames.put(Integer.valueOf(11), "deletion_candidate_sililar_image_count");
        customDimensionNames.put(Integer.valueOf(12), "deletion_candidate_short_video_count");
        customDimensionNames.put(Integer.valueOf(13), "exist_recommended_album");
        customDimensionNames.put(Integer.valueOf(14), "deletion_target_count");
        customDimensionNames.put(Integer.valueOf(20), "upload_restore_address_count");
        customDimensionNames.put(Integer.valueOf(21), "upload_restore_picture_count");
        customDimensionNames.put(Integer.valueOf(22), "upload_restore_video_count");
        customDimensionNames.put(Integer.valueOf(23), "selected_album_count");
        customDimensionNames.put(Integer.valueOf(24), "error_character_code");
        customDimensionNames.put(Integer.valueOf(26), "error_data_type");
        customDimensionNames.put(Integer.valueOf(27), "wifi_info_error_screen");
        customDimensionNames.put(Integer.valueOf(28), "review_dialog_display_condition");
        customDimensionNames.put(Integer.valueOf(29), "upload_restore_event_count");
        customDimensionNames.put(Integer.valueOf(30), "popup_display_screen");
        customDimensionNames.put(Integer.valueOf(31), "restore_selected_account_type");
        customDimensionNames.put(Integer.valueOf(32), "model_info");
        customDimensionNames.put(Integer.valueOf(33), "installation_status_data_transfer");
        customDimensionNames.put(Integer.valueOf(34), "installation_status_sd");
        customDimensionNames.put(Integer.valueOf(35), "upload_restore_picture_data_size");
        customDimensionNames.put(Integer.valueOf(36), "upload_restore_video_data_size");
        customDimensionNames.put(Integer.valueOf(37), "upload_restore_email_data_size");
        customDimensionNames.put(Integer.valueOf(38), "displayed_banner");
        customDimensionNames.put(Integer.valueOf(49), "launch_trigger");
        customDimensionNames.put(Integer.valueOf(50), "user_review_result");
        customDimensionNames.put(Integer.valueOf(51), "contract_status");

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.JAPAN);
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public static String formatMillis(long millis) {
        return formatDate(new Date(millis));
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Takes seconds. For example, 3725 gives "+1:02:05" and -3725 gives "-1:02:05". All fields
     * are made positive and the sign is printed once, before the hour field.
     */
    public static String formatDuration(long seconds) {
        // Java's / and % truncate toward zero, so for negative seconds each field comes out
        // negative (−3725 gives −1, −2 and −5), and Math.abs turns them positive.
        return String.format(Locale.JAPAN, "%s%d:%02d:%02d", seconds < 0 ? "-" : "+", Math.abs(seconds / 3600), Math.abs((seconds / 60) % 60), Math.abs(seconds % 60));
    }

    /**
     * Picks the event name from the category's prefix: "【Imp】データ移行" lowercases to "【imp】データ移行" and
     * gives trackImpEvent. A null or empty category gives trackOtherEvent with no warning. A
     * non-empty category with no known prefix logs a warning and also gives trackOtherEvent.
     */
    private static String toEventName(String category) {
        String eventName = null;
        if (StringUtils.isNotEmpty(category)) {
            String lowerCase = category.toLowerCase(Locale.JAPAN);
            // No prefix starts another one, so HashMap iteration order cannot change which one
            // matches.
            for (String prefix : (Set<String>) categoryToEventName.keySet()) {
                if (lowerCase.startsWith(prefix)) {
                    eventName = (String) categoryToEventName.get(prefix);
                    break;
                }
            }
            if (eventName == null) {
                DebugLog.warn(new Throwable(), "Unknown category prefix. category=" + category);
            }
        }
        if (eventName == null) {
            eventName = "trackOtherEvent";
        }
        DebugLog.trace("event=" + eventName);
        return eventName;
    }

    /**
     * Logs a warning with a stack trace and returns null for a number not in customDimensionNames.
     * Callers use the result as a bundle key without checking it.
     */
    private static String getCustomDimensionName(Integer num) {
        String name = (String) customDimensionNames.get(num);
        if (name == null) {
            DebugLog.warn(new Throwable(), "Unknown customDimensionNumber. customDimensionNumber=" + num);
        }
        DebugLog.trace("customDimension=" + name);
        return name;
    }

    // Rounds counts above ten up to the next multiple of ten.
    static String toCountBucket(int count) {
        // Zero and negative counts share the bucket "0".
        if (count <= 0) {
            return "0";
        }
        if (count <= 10) {
            return "10";
        }
        // Rounding mode 0 is BigDecimal.ROUND_UP and scale −1 keeps tens, so 11 gives "20", 25
        // gives "30" and 30 stays "30".
        return String.valueOf(new BigDecimal(count).setScale(-1, 0).intValue());
    }

    // Rounds byte sizes up to the next 50 MB step, reported in MB.
    static String toSizeBucket(long bytes) {
        // Zero and negative sizes give "0".
        if (bytes <= 0) {
            return "0";
        }
        // 52428800 bytes is 50 × 1024 × 1024, so any size from 1 byte up to exactly that reports
        // "50".
        if (bytes <= 52428800) {
            return "50";
        }
        // Ceiling division by the 50 MB step. For 60 MB, (62914560 + 52428799) / 52428800 = 2,
        // reported as "100", and exactly 100 MB also gives 2. The long arithmetic handles sizes
        // far above 2 GB.
        return String.valueOf(((bytes + 52428799) / 52428800) * 50);
    }

    private static String toOnOff(boolean on) {
        return on ? "ON" : "OFF";
    }

    /**
     * Traces the arguments, then sends through sendEvent, which does not trace them again.
     */
    public static void logAndTrackEvent(String category, String action, String label) {
        DebugLog.trace("category=" + category + " action=" + action + " label=" + label);
        sendEvent(category, action, label);
    }

    /**
     * Takes the same path as trackIndexedEvent. The number in index picks the parameter key for
     * value.
     */
    public static void logAndTrackIndexedEvent(String category, String action, String label, int index, String value) {
        DebugLog.trace("category=" + category + " action=" + action + " label=" + label + " index=" + index + " value=" + value);
        sendIndexedEvent(category, action, label, index, value);
    }

    /**
     * Sends nothing until initialize has set the instance. A Throwable from building or logging
     * the event is printed and not thrown, so callers never see analytics failures.
     */
    public static void trackEvent(String category, String action, String label) {
        DebugLog.trace("category=" + category + " action=" + action + " label=" + label);
        if (firebaseAnalytics != null) {
            try {
                firebaseAnalytics.logEvent(toEventName(category), createEventBundle(category, action, label));
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    public static void trackIndexedEvent(String category, String action, String label, int index, String value) {
        DebugLog.trace("category=" + category + " action=" + action + " label=" + label + " index=" + index + " value=" + value);
        sendIndexedEvent(category, action, label, index, value);
    }

    /**
     * Each map key must be an Integer dimension number and each value a String, and null values
     * are skipped. A key or value of another type makes a cast throw, and the catch below then
     * drops the whole event.
     */
    public static void trackEventWithValues(String category, String action, String label, HashMap values) {
        DebugLog.trace("category=" + category + " action=" + action + " label=" + label + " valueMap=" + values);
        if (firebaseAnalytics != null) {
            try {
                Bundle bundle = createEventBundle(category, action, label);
                if (values != null) {
                    for (Integer num : (Set<Integer>) values.keySet()) {
                        num.intValue();
                        String value = (String) values.get(num);
                        if (value != null) {
                            bundle.putString(getCustomDimensionName(num), value);
                        }
                    }
                }
                firebaseAnalytics.logEvent(toEventName(category), bundle);
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    /**
     * Logs the fixed event name "login" directly rather than through toEventName. The three free
     * labels are stored as null, and the method parameter is a fixed string.
     */
    public static void trackLogin() {
        if (firebaseAnalytics != null) {
            try {
                Bundle bundle = createEventBundle(null, null, null);
                bundle.putString("method", "au ID");
                firebaseAnalytics.logEvent("login", bundle);
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    /**
     * Screen views always use the fixed event name "screen_view", and the screen name goes under
     * "screen_name" through createScreenBundle.
     */
    public static void trackScreenView(String screenName) {
        DebugLog.trace("screenName=" + screenName);
        if (firebaseAnalytics != null) {
            try {
                firebaseAnalytics.logEvent("screen_view", createScreenBundle(screenName));
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    public static void trackScreenViewIndexed(String screenName, int index, String value) {
        DebugLog.trace("screenName=" + screenName + " index=" + index + " value=" + value);
        if (firebaseAnalytics != null) {
            try {
                Bundle bundle = createScreenBundle(screenName);
                // An index that is not in customDimensionNames gives a null key here.
                bundle.putString(getCustomDimensionName(index), value);
                firebaseAnalytics.logEvent("screen_view", bundle);
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    public static void trackScreenViewWithValues(String screenName, HashMap values) {
        DebugLog.trace("screenName=" + screenName + " valueMap=" + values);
        if (firebaseAnalytics != null) {
            try {
                Bundle bundle = createScreenBundle(screenName);
                if (values != null) {
                    for (Integer num : (Set<Integer>) values.keySet()) {
                        num.intValue();
                        String value = (String) values.get(num);
                        if (value != null) {
                            bundle.putString(getCustomDimensionName(num), value);
                        }
                    }
                }
                firebaseAnalytics.logEvent("screen_view", bundle);
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    /**
     * Keys are ModuleType values and values are BackupResult objects. A module's flag is ON when
     * its key is present, even with a null value, in which case its buckets read 0. Mail reports
     * only a size, SMS and Wi-Fi only the flag, and calendar its count under dimension 29. The
     * category lowercases to the 【click】 prefix, so the event is trackClickEvent.
     */
    public static void trackCloudTransferClick(boolean backup, HashMap results) {
        if (results == null) {
            DebugLog.trace("{GAV} target empty");
            return;
        }
        if (firebaseAnalytics != null) {
            try {
                // The backup flag picks between the two action labels. The label is left null.
                Bundle bundle = createEventBundle("【Click】データ移行", backup ? "クラウド_バックアップ" : "クラウド_復元", null);
                bundle.putString(getCustomDimensionName(Integer.valueOf(1)), toOnOff(results.containsKey(ModuleType.ADDRESS_BOOK)));
                BackupResult addressBookResult = (BackupResult) results.get(ModuleType.ADDRESS_BOOK);
                bundle.putString(getCustomDimensionName(Integer.valueOf(20)), toCountBucket(addressBookResult == null ? 0 : addressBookResult.getTotalCount()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(2)), toOnOff(results.containsKey(ModuleType.IMAGE)));
                BackupResult imageResult = (BackupResult) results.get(ModuleType.IMAGE);
                bundle.putString(getCustomDimensionName(Integer.valueOf(21)), toCountBucket(imageResult == null ? 0 : imageResult.getTotalCount()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(35)), toSizeBucket(imageResult == null ? 0 : imageResult.getTotalSize()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(3)), toOnOff(results.containsKey(ModuleType.VIDEO)));
                BackupResult videoResult = (BackupResult) results.get(ModuleType.VIDEO);
                bundle.putString(getCustomDimensionName(Integer.valueOf(22)), toCountBucket(videoResult == null ? 0 : videoResult.getTotalCount()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(36)), toSizeBucket(videoResult == null ? 0 : videoResult.getTotalSize()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(4)), toOnOff(results.containsKey(ModuleType.MAIL)));
                BackupResult mailResult = (BackupResult) results.get(ModuleType.MAIL);
                bundle.putString(getCustomDimensionName(Integer.valueOf(37)), toSizeBucket(mailResult == null ? 0 : mailResult.getTotalSize()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(5)), toOnOff(results.containsKey(ModuleType.SMS)));
                bundle.putString(getCustomDimensionName(Integer.valueOf(6)), toOnOff(results.containsKey(ModuleType.WIFI_SETTING)));
                bundle.putString(getCustomDimensionName(Integer.valueOf(7)), toOnOff(results.containsKey(ModuleType.CALENDAR)));
                BackupResult calendarResult = (BackupResult) results.get(ModuleType.CALENDAR);
                bundle.putString(getCustomDimensionName(Integer.valueOf(29)), toCountBucket(calendarResult == null ? 0 : calendarResult.getTotalCount()));
                firebaseAnalytics.logEvent(toEventName("【Click】データ移行"), bundle);
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    /**
     * Sends the same dimensions as trackCloudTransferClick, read from BRInfo getCount and getSize
     * instead of BackupResult totals. A map holding BackupResult values makes a cast throw, and
     * the catch drops the event.
     */
    public static void trackCloudTransferClickInfo(boolean backup, HashMap infos) {
        if (infos == null) {
            DebugLog.trace("{GAV} target empty");
            return;
        }
        if (firebaseAnalytics != null) {
            try {
                Bundle bundle = createEventBundle("【Click】データ移行", backup ? "クラウド_バックアップ" : "クラウド_復元", null);
                bundle.putString(getCustomDimensionName(Integer.valueOf(1)), toOnOff(infos.containsKey(ModuleType.ADDRESS_BOOK)));
                BRInfo addressBookInfo = (BRInfo) infos.get(ModuleType.ADDRESS_BOOK);
                bundle.putString(getCustomDimensionName(Integer.valueOf(20)), toCountBucket(addressBookInfo == null ? 0 : addressBookInfo.getCount()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(2)), toOnOff(infos.containsKey(ModuleType.IMAGE)));
                BRInfo imageInfo = (BRInfo) infos.get(ModuleType.IMAGE);
                bundle.putString(getCustomDimensionName(Integer.valueOf(21)), toCountBucket(imageInfo == null ? 0 : imageInfo.getCount()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(35)), toSizeBucket(imageInfo == null ? 0 : imageInfo.getSize()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(3)), toOnOff(infos.containsKey(ModuleType.VIDEO)));
                BRInfo videoInfo = (BRInfo) infos.get(ModuleType.VIDEO);
                bundle.putString(getCustomDimensionName(Integer.valueOf(22)), toCountBucket(videoInfo == null ? 0 : videoInfo.getCount()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(36)), toSizeBucket(videoInfo == null ? 0 : videoInfo.getSize()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(4)), toOnOff(infos.containsKey(ModuleType.MAIL)));
                BRInfo mailInfo = (BRInfo) infos.get(ModuleType.MAIL);
                bundle.putString(getCustomDimensionName(Integer.valueOf(37)), toSizeBucket(mailInfo == null ? 0 : mailInfo.getSize()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(5)), toOnOff(infos.containsKey(ModuleType.SMS)));
                bundle.putString(getCustomDimensionName(Integer.valueOf(6)), toOnOff(infos.containsKey(ModuleType.WIFI_SETTING)));
                bundle.putString(getCustomDimensionName(Integer.valueOf(7)), toOnOff(infos.containsKey(ModuleType.CALENDAR)));
                BRInfo calendarInfo = (BRInfo) infos.get(ModuleType.CALENDAR);
                bundle.putString(getCustomDimensionName(Integer.valueOf(29)), toCountBucket(calendarInfo == null ? 0 : calendarInfo.getCount()));
                firebaseAnalytics.logEvent(toEventName("【Click】データ移行"), bundle);
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    /**
     * Behaves like trackCloudTransferClickInfo except for the two action labels chosen by backup.
     * A null map returns without a trace line.
     */
    public static void trackClickDataTransfer(boolean backup, HashMap infos) {
        if (infos == null) {
            return;
        }
        if (firebaseAnalytics != null) {
            try {
                Bundle bundle = createEventBundle("【Click】データ移行", backup ? "SD_バックアップ" : "SD_復元", null);
                bundle.putString(getCustomDimensionName(Integer.valueOf(1)), toOnOff(infos.containsKey(ModuleType.ADDRESS_BOOK)));
                BRInfo addressBookInfo = (BRInfo) infos.get(ModuleType.ADDRESS_BOOK);
                bundle.putString(getCustomDimensionName(Integer.valueOf(20)), toCountBucket(addressBookInfo == null ? 0 : addressBookInfo.getCount()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(2)), toOnOff(infos.containsKey(ModuleType.IMAGE)));
                BRInfo imageInfo = (BRInfo) infos.get(ModuleType.IMAGE);
                bundle.putString(getCustomDimensionName(Integer.valueOf(21)), toCountBucket(imageInfo == null ? 0 : imageInfo.getCount()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(35)), toSizeBucket(imageInfo == null ? 0 : imageInfo.getSize()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(3)), toOnOff(infos.containsKey(ModuleType.VIDEO)));
                BRInfo videoInfo = (BRInfo) infos.get(ModuleType.VIDEO);
                bundle.putString(getCustomDimensionName(Integer.valueOf(22)), toCountBucket(videoInfo == null ? 0 : videoInfo.getCount()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(36)), toSizeBucket(videoInfo == null ? 0 : videoInfo.getSize()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(4)), toOnOff(infos.containsKey(ModuleType.MAIL)));
                BRInfo mailInfo = (BRInfo) infos.get(ModuleType.MAIL);
                bundle.putString(getCustomDimensionName(Integer.valueOf(37)), toSizeBucket(mailInfo == null ? 0 : mailInfo.getSize()));
                bundle.putString(getCustomDimensionName(Integer.valueOf(5)), toOnOff(infos.containsKey(ModuleType.SMS)));
                bundle.putString(getCustomDimensionName(Integer.valueOf(6)), toOnOff(infos.containsKey(ModuleType.WIFI_SETTING)));
                bundle.putString(getCustomDimensionName(Integer.valueOf(7)), toOnOff(infos.containsKey(ModuleType.CALENDAR)));
                BRInfo calendarInfo = (BRInfo) infos.get(ModuleType.CALENDAR);
                bundle.putString(getCustomDimensionName(Integer.valueOf(29)), toCountBucket(calendarInfo == null ? 0 : calendarInfo.getCount()));
                firebaseAnalytics.logEvent(toEventName("【Click】データ移行"), bundle);
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    /**
     * Sends at most one impression per period, as decided by isGaAutoBackupDue. The time is stored
     * before the null check, so a call made before initialize still starts a new period with
     * nothing sent. The four flags come from the stored auto-backup settings, not from a transfer.
     */
    public static void trackImpDataTransfer(Context context) {
        WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        if (prefs.isGaAutoBackupDue(System.currentTimeMillis())) {
            prefs.setGaAutoBackupSetting(System.currentTimeMillis());
            if (firebaseAnalytics != null) {
                try {
                    Bundle bundle = createEventBundle("【Imp】データ移行", "データ移行", null);
                    bundle.putString(getCustomDimensionName(Integer.valueOf(1)), toOnOff(prefs.isAutoBackupOn(BackupTarget.ADDRESS_BOOK)));
                    bundle.putString(getCustomDimensionName(Integer.valueOf(2)), toOnOff(prefs.isAutoBackupOn(BackupTarget.IMAGE)));
                    bundle.putString(getCustomDimensionName(Integer.valueOf(3)), toOnOff(prefs.isAutoBackupOn(BackupTarget.VIDEO)));
                    bundle.putString(getCustomDimensionName(Integer.valueOf(7)), toOnOff(prefs.isAutoBackupOn(BackupTarget.CALENDAR)));
                    firebaseAnalytics.logEvent(toEventName("【Imp】データ移行"), bundle);
                } catch (Throwable th) {
                    DebugLog.printStackTrace(th);
                }
            }
        }
    }

    /**
     * In non-debuggable builds only the first 8 characters (fewer for a shorter ID, such as the ""
     * that WelsavioPreferences.setHashId passes for an empty ID) are logged.
     */
    public static void setUserId(String userId) {
        if (DebugLog.isDebuggable()) {
            DebugLog.debug("id=" + userId);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("id=");
            // For example, "abcdefghij" is logged as "id=abcdefgh...".
            sb.append(userId == null ? "null" : userId.substring(0, Math.min(8, userId.length())) + "...");
            DebugLog.trace(sb.toString());
        }
        // Firebase gets the full userId, null included, in every build; only the log line is
        // shortened.
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserId(userId);
        }
    }

    /**
     * Reduces the code to its first and last 8 characters joined by "-", so a non-empty code must
     * have at least 8 characters. For example, "0123456789abcdef" becomes "01234567-89abcdef".
     * Null and empty both become "". The early return before initialize keeps lastSpecialCode
     * matching only what was sent.
     */
    public static void setSpecialCodeProperty(String specialCode) {
        if (firebaseAnalytics == null) {
            return;
        }
        String shortCode;
        if (StringUtils.isNotEmpty(specialCode)) {
            shortCode = specialCode.substring(0, 8) + "-" + specialCode.substring(specialCode.length() - 8);
        } else {
            shortCode = "";
        }
        // The property is set only when the short code changes, so repeated calls with the same
        // code send nothing.
        if (!TextUtils.equals(lastSpecialCode, shortCode)) {
            firebaseAnalytics.setUserProperty("special_code", shortCode);
            lastSpecialCode = shortCode;
        }
    }

    /**
     * Does the same as trackEvent but writes no trace line.
     */
    public static void sendEvent(String category, String action, String label) {
        if (firebaseAnalytics != null) {
            try {
                firebaseAnalytics.logEvent(toEventName(category), createEventBundle(category, action, label));
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    /**
     * An index that is not mapped gives a null key from getCustomDimensionName.
     */
    private static void sendIndexedEvent(String category, String action, String label, int index, String value) {
        if (firebaseAnalytics != null) {
            try {
                Bundle bundle = createEventBundle(category, action, label);
                bundle.putString(getCustomDimensionName(Integer.valueOf(index)), value);
                firebaseAnalytics.logEvent(toEventName(category), bundle);
            } catch (Throwable th) {
                DebugLog.printStackTrace(th);
            }
        }
    }

    /**
     * Every screen bundle also carries Build.MODEL under dimension 32.
     */
    private static Bundle createScreenBundle(String screenName) {
        DebugLog.trace("screenName=" + screenName);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        bundle.putString(getCustomDimensionName(Integer.valueOf(32)), Build.MODEL);
        return bundle;
    }

    /**
     * Null arguments are stored as they are, as trackLogin does for all three labels. Every event
     * bundle also carries Build.MODEL under dimension 32.
     */
    private static Bundle createEventBundle(String category, String action, String label) {
        DebugLog.trace("category=" + category + " action=" + action + " label=" + label);
        Bundle bundle = new Bundle();
        bundle.putString("clickFreelabel1", category);
        bundle.putString("clickFreelabel2", action);
        bundle.putString("clickFreelabel3", label);
        bundle.putString(getCustomDimensionName(Integer.valueOf(32)), Build.MODEL);
        return bundle;
    }

    /**
     * Being synchronized, together with the null check, means the instance and its user properties
     * are set up once even when several threads call this; later calls do nothing.
     * auid_environment is one of two labels, chosen by EnvSettings.isKensyoEnv on the cloud
     * environment, and the build properties are fixed strings.
     */
    public static synchronized void initialize(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setUserProperty("version_name", "15.10.103");
            firebaseAnalytics.setUserProperty("auid_environment", EnvSettings.isKensyoEnv(EnvSettings.getCloudEnv()) ? "検証" : "商用");
            firebaseAnalytics.setUserProperty("log_output", "ログ出力なし");
            firebaseAnalytics.setUserProperty("model_name", DataDefenderGuard.getDeviceModel());
            firebaseAnalytics.setUserProperty("flavor", "welsavioSpFullDlMinLProductVSpDl");
            firebaseAnalytics.setUserProperty("build_type", "release");
            firebaseAnalytics.setUserProperty("build_version", "jenkins-auWelsavio-android_October24Development-release-177-177");
            // Must come after the assignment above, because setSpecialCodeProperty returns at once
            // while the instance is null.
            setSpecialCodeProperty(WelsavioPreferences.getInstance(context).getHashId());
            AuthHelper.dumpSecureData(context);
        }
    }

    // The same events under the other names the screens call them by.

    public static void trackClick(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public static void trackImpression(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public static void sendImpression(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    /**
     * Goes through trackIndexedEvent, so the single value is sent under the key for index.
     */
    public static void sendEventWithDimension(String category, String action, String label, int index, String value) {
        trackIndexedEvent(category, action, label, index, value);
    }

    public static void sendEventWithDimensions(String category, String action, String label, HashMap values) {
        trackEventWithValues(category, action, label, values);
    }

    public static void sendScreen(String screen) {
        trackScreenView(screen);
    }

    public static void trackScreen(String screen) {
        trackScreenView(screen);
    }

    public static void sendScreenWithDimension(String screen, int index, String value) {
        trackScreenViewIndexed(screen, index, value);
    }

    public static void sendScreenWithDimensions(String screen, HashMap values) {
        trackScreenViewWithValues(screen, values);
    }

    public static void sendScreenView(String screen, HashMap values) {
        trackScreenViewWithValues(screen, values);
    }

    /**
     * Both this alias and trackBackupStart go to the BRInfo variant, so callers must pass maps
     * with BRInfo values.
     */
    public static void sendResults(boolean backup, HashMap infos) {
        trackCloudTransferClickInfo(backup, infos);
    }

    public static void trackBackupStart(boolean backup, HashMap infos) {
        trackCloudTransferClickInfo(backup, infos);
    }

    /**
     * Sends the fixed "login" event.
     */
    public static void trackTokenSuccess() {
        trackLogin();
    }
}
