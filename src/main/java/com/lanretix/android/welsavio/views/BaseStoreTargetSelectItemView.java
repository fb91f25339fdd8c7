package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.sms.backup.CmailSupport;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.services.modules.BRInfo;

/**
 * A backup target row with a check box, its count and size, history lines and a state line.
 * Subclasses bind their views through a StoreItemHolder and may override the texts per target.
 * holder stays null until bindHolder receives a StoreItemHolder, and every method here tolerates
 * that.
 */
public abstract class BaseStoreTargetSelectItemView extends StoreTargetSelectItemViewBase {

    StoreItemHolder holder = null;

    public BaseStoreTargetSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStoreTargetSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindHolder(ViewHolder holder) {
        super.bindHolder(holder);
        if (holder instanceof StoreItemHolder) {
            this.holder = (StoreItemHolder) holder;
        }
    }

    /**
     * SD backup: binds the target with the count and size known so far, in the normal state.
     */
    public void setupBackupItem(BackupTarget target, boolean checked, int count, long size, CheckChangeListener listener) {
        setupItem(target, checked, count, size, listener);
    }

    /**
     * SD restore: as setupBackupItem, for the backup file's target.
     */
    public void setupRestoreItem(BackupTarget target, boolean checked, int count, long size, CheckChangeListener listener) {
        setupItem(target, checked, count, size, listener);
    }

    private void setupItem(BackupTarget target, boolean checked, int count, long size, CheckChangeListener listener) {
        bindTarget(target, checked, listener);
        prepareViews();
        bindStateText(BRInfo.BRInfoState.STATE_NORMAL, target, count, size);
    }

    /**
     * SD backup: shows the loaded info's state, or its count and size when the state is normal.
     */
    public void bindBackupInfo(BRInfo info, int count, long size) {
        bindInfo(info, count, size);
    }

    public void bindRestoreInfo(BRInfo info, int count, long size) {
        bindInfo(info, count, size);
    }

    private void bindInfo(BRInfo info, int count, long size) {
        this.brInfo = info;
        prepareViews();
        BRInfo.BRInfoState state = getState();
        updateStateView(state);
        if (target instanceof BackupTarget) {
            bindStateText(state, (BackupTarget) target, count, size);
        }
    }

    /**
     * The row's clickable root, or null before the views are bound.
     */
    public View getLayoutItemRoot() {
        return holder == null ? null : holder.root;
    }

    /**
     * Puts the row back to its plain layout before a state is applied: enabled, check box shown,
     * no text button, count and size shown, no history lines.
     */
    protected void prepareViews() {
        StoreItemHolder holder = this.holder;
        if (holder == null) {
            return;
        }
        holder.root.setEnabled(true);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.textButtonView.setVisibility(View.GONE);
        holder.countText.setVisibility(View.VISIBLE);
        holder.sizeView.setVisibility(View.VISIBLE);
        holder.historyText.setVisibility(View.GONE);
        holder.dateText.setVisibility(View.GONE);
    }

    /**
     * A state that cannot be checked disables the check box.
     */
    protected void updateStateView(BRInfo.BRInfoState state) {
        StoreItemHolder holder = this.holder;
        if (holder == null) {
            return;
        }
        holder.checkBox.setEnabled(state.isCheckable());
    }

    /**
     * Shows the stored info's count, and its size only when withSize is set, or the state's text.
     */
    protected boolean applyCountState(BRInfo.BRInfoState state, boolean withSize) {
        BRInfo info = brInfo;
        int count = info == null ? 0 : info.getCount();
        // A negative size leaves the size out of the count text.
        long size = !withSize ? -1 : info == null ? 0 : info.getSize();
        return applyState(state, count, size);
    }

    /**
     * Shows the stored info's count and size, or the state's text.
     */
    protected boolean applySimpleState(BRInfo.BRInfoState state) {
        BRInfo info = brInfo;
        int count = info == null ? 0 : info.getCount();
        long size = info == null ? 0 : info.getSize();
        return applyState(state, count, size);
    }

    private boolean applyState(BRInfo.BRInfoState state, int count, long size) {
        if (!(target instanceof BackupTarget)) {
            return state.isCheckable();
        }
        return bindStateText(state, (BackupTarget) target, count, size);
    }

    /**
     * Returns whether the row may be checked.
     */
    protected boolean bindStateText(BRInfo.BRInfoState state, BackupTarget target, int count, long size) {
        if (holder == null) {
            return state.isCheckable();
        }
        return updateStateText(state, target, getResources(), count, size, state.isCheckable());
    }

