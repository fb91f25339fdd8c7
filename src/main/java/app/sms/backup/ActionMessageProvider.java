/*
 * Supplies SMS-specific dialog messages, screen texts and result intents by replacing the shared
 * static resolver with a subclass that answers a few cases itself and passes every other case to
 * the inherited resolver. The overrides apply only after installMessageResolver has run, and it
 * replaces whatever resolver was assigned before. Each override picks a string resource id and
 * leaves it at 0 when no case matches; 0 is the signal to fall back to super. The two enums supply
 * the screen and message kinds that getScreenText compares against.
 */
package app.sms.backup;

import android.content.Context;
import android.content.Intent;

import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;
import com.lanretix.android.welsavio.R;

/**
 * Overrides action and message resolution for SMS backups.
 */
public abstract class ActionMessageProvider extends CmailSupport {

    /**
     * Installs the message resolver.
     */
    public static void installMessageResolver() {
        // Each call installs a fresh instance; the resolver keeps no state, so calling it twice
        // changes nothing visible.
        resolver = new SmsMessageResolver();
    }

    private static class SmsMessageResolver extends ActionResolver {
        @Override
        String getMessage(Context context, int status, BaseProcess.ProcessType processType) {
            // Android resource ids are never 0, so 0 safely marks "no override chosen".
            int stringId = 0;

            // Only status 1000 outside SD_BACKUP gets the preview message; status 1000 during
            // SD_BACKUP and every other status fall through to the inherited message.
            if (status == 1000) {
                if (processType != BaseProcess.BaseProcessType.SD_BACKUP) {
                    stringId = R.string.preview_result_message_dialog_5;
                }
            }

            return stringId == 0 ? super.getMessage(context, status, processType) : context.getString(stringId);
        }

        @Override
        String getScreenText(int status, ScreenKind currentStep, MessageKind kind) {
            // string resource ids
            int stringId = 0;

            // On RestoreSelect, statuses 2002 and 2004 are overridden only for CloudSms; calling
            // equals on the constant makes a null kind simply not match, so other or null kinds
            // keep 0 and reach the inherited text.
            if (currentStep == ScreenStage.RestoreSelect) {
                switch (status) {
                    case 2002:
                        if (BackupTarget.CloudSms.equals(kind)) {
                            stringId = R.string.action_message_provider_text_8;
                        }
                        break;
                    case 2004:
                        if (BackupTarget.CloudSms.equals(kind)) {
                            stringId = R.string.action_message_provider_text_9;
                        }
                        break;
                }
            }

            // The wizard screens override regardless of kind; WizardRestore also covers 2002,
            // which WizardStore leaves to super, and any status not listed keeps 0.
            if (currentStep == SmsWizardStep.WizardStore) {
                switch (status) {
                    case 2003:
                        stringId = R.string.action_message_provider_text_10;
                        break;
                    case 2004:
                        stringId = R.string.action_message_provider_text_11;
                        break;
                    case 4000:
                        stringId = R.string.action_message_provider_text_12;
                        break;
                    case 4001:
                        stringId = R.string.action_message_provider_text_13;
                        break;
                    case 4002:
                        stringId = R.string.action_message_provider_text_14;
                        break;
                    case 4007:
                        stringId = R.string.action_message_provider_text_15;
                        break;
                }
            } else if (currentStep == SmsWizardStep.WizardRestore) {
                switch (status) {
                    case 2002:
                        stringId = R.string.action_message_provider_text;
                        break;
                    case 2003:
                        stringId = R.string.action_message_provider_text_2;
                        break;
                    case 2004:
                        stringId = R.string.action_message_provider_text_3;
                        break;
                    case 4000:
                        stringId = R.string.action_message_provider_text_4;
                        break;
                    case 4001:
                        stringId = R.string.action_message_provider_text_5;
                        break;
                    case 4002:
                        stringId = R.string.action_message_provider_text_6;
                        break;
                    case 4007:
                        stringId = R.string.action_message_provider_text_7;
                        break;
                }
            }

            // The text is resolved through CmailSupport.getAppContext() because this method
            // receives no Context of its own.
            return stringId == 0 ? super.getScreenText(status, currentStep, kind)
                    : CmailSupport.getAppContext().getString(stringId);
        }

        @Override
        Intent getIntent(BaseProcess.ProcessType processType) {
            // Cloud backup and cloud restore both route to getLastModifiedIntent; SD and other
            // process types keep the inherited intent.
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
        /**
         * getScreenText checks only WizardStore and WizardRestore, so the two PreConfirm steps
         * always get the inherited text.
         */
        PreConfirmStore, PreConfirmRestore, WizardStore, WizardRestore;
    }

    /**
     * Only CloudSms is tested here; on RestoreSelect, WizardSms gets the inherited text.
     */
    public enum BackupTarget implements MessageKind {
        CloudSms, WizardSms
    }
}
