/*
 * Decides when to ask the user for a review by keeping two usage counters in private shared
 * preferences: a JSON list of recent startup timestamps and an integer store count. One lazily
 * created instance is shared, and its constructor calls isNeedCountUp so the first-launch flags
 * are written before any counting. addAppStartupDate and storeCountIncrement record only while
 * isNeedCountUp allows it. countStop pauses counting for COUNT_STOP_DAYS and clears the counts,
 * while setReviewed stops counting for good. isShowReviewDialog sets reviewTrigger in memory, so
 * getReviewMessage returns null until a call to it has returned true.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReviewPromoPrefs {

    private static final String KEY_APP_STARTUP_DATE_LIST_KEY = "key_app_startup_date_list";
    private static final String KEY_USER_SELECT_REVIEW = "key_user_select_review";
    private static final String KEY_COUNT_STOP_DATE = "key_count_stop_date";
    private static final String KEY_REVIEWED = "key_reviewed";
    private static final String KEY_NEED_RUN_COUNTER = "key_need_run_counter";
    private static final String KEY_STORE_COUNT = "key_store_count";
    private static final String TAG = "x";
    private static ReviewPromoPrefs instance;
    private SharedPreferences prefs = WelsavioBaseApplication.getAppContext().getSharedPreferences("review_promo_pref", Context.MODE_PRIVATE);
    private Gson gson = new Gson();
    /**
     * Times are in milliseconds and not final, so the debug setters below can replace them at
     * runtime for every later check.
     */
    private static long SAVE_DATE_PERIOD = 30L * 24 * 60 * 60 * 1000; // 30days
    private static long COUNT_STOP_DAYS = 60L * 24 * 60 * 60 * 1000; // 60days
    private static long ADD_APP_STARTUP_INTERVAL = 30 * 60 * 1000; // 30minutes
    private static long BACK_PROCESS_TIME = 5 * 60 * 1000; // 5minutes

    enum ReviewTrigger {
        HEAVY_USER, OVER5, OVER15
    }

    /**
     * Kept only in memory and never persisted, so a new process starts with no trigger.
     */
    private ReviewTrigger reviewTrigger;
    /**
     * Stays 0 until startStoreCountTimer runs, which makes the elapsed time in isShowReviewDialog
     * huge, so the OVER5 branch cannot fire before that.
     */
    private long storeTimerStartTime;

    private ReviewPromoPrefs() {
        isNeedCountUp();
    }

    private int getAppStartupCount() {
        List<Long> dateList = loadStartupDates();
        final int size = dateList.size();
        DebugLog.d(TAG, "[getAppStartupCount] " + size);
        return size;
    }

    /**
     * Returns a new empty list when the key is absent or Gson yields null, so callers never
     * receive null.
     */
    private List<Long> loadStartupDates() {
        String json = prefs.getString(KEY_APP_STARTUP_DATE_LIST_KEY, null);
        List<Long> dateList = null;
        if (json != null) {
            final Type type = new TypeToken<List<Long>>() {
            }.getType();
            dateList = gson.fromJson(json, type);
        }
        return dateList == null ? new ArrayList<Long>() : dateList;
    }

    /**
     * Created on first call and then reused; the constructor's isNeedCountUp call runs only once
     * per process.
     */
    public static ReviewPromoPrefs getInstance() {
        if (instance == null) {
            instance = new ReviewPromoPrefs();
        }
        return instance;
    }

    private int getStoreCount() {
        int storeCount = prefs.getInt(KEY_STORE_COUNT, 0);
        DebugLog.d(TAG, "[getStoreCount] storeCount = " + storeCount);
        return storeCount;
    }

    /**
     * Verify count up condition
     *
     * @return true if it can counted up
     */
    private boolean isNeedCountUp() {
        // A missing reviewed flag marks the very first launch, so both flags are seeded and
        // counting is allowed.
        if (!prefs.contains(KEY_REVIEWED)) {
            prefs.edit().putBoolean(KEY_REVIEWED, false).apply();
            prefs.edit().putBoolean(KEY_NEED_RUN_COUNTER, true).apply();
            DebugLog.d(TAG, "[isNeedCountUp] first launch");
            return true;
        }

        boolean isCountResume = true;
        boolean hasReview = prefs.getBoolean(KEY_REVIEWED, false);
        DebugLog.d(TAG, "[isNeedCountUp] hasReview = " + hasReview);
        if (hasReview) {
            prefs.edit().putBoolean(KEY_NEED_RUN_COUNTER, false).apply();
            return false;
        }

        // A stored stop date blocks counting until more than COUNT_STOP_DAYS have passed; with the
        // 60-day default, a stop 61 days ago resumes counting and the key is removed, while one 10
        // days ago keeps returning false.
        if (prefs.contains(KEY_COUNT_STOP_DATE)) {
            final long now = System.currentTimeMillis();
            final long date = prefs.getLong(KEY_COUNT_STOP_DATE, -1);
            if (date == -1) {
                return true;
            }
            // Math.abs means a clock moved back by more than the pause also resumes counting.
            isCountResume = Math.abs(now - date) > COUNT_STOP_DAYS;
            DebugLog.d(TAG, "[isNeedCountUp] isCountResume = " + isCountResume);
            if (isCountResume) {
                prefs.edit().remove(KEY_COUNT_STOP_DATE).apply();
            }
        }
        return isCountResume;
    }

    private void resetCount() {
        DebugLog.d(TAG, "[resetCount]");
        prefs.edit().remove(KEY_APP_STARTUP_DATE_LIST_KEY).remove(KEY_STORE_COUNT).apply();
    }

    public static void setDebugStartupInterval(long interval) {
        // Each debug setter treats a non-positive value as a request to restore the default and
        // stores any other value as-is in milliseconds.
        ADD_APP_STARTUP_INTERVAL = interval <= 0 ? 30 * 60 * 1000 : interval;
        DebugLog.d(TAG, "[setDebugAddAppStartupInterval] ADD_APP_STARTUP_INTERVAL=" + ADD_APP_STARTUP_INTERVAL);
    }

    public static void setDebugBackupProcessTime(long time) {
        BACK_PROCESS_TIME = time <= 0 ? 5 * 60 * 1000 : time;
        DebugLog.d(TAG, "[setDebugBackupProcessTime] BACK_PROCESS_TIME=" + BACK_PROCESS_TIME);
    }

    public static void setDebugCountStopDays(long days) {
        COUNT_STOP_DAYS = days <= 0 ? 60L * 24 * 60 * 60 * 1000 : days;
        DebugLog.d(TAG, "[setDebugCountStopDays] COUNT_STOP_DAYS=" + COUNT_STOP_DAYS);
    }

    public static void setDebugSavePeriod(long period) {
        SAVE_DATE_PERIOD = period <= 0 ? 30L * 24 * 60 * 60 * 1000 : period;
        DebugLog.d(TAG, "[setDebugSaveDatePeriod] SAVE_DATE_PERIOD=" + SAVE_DATE_PERIOD);
    }

    /**
     * Records one startup for the heavy-user check, but only while counting is allowed.
     */
    public void addAppStartupDate(long startupDate) {
        DebugLog.d(TAG, "[addAppStartupDate] startupDate = " + startupDate);

        if (!isNeedCountUp()) {
            return;
        }

        List<Long> dateList = loadStartupDates();
        if (!dateList.isEmpty()) {
            final long lastDate = dateList.get(dateList.size() - 1);
            // Startups closer than ADD_APP_STARTUP_INTERVAL to the newest stored one count once;
            // with the 30-minute default, a startup at 10:20 after one at 10:00 is ignored.
            if (ADD_APP_STARTUP_INTERVAL > Math.abs(startupDate - lastDate)) {
                DebugLog.d(TAG, "[addAppStartupDate] last added within 30 minute");
                return;
            }

            final List<Long> newDataList = new ArrayList<>();
            for (Long date : dateList) {
                DebugLog.d(TAG, "[addAppStartupDate] date = " + date);
                // Keeps only dates within SAVE_DATE_PERIOD of the new startup, so the list size
                // equals the startups in the last 30 days by default.
                if (SAVE_DATE_PERIOD >= Math.abs(startupDate - date)) {
                    newDataList.add(date);
                }
            }
            dateList = newDataList;
        }
        // Appending last keeps the newest date at the end, which the interval check above reads.
        dateList.add(startupDate);
        DebugLog.d(TAG, "[addAppStartupDate] startup count = " + dateList.size());
        final String json = gson.toJson(dateList);
        prefs.edit().putString(KEY_APP_STARTUP_DATE_LIST_KEY, json).apply();
    }

    /**
     * Pauses counting for COUNT_STOP_DAYS from now and discards the counts gathered so far, so
     * after the pause counting starts from zero.
     */
    public void countStop() {
        final long countStopDate = System.currentTimeMillis();
        DebugLog.d(TAG, "[countStop] countStopDate = " + countStopDate);
        prefs.edit().putLong(KEY_COUNT_STOP_DATE, countStopDate).apply();
        prefs.edit().putBoolean(KEY_NEED_RUN_COUNTER, false).apply();
        resetCount();
    }

    public String getUserSelectReview() {
        String selected = prefs.getString(KEY_USER_SELECT_REVIEW, null);
        DebugLog.d(TAG, "[getCustomDimension128] " + selected);
        return selected;
    }

    /**
     * Picks the message text by trigger and answer; it returns null unless isShowReviewDialog has
     * set a trigger in this process.
     */
    public String getReviewMessage(boolean isGood) {
        String message = null;
        if (reviewTrigger == null) {
            return null;
        }
        switch (reviewTrigger) {
            case OVER5:
                message = isGood ? "5回利用＿auサーバー" : "5回利用＿SD";
                break;
            case OVER15:
                message = isGood ? "15回利用＿auサーバー" : "15回利用＿SD";
                break;
            case HEAVY_USER:
                message = isGood ?"ヘビー利用＿auサーバー" : "ヘビー利用＿SD";
                break;
        }

        return message;
    }

    /**
     * Startups are checked first, so heavy use wins over the store count. With a store count of 7
     * and a timer started 10 minutes ago under the 5-minute default, neither store branch fires
     * and the result is false. With a count of 15 or more, the result is true regardless of the
     * timer.
     */
    public boolean isShowReviewDialog() {
        if (getAppStartupCount() >= 10) {
            DebugLog.d(TAG, "[isShowReviewDialog] app launch over 10 within 30days");
            reviewTrigger = ReviewTrigger.HEAVY_USER;
            return true;
        }

        int storeCount = getStoreCount();
        if (storeCount >= 5) {
            long backupTime = Math.abs(System.currentTimeMillis() - storeTimerStartTime);
            DebugLog.d(TAG, "[isShowReviewDialog] backupTime = " + backupTime);
            if (BACK_PROCESS_TIME >= backupTime) {
                DebugLog.d(TAG, "[isShowReviewDialog] store count over 5 and store time within 5 minute");
                reviewTrigger = ReviewTrigger.OVER5;
                return true;
            } else if (storeCount >= 15) {
                DebugLog.d(TAG, "[isShowReviewDialog] store count over 15");
                reviewTrigger = ReviewTrigger.OVER15;
                return true;
            }
        }

        return false;
    }

    /**
     * Stores one of two fixed strings, which getUserSelectReview later returns unchanged.
     */
    public void setUserSelectReview(boolean isUserGoodReview) {
        final String msg = isUserGoodReview ? "良かった" : "悪かった";
        prefs.edit().putString(KEY_USER_SELECT_REVIEW, msg).apply();
    }

    /**
     * Sets the permanent reviewed flag and clears the pause and counts, so every later
     * isNeedCountUp returns false.
     */
    public void setReviewed() {
        DebugLog.d(TAG, "[setReviewed]");
        prefs.edit().putBoolean(KEY_REVIEWED, true).apply();
        prefs.edit().remove(KEY_NEED_RUN_COUNTER).remove(KEY_COUNT_STOP_DATE).apply();
        resetCount();
    }

    /**
     * Reads, adds one and writes back with no lock, so concurrent callers could lose an increment.
     */
    public void storeCountIncrement() {
        if (isNeedCountUp()) {
            int storeCount = prefs.getInt(KEY_STORE_COUNT, 0) + 1;
            DebugLog.d(TAG, "[storeCountIncrement] storeCount = " + storeCount);
            prefs.edit().putInt(KEY_STORE_COUNT, storeCount).apply();
        }
    }

    /**
     * Marks the start of the window that isShowReviewDialog compares against BACK_PROCESS_TIME.
     */
    public void startStoreCountTimer() {
        storeTimerStartTime = System.currentTimeMillis();
        DebugLog.d(TAG, "[storeCountTimerStart]");
    }
}
