/*
 * Tracks the newest server clock seen in HTTP "Date" headers and measures how far the device clock
 * is from it. Request code passes each OkHttp response to setServerDate, which parses the header
 * and hands the date to setLastServerDate. That method keeps the stored date from moving backwards
 * and sends the current offset to LogSaver on every call. It reports to analytics only when the
 * offset has moved by an hour or more since the last report. All updates lock on the shared
 * sLastServerDate object, and response subclasses inherit isSuccess, which returns true here.
 */
package com.lanretix.android.welsavio.connection.okhttp;

import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;

import app.logsave.LogSaver;

import okhttp3.Headers;
import okhttp3.Response;

import java.util.Date;
import java.util.Set;

abstract public class AbsAPIResponse {
    public boolean isSuccess() {
        return true;
    }

    // サーバから帰ってきた「Date」ヘッダの最新の値を持つ
    private final static Date sLastServerDate = new Date(0); // 初期値(時計の情報を持たない場合とする)に設定
    private final static String HEADER_DATE = "Date";
    // 端末とサーバの時刻ズレ計測するときの閾値(1時間)
    private final static long SPAN_SKEW = 60 * 60;
    // 最後に保存した時刻ズレの値
    private static long timeSkew = 0;

    public static Date getLastServerDate() {
        synchronized (sLastServerDate) {
            return sLastServerDate;
        }
    }

    /**
     * In debug builds, records the device's own current time as the server date, which makes the
     * measured skew about zero.
     */
    public static void setDebugDate() {
        if (DebugLog.isDebug()) {
            setLastServerDate(new Date());
        }
    }

    private static void setLastServerDate(Date date) {
        synchronized (sLastServerDate) {
            if (date != null) {
                DebugLog.log("date=" + date);
                long serial = date.getTime();
                long lastSerial = sLastServerDate.getTime();
                if (serial > lastSerial) {
                    sLastServerDate.setTime(serial);
                    lastSerial = sLastServerDate.getTime();
                }
                // A stored value of 0 means no positive server date has arrived yet, so there is
                // nothing to compare against.
                if (lastSerial <= 0) {
                    return;
                }
                // サーバから時刻を受け取ったので端末時刻と比較(時刻は基本UTCで処理)
                Date utc = new Date();
                // 時刻ズレを求める
                long skew = utc.getTime() / 1000 - lastSerial / 1000;
                // Example: stored server time 10:00:00, device time 12:00:30 and last reported
                // skew 0 give skew 7230 s. Since |7230 - 0| ≥ 3600, three events are sent and
                // timeSkew becomes 7230, and a later call with the same gap differs by 0 and sends
                // nothing. A date older than the stored one does not replace it, and the
                // comparison then uses the stored date.
                long newTimeSkew = Math.abs(skew - timeSkew);
                LogSaver.setTimeOffset(skew);
                if (newTimeSkew >= SPAN_SKEW) {
                    // 時刻ズレを保存
                    timeSkew = skew;
                    AnalyticsTracker.logAndTrackEvent(
                            "【Imp】サーバーと端末の日時ずれ検出",
                            "【サーバー日時】",
                            AnalyticsTracker.formatDate(sLastServerDate));
                    AnalyticsTracker.logAndTrackEvent(
                            "【Imp】サーバーと端末の日時ずれ検出",
                            "【端末日時】",
                            AnalyticsTracker.formatDate(utc));
                    AnalyticsTracker.logAndTrackEvent(
                            "【Imp】サーバーと端末の日時ずれ検出",
                            "【ずれ時間(端末時間ーサーバ時間)】",
                            AnalyticsTracker.formatDuration(skew));
                }
            }
        }
    }

    public static void setServerDate(Response response) {
        if (response != null) {
            Headers headers = response.headers();
            if (DebugLog.isDebug()) {
                Set<String> names = headers.names();
                for (String name : names) {
                    if (HEADER_DATE.equals(name)) {
                        DebugLog.log(name + "=" + headers.get(name));
                    }
                }
            }
            // Headers.getDate returns null for a missing or unparseable header, and
            // setLastServerDate ignores null.
            setLastServerDate(headers.getDate(HEADER_DATE));
        }
    }

}
