/*
 * Persists per-id display and hide timestamps, a push-enabled flag and a media deletion time in
 * the private "notification" preferences. Timestamps live in TimeRecord objects that Gson stores
 * as JSON under three keys: display times for information, display times for notifications, and
 * hide times. Each accessor decodes the stored JSON, reads or changes one map, and encodes it
 * again, so every update is a read-modify-write of the whole record.
 */
package com.lanretix.android.welsavio.preferences;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.DebugLog;

import java.util.HashMap;

/**
 * 通知表示の時刻を管理するクラス
 */
public class NotificationStore {
	private static final String TAG = "p";

    /**
     * Static and reassigned by every constructor, so all instances share one handle to the same
     * file, and instance methods rely on getInstance having run.
     */
    private static SharedPreferences prefs;
	private Context context;
    
    private NotificationStore(Context context) {
        this.context = context.getApplicationContext();
    	prefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
    }

    /**
     * Display keys use only displayTimeMap and the hide key only hideTimeMap. Gson calls the
     * no-argument constructor, so stored JSON missing a map still gets an empty one.
     */
    private static class TimeRecord {

        TimeRecord() {
            displayTimeMap = new HashMap<>();
            hideTimeMap = new HashMap<>();
        }

        @SerializedName("displayTimeMap")
        HashMap<String, Long> displayTimeMap;

        @SerializedName("hideTimeMap")
        HashMap<String, Long> hideTimeMap;

        /**
         * Returns 0 for an unknown id, so 0 stands for never shown.
         */
        long getDisplayTime(String key) {
            if (!displayTimeMap.containsKey(key)) {
                return 0L;
            } else {
                return displayTimeMap.get(key);
            }
        }

        long getHideTime(String key) {
            if (!hideTimeMap.containsKey(key)) {
                return 0L;
            } else {
                return hideTimeMap.get(key);
            }
        }

        void removeDisplay(String key) {
            displayTimeMap.remove(key);
        }

        void recordDisplay(String key) {
            displayTimeMap.put(key, System.currentTimeMillis());
        }

        void recordHide(String key, long hideTime) {
            hideTimeMap.put(key, hideTime);
        }
    }

    public static NotificationStore getInstance(Context context) {
        return new NotificationStore(context);
    }

    /**
     * Reads the existing hide records first so entries for other ids survive, then overwrites only
     * this id.
     */
    private void saveHideTime(String id, long displayTime) {
        Gson gson = new Gson();
        TimeRecord timeRecord;

        if (prefs.contains("hideInformation")) {
            String json = prefs.getString("hideInformation", "");
            timeRecord = gson.fromJson(json, TimeRecord.class);
        } else {
            timeRecord = new TimeRecord();
        }

        timeRecord.recordHide(id, displayTime);

        String json = gson.toJson(timeRecord);
        prefs.edit().putString("hideInformation", json).apply();
    }
    
    /**
     * Defaults to true when never set.
     */
    public boolean isPushAvailable() {
    	return prefs.getBoolean("pushAvailable", true);
    }

    /**
     * The flag selects the notification record, and false reads the information record; unknown
     * ids give 0.
     */
    public long getDisplayTime(String id, boolean isNotifiction) {
        Gson gson = new Gson();

        String key = "displayInformation";
        if (isNotifiction) {
            key = "displayNotification";
        }

        TimeRecord timeRecord;
        if (prefs.contains(key)) {
            String j = prefs.getString(key, "");
            timeRecord = gson.fromJson(j, TimeRecord.class);
        } else {
            timeRecord = new TimeRecord();
        }
        return timeRecord.getDisplayTime(id);
    }

    public long getHideTime(String id) {
        Gson gson = new Gson();

        TimeRecord timeRecord;
        if (prefs.contains("hideInformation")) {
            String j = prefs.getString("hideInformation", "");
            timeRecord = gson.fromJson(j, TimeRecord.class);
        } else {
            timeRecord = new TimeRecord();
        }
        return timeRecord.getHideTime(id);
    }

    /**
     * 前回のメディア削除時刻から一週間経過したかどうかをログに出力する
     * @return 常にtrue
     */
    public boolean isPastIntervalMediaDeleted() {
    	boolean ret = false;
        // 604800000 ms is seven days (7 × 24 × 3600 × 1000), so a stored time of 1,000 is compared
        // as 604,801,000; an unset time counts as elapsed.
        long past_time = prefs.getLong("mediaDeletedTime", 0);
        long current_time = System.currentTimeMillis();
        
    	if (past_time > 0) {
    		ret = ((past_time + 604800000L) < current_time);
    	} else {
    		ret = true;
    	}
    	DebugLog.logTagged(TAG, "isPastIntervalMediaDeleted next : " + (past_time + 604800000L) + " now : " + current_time + " result : " + ret);
        return true;
    }
    
    /**
     * Copies the information display time into the hide record before removing it from the display
     * record; reversing the order would store 0. An id never displayed gets a hide time of 0,
     * which reads the same as having none.
     */
    public void markInformationHidden(String informationId) {
        saveHideTime(informationId, getDisplayTime(informationId, false));

        Gson gson = new Gson();

        TimeRecord timeRecord;
        if (prefs.contains("displayInformation")) {
            String j = prefs.getString("displayInformation", "");
            timeRecord = gson.fromJson(j, TimeRecord.class);
        } else {
            timeRecord = new TimeRecord();
        }

        timeRecord.removeDisplay(informationId);

        String json = gson.toJson(timeRecord);
        prefs.edit().putString("displayInformation", json).apply();
    }

    public void setMediaDeletedTime(long mediaDeletedTime) {
        prefs.edit().putLong("mediaDeletedTime", mediaDeletedTime).apply();
    }

    public void setPushAvailable(boolean pushAvailable) {
   		prefs.edit().putBoolean("pushAvailable", pushAvailable).apply();
    }
    
    /**
     * Stamps the current time, overwriting any earlier display time for the same id.
     */
    public void recordDisplay(String id, boolean isNotifiction) {
        Gson gson = new Gson();

        String key = "displayInformation";
        if (isNotifiction) {
            key = "displayNotification";
        }

        TimeRecord timeRecord;
        if (prefs.contains(key)) {
            String j = prefs.getString(key, "");
            timeRecord = gson.fromJson(j, TimeRecord.class);
        } else {
            timeRecord = new TimeRecord();
        }

        timeRecord.recordDisplay(id);

        String json = gson.toJson(timeRecord);
        prefs.edit().putString(key, json).apply();
    }
}
