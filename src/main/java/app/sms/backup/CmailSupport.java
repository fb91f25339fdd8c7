/*
 * Checks whether one external package, named by a fixed package-name string, can take part in SMS
 * backup and restore, and builds the intents, folder names and message strings used around that.
 * getBackupStatus checks launcher presence, enabled state and version code. When the version code
 * is below 500000, it instead probes for a broadcast receiver for the process type.
 * isBackupAvailable adds a receiver lookup and the disabled-state check on top of that status.
 * Per-type actions, intents and message texts go through the shared static resolver, which starts
 * null and must be assigned before any method that uses it runs. Backup files on storage are found
 * with the nested file filters, and readThreadCount reads a 32-bit count at a fixed offset of an
 * export file.
 */
package app.sms.backup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.backup2.BackupFolders;
import app.backupmode.BaseProcess;
import app.contacts.BaseStorageUtility;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PackageUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.List;

public abstract class CmailSupport extends PackageUtils
{
    private static final String logTag = "a";

    /**
     * Shared strategy for actions, intents and texts. It is null until assigned. hasBackupReceiver
     * and getBackupStatus (below their version checks), getResolvedMessage and getScreenMessage
     * all dereference it, so it must be set before they run.
     */
    protected static ActionResolver resolver = null;

    public static boolean isCmailInstalled(Context context)
    {
        // Presence check only; the enabled state and the version are tested separately by
        // isSmsDisabled and the status methods.
        return isPackageInstalled(context, "com.lanretix.android.cmail");
    }

    public static boolean isSmsDisabled(Context context)
    {
        String packageName = "com.lanretix.android.cmail";
        boolean result = false;

        try {
            // getApplicationEnabledSetting throws IllegalArgumentException for a package that is
            // not installed; the catch turns that into false, so a missing package does not count
            // as disabled.
            int state = context.getPackageManager().getApplicationEnabledSetting(packageName);

            // Only the two explicit disabled states count; DEFAULT, ENABLED and
            // DISABLED_UNTIL_USED all leave the result false.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                result = true;
            }
        } catch (Exception e) {
            DebugLog.warn(logTag, "[isDisableSms] not exists.");
        }