    /**
     * The normal state shows the count and size (the count alone for a negative size); any other
     * state shows its message in place of them. A state without a message leaves the row as
     * prepared. Returns enabled.
     */
    protected boolean updateStateText(BRInfo.BRInfoState state, BackupTarget target,
                                      Resources resources, int count, long size, boolean enabled) {
        StoreItemHolder holder = this.holder;
        if (holder == null) {
            return enabled;
        }
        if (BRInfo.BRInfoState.STATE_NORMAL == state) {
            setTextStateVisibility(View.GONE);
            int countFormat = getCountFormatRes(target);
            holder.countText.setText(size < 0
                    ? resources.getString(countFormat, count)
                    : formatCountAndSize(count, countFormat, StringUtils.formatFileSize(size, null)));
            return enabled;
        }
        String text = getStateMessage(state, target, resources);
        if (text != null) {
            setTextStateString(text);
            setTextStateVisibility(View.VISIBLE);
            setSizeCountCheckVisibility(View.GONE);
        }
        return enabled;
    }

    private static int getCountFormatRes(BackupTarget target) {
        switch (target) {
            case IMAGE:
                return R.string.select_target_subpicture_count;
            case VIDEO:
                return R.string.select_target_subvideo_count;
            default:
                return R.string.select_target_subdata_count;
        }
    }

    /**
     * The message for a state, as the settings rows word it; null for a state without one.
     */
    private static String getStateMessage(BRInfo.BRInfoState state, BackupTarget target, Resources res) {
        String targetName = res.getString(target == BackupTarget.SMS
                ? target.getName(CmailSupport.hasRcsVersion()) : target.getName());
        switch (state) {
            case STATE_NEED_STORAGE_PERMISSION:
            case STATE_NEED_CONTACTS_PERMISSION:
            case STATE_NEED_CALENDAR_PERMISSION:
            case STATE_NEED_MESSAGE_DATA_PERMISSION:
            case STATE_NEED_SYSTEM_SETTING_PERMISSION:
            case STATE_RCS_APP_PERMISSION:
            case STATE_DENIED_PERMISSION:
                return res.getString(R.string.setting_need_permission);
            case STATE_NEED_APP_UPDATE:
                return res.getString(R.string.setting_need_app_update, targetName);
            case STATE_NEED_APP_INSTALL_PERMISSION:
                return res.getString(R.string.setting_backup_limitation_explain, targetName);
            case STATE_NEED_PROVISIONING:
                return res.getString(R.string.setting_item_message_need_provisioning, targetName);
            case STATE_RCS_PASS_CODE_LOCKED:
                return res.getString(R.string.lms_setting_error_Locked);
            case STATE_APP_BUSY:
                return res.getString(R.string.lms_setting_error_Busy);
            case STATE_RCS_BACKUP_SIZE_OVER:
                return res.getString(R.string.lms_setting_error_ExceedingLimit);
            case STATE_RCS_CHAT_THREAD_CONFIRM:
                return res.getString(R.string.lms_setting_error_chat_thread);
            case STATE_DATA_NONE:
                return res.getString(R.string.select_target_backup_nonedata);
            case STATE_BACKUP_COMPLETED:
                return res.getString(R.string.select_target_backup_completed);
            case STATE_RESTORE_COMPLETED:
                return res.getString(R.string.select_target_restore_completed);
            default:
                return null;
        }
    }

    /**
     * The size as shown after a count, in parentheses.
     */
    protected String formatSize(String dataSize) {
        return "(" + dataSize + ")";
    }

    protected String formatCountAndSize(int count, int countFormatRes, String dataSize) {
        return getResources().getString(countFormatRes, count) + formatSize(dataSize);
    }

    /**
     * The history layout holds the device line then the date line; the count layout holds the
     * count then the size.
     */
    protected static class StoreItemHolder extends ItemHolder {
        final TextView historyText;
        final TextView dateText;
        final TextView countText;
        final View sizeView;

        public StoreItemHolder(View root,
                               View indentView,
                               View dividerView,
                               ImageView iconView,
                               TextView nameView,
                               TextView detailView,
                               TextView labelView,
                               TextView stateView,
                               CheckBox checkBox,
                               TextView stateText,
                               View textButtonView,
                               ViewGroup historyLayout,
                               ViewGroup countLayout) {
            super(root,
                indentView,
                dividerView,
                iconView,
                nameView,
                detailView,
                labelView,
                stateView,
                checkBox,
                stateText,
                textButtonView);
            this.historyText = (TextView) historyLayout.getChildAt(0);
            this.dateText = (TextView) historyLayout.getChildAt(1);
            this.countText = (TextView) countLayout.getChildAt(0);
            this.sizeView = countLayout.getChildAt(1);
        }
    }
}
