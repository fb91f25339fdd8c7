/*
 * A list row that shows a backup target's icon and name, a status message drawn from BRInfo
 * states, and a switch whose changes are reported to a CheckedListener. The view binding is
 * created in onFinishInflate, and each method that touches views returns early until then. bind
 * attaches the listeners, sets the switch and content, then runs updateStatus; refreshStatus
 * reruns only that status step. Tapping the row flips the switch, and the switch's change listener
 * then calls notifyChecked, so both row taps and direct switch changes reach the listener by the
 * same path.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.StoreTargetSwitchItemBinding;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.sms.backup.CmailSupport;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.services.modules.BRInfo;

import mail.backup.MailAppRegistry;

public class StoreTargetSwitchSelectItemView extends LinearLayout {

    /**
     * Gets the switch's new state whenever it changes after bind has attached the change listener,
     * whether the change comes from the switch, a row tap or setSwitchValue.
     */
    public interface CheckedListener {
        void onChecked(boolean checked) ;
    }

    /**
     * Null until onFinishInflate binds the inflated children; before that, bind, refreshStatus and
     * setSwitchValue do nothing and isSelected returns false.
     */
    StoreTargetSwitchItemBinding binding = null;

    protected CheckedListener checkedListener;

    public StoreTargetSwitchSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreTargetSwitchSelectItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void onSwitchChecked(CompoundButton v, boolean checked) {
        notifyChecked(checked);
    }

    /**
     * A row tap does not notify directly: it flips the switch, and the notification arrives
     * through the switch's change listener.
     */
    private void onRowClicked(final View view) {
        toggleSwitch();
    }

    private void toggleSwitch() {
        if (binding == null) {
            return;
        }
        boolean checked = !binding.switchCompat.isChecked();
        binding.switchCompat.setChecked(checked);
    }

    /**
     * Picks at most one message for the target. Within the SMS and MAIL chains the first matching
     * state wins, so the order sets priority: an SMS BRInfo with both STATE_NEED_APP_UPDATE and
     * STATE_APP_BUSY shows the app-update text. STATE_VIEW_GONE hides the row only when no earlier
     * state matched, and only for CALENDAR, SMS and MAIL. A target not listed in the switch leaves
     * stateStr null, so the title is hidden.
     */
    private void updateStatus(BRInfo brInfo, BackupTarget target) {
        if (binding == null) {
            return;
        }
        Resources res = getResources();
        String stateStr = null;
        // Made visible first because an earlier call may have hidden it for STATE_VIEW_GONE, and
        // the cases below only hide it again when that state still applies.
        binding.switchItemView.setVisibility(VISIBLE);

        switch (target) {
            case ADDRESS_BOOK: {
                if (brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_CONTACTS_PERMISSION)) {
                    stateStr = res.getString(R.string.setting_need_permission);
                }
                break;
            }
            case CALENDAR: {
                if (brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_CALENDAR_PERMISSION)) {
                    stateStr = res.getString(R.string.setting_need_permission);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_VIEW_GONE)) {
                    binding.switchItemView.setVisibility(GONE);
                }
                break;
            }
            case IMAGE:
            case VIDEO: {
                if (brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_STORAGE_PERMISSION)) {
                    stateStr = res.getString(R.string.setting_need_permission);
                }
                break;
            }
            case SMS: {
                // The SMS display name depends on whether the RCS version is present, and it is
                // filled into the update, limitation and provisioning messages.
                String target_name = res.getString(target.getName(CmailSupport.hasRcsVersion()));
                if (brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_APP_UPDATE)) {
                    stateStr = res.getString(R.string.setting_need_app_update, target_name);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_MESSAGE_DATA_PERMISSION)) {
                    stateStr = res.getString(R.string.setting_need_permission);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_RCS_PASS_CODE_LOCKED)) {
                    stateStr = res.getString(R.string.lms_setting_error_Locked);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_RCS_APP_PERMISSION)) {
                    stateStr = res.getString(R.string.setting_need_permission);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION)) {
                    stateStr = res.getString(R.string.setting_backup_limitation_explain, target_name);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_APP_BUSY)) {
                    stateStr = res.getString(R.string.lms_setting_error_Busy);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_RCS_BACKUP_SIZE_OVER)) {
                    stateStr = res.getString(R.string.lms_setting_error_ExceedingLimit);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_RCS_CHAT_THREAD_CONFIRM)) {
                    stateStr = res.getString(R.string.lms_setting_error_chat_thread);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_PROVISIONING)) {
                    stateStr = res.getString(R.string.setting_item_message_need_provisioning, target_name);
                    // Only the provisioning case changes the title color; no other branch here
                    // sets it.
                    binding.titleView.setTextColor(res.getColor(R.color.blue));
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_VIEW_GONE)) {
                    binding.switchItemView.setVisibility(GONE);
                }
                break;
            }
            case MAIL: {
                String target_name = res.getString(MailAppRegistry.getTitleResIdFor(MailAppRegistry.isNewestEmailApp()));
                if (brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_APP_UPDATE)) {
                    stateStr = res.getString(R.string.setting_need_app_update, target_name);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION)) {
                    stateStr = res.getString(R.string.setting_backup_limitation_explain, target_name);
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_PROVISIONING)) {
                    stateStr = res.getString(R.string.setting_item_message_need_provisioning, target_name);
                    binding.titleView.setTextColor(res.getColor(R.color.blue));
                } else if (brInfo.hasState(BRInfo.BRInfoState.STATE_VIEW_GONE)) {
                    binding.switchItemView.setVisibility(GONE);
                }
                break;
            }
        }
        // StringUtils.isEmpty covers the null left by cases that chose no message, so the title is
        // hidden rather than shown blank.
        if(!StringUtils.isEmpty(stateStr)) {
            binding.titleView.setText(stateStr);
            binding.titleView.setVisibility(VISIBLE);
        }
        else {
            binding.titleView.setVisibility(GONE);
        }
    }

    /**
     * The checked state is set while no change listener is attached, so a bind reports no
     * change.
     */
    public void bind(BackupTarget target, BRInfo brInfo, boolean isChecked, CheckedListener checkedListener, OnClickListener clickListener) {
        // Before inflation this returns without storing the listener, so a later refreshStatus or
        // switch change reaches no CheckedListener from this call.
        if (binding == null) {
            return;
        }
        this.checkedListener = checkedListener;

        binding.switchCompat.setOnCheckedChangeListener(null);
        binding.switchCompat.setChecked(isChecked);
        binding.switchCompat.setOnCheckedChangeListener((v, checked) -> onSwitchChecked(v, checked));
        // The row listener is attached on every bind; each call replaces the previous one.
        binding.layout.setOnClickListener(v -> onRowClicked(v));

        int iconId;
        int nameId;
        // For SMS the icon and label follow the RCS mode, not the BackupTarget's own icon and
        // name.
        if (target == BackupTarget.SMS) {
            boolean isRcsMode = CmailSupport.hasRcsVersion();
            iconId = CmailSupport.getIconResId(isRcsMode);
            nameId = CmailSupport.getLabelResId(isRcsMode);
        }
        else {
            iconId = target.getIcon();
            nameId = target.getName();
        }

        binding.imageView.setImageResource(iconId);
        binding.subtitleView.setText(nameId);
        updateStatus(brInfo, target);
        // With STATE_NEED_PROVISIONING the clickListener is not attached to titleView by this
        // call.
        if (!brInfo.hasState(BRInfo.BRInfoState.STATE_NEED_PROVISIONING))
            binding.titleView.setOnClickListener(clickListener);
    }

    /**
     * Does nothing when no listener has been set.
     */
    protected void notifyChecked(boolean checked) {
        if (checkedListener != null) {
            checkedListener.onChecked(checked);
        }
    }

    /**
     * Recomputes only the status text and row visibility; the switch, icon, name and listeners
     * stay as bind left them.
     */
    public void refreshStatus(BRInfo brInfo, BackupTarget target) {
        if (binding == null) {
            return;
        }

        updateStatus(brInfo, target);
    }


    /**
     * Here selection means the switch is checked.
     */
    @Override
    public boolean isSelected() {
        return binding != null && binding.switchCompat.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the children exist, which is the point from which every other method can act.
        binding = StoreTargetSwitchItemBinding.bind(this);
    }


    /**
     * Unlike bind, this keeps the change listener attached, so an actual change in state is
     * reported through notifyChecked.
     */
    public void setSwitchValue(boolean isChecked) {
        if (binding == null) {
            return;
        }
        binding.switchCompat.setChecked(isChecked);
    }
}
