/*
 * Fills one row of a latest-backup summary. bindTarget picks the target's name and icon, resets
 * the row, then chooses the lead text and an optional message from the target, the stored success
 * count and the dialog error type. setErrorCode instead hides the left part and shows a header
 * chosen from a process error code. showMessage and setNotifyMessage set the shared hasError flag,
 * which bindTarget clears first and reads last to decide whether to zero the bottom margin. Both
 * public methods do nothing until onFinishInflate has created the binding, so they must run after
 * inflation.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CloudStoreLatestResultItemBinding;
import app.sms.backup.CmailSupport;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.DialogResult;
import com.lanretix.android.welsavio.preferences.FallbackPreferences;
import com.lanretix.android.welsavio.R;

public class CloudStoreLatestResultItemView extends LinearLayout
{
    /**
     * Created in onFinishInflate; while it is null every method here returns without touching the
     * views.
     */
    CloudStoreLatestResultItemBinding binding = null;

    /**
     * True once a message has been shown during the current bind; bindTarget clears it before its
     * switch and, if it is still false afterwards, removes the bottom margin.
     */
    private boolean hasError = false;

    /**
     * The label's text colours as inflated, restored on every bind.
     */
    private ColorStateList defaultLabelColors = null;

    /**
     * Shows message in the label and, when linkText is given, also shows linkText in the value
     * text. The label colour is not changed here, so it keeps the inflated colours that bindTarget
     * restored.
     */
    private void showMessage(String message, SpannableString linkText)
    {
        if (binding == null) {
            return;
        }
        hasError = true;
        if (linkText != null) {
            binding.valueText.setVisibility(VISIBLE);
            binding.valueText.setText(linkText);
            // Without LinkMovementMethod the text view does not pass taps to ClickableSpans, so
            // the link in linkText would not react.
            binding.valueText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        binding.labelText.setVisibility(VISIBLE);
        binding.labelText.setText(message);
    }

    /**
     * Like showMessage without a link, but it also recolours the label; that colour stays until
     * the next bindTarget restores defaultLabelColors.
     */
    private void setNotifyMessage(String message)
    {
        if (binding == null) {
            return;
        }
        hasError = true;
        binding.labelText.setVisibility(VISIBLE);
        binding.labelText.setTextColor(getResources().getColor(R.color.latest_result_text));
        binding.labelText.setText(message);
    }

    public CloudStoreLatestResultItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CloudStoreLatestResultItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void resetBottomMargin()
    {
        if (binding == null) {
            return;
        }
        // The cast requires bottomLayout's parent to use margin-aware layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.bottomLayout.getLayoutParams();
        layoutParams.bottomMargin = 0;
        // Setting the params again, not only changing the field, makes the view pick up the new
        // margin on its next layout.
        binding.bottomLayout.setLayoutParams(layoutParams);
    }

    /**
     * Maps a process error code to a header in two steps: the code string to a number, then the
     * number to a string resource. For example, "BU-62" gives 5 and "BU-00" gives 0, and both end
     * on header_6. A null code returns before any view changes.
     */
    public void setErrorCode(String code) {
        if (binding == null || code == null) {
            return ;
        }
        String header = null;
        int errorParse;

        Resources resources = getResources();

        // The left part is hidden before the code is checked, so an unknown code still leaves it
        // hidden while the header stays as inflated.
        binding.leftLayout.setVisibility(GONE);
        switch(code) {
            case "BU-51":
                errorParse = 2;
                break;
            case "BU-61":
            case "BU-60":
                errorParse = 3;
                break;
            case "BU-63":
                errorParse = 6;
                break;
            case "BU-62":
                errorParse = 5;
                break;
            case "BU-64":
                errorParse = 7;
                break;
            case "BU-65":
                errorParse = 8;
                break;
            case "BU-03":
                errorParse = 1;
                break;
            case "WIFI_ERROR":
                errorParse = 9;
                break;
            case "BU-00":
                errorParse = 0;
                break;
            default:
                // Any other code, including an empty one, gets -1, which matches no case below and
                // leaves header null.
                errorParse = -1;
        }
        switch (errorParse) {
            case 1: // BU-03
                header = resources.getString(R.string.cloud_store_latest_result_item_view_header_3);
                break;
            case 2: // BU-51
                header = resources.getString(R.string.cloud_store_latest_result_item_view_header_2);
                break;
            case 3: // BU-60, BU-61
                header = resources.getString(R.string.cloud_store_latest_result_item_view_header_5);
                break;
            case 5: // BU-62
            case 7: // BU-64
            case 0: // BU-00
                header = resources.getString(R.string.cloud_store_latest_result_item_view_header_6);
                break;
            case 6: // BU-63
                header = resources.getString(R.string.cloud_store_latest_result_item_view_header);
                break;
            case 9: // WIFI_ERROR
                header = resources.getString(R.string.cloud_store_latest_result_item_view_header_7);
                break;
            case 8: // BU-65
                header = resources.getString(R.string.cloud_store_latest_result_item_view_header_4);
                break;
        }

        // Reached for -1; headerLayout is then left as it was.
        if (header == null) {
            return ;
        }

        binding.headerLayout.setVisibility(VISIBLE);
        binding.titleText.setText(header);
    }

    /**
     * Resets the row, then fills it from target, result and dialog. result.getSuccessCount() gives
     * the count shown in the lead text. messageString, when passed, becomes a tappable link only
     * in the VALID case of ADDRESS_BOOK, IMAGE and VIDEO.
     */
    public void bindTarget(BackupTarget target, BackupResult result, DialogResult dialog, SpannableString messageString) {
        Logger.log("Target:" + target.name());
        if (binding == null) {
            return;
        }
        Resources resources = getResources();

        // SMS takes its name and icon from CmailSupport, depending on whether an RCS version is
        // present; every other target uses its own getName and getIcon. resId is reused below as
        // the format argument of several messages.
        int resId = target == BackupTarget.SMS ? target.getName(CmailSupport.hasRcsVersion()) : target.getName();
        int iconId = target == BackupTarget.SMS ? CmailSupport.getIconResId(CmailSupport.hasRcsVersion()) : target.getIcon();

        binding.iconImage.setImageResource(iconId);
        binding.trailText.setText(resId);

        // These resets undo anything an earlier bind or setNotifyMessage left on the row. Each
        // bind therefore starts with the lead text visible, the label and value hidden, and
        // hasError false.
        binding.leadText.setTextColor(resources.getColor(R.color.latest_result_text));
        binding.valueText.setTarget(target);
        binding.leadText.setVisibility(VISIBLE);
        binding.labelText.setVisibility(GONE);
        binding.valueText.setVisibility(GONE);
        if (defaultLabelColors != null) {
            binding.labelText.setTextColor(defaultLabelColors);
        }
        hasError = false;

        // A FallbackPreferences result skips all per-target logic and shows message_14 only; the
        // early return also skips the margin reset and the closing log.
        if (result instanceof FallbackPreferences) {
            binding.leadText.setVisibility(GONE);
            showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_14), null);
            return;
        }

        // count is read before the switch and only affects the NON and VALID cases.
        int count  = result.getSuccessCount();
        DialogResult.DialogErrorType errorType = dialog.getDialogErrorType();

        switch (target) {
            case ADDRESS_BOOK:
                // For the address book, a NON result with no items, such as count 0, is shown as a
                // failure with message_4 instead of a lead text of 0.
                if (errorType == DialogResult.DialogErrorType.NON && count <= 0) {
                    binding.leadText.setVisibility(GONE);
                    showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_4), null);
                    break;
                }
                switch (errorType) {
                    case NON:
                        // Example: NON with count 12 puts lead_text formatted with 12 in the lead
                        // and shows no message, so hasError stays false.
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text, count));
                        break;
                    case VALID:
                        // VALID keeps the count in the lead only when it is positive; with count 0
                        // the lead is hidden and message_15 replaces message_13. The messageString
                        // link is passed either way.
                        if (count > 0) {
                            binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text, count));
                        } else {
                            binding.leadText.setVisibility(GONE);
                        }
                        showMessage(resources.getString(count > 0 ? R.string.cloud_store_latest_result_item_view_message_13 : R.string.cloud_store_latest_result_item_view_message_15), messageString);
                        break;
                    case NO_PERMISSION:
                        binding.leadText.setVisibility(GONE);
                        // The permission message names the target through resId, the same name
                        // shown in trailText.
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_12, resources.getString(resId)), null);
                        break;
                    // COMPLETE, NO_DATA and DO_NOT only change the lead text and show no message,
                    // so the bottom margin is removed afterwards.
                    case COMPLETE:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_4));
                        break;
                    case NO_DATA:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_5));
                        break;
                    case DO_NOT:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_6));
                        break;
                    case ADDRESS_OVER_COUNT:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_11), null);
                        break;
                    // Any other error type, including ones handled only for other targets, hides
                    // the lead and shows message_4.
                    default:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_4), null);
                        break;
                }
                break;
            case IMAGE:
                // IMAGE has no separate zero-count check, so NON with count 0 shows lead_text_2
                // formatted with 0.
                switch (errorType) {
                    case NON:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_2, count));
                        break;
                    case VALID:
                        if (count > 0) {
                            binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_2, count));
                        } else {
                            binding.leadText.setVisibility(GONE);
                        }
                        showMessage(resources.getString(count > 0 ? R.string.cloud_store_latest_result_item_view_message_16 : R.string.cloud_store_latest_result_item_view_message_15), messageString);
                        break;
                    case NO_PERMISSION:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_12, resources.getString(resId)), null);

                        break;
                    case COMPLETE:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_4));
                        break;
                    case NO_DATA:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_5));
                        break;
                    case DO_NOT:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_6));
                        break;
                    // The image fallback uses message_10, not the address book's message_4.
                    default:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_10), null);
                        break;
                }
                break;
            case VIDEO:
                // VIDEO follows the same cases as IMAGE, using lead_text_3 and message_17; its
                // fallback is also message_10.
                switch (errorType) {
                    case NON:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_3, count));
                        break;
                    case VALID:
                        if (count > 0) {
                            binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_3, count));
                        } else {
                            binding.leadText.setVisibility(GONE);
                        }
                        showMessage(resources.getString(count > 0 ? R.string.cloud_store_latest_result_item_view_message_17 : R.string.cloud_store_latest_result_item_view_message_15), messageString);
                        break;
                    case NO_PERMISSION:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_12, resources.getString(resId)), null);
                        break;
                    case COMPLETE:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_4));
                        break;
                    case NO_DATA:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_5));
                        break;
                    case DO_NOT:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_6));
                        break;
                    default:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_10), null);
                        break;
                }
                break;
            case CALENDAR:
                // Same zero-count rule as ADDRESS_BOOK, also shown with message_4.
                if (errorType == DialogResult.DialogErrorType.NON && count <= 0) {
                    binding.leadText.setVisibility(GONE);
                    showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_4), null);
                    break;
                }
                switch (errorType) {
                    case NON:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text, count));
                        break;
                    case VALID:
                        if (count > 0) {
                            binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text, count));
                        } else {
                            binding.leadText.setVisibility(GONE);
                        }
                        // Unlike ADDRESS_BOOK, IMAGE and VIDEO, the calendar's VALID case always
                        // shows message_15 and ignores messageString, so no link appears.
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_15), null);
                        break;
                    case NO_PERMISSION:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_12, resources.getString(resId)), null);
                        break;
                    case COMPLETE:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_4));
                        break;
                    case NO_DATA:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_5));
                        break;
                    case DO_NOT:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_6));
                        break;
                    // SKIP is shown as a notice: setNotifyMessage recolours the label with
                    // latest_result_text, but it still sets hasError, so the bottom margin is
                    // kept.
                    case SKIP:
                        binding.leadText.setVisibility(GONE);
                        setNotifyMessage(resources.getString(R.string.cloud_store_latest_result_item_view_notify_message, resources.getString(resId)));
                        break;
                    default:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_4), null);
                        break;
                }
                break;
            // SMS and MAIL share every case; for SMS, resId already holds the name picked through
            // CmailSupport.
            case SMS:
            case MAIL:
                // For these targets, zero successes under NON show message_10.
                if (errorType == DialogResult.DialogErrorType.NON && count <= 0) {
                    binding.leadText.setVisibility(GONE);
                    showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_10), null);
                    break;
                }
                switch (errorType) {
                    case NON:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text, count));
                        break;
                    case VALID:
                        if (count > 0) {
                            binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text, count));
                        } else {
                            binding.leadText.setVisibility(GONE);
                        }
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_15), null);
                        break;
                    case NO_PERMISSION:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_12, resources.getString(resId)), null);
                        break;
                    case COMPLETE:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_4));
                        break;
                    case NO_DATA:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_5));
                        break;
                    case DO_NOT:
                        binding.leadText.setText(resources.getString(R.string.cloud_store_latest_result_item_view_lead_text_6));
                        break;
                    case SKIP:
                        binding.leadText.setVisibility(GONE);
                        setNotifyMessage(resources.getString(R.string.cloud_store_latest_result_item_view_notify_message, resources.getString(resId)));
                        break;
                    // The cases from here on exist only for SMS and MAIL; each hides the lead and
                    // shows one message, some of them formatted with the target name.
                    case NEED_APP_UPDATE:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_6, resources.getString(resId)), null);
                        break;
                    case NO_INSTALL_PERMISSION:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_7, resources.getString(resId)), null);
                        break;
                    case EMPTY_MAIL:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_3, resources.getString(resId)), null);
                        break;
                    case SIZE_OVER:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_8), null);
                        break;
                    case BUSY:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_2), null);
                        break;
                    case LOCKED:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_5), null);
                        break;
                    case APP_NO_PERMISSION:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message, resources.getString(resId)), null);
                        break;
                    case UNPROVISIONED:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_9, resources.getString(resId)), null);
                        break;
                    default:
                        binding.leadText.setVisibility(GONE);
                        showMessage(resources.getString(R.string.cloud_store_latest_result_item_view_message_10), null);
                        break;
                }
                break;
        }

        // Only rows with no message lose their bottom margin; rows that show a message keep the
        // inflated spacing.
        if (hasError == false) {
            resetBottomMargin();
        }
        // Example: IMAGE with NON logs "IMAGE : NON, isError : false".
        Logger.log(target.name() + " : " + errorType.name() + ", isError : " + hasError);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        binding = CloudStoreLatestResultItemBinding.bind(this);
        // Captured right after binding, before any bind or setNotifyMessage changes the label
        // colour, so bindTarget can restore it.
        defaultLabelColors = binding.labelText.getTextColors();
    }
}
