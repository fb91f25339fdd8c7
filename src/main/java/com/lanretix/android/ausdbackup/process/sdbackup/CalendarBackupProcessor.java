/*
 * Copies the device's own calendars, events and reminders from the Android calendar provider into
 * one JSON file on removable storage, and puts such a file back into the provider. Backup first
 * counts the work in getPendingCount and caches it in backupCount; writeCalendarJson then streams
 * the calendar, event, model and reminder sections through CalendarJsonWriter, which checks free
 * space before each write. Restore imports the JSON into a temporary SQLite file held by
 * CalendarDbHelper, then restores calendars before events, mapping accounts through
 * AccountPreferences and skipping rows already present. The account field and excludedCalendarIds
 * carry state between steps, so writeCalendars must run before events and reminders are written.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;
import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;
import com.lanretix.android.welsavio.db.ColumnDefinition;
import errors.CopyException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import app.backup.modules.ModuleType;
import app.contacts.BaseStorageUtility;
import app.contacts.AccountPreferences;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanretix.android.ausdbackup.data.calendar.CalendarData;
import com.lanretix.android.ausdbackup.data.calendar.EventData;
import com.lanretix.android.ausdbackup.data.calendar.ReminderData;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.ModuleHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Subclasses supply createRestoreCallback; stop and error checks, status messages, progress and
 * result recording come from MediaStoreUpdateTask. The three backup write loops and the calendar
 * and event restore loops poll isStopRequested and isErrorState before each row and give up at
 * once when either is set, so a cancelled run keeps whatever was already written or inserted.
 */
public abstract class CalendarBackupProcessor extends MediaStoreUpdateTask{

    /**
     * Only the row id is fetched: restoreCalendars uses it to see whether a calendar for the
     * account already exists, and restoreEvents reads it as the device calendar id that each
     * restored event is attached to.
     */
    private static final String[] CALENDAR_ID_PROJECTION = new String[]{
        CalendarContract.Calendars._ID,
    };

    private static final String[] REMINDER_ID_PROJECTION = new String[]{
        CalendarContract.Reminders._ID,
    };

    /**
     * Only the row id is fetched, because the duplicate check in restoreEvents needs to know
     * whether a matching event exists, not what it contains.
     */
    private static final String[] EVENT_ID_PROJECTION = new String[]{
        CalendarContract.Events._ID,
    };

    /**
     * Static, so it is shared by every instance; when true the restore paths log the account
     * mapping, inserted ids and display names through DebugLog.debug.
     */
    private static boolean debugLogging;

    static final private String TAG = "com.lanretix.android.ausdbackup.process.sdbackup.j";

    /**
     * Device model string from AccountPreferences.getDeviceModel. getPendingCount, runRestore and
     * backup refresh it before use; it keys most AccountPreferences lookups and is also written
     * into the backup file as the model value.
     */
    protected String account;

    private static final String[] ACCOUNT_PROJECTION = {
        CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE
    };

    /**
     * Removes every calendar_temp_*.db file that CalendarDbHelper created in the cache directory,
     * such as files left when a run ends before deleteDatabaseFile is reached.
     */
    public static void deleteTempFiles(Context context){
        CalendarDbHelper.deleteTempDbFiles(context);
    }

    /**
     * Each runRestore call asks for a fresh callback, which receives the start notification, the
     * per-item notifications for calendars and events, and the end notification.
     */
    abstract ProcessCallback createRestoreCallback();

    // カレンダーIDリスト
    private final ArrayList excludedCalendarIds = new ArrayList();

    /**
     * Cached result of the first successful getPendingCount. While it is non-null getPendingCount
     * returns its eventCount at once, getBackupSize uses it, and writeCalendarJson hands it to the
     * listener's onCounted to set the progress ratio.
     */
    protected BackupCount backupCount = null;
    /**
     * -1 means not yet computed; getFailedCount fills it once with the event count read from the
     * restore file and returns the cached value on every later call.
     */
    private int restoreCount = -1;
    /**
     * -1 means not yet computed; getRestoreSize stores the restore file length here on its first
     * call.
     */
    private long restoreSize = -1;

    public CalendarBackupProcessor(Context context, MediaScanListener mediaScanListener, ProcessHost.ProcessMode processMode, String logId){
        super(context, mediaScanListener, processMode, logId);
    }