        return result;
    }

    // Public methods

    public static boolean isBackupAvailable(Context context, BaseProcess.ProcessType type)
    {
        // Both lookups run every time; with a version code of at least 500000, hasBackupReceiver
        // itself calls isBackupSupported, so the status is evaluated twice.
        boolean availableApp = hasBackupReceiver(context, type);
        boolean disabledApp = isSmsDisabled(context);

        // All three must hold: status Normal, a receiver in the target package, and the package
        // not disabled by user or system.
        return isBackupSupported(context, type) && availableApp && !disabledApp;
    }

    public static boolean hasBackupReceiver(Context context, BaseProcess.ProcessType type)
    {
        // With a version code of at least 500000 no receiver lookup is done; the answer is
        // whatever getBackupStatus reports.
        if (hasRcsVersion()) {
            return isBackupSupported(context, type);
        }

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        // applyAction sets the export action for SD_BACKUP and the import action for SD_RESTORE;
        // any other type returns false here without querying.
        if (!resolver.applyAction(type, intent)) {
            return false;
        }

        // The intent carries only an action and no component, so receivers from every package come
        // back and are filtered below.
        List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 0);

        if (list.isEmpty()) {
            return false;
        }

        // True as soon as one receiver belongs to the target package; other packages answering the
        // same action are ignored.
        for (ResolveInfo info : list) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.lanretix.android.cmail")) {
                return true;
            }
        }

        return false;
    }

    public static boolean isCmailOutdated()
    {
        // The required version handed to isSupportedVersion is 530034 on API 29 and later and
        // 520000 below; the method returns its negation.
        if (StorageUtils.API_AT_LEAST_29) {
            return !isSupportedVersion(getAppContext(), "com.lanretix.android.cmail", 530034);
        } else {
            return !isSupportedVersion(getAppContext(), "com.lanretix.android.cmail", 520000);
        }
    }

    /**
     * Whether the RCS backup folder holds non-empty backup files.
     */
    public static boolean hasBackupFiles()
    {
        File dir = new File(BaseStorageUtility.getRemovableSDRestorePath() + BackupFolders.rcsPath);
        // The scoped-storage flag becomes the filter's skipReadCheck, so such files are not tested
        // with canRead.
        boolean isScopedStorage = StorageUtils.isScopedStorageFile(dir);
        File[] files = StorageUtils.listFilesCompat(dir, new BackupFileFilter(isScopedStorage));
        // A null listing and an empty one both give false.
        return files != null && files.length > 0;
    }

    /**
     * Accepts non-empty regular files whose whole name matches, such as sms_12345678901234.zip.
     * The (?i) flag applies only to the text after it, so .ZIP also passes but an uppercase SMS_
     * prefix does not.
     */
    public static class SmsZipFileFilter implements FileFilter {
        boolean skipReadCheck;

        public SmsZipFileFilter(boolean skipReadCheck){
            this.skipReadCheck = skipReadCheck;
        }

        public boolean accept(File file){
            String name = file.getName();
            // When skipReadCheck is true, canRead is not consulted; the length and name checks
            // still apply.
            if(file.isFile() && (skipReadCheck || file.canRead()) && file.length() > 0 && name.matches("sms_[0-9]{14}.(?i)zip")){
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts any non-empty regular file whose name contains .backup anywhere, so both a.backup
     * and a.backup.tmp pass.
     */
    public static class BackupFileFilter implements FileFilter {
        boolean skipReadCheck;

        public BackupFileFilter(boolean skipReadCheck){
            this.skipReadCheck = skipReadCheck;
        }

        public boolean accept(File file){
            String name = file.getName();
            if(file.isFile() && (skipReadCheck || file.canRead()) && file.length() > 0 && name.contains(".backup")){
                return true;
            }
            return false;
        }
    }

    /**
     * mapCode sends 2 to 5 and 3 to 6; every other input, 0 and negatives included, becomes 4.
     */
    public abstract static class CodeMapper {

        public static int mapCode(int code)
        {
            switch (code) {
                case 2:
                    return 5;
                case 3:
                    return 6;
                default:
                    return 4;
            }
        }
    }

    protected static Context getAppContext() {
        // Application-wide context, used where no Context is passed in, such as the version checks
        // and ActionResolver.getScreenText.
        return WelsavioBaseApplication.getAppContext();
    }

    public static String getBackupFolderName()
    {
        // Uses the same version test as hasBackupPermission: a version code of at least 500000
        // selects rcsPath.
        return hasRcsVersion() ? BackupFolders.rcsPath : BackupFolders.smsPath;
    }

    public static boolean hasBackupPermission(Context context) {
        // When the version code is below 500000 or the package is absent, no permission is checked
        // and true is returned.
        if (hasRcsVersion()) {
            String permission = "com.lanretix.android.cmail.permission.backup_action";
            boolean granted = PermissionGroupResolver.hasAppPermission(context, permission);
            DebugLog.info("permission=" + permission + ": granted=" + granted);
            return granted;
        }

        DebugLog.info("Not supported");
        return true;
    }

    public static Intent getThreadListIntent()
    {
        Intent intent = new Intent();
        // Explicit component, so only that activity is started; FLAG_ACTIVITY_NEW_TASK is needed
        // when starting from a non-Activity context such as the application context.
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.ui.list.ThreadListActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public static Intent getInvitationIntent()
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        // No package is set, so any app that handles VIEW for this URI may open it.
        intent.setData(Uri.parse(getInvitationUrl()));

        return intent;
    }

    public static int getLabelResId(boolean isBackup)
    {
        return isBackup ? R.string.target_cmail_backup_label : R.string.target_cmail_restore_label;
    }

    /**
     * Marker interfaces with no methods. getScreenText compares ScreenKind values to ScreenStage
     * constants by reference and MessageKind values to MessageType with equals.
     */
    public interface ScreenKind {}

    public interface MessageKind {}

    /**
     * StoreResult has no branch in getScreenText, so every code for it ends in the unknown-error
     * text.
     */
    public enum ScreenStage implements ScreenKind {
        StoreSelect,
        StoreResult,
        RestoreSelect,
        RestoreResult
    }

    public enum MessageType implements MessageKind {
        Rcs,
        SdSms
    }

    // - Error messages

    public static String getResolvedMessage(Context context, int errCode, BaseProcess.ProcessType type)
    {
        // This table differs from getErrorMessage: for example, 2002 and 5005 are known here but
        // 3000 and 3003 are not.
        return resolver.getMessage(context, errCode, type);
    }

    public static String getErrorMessage(Context context, int errCode)
    {
        // 0 is the no-match marker; Android never assigns 0 as a resource ID, so it cannot collide
        // with a real string.
        int resId = 0;

        switch (errCode) {
            case 1000:
                resId = R.string.error_message_1000;
                break;
            case 3000:
                resId = R.string.error_message_3000;
                break;
            case 3003:
                resId = R.string.error_message_3003;
                break;
            case 4000:
                resId = R.string.error_message_4000;
                break;
            case 4001:
                resId = R.string.error_message_4001;
                break;
            case 4005:
                resId = R.string.error_message_4005;
                break;
            case 4007:
                resId = R.string.error_message_4007;
                break;
            case 5000:
                resId = R.string.error_message_5000;
                break;
            case 5002:
                resId = R.string.error_message_5002;
                break;
            case 5003:
                resId = R.string.error_message_5003;
                break;
            case 5004:
                resId = R.string.error_message_5004;
                break;
            default:
                break;
        }

        if (resId == 0) {
            // Unlisted codes use the unknown_error format with the code as its argument, so 1234
            // is substituted into that text.
            return context.getString(R.string.unknown_error, errCode);
        } else {
            return context.getString(resId);
        }
    }

    public static String getScreenMessage(int errCode, ScreenKind screenKind, MessageKind messageKind)
    {
        // The resolver looks strings up with the application context, not a caller's.
        return resolver.getScreenText(errCode, screenKind, messageKind);
    }

    // - Messages importing/exporting

    public static String getExportPath()
    {
        // Builds the .exportSms folder under the ausdbackupTemporary public directory.
        final String TEMP_RCS_FOLDER = ".exportSms";
        File path = BaseStorageUtility.getExternalPublicDir("ausdbackupTemporary");
        File tempDir = new File(path, TEMP_RCS_FOLDER);
        // mkdirs returns false when the folder already exists; the result is ignored and the path
        // is returned either way.
        tempDir.mkdirs();
        return tempDir.getAbsolutePath();
    }

    public static Intent getExportRequestIntent()
    {
        // Explicit receiver class plus the export action; ActionResolver.getIntent returns this
        // same intent for both SD_BACKUP and SD_RESTORE.
        Intent intent = new Intent(ACTION_EXPORT_REQUEST);
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        return intent;
    }

    public static Intent getLastModifiedIntent()
    {
        // Same receiver as getExportRequestIntent; only the action differs.
        Intent intent = new Intent(ACTION_EXPORT_LAST_MODIFIED_REQUEST);
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");

        return intent;
    }

    /**
     * Icons for MessageApps.
     */
    public static int getIconResId(boolean isCmdl)
    {
        return isCmdl ? R.drawable.ic_com_lanretix_android_cmail : R.drawable.ic_target_cmail;
    }

    /**
     * Default strategy behind resolver. Its methods are package-private, so only subclasses in
     * this package can override them.
     */
    protected abstract static class ActionResolver {

        String getMessage(Context context, int errCode, BaseProcess.ProcessType type)
        {
            // As in getErrorMessage, 0 means no match; here 1000 maps to a support text rather
            // than an error text.
            int resId = 0;

            switch (errCode) {
                case 2002:
                    resId = R.string.cmail_error_message_2002;
                    break;
                case 4000:
                    resId = R.string.cmail_error_message_4000;
                    break;
                case 4001:
                    resId = R.string.cmail_error_message_4001;
                    break;
                case 4005:
                    resId = R.string.cmail_error_message_4005;
                    break;
                case 4007:
                    resId = R.string.cmail_error_message_4007;
                    break;
                case 5000:
                    resId = R.string.cmail_error_message_5000;
                    break;
                case 5002:
                    resId = R.string.cmail_error_message_5002;
                    break;
                case 5003:
                    resId = R.string.cmail_error_message_5003;
                    break;
                case 5005:
                    resId = R.string.cmail_error_message_5005;
                    break;
                case 1000:
                    resId = R.string.cmail_support_text;
                    break;
                default:
                    break;
            }

            if (resId == 0) {
                return context.getString(R.string.unknown_error, errCode);
            } else {
                return context.getString(resId);
            }
        }

        String getScreenText(int errCode, ScreenKind screenKind, MessageKind messageKind)
        {
            int resId = 0;

            // Any ScreenKind other than the three handled ScreenStage constants matches no branch
            // and yields the unknown-error text.
            if (screenKind == ScreenStage.StoreSelect) {
                switch (errCode) {
                    case 2004:
                        resId = R.string.sms_store_select_confirm_message_2004;
                        break;
                    case 2002:
                        resId = R.string.sms_store_select_confirm_message_2002;
                        break;
                    case 2003:
                        resId = R.string.sms_store_select_confirm_message_2003;
                        break;
                    case 4000:
                        resId = R.string.sms_store_select_confirm_message_4000;
                        break;
                    case 4001:
                        resId = R.string.sms_store_select_confirm_message_4001;
                        break;
                    case 4002:
                        resId = R.string.sms_store_select_confirm_message_4002;
                        break;
                    case 4007:
                        resId = R.string.sms_store_select_confirm_message_4007;
                        break;
                }
            } else
            if (screenKind == ScreenStage.RestoreSelect) {
                switch (errCode) {
                    case 2002:
                        // For 2002 and 2004, a messageKind that is neither Rcs nor SdSms, null
                        // included, leaves resId at 0, so the unknown-error text is returned.
                        if (MessageType.Rcs.equals(messageKind)) {
                            resId = R.string.sms_restore_select_confirm_message_2002_rcs;
                        } else
                        if (MessageType.SdSms.equals(messageKind)) {
                            resId = R.string.sms_restore_select_confirm_message_2002_sdsms;
                        }
                        break;
                    case 2003:
                        resId = R.string.sms_restore_select_confirm_message_2003;
                        break;
                    case 2004:
                        if (MessageType.Rcs.equals(messageKind)) {
                            resId = R.string.sms_restore_select_confirm_message_2004_rcs;
                        } else
                        if (MessageType.SdSms.equals(messageKind)) {
                            resId = R.string.sms_restore_select_confirm_message_2004_sdsms;
                        }
                        break;
                    case 4000:
                        resId = R.string.sms_restore_select_confirm_message_4000;
                        break;
                    case 4001:
                        resId = R.string.sms_restore_select_confirm_message_4001;
                        break;
                    case 4002:
                        resId = R.string.sms_restore_select_confirm_message_4002;
                        break;
                    case 4007:
                        // Unlike 2002 and 2004, code 4007 treats every non-Rcs kind, null
                        // included, as SdSms.
                        if (MessageType.Rcs.equals(messageKind)) {
                            resId = R.string.sms_restore_select_confirm_message_4007_rcs;
                        } else {
                            resId = R.string.sms_restore_select_confirm_message_4007_sdsms;
                        }
                }
            } else
            if (screenKind == ScreenStage.RestoreResult) {
                switch (errCode) {
                    case 2002:
                        resId = R.string.sms_restore_result_confirm_message_2002;
                        break;
                    case 2003:
                        resId = R.string.sms_restore_result_confirm_message_2003;
                        break;
                    case 2004:
                        resId = R.string.sms_restore_result_confirm_message_2004;
                        break;
                    case 4000:
                        resId = R.string.sms_restore_result_confirm_message_4000;
                        break;
                    case 4001:
                        resId = R.string.sms_restore_result_confirm_message_4001;
                        break;
                    case 4002:
                        resId = R.string.sms_restore_result_confirm_message_4002;
                        break;
                    case 4007:
                        resId = R.string.sms_restore_result_confirm_message_4007;
                        break;
                }
            }

            // The application context is used because this method receives none.
            Context context = getAppContext();
            if (resId == 0) {
                return context.getString(R.string.unknown_error, errCode);
            } else {
                return context.getString(resId);
            }
        }

        Intent getIntent(BaseProcess.ProcessType type)
        {
            // Any type other than the two SD types returns null, which getBackupStatus reports as
            // NotSupportVersion.
            if (type == BaseProcess.BaseProcessType.SD_BACKUP ||
                    type == BaseProcess.BaseProcessType.SD_RESTORE) {
                return getExportRequestIntent();
            }

            return null;
        }

        boolean applyAction(BaseProcess.ProcessType type, Intent intent)
        {
            // Mutates the caller's intent; when it returns false the intent is left unchanged.
            if (type == BaseProcess.BaseProcessType.SD_BACKUP) {
                intent.setAction(ACTION_EXPORT_REQUEST);
                return true;
            } else if (type == BaseProcess.BaseProcessType.SD_RESTORE) {
                intent.setAction(ACTION_IMPORT_REQUEST);
                return true;
            }

            return false;
        }
    }

    public static boolean isBackupSupported(Context context, BaseProcess.ProcessType type)
    {
        // Only Normal counts; NotInstalled, Unable and NotSupportVersion all give false.
        return getBackupStatus(context, type) == Status.Normal;
    }

    public static int getSummaryResId(boolean isBackup)
    {
        return isBackup ? R.string.target_cmail_backup_summary : R.string.target_cmail_restore_summary;
    }

    public static boolean hasRcsVersion()
    {
        final String RCS_PACKAGE_NAME = "com.lanretix.android.cmail";
        // Minimum version code for this path; hasRcsVersionQ repeats the same lookup with 530034.
        final int RCS_VERSION = 500000;
        PackageManager packageManager = getAppContext().getPackageManager();

        try {
            // NameNotFoundException for a missing package is caught below, and the method then
            // returns false.
            PackageInfo info = packageManager.getPackageInfo(RCS_PACKAGE_NAME, 0);
            if (info != null) {
                DebugLog.debug(logTag, "[hasRcs] version:" + info.versionCode);
                return (info.versionCode >= RCS_VERSION);
            }
        } catch (Exception e) {
            DebugLog.debug(logTag, "[hasRcs] " + e.toString());
        }

        return false;
    }

    public static boolean hasRcsVersionQ()
    {
        final String RCS_PACKAGE_NAME = "com.lanretix.android.cmail";
        // This threshold is higher than hasRcsVersion's, so whenever this returns true,
        // hasRcsVersion does as well.
        final int RCS_VERSION = 530034;
        PackageManager packageManager = getAppContext().getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(RCS_PACKAGE_NAME, 0);
            if (info != null) {
                DebugLog.debug(logTag, "[hasRcs_Q] version:" + info.versionCode);
                return (info.versionCode >= RCS_VERSION);
            }
        } catch (Exception e) {
            DebugLog.debug(logTag, "[hasRcs_Q] " + e.toString());
        }

        return false;
    }

    public static Status getSupportStatus(Context context)
    {
        // Checks run in order and the first failure wins. For example, an installed but disabled
        // package gives Unable without its version being read.
        Status status = Status.Normal;

        if (!hasLauncherActivity(context, "com.lanretix.android.cmail")) {
            status = Status.NotInstalled;
        } else if (!isAppEnabled(context, "com.lanretix.android.cmail")) {
            status = Status.Unable;
        } else if (!hasRcsVersionQ()) {
            status = Status.NotSupportVersion;
        }

        return status;
    }

    public static Status getBackupStatus(Context context, BaseProcess.ProcessType type)
    {
        Status status = Status.Normal;
        PackageManager packageManager = context.getPackageManager();

        if (!hasLauncherActivity(context, "com.lanretix.android.cmail")) {
            status = Status.NotInstalled;
        } else if (!isAppEnabled(context, "com.lanretix.android.cmail")) {
            status = Status.Unable;
        } else if (!hasRcsVersion()) {
            Intent intent = resolver.getIntent(type);
            if (intent == null) {
                status = Status.NotSupportVersion;
            } else {
                // The intent names the receiver class explicitly, so the query can match only that
                // component; an empty list means it is absent.
                List<ResolveInfo> list = packageManager.queryBroadcastReceivers(intent, 0);
                DebugLog.debug(logTag, "[hasKDDISmsApp] ResolveInfo count=" + list.size());

                if (list.isEmpty()) {
                    status = Status.NotSupportVersion;
                }
            }
        }

        return status;
    }

    public static int readThreadCount(String exportBase)
    {
        try {
            File dbFile = new File(exportBase);

            try (InputStream inputStream = BaseStorageUtility.openInputStream(dbFile)) {

                // A null stream is turned into an exception, so the catch below handles it and 0
                // is returned.
                if (inputStream == null) {
                    throw new Exception("Cannot open file=" + exportBase);
                }

                byte[] buf = new byte[4];
                // Moves the stream to byte 47, where the 4-byte count starts.
                inputStream.skip(47);
                inputStream.read(buf);

                // Little-endian 32-bit count at offset 47
                int threadCount = 0;
                // Walking from buf[3] down makes buf[0] the least significant byte. Bytes 0x10
                // 0x02 0x00 0x00 give 0, 0, 2, then 2*256+16 = 528. The & 0xFF stops Java's signed
                // bytes from going negative, so 0xFF adds 255, not -1.
                for (int i = 3; i >= 0; --i) {
                    threadCount = 256 * threadCount + (buf[i] & 0xFF);
                }

                DebugLog.debug(logTag, "[getRcsThreadCount] threadCount=" + threadCount);
                return threadCount;

            }

        } catch (Throwable e) {
            // Any failure, including a missing file, is logged and returned as 0, so 0 covers both
            // an empty export and an error.
            DebugLog.error(logTag, "[getRcsThreadCount]", e);
            return 0;
        }
    }

    public static String getInvitationUrl()
    {
        // Fixed address used as the data URI of getInvitationIntent.
        return "https://media2.example/msg/invitation/invitation_sub.html";
    }

    // Constants
    private static final String ACTION_EXPORT_REQUEST = "com.lanretix.android.cmail.vmessage.backup.export_request";
    /**
     * Action set by applyAction for SD_RESTORE.
     */
    private static final String ACTION_IMPORT_REQUEST = "com.lanretix.android.cmail.vmessage.backup.import_request";
    /**
     * Action of the intent built by getLastModifiedIntent.
     */
    private static final String ACTION_EXPORT_LAST_MODIFIED_REQUEST = "com.lanretix.android.cmail.vmessage.backup.export_last_modified_request";
}
