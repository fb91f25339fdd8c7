package app.sms.backup;

import android.content.Context;
import android.content.Intent;

import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;

/**
 * Overrides action and message resolution for SMS backups.
 */
public abstract class ActionMessageProvider extends CmailSupport {

    /**
     * Installs the message resolver.
     */
    public static void installMessageResolver() {
        // Replaces the shared static resolver, so every later lookup goes through the SMS
        // overrides below. Calling it again installs a fresh instance.
        resolver = new SmsMessageResolver();
    }

    /**
     * Each lookup leaves the id at 0 when no SMS-specific text applies and then falls back to the
     * base resolver, so unmatched status and step combinations keep the default behaviour.
     */
    private static class SmsMessageResolver extends ActionResolver {
        @Override
        String getMessage(Context context, int status, BaseProcess.ProcessType processType) {
            int stringId = 0;

            // Status 1000 gets its own text for every process type except SD backup, which keeps
            // the base message.
            if (status == 1000) {
                if (processType != BaseProcess.BaseProcessType.SD_BACKUP) {
                    stringId = 2131886148;
                }
            }

            return stringId == 0 ? super.getMessage(context, status, processType) : context.getString(stringId);
        }

        @Override
        String getScreenText(int status, ScreenKind currentStep, MessageKind kind) {
            // string resource ids
            int stringId = 0;

            // This block and the wizard blocks below test different steps, so at most one of them
            // sets the id.
            if (currentStep == ScreenStage.RestoreSelect) {
                switch (status) {
                    case 2002:
                        // equals is called on the constant, so a null kind falls through to the
                        // base text instead of throwing.
                        if (BackupTarget.CloudSms.equals(kind)) {
                            stringId = 2131886238;
                        }
                        break;
                    case 2004:
                        if (BackupTarget.CloudSms.equals(kind)) {
                            stringId = 2131886242;
                        }
                        break;
                }
            }

            // Store and restore share most status codes but map them to separate strings. Status
            // 2002 has wizard text only on restore.
            if (currentStep == SmsWizardStep.WizardStore) {
                switch (status) {
                    case 2003:
                        stringId = 2131886288;
                        break;
                    case 2004:
                        stringId = 2131886289;
                        break;
                    case 4000:
                        stringId = 2131886290;
                        break;
                    case 4001:
                        stringId = 2131886291;
                        break;
                    case 4002:
                        stringId = 2131886292;
                        break;
                    case 4007:
                        stringId = 2131886293;
                        break;
                }
            } else if (currentStep == SmsWizardStep.WizardRestore) {
                switch (status) {
                    case 2002:
                        stringId = 2131886229;
                        break;
                    case 2003:
                        stringId = 2131886230;
                        break;
                    case 2004:
                        stringId = 2131886231;
                        break;
                    case 4000:
                        stringId = 2131886232;
                        break;
                    case 4001:
                        stringId = 2131886233;
                        break;
                    case 4002:
                        stringId = 2131886234;
                        break;
                    case 4007:
                        stringId = 2131886235;
                        break;
                }
            }

            return stringId == 0 ? super.getScreenText(status, currentStep, kind)
                    : CmailSupport.getAppContext().getString(stringId);
        }

        @Override
        Intent getIntent(BaseProcess.ProcessType processType) {
            // Both cloud process types are answered with the last-modified intent. Every other
            // type uses the base intent.
            if (processType == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP
                    || processType == CloudAwareProcess.CloudProcessType.CLOUD_RESTORE) {
                return getLastModifiedIntent();
            } else {
                return super.getIntent(processType);
            }
        }

        @Override
        boolean applyAction(BaseProcess.ProcessType processType, Intent actionIntent) {
            return super.applyAction(processType, actionIntent);
        }

    }

    /**
     * Screens in the SMS backup process.
     */
    public enum SmsWizardStep implements ScreenKind {
        PreConfirmStore, PreConfirmRestore, WizardStore, WizardRestore;
    }

    public enum BackupTarget implements MessageKind {
        CloudSms, WizardSms
    }
}