    /**
     * Reads each calendar row from the temporary database, maps its account type and name to this
     * device, and inserts a calendar unless one with the same account name and type exists.
     * Progress goes to processCallback with a running count starting at 1. Stop or error state
     * ends the loop early, and any Throwable from the loop is logged, not rethrown, so
     * restoreEvents still runs afterwards.
     */
    private void restoreCalendars(CalendarDbHelper db, BaseProcess.ProcessType processType, ProcessCallback processCallback){
        final String backupModel = db.getModelName();
        try(Cursor cursor = db.queryCalendars()){
            // queryCalendars returns null when the table is empty and otherwise a cursor already
            // on its first row, which is why the do-while below reads a row before it calls
            // moveToNext.
            if(cursor == null){
                return;
            }
            final ContentResolver contentResolver = context.getContentResolver();
            // backupAccount がMulti機種の場合 account の計算を変える必要がある
            final String defaultPhoneCalendarAccount = AccountPreferences.getPrimaryPref(context, account);
            // HTCMulti機種同士
            final boolean isStorageBackupAccountHTCMulti = AccountPreferences.hasSetting(account);
            // Both fallback values are read once per run and applied to every row that does not
            // keep its own backed-up account type.
            final String defaultHTCMultiCalendarAccount = AccountPreferences.getSecondaryPref(context, account);
            final HashMap<String, String> htcMultiPhoneAccounts = new HashMap<>();
            // Counts calendars that reached onItemResult, including those skipped because they
            // already exist on the device.
            int current = 0;
            do{
                // The checks run before each row, so a cancelled restore leaves the calendars
                // inserted so far in place.
                if(isStopRequested()){
                    break;
                }else if(isErrorState()){
                    break;
                }
                final CalendarData calendarData = db.readCalendar(cursor);
                String accountType = calendarData.getAccountType();
                String accountName;
                if(debugLogging){
                    DebugLog.debug(new StringBuilder("")
                            .append("\n\tisPhoneCalendarType=").append(AccountPreferences.isEmptyOrSet(accountType))
                            .append("\n\tisHTCMulti=").append(isStorageBackupAccountHTCMulti)
                            .append("\n\tisHTCMulti(backup)=").append(AccountPreferences.hasSetting(backupModel)).toString());
                }
                // Phone-type calendars go to the device's phone account. When both this device and
                // the backed-up model pass AccountPreferences.hasSetting, each backed-up account type keeps its own
                // name, looked up once and cached in htcMultiPhoneAccounts. Every other type that
                // is not ignored is also mapped to the default phone account.
                if(AccountPreferences.isEmptyOrSet(accountType)){
                    if(isStorageBackupAccountHTCMulti && AccountPreferences.hasSetting(backupModel)){
                        if(htcMultiPhoneAccounts.containsKey(accountType)){
                            accountName = htcMultiPhoneAccounts.get(accountType);
                        }else{
                            accountName = AccountPreferences.getSecondaryPref(context, account + accountType);
                            htcMultiPhoneAccounts.put(accountType, accountName);
                        }
                    }else{
                        accountType = defaultPhoneCalendarAccount;
                        accountName = defaultHTCMultiCalendarAccount;
                    }
                }else if(AccountPreferences.isPreferenceOn(accountType)){
                    // Rows whose account type passes isPreferenceOn are dropped before
                    // onItemStart, so they get neither onItemStart nor onItemResult and do not
                    // advance current.
                    continue;
                }else{
                    accountType = defaultPhoneCalendarAccount;
                    accountName = defaultHTCMultiCalendarAccount;
                }
                if(debugLogging){
                    DebugLog.debug(new StringBuilder()
                            .append("\n\taccountType=").append(accountType)
                            .append("\n\taccountName=").append(accountName).toString());
                }
                processCallback.onItemStart(processType);
                // 既に存在するカレンダーは登録しない
                try(Cursor queriedCursor = contentResolver.query(
                        CalendarContract.Calendars.CONTENT_URI,
                        CALENDAR_ID_PROJECTION,
                        new StringBuilder()
                                .append(CalendarContract.Calendars.ACCOUNT_NAME).append("=?")
                                .append(" and ").append(CalendarContract.Calendars.ACCOUNT_TYPE).append("=?")
                                .toString(),
                        new String[]{accountName, accountType},
                        null)){
                    // A null cursor is treated like a match: the calendar is reported as restored
                    // without an insert. An existing calendar for the same account name and type
                    // is likewise counted as success, so restoring twice does not add a second
                    // calendar for that account.
                    if(queriedCursor == null || queriedCursor.moveToFirst()){
                        current++;
                        processCallback.onItemResult(processType, current, true);
                        continue;
                    }
                }catch(Exception e){
                    // A failed existence query skips the row with no insert and no onItemResult,
                    // so current does not advance for it.
                    DebugLog.error(e);
                    continue;
                }
                // Only these columns are written. SYNC_EVENTS is always 1 rather than the
                // backed-up value, and each CAL_SYNC column is set only when its backed-up value
                // is non-empty, leaving empty ones out of the insert.
                final ContentValues values = new ContentValues();
                values.put(CalendarContract.Calendars.NAME, calendarData.getName());
                values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
                values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
                values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
                values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarData.getCalendarDisplayName());
                values.put(CalendarContract.Calendars.CALENDAR_COLOR, calendarData.getCalendarColor());
                values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, calendarData.getCalendarAccessLevel());
                values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, calendarData.getCalendarTimeZone());
                if(StringUtils.isNotEmpty(calendarData.getCalSync1())){
                    values.put(CalendarContract.Calendars.CAL_SYNC1, calendarData.getCalSync1());
                }
                if(StringUtils.isNotEmpty(calendarData.getCalSync2())){
                    values.put(CalendarContract.Calendars.CAL_SYNC2, calendarData.getCalSync2());
                }
                if(StringUtils.isNotEmpty(calendarData.getCalSync3())){
                    values.put(CalendarContract.Calendars.CAL_SYNC3, calendarData.getCalSync3());
                }
                if(StringUtils.isNotEmpty(calendarData.getCalSync4())){
                    values.put(CalendarContract.Calendars.CAL_SYNC4, calendarData.getCalSync4());
                }
                if(StringUtils.isNotEmpty(calendarData.getCalSync5())){
                    values.put(CalendarContract.Calendars.CAL_SYNC5, calendarData.getCalSync5());
                }
                if(StringUtils.isNotEmpty(calendarData.getCalSync6())){
                    values.put(CalendarContract.Calendars.CAL_SYNC6, calendarData.getCalSync6());
                }
                if(StringUtils.isNotEmpty(calendarData.getCalSync7())){
                    values.put(CalendarContract.Calendars.CAL_SYNC7, calendarData.getCalSync7());
                }
                if(StringUtils.isNotEmpty(calendarData.getCalSync8())){
                    values.put(CalendarContract.Calendars.CAL_SYNC8, calendarData.getCalSync8());
                }
                if(StringUtils.isNotEmpty(calendarData.getCalSync9())){
                    values.put(CalendarContract.Calendars.CAL_SYNC9, calendarData.getCalSync9());
                }
                if(StringUtils.isNotEmpty(calendarData.getCalSync10())){
                    values.put(CalendarContract.Calendars.CAL_SYNC10, calendarData.getCalSync10());
                }
                // The owner account comes from a preference keyed by the mapped account name with
                // all whitespace removed, prefixed with account when hasSetting(account) holds.
                // For example an accountName of "My Phone" gives the key "MyPhone", or account
                // followed by "MyPhone"; a null name gives the empty key.
                String ownerAccount;
                if(AccountPreferences.hasSetting(account)){
                    ownerAccount = AccountPreferences.getTertiaryPref(context, account + (accountName != null ? accountName.replaceAll("\\s", "") : ""));
                }else{
                    ownerAccount = AccountPreferences.getTertiaryPref(context, accountName != null ? accountName.replaceAll("\\s", "") : "");
                }
                // An empty lookup result is replaced by a single space, so OWNER_ACCOUNT is always
                // given a non-empty value.
                if(StringUtils.isEmpty(ownerAccount)){
                    ownerAccount = " ";
                }
                values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount);
                Uri insertUri = null;
                // The insert goes through the sync-adapter URI; any Throwable is logged as a
                // warning and leaves insertUri null, which counts the row as failed.
                try{
                    insertUri = contentResolver.insert(
                            buildSyncAdapterUri(CalendarContract.Calendars.CONTENT_URI,
                                    calendarData.getAccountName(), calendarData.getAccountType()),
                            values);
                    if(debugLogging && insertUri != null){
                        DebugLog.debug(new StringBuilder()
                                .append("\n\tid=").append(ContentUris.parseId(insertUri))
                                .append("\n\tCalendarDisplayName=").append(calendarData.getCalendarDisplayName()).toString());
                    }
                }catch(Throwable t){
                    DebugLog.warn(t);
                }finally{
                    // onRestoreFinished runs once for each calendar that did not insert, whether
                    // the provider returned null or threw; it is empty in this class.
                    if(insertUri == null){
                        onRestoreFinished();
                    }
                }
                // current advances for failed inserts too, so the count tracks rows processed
                // while the last argument carries success or failure.
                current++;
                processCallback.onItemResult(processType, current, insertUri != null);
            }while(cursor.moveToNext());
        }catch(Throwable t){
            DebugLog.error(t);
        }
    }

    /**
     * Restores events in the manner of restoreCalendars: map the account, find the device calendar
     * for it, skip events already present there, insert the rest and restore their reminders when
     * hasAlarm is 1. Result counts are offset by the number of imported calendars, so the callback
     * sees one running count across calendars and events. onRestoreEnd is sent after the last row
     * or for an empty table, but not after stop, error or an exception.
     */
    private void restoreEvents(CalendarDbHelper db, BaseProcess.ProcessType processType, BRInfo restoreData, ProcessCallback processCallback){
        final String backupModel = db.getModelName();
        try(Cursor cursor = db.queryEvents()){
            final ContentResolver contentResolver = context.getContentResolver();
            final String calendarSelection;
            final String[] calendarSelectionArgs;
            // When isSettingFlagged(account) holds, the calendar lookup also requires the display
            // name "Phone". The two null slots are filled with the mapped account name and type
            // for each row.
            if(AccountPreferences.isSettingFlagged(account)){
                calendarSelection = "account_name=? and account_type=? and calendar_displayName=?";
                calendarSelectionArgs = new String[]{null, null, "Phone"};
            }else{
                calendarSelection = "account_name=? and account_type=?";
                calendarSelectionArgs = new String[]{null, null};
            }
            // backupAccount がMulti機種の場合 account の計算を変える必要がある
            final String defaultPhoneCalendarAccount = AccountPreferences.getPrimaryPref(context, account);
            // HTCMulti機種同士
            final boolean isStorageBackupAccountHTCMulti = AccountPreferences.hasSetting(account);
            final String defaultHTCMultiCalendarAccount = AccountPreferences.getSecondaryPref(context, account);
            final HashMap<String, String> htcMultiPhoneAccounts = new HashMap<>();
            // An empty event table still ends the restore through onRestoreEnd, unlike the stop
            // and error exits in the loop, which return without it.
            if(cursor == null){
                processCallback.onRestoreEnd(processType);
                return;
            }
            int current = 0;
            do{
                if(isStopRequested()){
                    return;
                }else if(isErrorState()){
                    return;
                }
                final EventData eventData = db.readEvent(cursor);
                final ContentValues values = new ContentValues();
                String accountType = eventData.getAccountType();
                String accountName;
                if(debugLogging){
                    DebugLog.debug(new StringBuilder("")
                            .append("\n\tisPhoneCalendarType=").append(AccountPreferences.isEmptyOrSet(accountType))
                            .append("\n\tisHTCMulti=").append(isStorageBackupAccountHTCMulti)
                            .append("\n\tisHTCMulti(backup)=").append(AccountPreferences.hasSetting(backupModel)).toString());
                }
                if(AccountPreferences.isEmptyOrSet(accountType)){
                    if(isStorageBackupAccountHTCMulti && AccountPreferences.hasSetting(backupModel)){
                        if(htcMultiPhoneAccounts.containsKey(accountType)){
                            accountName = htcMultiPhoneAccounts.get(accountType);
                        }else{
                            accountName = AccountPreferences.getSecondaryPref(context, account + accountType);
                            htcMultiPhoneAccounts.put(accountType, accountName);
                        }
                    }else{
                        accountType = defaultPhoneCalendarAccount;
                        accountName = defaultHTCMultiCalendarAccount;
                    }
                }else if(AccountPreferences.isPreferenceOn(accountType)){
                    continue;
                }else{
                    accountType = defaultPhoneCalendarAccount;
                    accountName = defaultHTCMultiCalendarAccount;
                }
                if(debugLogging){
                    DebugLog.debug(new StringBuilder()
                            .append("\n\taccountType=").append(accountType)
                            .append("\n\taccountName").append(accountName).toString());
                }
                // The same selection array is reused for every row; only the account name and type
                // slots change.
                calendarSelectionArgs[0] = accountName;
                calendarSelectionArgs[1] = accountType;
                processCallback.onItemStart(processType);
                // -1 marks that no calendar id was read. It is still -1 below only when the lookup
                // threw, because a lookup that finds nothing already moves on inside the try.
                long calendarId = -1;
                try(Cursor queriedCalendarCursor = contentResolver.query(
                        CalendarContract.Calendars.CONTENT_URI,
                        CALENDAR_ID_PROJECTION,
                        calendarSelection,
                        calendarSelectionArgs,
                        null)){
                    if(queriedCalendarCursor != null && queriedCalendarCursor.moveToFirst()){
                        calendarId = queriedCalendarCursor.getLong(0);
                    }else{
                        // An event with no device calendar for its account counts as done without
                        // an insert. Example: with 3 imported calendars, the second event reported
                        // here gives 2 + 3 = 5 as the result count.
                        current++;
                        processCallback.onItemResult(processType, current + CalendarDbHelper.readCalendarCount(db), true);
                        continue;
                    }
                }catch(Exception e){
                    DebugLog.errorWithTag(TAG, "[restoreEvents]", e);
                }
                // Reached only after the calendar lookup threw; such an event gets no onItemResult
                // and does not advance current.
                if(calendarId < 0){
                    continue;
                }

                // 同じカレンダーに同じタイトル・開始/終了日時のイベントが既にある場合は登録しない
                try(Cursor queriedEventCursor = contentResolver.query(
                        CalendarContract.Events.CONTENT_URI,
                        EVENT_ID_PROJECTION,
                        StringUtils.isEmpty(eventData.getTitle()) ? "calendar_id=? AND (title IS NULL OR title='') AND dtstart=? AND dtend=? AND deleted=0" : "calendar_id=? AND title=? AND dtstart=? AND dtend=? AND deleted=0",
                        StringUtils.isEmpty(eventData.getTitle()) ? new String[]{ Long.toString(calendarId), String.valueOf(eventData.getDtstart()), String.valueOf(eventData.getDtend()) } : new String[]{ Long.toString(calendarId), eventData.getTitle(), String.valueOf(eventData.getDtstart()), String.valueOf(eventData.getDtend()) },
                        null)){
                    // A duplicate is a non-deleted event in the same calendar with the same start,
                    // end and title; an empty or null backed-up title matches events whose title
                    // is null or empty. A match counts as success without an insert.
                    if(queriedEventCursor != null && queriedEventCursor.moveToFirst()){
                        current++;
                        processCallback.onItemResult(processType, current + CalendarDbHelper.readCalendarCount(db), true);
                        continue;
                    }
                }catch (SecurityException e){
                    // A failed duplicate query falls through to the insert below, so the event is
                    // inserted without a duplicate check.
                    DebugLog.warn(e);
                }catch(Throwable t){
                    DebugLog.error(t);
                }

                // The event is attached to the device calendar id found above, never to the
                // calendarId stored in the backup.
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                values.put(CalendarContract.Events.TITLE, eventData.getTitle());
                values.put(CalendarContract.Events.DESCRIPTION, eventData.getDescription());
                values.put(CalendarContract.Events.EVENT_LOCATION, eventData.getEventLocation());
                values.put(CalendarContract.Events.EVENT_TIMEZONE, eventData.getEventTimeZone());
                values.put(CalendarContract.Events.DTSTART, eventData.getDtstart());
                // LAST_DATE is copied only for events without a recurrence rule and with a
                // positive value; recurring events get RRULE and no LAST_DATE.
                if(StringUtils.isEmpty(eventData.getRrule()) &&
                        eventData.getLastDate() > 0){
                    values.put(CalendarContract.Events.LAST_DATE, eventData.getLastDate());
                }
                values.put(CalendarContract.Events.DTEND, eventData.getDtend());
                values.put(CalendarContract.Events.DURATION, eventData.getDuration());
                if(StringUtils.isNotEmpty(eventData.getRrule())){
                    values.put(CalendarContract.Events.RRULE, eventData.getRrule());
                }
                values.put(CalendarContract.Events.HAS_ALARM, eventData.getHasAlarm());
                values.put(CalendarContract.Events.ALL_DAY, eventData.getAllDay());
                // An access level of -1 is left out of the insert entirely.
                if(-1 != eventData.getAccessLevel()){
                    values.put(CalendarContract.Events.ACCESS_LEVEL, eventData.getAccessLevel());
                }
                Uri insertEventUri = null;
                try{
                    insertEventUri = contentResolver.insert(
                            buildSyncAdapterUri(CalendarContract.Events.CONTENT_URI,
                                    eventData.getAccountName(), accountType), values);
                    if(insertEventUri != null){
                        // リマインダ復元
                        long id = ContentUris.parseId(insertEventUri);
                        if(debugLogging){
                            DebugLog.debug("insert event" + "\n\tid=" + id
                                    + "\n\tTitle=" + eventData.getTitle());
                        }
                        // Reminders are looked up by the event id stored in the backup and
                        // attached to the id the provider just assigned, so they follow the event
                        // to its new row.
                        if(eventData.getHasAlarm() == 1){
                            restoreReminders(db, eventData.getId(), id);
                        }
                    }
                }catch(Throwable t){
                    DebugLog.warn(t);
                }finally{
                    if(insertEventUri == null){
                        onRestoreFinished();
                    }
                }
                // As with calendars, failed inserts also advance current, and the result count
                // stays offset by the calendar count.
                current++;
                processCallback.onItemResult(processType, current + CalendarDbHelper.readCalendarCount(db), insertEventUri != null);
            }while(cursor.moveToNext());
            processCallback.onRestoreEnd(processType);
        }catch(Throwable t){
            DebugLog.error(t);
        }
    }

    /**
     * Copies every backed-up reminder of oldEventId onto the newly inserted event eventId, keeping
     * its method and minutes. No progress is reported for reminders; each reminder that does not
     * insert calls onRestoreFinished, and errors are logged, never rethrown, so the calling event
     * still counts as restored.
     */
    private void restoreReminders(CalendarDbHelper db, long oldEventId, long eventId){
        try(Cursor cursor = db.queryRemindersByEventId(oldEventId)){
            final ContentResolver contentResolver = context.getContentResolver();
            // queryRemindersByEventId returns null when the event had no reminders, or a cursor
            // already on its first row, hence the do-while.
            if(cursor != null){
                do{
                    final ReminderData reminderData = db.readReminder(cursor);
                    final ContentValues values = new ContentValues();
                    values.put(CalendarContract.Reminders.EVENT_ID, eventId);
                    values.put(CalendarContract.Reminders.METHOD, reminderData.getMethod());
                    values.put(CalendarContract.Reminders.MINUTES, reminderData.getMinutes());
                    Uri insertRemindUri = null;
                    try{
                        insertRemindUri = contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
                        if(debugLogging && insertRemindUri != null){
                            DebugLog.debug(new StringBuilder("insert reminder")
                                    .append("\n\tid=").append(ContentUris.parseId(insertRemindUri))
                                    .append("\n\tMINUTES=").append(reminderData.getMinutes())
                                    .append("\n\tMETHOD=").append(reminderData.getMethod())
                                    .append("\n\teventId=").append(eventId)
                                    .toString());
                        }
                    }catch(Throwable t){
                        DebugLog.error(t);
                    }finally{
                        if(insertRemindUri == null){
                            onRestoreFinished();
                        }
                    }
                }while(cursor.moveToNext());
            }
        }catch(Throwable t){
            DebugLog.error(t);
        }
    }

    /**
     * Adds CALLER_IS_SYNCADAPTER=true and the account name and type as query parameters, so the
     * provider treats the insert as coming from a sync adapter for that account. Calendar and
     * event inserts use it; reminder inserts use the plain URI.
     */
    private Uri buildSyncAdapterUri(Uri uri, String accountName, String accountType){
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }

    /**
     * Counts events from one selection that pass isMatchingCalendar, adding to the count passed in
     * and stopping once the sum reaches 10000. Example: called with count 9998 and five matching
     * rows, it stops after the second and returns 10000. writeEventRows applies the same
     * selection, order, filter and limit when writing, so the two totals agree.
     */
    private int countEvents(String selfAccountName, ArrayList calendarIds, int count, String selection, String[] selectionArgs, String sortOrder){
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        // All columns are fetched, but only account name, account type and calendar id are read
        // for the filter.
        try(Cursor query = contentResolver.query(uri, null, selection, selectionArgs, sortOrder)){
            if(query != null){
                if(query.moveToFirst()){
                    final int accountNameIndex = query.getColumnIndexOrThrow(CalendarContract.Events.ACCOUNT_NAME);
                    final int accountTypeIndex = query.getColumnIndexOrThrow(CalendarContract.Events.ACCOUNT_TYPE);
                    final int calendarIdIndex = query.getColumnIndexOrThrow(CalendarContract.Events.CALENDAR_ID);
                    do{
                        String accountName = query.getString(accountNameIndex);
                        String accountType = query.getString(accountTypeIndex);
                        if(isMatchingCalendar(calendarIds, selfAccountName, accountName, accountType, query.getLong(calendarIdIndex))){
                            count++;
                            if(count >= 10000){
                                break;
                            }
                        }
                    }while(query.moveToNext());
                }
            }
        }
        return count;
    }

    /**
     * Computes how many events a backup would write and caches calendar, event and reminder counts
     * in backupCount. It uses the same rules as the write path: calendars whose display name
     * passes isSettingEnabled form the exclusion list, and events and reminders count only when
     * isMatchingCalendar accepts them. Returns 0 without caching when permissions are denied or a
     * query throws.
     */
    @Override
    public int getPendingCount(){
        if(backupCount != null){
            return backupCount.eventCount;
        }
        // A non-null result from getDeniedPermissions stops the count at 0 and leaves backupCount
        // unset, so a later call tries again.
        if(PermissionGroupResolver.getDeniedPermissions(context, 8) != null){
            return 0;
        }
        // account is refreshed here so the count also works when getPendingCount is called on its
        // own before backup or restore.
        account = AccountPreferences.getDeviceModel();
        // Account name of the device's own calendar; only calendars and events under this name are
        // counted.
        final String accountName = AccountPreferences.getSecondaryPref(context, account);
        final ArrayList calendarIdList = new ArrayList();
        final ContentResolver contentResolver = context.getContentResolver();
        int calendarCount = 0;
        try(Cursor calendarCursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)){
            if(calendarCursor != null && calendarCursor.moveToFirst()){
                final int accountNameIndex = calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME);
                final int accountTypeIndex = calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE);
                final int displayNameIndex = calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
                final int idIndex = calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID);
                int count = 0;
                do{
                    final String displayName = calendarCursor.getString(displayNameIndex);
                    // Display-name matches go into the exclusion list and are not counted,
                    // mirroring writeCalendars, which puts the same ids into excludedCalendarIds.
                    if(AccountPreferences.isSettingEnabled(displayName)){
                        calendarIdList.add(calendarCursor.getLong(idIndex));
                    }else if(TextUtils.equals(calendarCursor.getString(accountNameIndex), accountName) && AccountPreferences.isEmptyOrSet(calendarCursor.getString(accountTypeIndex))){
                        ++count;
                    }
                }while(calendarCursor.moveToNext());
                calendarCount = count;
            }
        }catch(Throwable t){
            DebugLog.error(t);
            return 0;
        }
        int reminderCount = 0;
        // Each reminder costs one event query. It counts at most once, when its event's calendar
        // passes isMatchingCalendar, the same test writeReminders applies before writing it.
        try(Cursor reminderCursor = contentResolver.query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null)){
            if(reminderCursor != null && reminderCursor.moveToFirst()){
                final int eventIdIndex = reminderCursor.getColumnIndexOrThrow(CalendarContract.Reminders.EVENT_ID);
                do{
                    final String eventId = reminderCursor.getString(eventIdIndex);

                    if(StringUtils.isEmpty(eventId)){
                        continue;
                    }
                    try(Cursor eventCursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, null, CalendarContract.Events._ID + "=?", new String[]{eventId}, null)){
                        if(eventCursor == null || !eventCursor.moveToFirst()){
                            continue;
                        }
                        final int eventAccountNameIndex = eventCursor.getColumnIndexOrThrow(CalendarContract.Events.ACCOUNT_NAME);
                        final int eventAccountTypeIndex = eventCursor.getColumnIndexOrThrow(CalendarContract.Events.ACCOUNT_TYPE);
                        final int calendarIdIndex = eventCursor.getColumnIndexOrThrow(CalendarContract.Events.CALENDAR_ID);
                        do{
                            final String eventAccountName = eventCursor.getString(eventAccountNameIndex);
                            final String eventAccountType = eventCursor.getString(eventAccountTypeIndex);
                            final long calendarId = eventCursor.getLong(calendarIdIndex);
                            if(isMatchingCalendar(calendarIdList, accountName, eventAccountName, eventAccountType, calendarId)){
                                reminderCount++;
                                // Stops at the first matching event row so a reminder is counted
                                // once.
                                break;
                            }
                        }while(eventCursor.moveToNext());
                    }
                }while(reminderCursor.moveToNext());
            }
        }catch(Throwable t){
            DebugLog.error(t);
            return 0;
        }

        try{
            // One timestamp serves the first and third passes, so each recurring event falls into
            // exactly one of them: lastDate null or after now, or lastDate at or before now.
            String timeStr = String.valueOf(System.currentTimeMillis());
            int number = countEvents(accountName, calendarIdList, 0, "deleted=0 and rrule is not null and (lastDate is null or lastDate>?)", new String[]{timeStr}, "lastDate desc,dtstart desc");
            DebugLog.debug("event repeat count=" + number);
            // Later passes run only while the total is below the 10000 cap, in the same order
            // writeEvents uses, so the count matches what would be written.
            if(number < 10000){
                number = countEvents(accountName, calendarIdList, number, "deleted=0 and rrule is null", (String[]) null, "dtend DESC");
            }
            if(number < 10000){
                number = countEvents(accountName, calendarIdList, number, "deleted=0 and rrule is not null and lastDate<=?", new String[]{timeStr}, "lastDate desc,dtstart desc");
            }
            // This snapshot is taken after all three passes. It is cached and returned by
            // every later call, and it feeds the progress ratio in writeCalendarJson.
            backupCount = new BackupCount(calendarCount, number, reminderCount);
            DebugLog.debug("event count=" + backupCount);
            DebugLog.debug("mBackupCount=" + backupCount);
            // Only the event count is returned; the calendar and reminder counts are kept in
            // backupCount for the progress ratio.
            return number;
        }catch(Throwable t){
            DebugLog.error(t);
            return 0;
        }
    }

    /**
     * The backup directory is the removable SD backup path plus the calendar folder;
     * getBackupFilePath adds Calendar.json to it.
     */
    @Override
    protected String getBackupDirPath(){
        return BaseStorageUtility.getRemovableSDBackupPath(context) + BackupFolders.calendarPath;
    }

    /**
     * Returns the number of events in the restore file that restoreEvents would not drop by
     * account type, counted once and cached in restoreCount. The value is 0 when restore is not
     * allowed, the file is missing or reading fails; restore passes it into the BRInfo built for
     * the run.
     */
    @Override
    public int getFailedCount(){
        if(restoreCount != -1){
            return restoreCount;
        }
        // Set to 0 before the checks so a disallowed run or a missing file is cached as 0 and not
        // retried on later calls.
        restoreCount = 0;
        if(!isProcessAllowed(BaseProcess.BaseProcessType.SD_RESTORE)){
            return restoreCount;
        }
        File fileNameFile = new File(getRestoreFilePath());
        if(!fileNameFile.exists()){
            return restoreCount;
        }
        try(InputStream inputStream = BaseStorageUtility.openInputStream(fileNameFile)){
            if(inputStream != null){
                restoreCount = CalendarDbHelper.countEventsInStream(inputStream);
            }
        }catch(Throwable t){
            DebugLog.error(t);
        }
        return restoreCount;
    }

    /**
     * Estimates 1024 bytes per event, so 250 events give 256000; calls getPendingCount first when
     * nothing is cached yet.
     */
    public long getBackupSize(){
        int count = backupCount == null ? getPendingCount() : backupCount.eventCount;
        return 1024L * count;
    }

    public String getRestoreDirectory(){
        return BaseStorageUtility.getRemovableSDRestorePath() + BackupFolders.calendarPath;
    }

    protected String getRestoreFilePath(){
        return getRestoreDirectory() + "Calendar.json";
    }

    /**
     * Size in bytes of the restore JSON file, cached after the first call. It is 0 when restore is
     * not allowed, and File.length also gives 0 for a missing file.
     */
    public long getRestoreSize(){
        if(restoreSize != -1){
            return restoreSize;
        }
        restoreSize = 0;
        if(!isProcessAllowed(BaseProcess.BaseProcessType.SD_RESTORE)){
            return restoreSize;
        }
        return restoreSize = new File(getRestoreFilePath()).length();
    }

    // 除外カレンダIDリストに含む場合は対象外とし、端末アカウントの電話カレンダーのみを対象とする
    protected boolean isMatchingCalendar(ArrayList excludedCalendarIds, String selfAccountName, String accountName, String accountType, long calendarId){
        // Taken together the three tests accept a row only when accountName equals selfAccountName
        // and accountType passes isEmptyOrSet, and then reject it only if calendarId is in the
        // exclusion list while isOptionSet(account) holds. Example: own account, matching type, id
        // 7 in the list and isOptionSet true gives false; with isOptionSet false it gives true.
        if(TextUtils.equals(accountName, selfAccountName) || !(AccountPreferences.isEmptyOrSet(accountType) && AccountPreferences.isOptionActive(account))){
            if(!excludedCalendarIds.contains(Long.valueOf(calendarId)) || !AccountPreferences.isOptionSet(account)){
                if(TextUtils.equals(accountName, selfAccountName) && AccountPreferences.isEmptyOrSet(accountType)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The argument is not consulted; the answer depends only on isValueSet for the current device
     * model, so every caller gets the same result.
     */
    public boolean isProcessAllowed(BaseProcess.ProcessType processType){
        return AccountPreferences.isValueSet(AccountPreferences.getDeviceModel());
    }

    /**
     * Called after each calendar, event or reminder that fails to insert during restore; empty
     * here and protected so subclasses can override it.
     */
    protected void onRestoreFinished(){
    }

    /**
     * Runs an SD restore: after the stop, error, permission and isProcessAllowed checks it imports
     * Calendar.json into a temporary database, restores calendars and then events from it, and
     * deletes the temporary file. A missing or unreadable file ends the run quietly with nothing
     * restored. The status message is posted before the permission check, so it appears even when
     * permissions end the run.
     */
    public void restore(){
        if(isStopRequested()){
            return;
        }
        if(isErrorState()){
            return;
        }
        statusListener.onMessage(getTitleForType(BackupTarget.CALENDAR.getName(), BackupTarget.CALENDAR.toModuleType()));
        if(PermissionGroupResolver.getDeniedPermissions(context, 8) != null){
            return;
        }
        BaseProcess.ProcessType processType = BaseProcess.BaseProcessType.SD_RESTORE;
        if(!isProcessAllowed(processType)){
            return;
        }
        // readDatabase returns null for a missing file or a failed import, and in the
        // failed-import case it has already deleted its own temporary file.
        CalendarDbHelper db = readDatabase(new File(getRestoreFilePath()));
        if(db != null){
            // getRestoreSize and getFailedCount both cache their values, so a later call on the
            // same instance reuses these numbers.
            BRInfo info = ModuleHelper.createBRInfoWithData(ModuleType.CALENDAR, getRestoreSize(), getFailedCount());
            runRestore(db, processType, info);
            // Deletion waits until runRestore returns because restoreEvents reads reminders from
            // this same database while inserting events.
            db.deleteDatabaseFile();
        }
    }

    /**
     * Calendars are restored before events because restoreEvents looks up a device calendar for
     * each event's account and skips the event when none exists. The counts given to
     * onRestoreStart come from the import: calendar and event rows read into the temporary
     * database, and 0 for reminders, which get no progress notifications of their own.
     */
    protected void runRestore(CalendarDbHelper db, BaseProcess.ProcessType processType, BRInfo restoreData){
        DebugLog.debug("start processType:" + processType);
        account = AccountPreferences.getDeviceModel();
        ProcessCallback processCallback = createRestoreCallback();
        processCallback.onRestoreStart(processType, restoreData, new BackupCount(CalendarDbHelper.readCalendarCount(db), CalendarDbHelper.readEventCount(db), 0));
        restoreCalendars(db, processType, processCallback);
        restoreEvents(db, processType, restoreData, processCallback);
    }

    /**
     * Writes the calendar backup: it posts a status message, checks permissions, counts pending
     * events to set up progress, writes Calendar.json into the backup directory and records the
     * event count. getPendingCount must run before writeToFile so backupCount is set when
     * writeCalendarJson hands it to onCounted. On failure the whole backup directory is deleted.
     */
    public void backup(){
        if(isStopRequested()){
            return;
        }
        if(isErrorState()){
            return;
        }
        statusListener.onMessage(getTitle(BackupTarget.CALENDAR.getName()));
        if(PermissionGroupResolver.getDeniedPermissions(context, 8) != null){
            return;
        }
        account = AccountPreferences.getDeviceModel();
        int pendingCount = getPendingCount();
        long backupSize = getBackupSize();
        notifyProgress(ModuleType.CALENDAR, pendingCount, backupSize, backupSize);

        final File backupFile = new File(getBackupFilePath());
        File backupDir = new File(getBackupDirPath());
        // mkdirs returns false when the directory already exists, so its result is only logged and
        // not treated as an error.
        boolean mkdirResult = backupDir.mkdirs();
        DebugLog.debug(backupDir + "\n\tmkdirs result=" + mkdirResult);
        BackupCount count = writeToFile(backupFile, new ProgressListener(){
            // Scales the running item count into event units and stays 1.0 until onCounted
            // supplies a ratio. Example: with 2 calendars, 6 events and 2 reminders the ratio is
            // 0.6, so the final progress of 10 items becomes 6.
            float ratio = 1.0f;

            @Override
            public void onStart(int total){
            }

            @Override
            public void onProgress(int progress){
                setTotalSize((int) (progress * ratio));
            }

            @Override
            public void onCounted(BackupCount countInfo){
                ratio = countInfo == null ? 1.0f : countInfo.getEventRatio();
            }

            @Override
            public void onError(Throwable t){
            }

        });
        if(count != null){
            if(StorageUtils.isSdMigrationRequired()){
                moveBackupSdFile();
            }
            // The recorded result is the event count from the finished write, not the earlier
            // estimate, and the progress total is then reset to that estimate.
            recordResults(count.eventCount, true);
            setTotalSize(pendingCount);
        }else{
            // A failed or cancelled write removes the whole backup directory, including any partly
            // written Calendar.json.
            StorageUtils.deleteFile(backupDir);
        }
    }

    /**
     * Writes each of the device's own calendars as one JSON object, comma-separated, into the
     * array the caller opened, and returns how many were written or -1 on stop or error. As a side
     * effect it adds the ids of calendars whose display name passes isSettingEnabled to
     * excludedCalendarIds, which writeEventRows and writeReminders read afterwards, so it has to
     * run before them. Progress is the running calendar count.
     */
    protected int writeCalendars(CalendarJsonWriter writer, ProgressListener listener)
            throws IOException{
        final ContentResolver contentResolver = context.getContentResolver();
        try(Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)){
            // Returns 0 for a null or empty result so the caller still closes an empty array and
            // continues with events.
            if(cursor == null){
                return 0;
            }
            if(!cursor.moveToFirst()){
                return 0;
            }
            final int accountNameIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME);
            final int accountTypeIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE);
            final int displayNameIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
            final int colorIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR);
            final int accessLevelIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL);
            final int timezoneIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_TIME_ZONE);
            final int idIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID);
            final int nameIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.NAME);
            final int syncEventsIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.SYNC_EVENTS);
            final int ownerAccountIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.OWNER_ACCOUNT);
            final int calSync1Index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAL_SYNC1);
            final int calSync2Index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAL_SYNC2);
            final int calSync3Index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAL_SYNC3);
            final int calSync4Index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAL_SYNC4);
            final int calSync5Index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAL_SYNC5);
            final int calSync6Index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAL_SYNC6);
            final int calSync7Index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAL_SYNC7);
            final int calSync8Index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAL_SYNC8);
            final int calSync9Index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAL_SYNC9);
            final int calSync10Index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAL_SYNC10);
            final String selfAccountName = AccountPreferences.getSecondaryPref(context, account);
            int total = 0;
            do{


                if(isStopRequested()){
                    return -1;
                }else if(isErrorState()){
                    return -1;
                }
                String accountName = cursor.getString(accountNameIndex);
                String calendarDisplayName = cursor.getString(displayNameIndex);
                // Display-name matches are left out of the backup even when they belong to the
                // device's own account, and their ids exclude their events and reminders too.
                if(AccountPreferences.isSettingEnabled(calendarDisplayName)){
                    excludedCalendarIds.add(cursor.getLong(idIndex));
                    continue;
                }

                // Only calendars of the device's own account name with a type passing isEmptyOrSet
                // are written; all others are passed over without being recorded anywhere.
                if(TextUtils.equals(accountName, selfAccountName) && AccountPreferences.isEmptyOrSet(cursor.getString(accountTypeIndex))){
                    CalendarData data = new CalendarData();
                    data.setAccountName(cursor.getString(accountNameIndex));
                    data.setAccountType(cursor.getString(accountTypeIndex));
                    data.setCalendarAccessLevel(cursor.getString(accessLevelIndex));
                    data.setCalendarColor(cursor.getInt(colorIndex));
                    data.setCalendarDisplayName(cursor.getString(displayNameIndex));
                    data.setCalendarTimeZone(cursor.getString(timezoneIndex));
                    data.setName(cursor.getString(nameIndex));
                    data.setOwnerAccount(cursor.getString(ownerAccountIndex));
                    data.setSyncEvents(cursor.getInt(syncEventsIndex));
                    data.setCalSync1(cursor.getString(calSync1Index));
                    data.setCalSync2(cursor.getString(calSync2Index));
                    data.setCalSync3(cursor.getString(calSync3Index));
                    data.setCalSync4(cursor.getString(calSync4Index));
                    data.setCalSync5(cursor.getString(calSync5Index));
                    data.setCalSync6(cursor.getString(calSync6Index));
                    data.setCalSync7(cursor.getString(calSync7Index));
                    data.setCalSync8(cursor.getString(calSync8Index));
                    data.setCalSync9(cursor.getString(calSync9Index));
                    data.setCalSync10(cursor.getString(calSync10Index));
                    // The comma is written by hand before every object but the first, because
                    // writeObject writes raw text that JsonWriter does not track.
                    if(total > 0){
                        writer.writeSeparator();
                    }
                    writer.writeObject(data);
                    total++;
                    listener.onProgress(total);
                    continue;
                }


            }while(cursor.moveToNext());
            return total;
        }
    }

    /**
     * Writes the events from one selection that pass isMatchingCalendar, continuing event_total
     * from earlier passes, and returns the new total or -1 on stop or error. Writing stops once
     * the total reaches 10000. Progress is total + event_total, where total is the number of
     * calendars already written. An empty query returns event_total unchanged.
     */
    private int writeEventRows(CalendarJsonWriter writer, ProgressListener listener, int total, int event_total, String selection, String[] selectionArgs, String sortOrder) throws IOException{

        ContentResolver contentResolver = context.getContentResolver();
        try(Cursor query = contentResolver.query(CalendarContract.Events.CONTENT_URI, null, selection, selectionArgs, sortOrder)){
            if(query == null || !query.moveToFirst()){
                return event_total;
            }
            // This check also stops the run before any column lookup when cancellation arrived
            // during the query.
            if(isStopRequested() || isErrorState()){
                return -1;
            }
            int accountNameIndex = query.getColumnIndexOrThrow("account_name");
            int accountTypeIndex = query.getColumnIndexOrThrow("account_type");
            int accessLevelIndex = query.getColumnIndexOrThrow("accessLevel");
            int idIndex = query.getColumnIndexOrThrow("_id");
            int titleIndex = query.getColumnIndexOrThrow("title");
            int descriptionIndex = query.getColumnIndexOrThrow("description");
            int dtstartIndex = query.getColumnIndexOrThrow("dtstart");
            int dtendIndex = query.getColumnIndexOrThrow("dtend");
            int calendarIdIndex = query.getColumnIndexOrThrow("calendar_id");
            int eventTimezoneIndex = query.getColumnIndexOrThrow("eventTimezone");
            int hasAlarmIndex = query.getColumnIndexOrThrow("hasAlarm");
            int rruleIndex = query.getColumnIndexOrThrow("rrule");
            int durationIndex = query.getColumnIndexOrThrow("duration");
            int lastDateIndex = query.getColumnIndexOrThrow("lastDate");
            int eventLocationIndex = query.getColumnIndexOrThrow("eventLocation");
            int organizerIndex = query.getColumnIndexOrThrow("organizer");
            int allDayIndex = query.getColumnIndexOrThrow("allDay");
            // The same own-account name that writeCalendars and writeReminders use;
            // isMatchingCalendar compares each event's account against it.
            String defaultPhoneCalendarAccount = AccountPreferences.getSecondaryPref(context, account);

            while(true){
                if(isStopRequested()){
                    return -1;
                }else if(isErrorState()){
                    return -1;
                }
                String accountName = query.getString(accountNameIndex);
                String accountType = query.getString(accountTypeIndex);
                long calendarId = query.getLong(calendarIdIndex);
                if(isMatchingCalendar(excludedCalendarIds, defaultPhoneCalendarAccount, accountName, accountType, calendarId)){
                    EventData eventData = new EventData();
                    eventData.setId(query.getLong(idIndex));
                    eventData.setAccountName(accountName);
                    eventData.setAccountType(accountType);
                    eventData.setTitle(query.getString(titleIndex));
                    eventData.setDescription(query.getString(descriptionIndex));
                    eventData.setDtstart(query.getLong(dtstartIndex));
                    eventData.setDtend(query.getLong(dtendIndex));
                    eventData.setAccessLevel(query.getInt(accessLevelIndex));
                    eventData.setCalendarId(calendarId);
                    eventData.setEventTimeZone(query.getString(eventTimezoneIndex));
                    eventData.setHasAlarm(query.getInt(hasAlarmIndex));
                    eventData.setRrule(query.getString(rruleIndex));
                    eventData.setDuration(query.getString(durationIndex));
                    eventData.setLastDate(query.getLong(lastDateIndex));
                    eventData.setEventLocation(query.getString(eventLocationIndex));
                    eventData.setOrganizer(query.getString(organizerIndex));
                    eventData.setAllDay(query.getInt(allDayIndex));

                    // event_total includes objects written by earlier passes into the same array,
                    // so the first object of a later pass is also preceded by a comma.
                    if(event_total > 0){
                        writer.writeSeparator();
                    }
                    writer.writeObject(eventData);
                    event_total++;
                    listener.onProgress(total + event_total);
                    // 上限件数に達したら打ち切る
                    if(event_total >= 10000){
                        break;
                    }
                }
                // Rows that fail the filter just move on; the loop ends at the last row or when
                // the cap is reached.
                if(!query.moveToNext()){
                    break;
                }
            }
            // onStart receives the running total after each pass; the listener built in backup
            // ignores it.
            listener.onStart(event_total);
        }
        return event_total;
    }

    /**
     * [calendar][event] iterate
     */
    protected int writeEvents(CalendarJsonWriter writer, ProgressListener listener, int total) throws IOException{
        // Writes events in three passes sharing one 10000 cap: recurring events whose lastDate is
        // null or after now, newest lastDate first; then events without a recurrence rule, latest
        // end first; then recurring events that ended at or before now. Example: if the first pass
        // writes 9990, the second stops after 10 more and the third is skipped, so older finished
        // repeats are the first to be dropped.
        int event_total = 0;

        // One timestamp for both recurring passes keeps them disjoint, so a recurring event is
        // written in the first or the third pass, never in both.
        String[] args = {String.valueOf(System.currentTimeMillis())};
        event_total = writeEventRows(writer, listener, total, event_total, "deleted=0 and rrule is not null and (lastDate is null or lastDate>?)", args, "lastDate desc,dtstart desc");
        DebugLog.debug("repeat event count=" + event_total);

        if(event_total < 10000){
            event_total = writeEventRows(writer, listener, total, event_total, "deleted=0 and rrule is null", (String[]) null, "dtend DESC");
        }
        DebugLog.debug("event count=" + event_total);

        if(event_total < 10000){
            event_total = writeEventRows(writer, listener, total, event_total, "deleted=0 and rrule is not null and lastDate<=?", args, "lastDate desc,dtstart desc");
        }
        DebugLog.debug("repeat end event count=" + event_total);

        return event_total;

    }

    /**
     * Writes one JSON object per reminder whose event passes isMatchingCalendar, comma-separated,
     * and returns the count or -1 on stop or error. Each reminder triggers its own query on its
     * event id to learn the event's account and calendar. Progress continues from total, the
     * calendar plus event count. The original event id is stored, so restore can find the
     * reminders of each backed-up event.
     */
    protected int writeReminders(CalendarJsonWriter calendarJsonWriter, ProgressListener progressListener, int total)
            throws IOException{
        final ContentResolver contentResolver = context.getContentResolver();
        try(Cursor cursor = contentResolver.query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null)){
            if(cursor == null){
                return 0;
            }
            if(!cursor.moveToFirst()){
                return 0;
            }
            final int eventIdIndex = cursor.getColumnIndexOrThrow(CalendarContract.Reminders.EVENT_ID);
            final int minutesIndex = cursor.getColumnIndexOrThrow(CalendarContract.Reminders.MINUTES);
            final int methodIndex = cursor.getColumnIndexOrThrow(CalendarContract.Reminders.METHOD);
            final String selfAccountName = AccountPreferences.getSecondaryPref(context, account);
            int reminderCount = 0;
            do{
                if(isStopRequested()){
                    return -1;
                }else if(isErrorState()){
                    return -1;
                }
                final String eventId = cursor.getString(eventIdIndex);
                if(!StringUtils.isEmpty(eventId)){
                    try(Cursor eventCursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, null, CalendarContract.Events._ID + "=?", new String[]{eventId}, null)){
                        if(eventCursor == null || !eventCursor.moveToFirst()){
                            // Reminders whose event no longer exists are skipped; continue here
                            // goes on to the outer cursor's next row after the event cursor is
                            // closed.
                            continue;
                        }
                        final int eventAccountNameIndex = eventCursor.getColumnIndexOrThrow(CalendarContract.Events.ACCOUNT_NAME);
                        final int eventAccountTypeIndex = eventCursor.getColumnIndexOrThrow(CalendarContract.Events.ACCOUNT_TYPE);
                        final int calendarIdIndex = eventCursor.getColumnIndexOrThrow(CalendarContract.Events.CALENDAR_ID);
                        do{
                            if(isStopRequested()){
                                return -1;
                            }else if(isErrorState()){
                                return -1;
                            }
                            final String eventAccountName = eventCursor.getString(eventAccountNameIndex);
                            final String eventAccountType = eventCursor.getString(eventAccountTypeIndex);
                            final long calendarId = eventCursor.getLong(calendarIdIndex);
                            if(isMatchingCalendar(excludedCalendarIds, selfAccountName, eventAccountName, eventAccountType, calendarId)){
                                final ReminderData reminderData = new ReminderData();
                                // The fields come from the reminder cursor, not the event cursor;
                                // the break after writing keeps one object per reminder.
                                reminderData.setEventId(cursor.getInt(eventIdIndex));
                                reminderData.setMinutes(cursor.getInt(minutesIndex));
                                reminderData.setMethod(cursor.getInt(methodIndex));
                                if(reminderCount > 0){
                                    calendarJsonWriter.writeSeparator();
                                }
                                calendarJsonWriter.writeObject(reminderData);
                                progressListener.onProgress(total + (++reminderCount));
                                break;
                            }
                        }while(eventCursor.moveToNext());
                    }
                }
            }while(cursor.moveToNext());
            return reminderCount;
        }
    }

    /**
     * Imports a backup JSON file into a new temporary CalendarDbHelper and returns it, or null
     * when the file is missing, cannot be opened, fails to parse or fails to insert a row. The
     * caller owns a returned helper and must call deleteDatabaseFile; on every failure after the
     * helper is created the finally block deletes the file itself.
     */
    protected CalendarDbHelper readDatabase(File dbFile){
        if(!dbFile.exists()){
            return null;
        }
        CalendarDbHelper db = null;
        boolean importSuccess = false;
        try{
            // The database file name combines this processor's hashCode with the current time in
            // milliseconds.
            db = new CalendarDbHelper(context, hashCode());
            try(InputStream stream = BaseStorageUtility.openInputStream(dbFile)){
                if(stream == null){
                    return null;
                }
                importSuccess = db.importJson(stream, null);
            }
            if(!importSuccess){
                return null;
            }
            return db;
        }catch(Throwable t){
            DebugLog.error(t);
            return null;
        }finally{
            if(!importSuccess && db != null){
                db.deleteDatabaseFile();
            }
        }
    }

    /**
     * Works like readDatabase but reads a stream the caller supplies, which is not closed here,
     * and lets an EventReader parse each event object; with a null reader importJson falls back to
     * Gson.
     */
    protected CalendarDbHelper readFromStream(InputStream inputStream, EventReader reader){
        CalendarDbHelper db = null;
        boolean importSuccess = false;
        try{
            db = new CalendarDbHelper(context, this.hashCode());
            importSuccess = db.importJson(inputStream, reader);
            if(!importSuccess){
                return null;
            }
            return db;
        }catch(Throwable t){
            DebugLog.error(t);
            return null;
        }finally{
            if(!importSuccess && db != null){

                db.deleteDatabaseFile();
            }
        }
    }

    protected String getBackupFilePath(){
        return getBackupDirPath() + "Calendar.json";
    }

    /**
     * カレンダーに関するデータを指定されたJsonWriterに書き込み処理をする。書き込み途中でキャンセルされた場合やエラーが発生した場合にはJsonWriterの未完了項目の終了処理まで責任を持つ
     * @param writer Jsonデータを書き込むクラス
     * @param listener 経過の通知を受け取るオブジェクト。書き込み時の経過の通知結果
     * @return 書き込み件数の結果を返す。キャンセルやエラーの場合には戻り値をnullにする
     */
    protected BackupCount writeCalendarJson(CalendarJsonWriter writer, ProgressListener listener){
        // Names the section being written so the error log shows where a failure happened.
        String step = "start";
        try{
            // onCounted runs before anything is written, so the listener's ratio is in place for
            // the first onProgress call.
            listener.onCounted(backupCount);
            writer.beginEnclose(CalendarJsonWriter.JsonEnclose.OBJECT);

            step = CalendarDbHelper.CALENDAR;
            writer.name(step);
            writer.beginEnclose(CalendarJsonWriter.JsonEnclose.ARRAY);
            int calendarTotal = writeCalendars(writer, listener);
            // The flag only reserves space for the comma JsonWriter adds before the next name; it
            // does not change what endArray writes.
            writer.endEnclose(calendarTotal >= 0);
            step = "abort";
            // On abort the calendar array is already closed, so one more endEnclose closes the
            // outer object, leaving a complete JSON document that the writer can close.
            if(calendarTotal < 0){
                writer.endEnclose(false);
                return null;
            }

            step = CalendarDbHelper.EVENT;
            writer.name(step);
            writer.beginEnclose(CalendarJsonWriter.JsonEnclose.ARRAY);
            int eventCount = writeEvents(writer, listener, calendarTotal);
            writer.endEnclose(eventCount >= 0);
            if(eventCount < 0){
                step = "abort";
                writer.endEnclose(false);
                return null;
            }
            // preTotal is where reminder progress starts, after all calendars and events.
            int preTotal = calendarTotal + eventCount;

            step = "model";
            // Written as a name/value pair inside the outer object. On restore it becomes
            // getModelName(), which AccountPreferences.hasSetting checks for the HTC multi account mapping.
            writer.writeNameValue("model", account, true);
            step = CalendarDbHelper.REMINDER;

            writer.name(step);
            writer.beginEnclose(CalendarJsonWriter.JsonEnclose.ARRAY);
            int reminderTotal = writeReminders(writer, listener, preTotal);
            // Reminders are the last member of the outer object, so no comma space is reserved.
            writer.endEnclose(false);
            if(reminderTotal < 0){
                step = "abort";
                writer.endEnclose(false);
                return null;
            }

            step = "end";
            // Closes the outer object; the document now holds calendar, event, model and reminder
            // in that order.
            writer.endEnclose(false);
            return new BackupCount(calendarTotal, eventCount, reminderTotal);

        }catch(Throwable t){
            DebugLog.errorWithMessage(t, step);
            listener.onError(t);
            // endAll closes whatever is still open; without it JsonWriter.close in writeToFile
            // would meet an incomplete document and throw. A failure here is only logged, and null
            // is returned either way.
            try{
                writer.endAll();
            }catch(Throwable t2){
                DebugLog.errorWithMessage(t2, "errorLast");
            }
            return null;
        }
    }

    /**
     * カレンダーに関するデータを指定されたファイルに書き込み処理をする
     * @param outputFile 出力先のファイル
     * @param listener 経過の通知を受け取るオブジェクト。書き込み時の経過の通知結果
     * @return 書き込み件数の結果を返す。キャンセルやエラーの場合には戻り値をnullにする
     */
    protected BackupCount writeToFile(File outputFile, ProgressListener listener){
        // Creates or truncates outputFile and writes the whole backup through a space-checking
        // CalendarJsonWriter. The writer is closed before the FileWriter; if either close throws,
        // the Throwable is caught here, passed to listener.onError and null is returned, even when
        // writeCalendarJson had returned counts.
        try(FileWriter out = new FileWriter(outputFile)){
            // The FileSpaceChecker is built on the same path, so every write is checked against
            // the storage that holds this file.
            try(CalendarJsonWriter writer = new CalendarJsonWriter(new FileSpaceChecker(outputFile), out)){
                return writeCalendarJson(writer, listener);
            }
        }catch(Throwable t){
            DebugLog.errorWithMessage(t, "file=" + outputFile);
            listener.onError(t);
            return null;
        }
    }

    /**
     * Lets readFromStream callers parse each event object themselves. Each call has to consume
     * exactly one array element from the reader; returning null skips that element.
     */
    public interface EventReader{
        EventData readEvent(JsonReader reader, Gson gson);
    }

    /**
     * Receives backup progress: onCounted first with the cached counts, then onProgress with one
     * running item count across calendars, events and reminders, onStart with the event total
     * after each event pass, and onError when the write fails.
     */
    public interface ProgressListener{
        void onStart(int totalCount);
        void onProgress(int currentCount);
        void onError(Throwable t);
        void onCounted(BackupCount countInfo);
    }

    /**
     * Receives restore progress: onRestoreStart once with the counts from the import, then
     * onItemStart and onItemResult for each calendar and event, with resultCount running on from
     * calendars into events, and onRestoreEnd after the events.
     */
    interface ProcessCallback{
        void onRestoreStart(BaseProcess.ProcessType type, final BRInfo restoreInfo, BackupCount countInfo);
        void onItemStart(BaseProcess.ProcessType type);
        void onItemResult(BaseProcess.ProcessType type, int resultCount, boolean result);
        void onRestoreEnd(BaseProcess.ProcessType type);
    }

    /**
     * Immutable triple of calendar, event and reminder counts; built by getPendingCount from the
     * provider, by writeCalendarJson from what was written, and by runRestore from the import.
     */
    public static class BackupCount{
        public final int calendarCount;
        public final int eventCount;
        public final int reminderCount;

        public BackupCount(int calendarCount, int eventCount, int reminderCount){
            this.calendarCount = calendarCount;
            this.eventCount = eventCount;
            this.reminderCount = reminderCount;
        }

        public int getTotal(){
            return calendarCount + eventCount + reminderCount;
        }

        /**
         * Share of events in the total, used to scale item progress into event units; 1.0 when
         * there are no events, which also avoids dividing by a zero total. Example: 2 calendars, 6
         * events and 2 reminders give 6 / 10 = 0.6.
         */
        public float getEventRatio(){
            return eventCount == 0 ? 1.0f : (float) eventCount / getTotal();
        }

        public int getCalendarAndEventCount(){
            return calendarCount + eventCount;
        }

        /**
         * Same as getEventRatio with reminders left out: 2 calendars and 6 events give 6 / 8 =
         * 0.75.
         */
        public float getEventRatioBeforeReminders(){
            return eventCount == 0 ? 1.0f : (float) eventCount / getCalendarAndEventCount();
        }

        @Override
        public String toString(){
            return new StringBuilder("Count{")
                    .append("calendar=").append(calendarCount)
                    .append(", event=").append(eventCount)
                    .append(", reminder=").append(reminderCount)
                    .append('}')
                    .toString();
        }
    }

    /**
     * Gson JsonWriter that also writes raw text to the same underlying writer: whole objects
     * serialized by Gson and hand-written commas. Because JsonWriter does not see those raw
     * writes, callers put commas between array elements themselves, while JsonWriter still writes
     * brackets, names and the commas between object members. Each write first asks the
     * WriteSizeChecker whether the estimated characters fit.
     */
    public static class CalendarJsonWriter extends JsonWriter{

        enum JsonEnclose{
            OBJECT, ARRAY,
        }

        final Gson gson = new Gson();
        /**
         * Stack of the objects and arrays opened through beginEnclose, innermost last, so
         * endEnclose and endAll know which closing call to make.
         */
        final ArrayList<JsonEnclose> encloses = new ArrayList<>();
        /**
         * The same writer JsonWriter wraps; raw writes go here so they appear in order with
         * JsonWriter's own output.
         */
        final OutputStreamWriter out;
        /**
         * May be null, in which case no space checks are made.
         */
        WriteSizeChecker sizeChecker;

        public CalendarJsonWriter(WriteSizeChecker sizeChecker, OutputStreamWriter out){
            super(out);
            this.sizeChecker = sizeChecker;
            this.out = out;
        }

        /**
         * Reserves one character for the bracket before opening it; an unknown kind is only logged
         * and not pushed onto the stack.
         */
        public JsonWriter beginEnclose(JsonEnclose enclose)
                throws IOException{
            if(sizeChecker != null){
                sizeChecker.checkSize(1);
            }
            if(JsonEnclose.OBJECT.equals(enclose)){
                beginObject();
            }else if(JsonEnclose.ARRAY.equals(enclose)){
                beginArray();
            }else{
                DebugLog.warnWithMessage(new Throwable(), "unknown enclose=" + enclose);
                return this;
            }
            encloses.add(enclose);
            return this;
        }

        /**
         * Closes the innermost open object or array; with nothing open it only logs. hasNext
         * reserves one more character for the comma that will follow.
         */
        public JsonWriter endEnclose(boolean hasNext)
                throws IOException{
            if(encloses.isEmpty()){
                DebugLog.warnWithMessage(new Throwable(), "empty encloses");
                return this;
            }
            if(sizeChecker != null){
                sizeChecker.checkSize(1 + (hasNext ? 1 : 0));
            }
            int indexEnclose = encloses.size() - 1;
            JsonEnclose enclose = encloses.get(indexEnclose);
            if(JsonEnclose.OBJECT.equals(enclose)){
                endObject();
            }else if(JsonEnclose.ARRAY.equals(enclose)){
                endArray();
            }
            encloses.remove(indexEnclose);
            return this;
        }

        /**
         * Closes every open enclosure from innermost to outermost and makes no space checks, so a
         * full disk cannot stop it.
         */
        public void endAll()
                throws IOException{
            for(int i = encloses.size() - 1; i >= 0; i--){
                JsonEnclose enclose = encloses.get(i);
                if(JsonEnclose.OBJECT.equals(enclose)){
                    endObject();
                }else if(JsonEnclose.ARRAY.equals(enclose)){
                    endArray();
                }
            }
            encloses.clear();
        }

        public JsonWriter writeSeparator()
                throws IOException{
            if(sizeChecker != null){
                sizeChecker.checkSize(1);
            }
            // Written straight to out, bypassing JsonWriter, which is why the caller decides when
            // a comma is needed.
            out.write(",");
            return this;
        }

        public JsonWriter writeNameValue(String name, String value, boolean separator)
                throws IOException{
            if(sizeChecker != null){
                // The five fixed characters are the quotes around name and value plus the colon,
                // and separator adds one for a comma that JsonWriter writes itself. Example:
                // "model" with a 7-character value and separator gives 5 + 7 + 5 + 1 = 18.
                sizeChecker.checkSize(1 + 1 + name.length() + 1 + 1 + value.length() + 1 + (separator ? 1 : 0));
            }
            super.name(name).value(value);
            return this;
        }

        public JsonWriter writeObject(Object obj)
                throws IOException{
            // Serializes obj with Gson and checks its exact length before writing; a null obj is
            // written as the text null.
            String str = gson.toJson(obj);
            if(sizeChecker != null){
                sizeChecker.checkSize(str.length());
            }
            out.write(str);
            return this;
        }

        /**
         * Overridden so the section names written by writeCalendarJson also pass the space check,
         * counting the name, its two quotes and the colon.
         */
        @Override
        public JsonWriter name(String name)
                throws IOException{
            if(sizeChecker != null){
                sizeChecker.checkSize(1 + 1 + name.length() + 1);
            }
            return super.name(name);
        }

    }

    /**
     * Checks writes against free space on the storage that holds a file. The constructor walks up
     * from the target path to the nearest existing file or directory, because free space is
     * queried on a path that exists; every checkSize queries the space again rather than keeping a
     * running total.
     */
    public static class FileSpaceChecker implements WriteSizeChecker{
        final File spaceFile;
        final File file;
        UUID storageUuid = null;
        final StorageManager storageManager;

        public FileSpaceChecker(File file){
            this.file = file;
            final Context appContext = WelsavioBaseApplication.getAppContext();
            storageManager = (StorageManager) appContext.getSystemService(Context.STORAGE_SERVICE);

            // On API 28 and above, the path is first mapped through BaseStorageUtility.getAppPath
            // before the walk up to an existing directory.
            File filePart = StorageUtils.API_AT_LEAST_28 ? BaseStorageUtility.getAppPath(file) : file;
            // Searching for an existing directory from a hierarchy.
            if(filePart != null){
                do{
                    if(filePart.exists()){
                        break;
                    }
                    filePart = filePart.getParentFile();
                }while(filePart != null);
            }
            // Null when no part of the path exists; the fallback in getAvailableSpace then reports
            // 0.
            spaceFile = filePart;
        }

        private long getAvailableSpace(){
            // 割り当て可能な容量を取得できる場合はそれを優先する
            if(StorageUtils.API_AT_LEAST_26 && storageManager != null){
                try{
                    // The volume UUID is looked up once and reused by later checks.
                    if(storageUuid == null){
                        storageUuid = storageManager.getUuidForPath(spaceFile);
                    }
                    return storageManager.getAllocatableBytes(storageUuid);
                }catch(FileNotFoundException e){

                }catch(Exception e){
                    DebugLog.error(e);
                }
            }
            // Fallback when the allocatable-bytes path is unavailable or failed: usable space of
            // the nearest existing path, or 0 when none was found.
            return spaceFile == null ? 0 : spaceFile.getUsableSpace();
        }

        @Override
        public void checkSize(long size) throws CopyException{
            // A non-positive size is checked as 4096 instead.
            if(size <= 0){
                size = 4096;
            }
            final long availableSpace = getAvailableSpace();
            // Equality also fails, so at least one unit stays free. Example: 100 available and a
            // 100-character object throws CopyException, which aborts the backup.
            if(size >= availableSpace){
                throw new CopyException("writeSize(" + size + ") >= space(" + availableSpace + ")");
            }
        }
    }

    /**
     * Called before each write with the number of characters about to be written; a CopyException
     * stops the write and is caught in writeCalendarJson, which then returns null.
     */
    public interface WriteSizeChecker{
        void checkSize(long size) throws CopyException;
    }

    /**
     * SQLite helper over a temporary database file in the cache directory holding imported
     * calendar, event and reminder rows. importJson fills the three tables from a backup JSON
     * stream and records the model name and the calendar and event counts; the query and read
     * methods then serve the restore methods. deleteDatabaseFile closes the database and removes
     * its file.
     */
    public static class CalendarDbHelper extends SQLiteOpenHelper{

        /**
         * Column names and types of the calendar table follow the enum order; adding a constant
         * adds a column to createTableSql, while insertCalendars and readCalendar name each column
         * separately and need the same change.
         */
        private abstract static class CalendarTable extends ColumnDefinition{
            enum CalendarColumn{
                name(ColumnType.TEXT, ColumnConstraint.NONE), calendarDisplayName(ColumnType.TEXT, ColumnConstraint.NONE), calendarColor(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO), syncEvents(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO), accountName(ColumnType.TEXT, ColumnConstraint.NONE),
                accountType(ColumnType.TEXT, ColumnConstraint.NONE), calendarAccessLevel(ColumnType.TEXT, ColumnConstraint.NONE), calendarTimeZone(ColumnType.TEXT, ColumnConstraint.NONE), ownerAccount(ColumnType.TEXT, ColumnConstraint.NONE),
                calSync1(ColumnType.TEXT, ColumnConstraint.NONE), calSync2(ColumnType.TEXT, ColumnConstraint.NONE), calSync3(ColumnType.TEXT, ColumnConstraint.NONE),
                calSync4(ColumnType.TEXT, ColumnConstraint.NONE), calSync5(ColumnType.TEXT, ColumnConstraint.NONE), calSync6(ColumnType.TEXT, ColumnConstraint.NONE),
                calSync7(ColumnType.TEXT, ColumnConstraint.NONE), calSync8(ColumnType.TEXT, ColumnConstraint.NONE), calSync9(ColumnType.TEXT, ColumnConstraint.NONE),
                calSync10(ColumnType.TEXT, ColumnConstraint.NONE);

                private final ColumnType type;
                private final ColumnConstraint init;

                private CalendarColumn(ColumnType type, ColumnConstraint init){
                    this.type = type;
                    this.init = init;
                }

                /**
                 * Builds one column definition such as "name TEXT" for a column without
                 * constraint; otherwise the constraint's init text follows the type.
                 */
                String getCreateColumn(){
                    return name() + " " + type.name() + (init == ColumnConstraint.NONE ? "" : " " + init.init());
                }

            }

            /**
             * Produces for example "CREATE TABLE calendar(name TEXT,calendarDisplayName TEXT,..."
             * with columns in enum order, commas only between them, and ");" at the end.
             */
            public static String createTableSql(){
                StringBuilder builder = new StringBuilder(create_prefix).append(CALENDAR).append("(");
                int count = 0;
                for(CalendarColumn column : CalendarColumn.values()){
                    if(count > 0){
                        builder.append(",");
                    }
                    builder.append(column.getCreateColumn());
                    count++;
                }
                return builder.append(");").toString();
            }

            public static String dropTableSql(){
                return drop_prefix + CALENDAR + ";";
            }

        }

        /**
         * Event table schema; the id column keeps the event id from the backup, which
         * restoreReminders uses to find reminders, and calendarId keeps the backed-up calendar id.
         */
        private abstract static class EventTable extends ColumnDefinition{
            enum EventColumn{
                id(ColumnType.INTEGER, ColumnConstraint.NONE), title(ColumnType.TEXT, ColumnConstraint.NONE), description(ColumnType.TEXT, ColumnConstraint.NONE), dtstart(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO),
                dtend(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO), accessLevel(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO), calendarId(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO),
                eventTimeZone(ColumnType.TEXT, ColumnConstraint.NONE), hasAlarm(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO), rrule(ColumnType.TEXT, ColumnConstraint.NONE),
                duration(ColumnType.TEXT, ColumnConstraint.NONE), lastDate(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO), eventLocation(ColumnType.TEXT, ColumnConstraint.NONE), organizer(ColumnType.TEXT, ColumnConstraint.NONE), allDay(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO),
                accountName(ColumnType.TEXT, ColumnConstraint.NONE), accountType(ColumnType.TEXT, ColumnConstraint.NONE);

                private final ColumnType type;
                private final ColumnConstraint init;

                private EventColumn(ColumnType type, ColumnConstraint init){
                    this.type = type;
                    this.init = init;
                }

                String getCreateColumn(){
                    return name() + " " + type.name() + (init == ColumnConstraint.NONE ? "" : " " + init.init());
                }

            }

            public static String createTableSql(){
                StringBuilder builder = new StringBuilder(create_prefix).append(EVENT).append("(");
                int count = 0;
                for(EventColumn column : EventColumn.values()){
                    if(count > 0){
                        builder.append(",");
                    }
                    builder.append(column.getCreateColumn());
                    count++;
                }
                return builder.append(");").toString();
            }

            public static String dropTableSql(){
                return drop_prefix + EVENT + ";";
            }

        }

        /**
         * Reminder table schema; eventId holds the backed-up event id and is the key used by
         * queryRemindersByEventId.
         */
        private abstract static class ReminderTable extends ColumnDefinition{
            enum ReminderColumn{
                eventId(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO), minutes(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO), method(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO);

                private final ColumnType type;
                private final ColumnConstraint init;

                private ReminderColumn(ColumnType type, ColumnConstraint init){
                    this.type = type;
                    this.init = init;
                }

                String getCreateColumn(){
                    return name() + " " + type.name() + (init == ColumnConstraint.NONE ? "" : " " + init.init());
                }

            }

            public static String createTableSql(){
                StringBuilder builder = new StringBuilder(create_prefix).append(REMINDER).append("(");
                int count = 0;
                for(ReminderColumn column : ReminderColumn.values()){
                    if(count > 0){
                        builder.append(",");
                    }
                    builder.append(column.getCreateColumn());
                    count++;
                }
                return builder.append(");").toString();
            }

            public static String dropTableSql(){
                return drop_prefix + REMINDER + ";";
            }

        }

        /**
         * Fixed at 1; onUpgrade drops and recreates the three tables.
         */
        public static final int DATABASE_VERSION = 1;
        /**
         * These three names serve both as table names and as the keys of the sections in the
         * backup JSON.
         */
        public static final String CALENDAR = "calendar";
        public static final String EVENT = "event";
        public static final String REMINDER = "reminder";

        private static final String SELECTION_BY_EVENT_ID = ReminderTable.ReminderColumn.eventId.name() + "=?";
        /**
         * Filled with this processor's hashCode and the current time in milliseconds; the prefix
         * and extension below let deleteTempDbFiles find these files again.
         */
        private static final String FILENAME_FORMAT = "calendar_temp_%1$d%2$d.db";

        private static final String FILENAME_PREFIX = "calendar_temp_";
        private static final String FILENAME_EXTENSION = ".db";
        /**
         * Set from the JSON's model key during importJson; stays null when the file has none.
         */
        String modelName = null;

        /**
         * Counts of rows inserted by the last import, each reset at the start of its section.
         */
        private int eventCount = 0;
        private int calendarCount = 0;

        private static File tempFile(Context context, int hashCode){
            File dir = context.getCacheDir();
            // A fixed locale keeps the number formatting independent of the device locale.
            String name = String.format(Locale.JAPANESE, FILENAME_FORMAT, hashCode, System.currentTimeMillis());
            return new File(dir, name);
        }

        private static boolean isTempDbFile(File file){
            return file.isFile() && file.getName().startsWith(FILENAME_PREFIX) && file.getName().endsWith(FILENAME_EXTENSION);
        }

        /**
         * Deletes matching files one by one and only logs each result; a null listing, which
         * File.listFiles returns when the directory cannot be read, is ignored.
         */
        public static void deleteTempDbFiles(Context context){
            File dir = context.getCacheDir();
            File[] files = dir.listFiles(file -> isTempDbFile(file));
            if(files != null){
                for(File file : files){
                    boolean result = file.delete();
                    DebugLog.debug("delete " + file + " result=" + result);
                }
            }
        }

        /**
         * The full path of a new cache file is passed as the database name, so each helper opens
         * its own file.
         */
        public CalendarDbHelper(Context context, int hashCode){
            super(context, tempFile(context, hashCode).getAbsolutePath(), null, DATABASE_VERSION);
            DebugLog.debug("db file=" + getDatabaseName());
        }


        @Override
        public void onCreate(SQLiteDatabase db){
            createTables(db);
        }

        /**
         * Drops all three tables and recreates them; drop failures are only logged so the create
         * still runs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            try{
                db.execSQL(CalendarTable.dropTableSql());
                db.execSQL(EventTable.dropTableSql());
                db.execSQL(ReminderTable.dropTableSql());
            }catch(Throwable t){
                DebugLog.errorWithMessage(t, "drop");
            }
            createTables(db);
        }

        /**
         * Creation errors are only logged; a missing table then shows up as insert returning -1,
         * which makes importJson return false.
         */
        private void createTables(SQLiteDatabase db){
            try{
                db.execSQL(CalendarTable.createTableSql());
                db.execSQL(EventTable.createTableSql());
                db.execSQL(ReminderTable.createTableSql());
            }catch(Throwable t){
                DebugLog.error(t);
            }
        }

        public int getEventCount(){
            return eventCount;
        }

        public String getModelName(){
            return modelName;
        }

        /**
         * Closes the helper before deleting the file; close and delete failures are logged
         * separately, so a failed close does not prevent the delete attempt.
         */
        public void deleteDatabaseFile(){
            try{
                close();
            }catch(Throwable t){
                DebugLog.errorWithMessage(t, "close");
            }
            try{
                File file = new File(getDatabaseName());
                DebugLog.debug("file=" + file + " exists=" + file.exists());
                if(file.exists()){
                    DebugLog.debug("delete=" + file.delete());
                }
            }catch(Throwable t){
                DebugLog.errorWithMessage(t, "delete");
            }
        }

        /**
         * Reads one top-level JSON object and dispatches on each key: calendar, event and reminder
         * (also accepted as reminderData) arrays go into their tables, model sets modelName, and
         * any other key is skipped. Returns false as soon as a section fails to insert a row;
         * malformed JSON throws. The stream is not closed here.
         */
        public boolean importJson(InputStream inputStream, EventReader eventReader)
                throws IOException{
            try{
                DebugLog.beginSection();

                JsonReader jsonReader = new JsonReader(
                        new InputStreamReader(inputStream));

                Gson gson = new Gson();

                jsonReader.beginObject();
                // Keys are handled in whatever order the file has them, since each section writes
                // only to its own table.
                while(jsonReader.hasNext()){
                    String name = jsonReader.nextName();
                    if(CALENDAR.equals(name)){
                        if(!insertCalendars(jsonReader, gson)){
                            return false;
                        }
                    }else if(EVENT.equals(name)){
                        if(!insertEvents(jsonReader, gson, eventReader)){
                            return false;
                        }
                    }else if("model".equals(name)){
                        modelName = jsonReader.nextString();
                    }else if(REMINDER.equals(name) || "reminderData".equals(name)){
                        if(!insertReminders(jsonReader, gson)){
                            return false;
                        }
                    }else{
                        DebugLog.info("skip name=" + name);
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                return true;
            }finally{
                DebugLog.endSection();
            }
        }

        /**
         * Copies each calendar object of the array into the calendar table and counts it. A JSON
         * null entry is skipped; a failed insert, which SQLiteDatabase.insert reports as -1,
         * aborts the import.
         */
        private boolean insertCalendars(JsonReader reader, Gson gson)
                throws IOException{
            // Reset here, so a repeated calendar key leaves the count of the last section only
            // while all rows stay in the table.
            calendarCount = 0;
            SQLiteDatabase db = getWritableDatabase();
            reader.beginArray();
            while(reader.hasNext()){
                CalendarData data = gson.fromJson(reader, CalendarData.class);
                if(data == null){
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(CalendarTable.CalendarColumn.name.name(), data.getName());
                values.put(CalendarTable.CalendarColumn.calendarDisplayName.name(), data.getCalendarDisplayName());
                values.put(CalendarTable.CalendarColumn.calendarColor.name(), data.getCalendarColor());
                values.put(CalendarTable.CalendarColumn.syncEvents.name(), data.getSyncEvents());
                values.put(CalendarTable.CalendarColumn.accountName.name(), data.getAccountName());
                values.put(CalendarTable.CalendarColumn.accountType.name(), data.getAccountType());
                values.put(CalendarTable.CalendarColumn.calendarAccessLevel.name(), data.getCalendarAccessLevel());
                values.put(CalendarTable.CalendarColumn.calendarTimeZone.name(), data.getCalendarTimeZone());
                values.put(CalendarTable.CalendarColumn.ownerAccount.name(), data.getOwnerAccount());
                values.put(CalendarTable.CalendarColumn.calSync1.name(), data.getCalSync1());
                values.put(CalendarTable.CalendarColumn.calSync2.name(), data.getCalSync2());
                values.put(CalendarTable.CalendarColumn.calSync3.name(), data.getCalSync3());
                values.put(CalendarTable.CalendarColumn.calSync4.name(), data.getCalSync4());
                values.put(CalendarTable.CalendarColumn.calSync5.name(), data.getCalSync5());
                values.put(CalendarTable.CalendarColumn.calSync6.name(), data.getCalSync6());
                values.put(CalendarTable.CalendarColumn.calSync7.name(), data.getCalSync7());
                values.put(CalendarTable.CalendarColumn.calSync8.name(), data.getCalSync8());
                values.put(CalendarTable.CalendarColumn.calSync9.name(), data.getCalSync9());
                values.put(CalendarTable.CalendarColumn.calSync10.name(), data.getCalSync10());
                long id = db.insert(CalendarDbHelper.CALENDAR, null, values);
                if(id <= 0){
                    return false;
                }
                calendarCount++;
            }
            reader.endArray();
            return true;
        }

        /**
         * Same as insertCalendars for events; with an EventReader each array element is parsed by
         * it instead of Gson. The backed-up event id goes into the id column, which
         * restoreReminders later matches against reminder eventId.
         */
        private boolean insertEvents(JsonReader reader, Gson gson, EventReader eventReader)
                throws IOException{
            eventCount = 0;
            SQLiteDatabase db = getWritableDatabase();
            reader.beginArray();
            while(reader.hasNext()){
                final EventData data;
                if(eventReader == null){
                    data = gson.fromJson(reader, EventData.class);
                }else{
                    data = eventReader.readEvent(reader, gson);
                }
                if(data == null){
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(EventTable.EventColumn.id.name(), data.getId());
                values.put(EventTable.EventColumn.title.name(), data.getTitle());
                values.put(EventTable.EventColumn.description.name(), data.getDescription());
                values.put(EventTable.EventColumn.dtstart.name(), data.getDtstart());
                values.put(EventTable.EventColumn.dtend.name(), data.getDtend());
                values.put(EventTable.EventColumn.accessLevel.name(), data.getAccessLevel());
                values.put(EventTable.EventColumn.calendarId.name(), data.getCalendarId());
                values.put(EventTable.EventColumn.eventTimeZone.name(), data.getEventTimeZone());
                values.put(EventTable.EventColumn.hasAlarm.name(), data.getHasAlarm());
                values.put(EventTable.EventColumn.rrule.name(), data.getRrule());
                values.put(EventTable.EventColumn.duration.name(), data.getDuration());
                values.put(EventTable.EventColumn.lastDate.name(), data.getLastDate());
                values.put(EventTable.EventColumn.eventLocation.name(), data.getEventLocation());
                values.put(EventTable.EventColumn.organizer.name(), data.getOrganizer());
                values.put(EventTable.EventColumn.allDay.name(), data.getAllDay());
                values.put(EventTable.EventColumn.accountName.name(), data.getAccountName());
                values.put(EventTable.EventColumn.accountType.name(), data.getAccountType());
                long id = db.insert(CalendarDbHelper.EVENT, null, values);
                if(id <= 0){
                    return false;
                }
                eventCount++;
            }
            reader.endArray();
            return true;
        }

        /**
         * Copies reminder objects without counting them; there is no reminder counterpart to
         * readCalendarCount and readEventCount, which is why runRestore reports 0 reminders.
         */
        private boolean insertReminders(JsonReader reader, Gson gson)
                throws IOException{
            SQLiteDatabase db = getWritableDatabase();

            reader.beginArray();
            while(reader.hasNext()){
                ReminderData data = gson.fromJson(reader, ReminderData.class);
                if(data == null){
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(ReminderTable.ReminderColumn.eventId.name(), data.getEventId());
                values.put(ReminderTable.ReminderColumn.minutes.name(), data.getMinutes());
                values.put(ReminderTable.ReminderColumn.method.name(), data.getMethod());
                long id = db.insert(CalendarDbHelper.REMINDER, null, values);
                if(id <= 0){
                    return false;
                }
            }
            reader.endArray();
            return true;
        }

        //============= data

        Cursor queryCalendars(){
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(CalendarDbHelper.CALENDAR, null, null, null, null, null, null);
            // An empty result is closed here and turned into null, so callers can treat any
            // non-null cursor as already positioned on a valid first row and loop with do-while.
            if(cursor != null){
                if(!cursor.moveToFirst()){
                    StorageUtils.closeQuietly(cursor);
                    cursor = null;
                }
            }
            return cursor;
        }

        /**
         * Reads the current row by column name, so it does not depend on the column order of the
         * table.
         */
        CalendarData readCalendar(Cursor cursor){
            CalendarData data = new CalendarData();
            data.setName(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.name.name())));
            data.setCalendarDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calendarDisplayName.name())));
            data.setCalendarColor(cursor.getInt(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calendarColor.name())));
            data.setSyncEvents(cursor.getInt(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.syncEvents.name())));
            data.setAccountName(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.accountName.name())));
            data.setAccountType(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.accountType.name())));
            data.setCalendarAccessLevel(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calendarAccessLevel.name())));
            data.setCalendarTimeZone(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calendarTimeZone.name())));
            data.setOwnerAccount(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.ownerAccount.name())));
            data.setCalSync1(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync1.name())));
            data.setCalSync2(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync2.name())));
            data.setCalSync3(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync3.name())));
            data.setCalSync4(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync4.name())));
            data.setCalSync5(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync5.name())));
            data.setCalSync6(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync6.name())));
            data.setCalSync7(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync7.name())));
            data.setCalSync8(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync8.name())));
            data.setCalSync9(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync9.name())));
            data.setCalSync10(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync10.name())));
            return data;
        }

        Cursor queryEvents(){
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(CalendarDbHelper.EVENT, null, null, null, null, null, null);
            // Same first-row contract as queryCalendars: null for an empty table, otherwise
            // already on the first row.
            if(cursor != null){
                if(!cursor.moveToFirst()){
                    StorageUtils.closeQuietly(cursor);
                    cursor = null;
                }
            }
            return cursor;
        }

        /**
         * Mirror of insertEvents; id is the event id from the backup, not a row id of this table.
         */
        EventData readEvent(Cursor cursor){
            EventData data = new EventData();
            data.setId(cursor.getLong(cursor.getColumnIndexOrThrow(EventTable.EventColumn.id.name())));
            data.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.title.name())));
            data.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.description.name())));
            data.setDtstart(cursor.getLong(cursor.getColumnIndexOrThrow(EventTable.EventColumn.dtstart.name())));
            data.setDtend(cursor.getLong(cursor.getColumnIndexOrThrow(EventTable.EventColumn.dtend.name())));
            data.setAccessLevel(cursor.getInt(cursor.getColumnIndexOrThrow(EventTable.EventColumn.accessLevel.name())));
            data.setCalendarId(cursor.getLong(cursor.getColumnIndexOrThrow(EventTable.EventColumn.calendarId.name())));
            data.setEventTimeZone(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.eventTimeZone.name())));
            data.setHasAlarm(cursor.getInt(cursor.getColumnIndexOrThrow(EventTable.EventColumn.hasAlarm.name())));
            data.setRrule(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.rrule.name())));
            data.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.duration.name())));
            data.setLastDate(cursor.getLong(cursor.getColumnIndexOrThrow(EventTable.EventColumn.lastDate.name())));
            data.setEventLocation(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.eventLocation.name())));
            data.setOrganizer(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.organizer.name())));
            data.setAllDay(cursor.getInt(cursor.getColumnIndexOrThrow(EventTable.EventColumn.allDay.name())));
            data.setAccountName(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.accountName.name())));
            data.setAccountType(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.accountType.name())));

            return data;
        }

        /**
         * Reminders are matched on the backed-up event id, the one readEvent returns, not on any
         * id assigned during restore.
         */
        Cursor queryRemindersByEventId(long oldEventId){
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor;
            cursor = db.query(CalendarDbHelper.REMINDER, null, SELECTION_BY_EVENT_ID, new String[]{String.valueOf(oldEventId)}, null, null, null);
            if(cursor != null){
                if(!cursor.moveToFirst()){
                    StorageUtils.closeQuietly(cursor);
                    cursor = null;
                }
            }
            return cursor;
        }

        ReminderData readReminder(Cursor cursor){
            ReminderData data = new ReminderData();
            data.setEventId(cursor.getInt(cursor.getColumnIndexOrThrow(ReminderTable.ReminderColumn.eventId.name())));
            data.setMinutes(cursor.getInt(cursor.getColumnIndexOrThrow(ReminderTable.ReminderColumn.minutes.name())));
            data.setMethod(cursor.getInt(cursor.getColumnIndexOrThrow(ReminderTable.ReminderColumn.method.name())));
            return data;
        }

        private static final String create_prefix = "CREATE TABLE ";
        private static final String drop_prefix = "DROP TABLE ";

        /**
         * Number of calendar rows inserted by the last import; restoreEvents adds it to each event
         * result so the count continues after the calendars.
         */
        static int readCalendarCount(CalendarDbHelper db){
            return db.calendarCount;
        }

        /**
         * Number of event rows inserted by the last import; runRestore reports it to
         * onRestoreStart.
         */
        static int readEventCount(CalendarDbHelper db){
            return db.eventCount;
        }

        /**
         * Counts events in a backup stream without building a database. It returns the count from
         * the first event array found, skipping events whose type fails isEmptyOrSet and passes
         * isPreferenceOn, the same events restoreEvents drops. Returns 0 when there is no event
         * key or on any error, including malformed JSON.
         */
        public static int countEventsInStream(InputStream inputStream){
            try{
                JsonReader jsonReader = new JsonReader(
                        new InputStreamReader(inputStream));

                final Gson gson = new Gson();

                jsonReader.beginObject();
                while(jsonReader.hasNext()){
                    String name = jsonReader.nextName();
                    if(EVENT.equals(name)){
                        jsonReader.beginArray();
                        int count = 0;
                        while(jsonReader.hasNext()){
                            final EventData data = gson.fromJson(jsonReader, EventData.class);
                            if(data == null){
                                continue;
                            }
                            String accountType = data.getAccountType();
                            if(!AccountPreferences.isEmptyOrSet(accountType) && AccountPreferences.isPreferenceOn(accountType)){
                                continue;
                            }
                            count++;
                        }
                        jsonReader.endArray();
                        DebugLog.debug("event count=" + count);
                        // Returns as soon as the event array is read, leaving the rest of the
                        // stream unread for the caller to close.
                        return count;
                    }else{
                        DebugLog.debug("skip name=" + name);
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            }catch(Throwable t){
                DebugLog.error(t);
            }
            return 0;
        }

    }
}
