/*
 * Schedules two one-shot broadcast alarms aimed at NotificationReceiver, one to fetch notification
 * info and one to display a notification, told apart only by intent action since both use request
 * code 0. Each scheduling path cancels any existing alarm of its kind, sets a new one and stores
 * the chosen time in WelsavioPreferences. A display time is either given exactly or drawn at
 * random from a daily HH:mm window, and a fetch time follows intervals read from preferences. Two
 * static flags let startDisplayNotification and startGetInformation act only once until their
 * reset methods clear them.
 */
package com.lanretix.android.welsavio.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PendingIntentFactory;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoResponse;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.receivers.NotificationReceiver;

import app.contacts.StorageUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public abstract class NotificationAlarms {

  private static final String TAG = "J";

  /**
   * Set by the first startDisplayNotification call and cleared only by
   * resetDisplayInformationFlag; while true, further calls return at once, for as long as the
   * process lives.
   */
  private static boolean displayScheduled;

  /**
   * Same guard for startGetInformation, cleared by clearGetInformationFlag.
   */
  private static boolean getInfoScheduled;

  /**
   * Used only by logAlarmTime; the static block fixes its zone to Asia/Tokyo, so logged times read
   * in that zone whatever the device zone is.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.JAPAN);

  static {

    dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
  }

  /**
   * コンテキスト、IntentSenderを渡すとアラームを削除する
   *
   * @param context        コンテキスト
   * @param pendingIntent PendingIntent
   */
  public static void cancelAlarm(final Context context, final PendingIntent pendingIntent) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    DebugLog.debug(TAG, "[clearAlarm] operation = " + pendingIntent);
    // Callers often pass the result of a FLAG_NO_CREATE lookup, which can be null when no matching
    // PendingIntent exists; then there is nothing to cancel.
    if (pendingIntent != null) {
      am.cancel(pendingIntent);
      // Cancelling the token as well as the alarm means a later FLAG_NO_CREATE lookup, such as
      // isAlarmSet, no longer finds it.
      pendingIntent.cancel();
      DebugLog.debug(TAG, "[clearAlarm] cancel.");
    }
  }

  /**
   * 設定されている可能性のある全て種類を削除する
   *
   * @param context コンテキスト
   */
  public static void cancelAllAlarms(final Context context) {
    {
      // FLAG_CANCEL_CURRENT drops any existing token for this intent and makes a fresh one;
      // AlarmManager.cancel matches alarms by equivalent intent, so the old alarm is removed too.
      PendingIntent pendingIntent = PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/, getNotificationInfoIntent(context),
      PendingIntent.FLAG_CANCEL_CURRENT);
      cancelAlarm(context, pendingIntent);
    }
    {
      PendingIntent pendingIntent = PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/, displayNotificationIntent(context),
      PendingIntent.FLAG_CANCEL_CURRENT);
      cancelAlarm(context, pendingIntent);
    }
  }

  /**
   * Orders the time (li, ri) against (lf, rf) by hour, then minute; compareTime(23, 30, 1, 0)
   * compares 23 with 1 and returns 1.
   */
  private static int compareTime(int li, int ri, int lf, int rf) {
    int hourCompare = Integer.compare(li, lf);
    return (hourCompare == 0) ? Integer.compare(ri, rf) : hourCompare;
  }

  private static String formatCalendar(Calendar calendar) {
    String string = String.format(Locale.JAPAN, "%04d/%02d/%02d %02d:%02d:%02d millis=",
        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    string += calendar.getTimeInMillis();
    return string;
  }

  /*
   * timeの範囲の中から、現在から最も近い未来のランダムなタイミングを設定する。
   * 0:00～2:00にランダムなタイミングで行う場合、
   *   ７月１３日１１時２２分に設定を行った場合、７月１４日の0:00から1:59でランダムな１時刻をセットする。
   *   ７月１４日の０時１２分に設定を行った場合、７月１４日の０時１２分から１：５９でランダムな１時刻をセットする
   */
  static long randomTimeInWindow(String startTime, String endTime) {
    // Calendar.getInstance gives the current instant in the default time zone, so the window is
    // read in local wall-clock time; randomTimeWithin mutates that calendar.
    return randomTimeWithin(startTime, endTime, Calendar.getInstance());
  }

  /**
   * Returns epoch millis drawn at random from [start, end) of the current or next occurrence of
   * the daily window. Times are "H" or "H:M"; a missing minute is 0, and a part that fails to
   * parse is logged and taken as 0.
   */
  private static long randomTimeWithin(String startTime, String endTime, Calendar now) {
    long nowMillis = now.getTimeInMillis();
    // Calendar.set(year, month, date, hour, minute, second) below leaves MILLISECOND untouched, so
    // rounding up to a whole second keeps every boundary on a whole second; 12:00:00.001 becomes
    // 12:00:01.000, never earlier than the real time.
    nowMillis = (nowMillis + 999) / 1000 * 1000; // ミリ秒以下を切り上げ
    now.setTimeInMillis(nowMillis);

    int nh = now.get(Calendar.HOUR_OF_DAY);
    int nm = now.get(Calendar.MINUTE);

    String[] startTimeArr = startTime.split(":");
    String[] endTimeArr = endTime.split(":");

    int sh = 0;
    try {
      sh = Integer.parseInt(startTimeArr[0]);
    } catch (Throwable e) {
      DebugLog.logThrowable(e);
    }
    int sm = 0;
    // Without a colon the split yields one element and the minute stays 0.
    if (startTimeArr.length >= 2) {
      try {
        sm = Integer.parseInt(startTimeArr[1]);
      } catch (Throwable e) {
        DebugLog.logThrowable(e);
      }
    }

    int eh = 0;
    try {
      eh = Integer.parseInt(endTimeArr[0]);
    } catch (Throwable e) {
      DebugLog.logThrowable(e);
    }
    int em = 0;
    if (endTimeArr.length >= 2) {
      try {
        em = Integer.parseInt(endTimeArr[1]);
      } catch (Throwable e) {
        DebugLog.logThrowable(e);
      }
    }

    // True when the window wraps past midnight, such as 22:00 to 02:00; equal start and end count
    // as not wrapping.
    boolean isOverDay = compareTime(sh, sm, eh, em) > 0;
    boolean isBeforeStartTime = compareTime(nh, nm, sh, sm) < 0;
    // Comparisons use hours and minutes only; at exactly the end minute the current time already
    // counts as after the end.
    boolean isAfterEndTime = compareTime(nh, nm, eh, em) >= 0;

    DebugLog.trace("startTime=" + startTime + " -> h=" + sh + " m=" + sm + "\n" +
      "endTime=" + endTime + " -> h=" + eh + " m=" + em + "\n" +
      "current=" + formatCalendar(now) + " -> h=" + nh + " m=" + nm + "\n" +
      "isOverDay=" + isOverDay + " isBeforeStartTime=" + isBeforeStartTime + " isAfterEndTime=" + isAfterEndTime
    );

    long calendarTime;
    String caseLabel, startText, endText;
    if (isOverDay) {
      // 日付をまたぐケース
      if (isBeforeStartTime && isAfterEndTime) {
        // 当日の開始時刻から開始する
        caseLabel = "#1";
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), sh, sm, 0);
        calendarTime = now.getTimeInMillis();
        startText = formatCalendar(now);
        now.add(Calendar.DATE, 1);
      } else {
        // 現在時刻はすでに時間帯の中なので、すぐに開始する
        caseLabel = "#2";
        calendarTime = now.getTimeInMillis();
        startText = formatCalendar(now);
        // At 23:10 in a 22:00 to 02:00 window the end moves to tomorrow; at 00:12 it stays today
        // at 02:00.
        if (isAfterEndTime) {
          now.add(Calendar.DATE, 1);
        }
      }
    } else {
      // 日付をまたがないケース
      if (isBeforeStartTime || isAfterEndTime) {
        caseLabel = "#3";
        // 終了時刻を過ぎている場合は翌日の開始時刻にする
        if (isAfterEndTime) {
          now.add(Calendar.DATE, 1);
        }
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), sh, sm, 0);
      } else {
        // 現在時刻はすでに時間帯の中なので、すぐに開始する
        caseLabel = "#4";
      }
      calendarTime = now.getTimeInMillis();
      startText = formatCalendar(now);
    }

    // The end is built on whichever date the branches left in now, and 1 ms is taken off so the
    // result stays before the end minute.
    now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), eh, em, 0);
    long endTimeMillis = now.getTimeInMillis() - 1;
    endText = formatCalendar(now);

    long span = endTimeMillis - calendarTime;

    DebugLog.trace(caseLabel + "\n\t" +
      "start=" + startText + " (millis=" + calendarTime + ")" + "\n\t" +
      "end=" + endText + " (millis=" + endTimeMillis + ")" + "\n\t" +
      "span=" + span
    );

    // Happens when start equals end: for 9:00 to 9:00 at 10:00 the start is tomorrow 9:00 and the
    // end tomorrow 8:59:59.999, so the time is drawn from the minute after the start instead.
    if (span <= 0) {
      final long focusSpan = 60 * 1000 - 1;
      DebugLog.warn(new Throwable(), "The spacing becomes negative.\n\t" +
        "startTimeMillis=" + calendarTime + " endTimeMillis=" + (calendarTime + focusSpan) + " span=" + focusSpan);
      span = focusSpan;
    }

    // nextInt gives [0, span), so the result is at least the start and below the end; a window
    // covers at most about a day of milliseconds, far inside int range for the cast.
    return new Random().nextInt((int) span) + calendarTime;
  }

  /**
   * 自身に設定されているのか判別する
   *
   * @param context   コンテキスト
   * @param alarmIntent Intent
   * @return 設定されている場合true、そうでない場合false
   */
  public static boolean isAlarmSet(final Context context, final Intent alarmIntent) {
    // True means a matching PendingIntent still exists, not that AlarmManager still holds an
    // alarm; after cancelAlarm this returns false. Extras are ignored when matching, so the bare
    // intents below find alarms set with extras.
    final PendingIntent pendingIntent = PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/, alarmIntent,
        PendingIntent.FLAG_NO_CREATE);
    DebugLog.trace("[isAlarmSet] operation = " + pendingIntent);
    return pendingIntent != null;
  }

  /**
   * Differs from getNotificationInfoIntent only by action, which keeps the two alarms apart
   * although both use request code 0.
   */
  public static Intent displayNotificationIntent(Context context) {
    Intent intent = new Intent(context, NotificationReceiver.class);
    intent.setAction("com.lanretix.android.welsavio.action.ACTION_DISPLAY_NOTIFICATION");
    return intent;
  }

  public static Intent getNotificationInfoIntent(Context context) {
    Intent intent = new Intent(context, NotificationReceiver.class);
    intent.setAction("com.lanretix.android.welsavio.action.ACTION_GET_NOTIFICATION");
    return intent;
  }

  /**
   * Skips the date formatting unless debug logging is on.
   */
  private static void logAlarmTime(String message, long alarmTime) {
    if (DebugLog.isDebugEnabled()) {
      DebugLog.debug(TAG, message + dateFormat.format(new Date(alarmTime)));
    }
  }

  /**
   * Lets the next startDisplayNotification call schedule again.
   */
  public static void resetDisplayInformationFlag() {
    displayScheduled = false;
  }

  public static void clearGetInformationFlag() {
    getInfoScheduled = false;
  }

  /**
   * Replaces the display alarm with one at a random moment in the response's display window.
   */
  public static void rescheduleDisplayNotification(final Context context, GetNotificationInfoResponse.Response.NotificationInfo response) {
    NotificationAlarms.cancelAlarm(context, PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/,
        NotificationAlarms.displayNotificationIntent(context), PendingIntent.FLAG_NO_CREATE));
    NotificationAlarms.scheduleDisplayNotificationInWindow(context, response);
  }

  /**
   * The class lock makes the check-and-set atomic among callers of this method; the old display
   * alarm is cancelled before the receiver's fetch thread is started with alarmTime.
   */
  public static synchronized void startDisplayNotification(final Context context, long alarmTime) {
    if (displayScheduled) {
      return;
    }
    displayScheduled = true;

    NotificationAlarms.cancelAlarm(context, PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/,
        NotificationAlarms.displayNotificationIntent(context), PendingIntent.FLAG_NO_CREATE)); // Cancel old
    NotificationReceiver.startFetchThread(context, alarmTime);
  }

  public static void scheduleDisplayNotificationAt(
      final Context context, GetNotificationInfoResponse.Response.NotificationInfo response, long millis) {
    NotificationAlarms.cancelAlarm(context, PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/,
        NotificationAlarms.displayNotificationIntent(context), PendingIntent.FLAG_NO_CREATE));
    NotificationAlarms.setDisplayNotificationAlarm(context, response, millis);
  }

  private static void scheduleDisplayNotificationInWindow(
      final Context context, GetNotificationInfoResponse.Response.NotificationInfo response) {
    long temp = randomTimeInWindow(response.getDisplayStart(), response.getDisplayEnd());
    NotificationAlarms.setDisplayNotificationAlarm(context, response, temp);
  }

  private static void setDisplayNotificationAlarm(final Context context, GetNotificationInfoResponse.Response.NotificationInfo response, long alarmTime) {
    logAlarmTime("[setDisplayNotificationAlarm] alarmTime = ", alarmTime);
    Intent intent = displayNotificationIntent(context);
    // These extras carry the response to NotificationReceiver; FLAG_CANCEL_CURRENT below replaces
    // any older token so the new extras are the ones delivered.
    intent.putExtra("notification_id", response.getNotificationId());
    intent.putExtra("notification_message", response.getTitle());
    intent.putExtra("notification_url", response.getLink());
    PendingIntent pendingIntent = PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // When StorageUtils.API_AT_LEAST_31 is true the inexact set() is used, which lets the system
    // defer delivery; otherwise setExact() is used.
    if (StorageUtils.API_AT_LEAST_31) {
      am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    } else {
      am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }
    WelsavioPreferences.getInstance(context).setDisplayInformationAlarmTime(alarmTime);
  }
  /**
   * Sets the fetch alarm without extras, with the same token flag and API-dependent set() or
   * setExact() choice, then stores the time.
   */
  private static void setGetInformationAlarm(final Context context, long alarmTime) {
    logAlarmTime("[setGetInformationAlarm] startTime = ", alarmTime);

    PendingIntent pendingIntent = PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/,
      getNotificationInfoIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);

    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    if (StorageUtils.API_AT_LEAST_31) {
      alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    } else {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }
    WelsavioPreferences.getInstance(context).setGetInformationAlarmTime(alarmTime);
  }

  /**
   * お知らせの自動取得アラーム
   *
   * @param context コンテキスト
   */
  private static void scheduleGetInformation(final Context context, boolean isFirstTime) {
    WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
    long currentTime = System.currentTimeMillis();
    logAlarmTime("[setGetInformationAlarm] currentTime = ", currentTime);
    long firstInterval = prefs.getFirstInformationInterval();
    long secondInterval = prefs.getInformationInterval();
    boolean existFirstInterval = true;

    // 未設定(負の値)の場合は7日間
    if (firstInterval < 0) {
      firstInterval = 604800000L;
      existFirstInterval = false;
    }
    DebugLog.trace("[setGetInformationAlarm] firstInterval = " + firstInterval + ", existDebugFirstInterval = " + existFirstInterval);
    if (secondInterval < 0) {
      secondInterval = 604800000L;
    }
    DebugLog.trace("[setGetInformationAlarm] interval = " + secondInterval);

    if (isFirstTime) {
      // 初回の場合初回基準日からランダムで設定する
      currentTime += firstInterval;
      if (!existFirstInterval) {
        // 初回間隔が設定されていない場合は1日以内のランダムな時間を加える
        long random = new Random().nextInt(86400000);
        currentTime += random;
      }
      setGetInformationAlarm(context, currentTime);
    } else {
      // 2回目以降は現在時刻から設定された間隔の後に取得する
      setGetInformationAlarm(context, currentTime + secondInterval);
    }
  }

  /**
   * Acts once until clearGetInformationFlag, setting the new fetch alarm exactly at alarmTime
   * instead of computing it.
   */
  public static synchronized void startGetInformation(final Context context, long alarmTime) {
    if (getInfoScheduled) {
      return;
    }
    getInfoScheduled = true;
    NotificationAlarms.cancelAlarm(context, PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/,
        NotificationAlarms.getNotificationInfoIntent(context), PendingIntent.FLAG_NO_CREATE)); // cancel old alarm
    setGetInformationAlarm(context, alarmTime);
  }

  public static void scheduleFirstGetInformation(final Context context) {
    NotificationAlarms.cancelAlarm(context, PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/,
        NotificationAlarms.getNotificationInfoIntent(context), PendingIntent.FLAG_NO_CREATE)); // Cancel old
    scheduleGetInformation(context, true);
  }

  public static void scheduleNextGetInformation(final Context context) {
    NotificationAlarms.cancelAlarm(context, PendingIntentFactory.getBroadcastIntent(context, 0/*requestCode*/,
        NotificationAlarms.getNotificationInfoIntent(context), PendingIntent.FLAG_NO_CREATE)); // Cancel old
    scheduleGetInformation(context, false);
  }

}
