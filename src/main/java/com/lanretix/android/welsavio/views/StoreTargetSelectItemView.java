/*
 * Renders one backup or restore category row, with an icon, a name, an item count, the data size,
 * a state message, a checkbox and an optional text button for choosing a backup history. Each
 * public bind method first calls bindTarget to set the target, the listener and the checkbox. It
 * then fills the row through one refresh path, and that path reads the shared brInfo field,
 * usually through getState. The view holder is created in onFinishInflate, and most view work is
 * skipped while it is still null. trashMode is set by bindWithTrash and only changes which icon
 * getIconResource returns.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.StoreTargetItemBinding2;
import app.sms.backup.CmailSupport;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.ModuleInfo;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;

import java.util.Date;
import java.util.List;

public class StoreTargetSelectItemView extends BaseStoreTargetSelectItemView {
    /**
     * Assigned only in bindWithTrash, so a row bound once in trash mode keeps the trash icon
     * through later binds until bindWithTrash is called again with false.
     */
    private boolean trashMode = false;

    public StoreTargetSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreTargetSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindStateText(BRInfo.BRInfoState state, BackupTarget target, int count, long size) {
        // For ID_PASSWORD with a holder, the super implementation is skipped for every state.
        // NORMAL shows the count, BACKUP_COMPLETED swaps the size and count for a completed
        // message, and any other state leaves the texts untouched. Other targets, or a missing
        // holder, go to super.
        if (target == BackupTarget.ID_PASSWORD) {
            // ID/パスワードカテゴリは件数と状態をここで表示する
            if (holder != null) {
                if (BRInfo.BRInfoState.STATE_NORMAL == state) {
                    holder.countText.setText(getResources().getString(R.string.select_target_subdata_count, count));
                } else if (BRInfo.BRInfoState.STATE_BACKUP_COMPLETED == state) {
                    setTextStateString(R.string.select_target_backup_completed);
                    setTextStateVisibility(View.VISIBLE);
                    setSizeCountCheckVisibility(View.GONE);
                }
                return false;
            }
        }

        return super.bindStateText(state, target, count, size);
    }

    /**
     * Order matters here: brInfo is stored, then bindTarget sets this.target, then the SMS
     * override runs, and refreshSimpleState runs last so the shared fields are ready when it reads
     * them.
     */
    public void bindWithCount(BackupTarget target,
                              boolean isOnSave,
                              BRInfo brInfo,
                              CheckChangeListener listener,
                              int count) {
        // This must be stored before refreshSimpleState runs. That method never stores brInfo
        // itself; it reads this.brInfo through getState.
        this.brInfo = brInfo;

        bindTarget(target, isOnSave, listener);
        // The check reads this.target, which bindTarget has just set. The SMS icon and name follow
        // whether the device has the RCS version, not whether this brInfo holds RCS data.
        if (this.target == BackupTarget.SMS) {
            ViewHolder holder = this.holder;
            if (holder != null) {
                holder.iconView.setImageResource(target.getIcon(CmailSupport.hasRcsVersion()));
                this.holder.nameView.setText(target.getName(CmailSupport.hasRcsVersion()));
            }
        }
        refreshSimpleState(brInfo, count);
    }

    public void bindItem(BackupTarget target,
                         boolean isOnSave,
                         BRInfo brInfo,
                         CheckChangeListener listener) {
        this.brInfo = brInfo;

        bindTarget(target, isOnSave, listener);
        // The selectCount of 0 goes to refreshCountState, which stores brInfo again and finishes
        // through applyCountState rather than applySimpleState.
        refreshCountState(brInfo, 0);
    }

    /**
     * Builds a read-only confirmation row. isOnSave is passed as false so the box starts
     * unchecked, the checkbox is then hidden, and the count text is cleared before
     * setCountAndSizeStoreDataConfirm either fills it or shows the no-data message.
     */
    public void bindStoreDataConfirm(BackupTarget target, BRInfo brInfo, CheckChangeListener listener) {
        bindTarget(target, false, listener);
        StoreItemHolder holder = this.holder;

        if (holder == null) {
            return;
        }

        holder.checkBox.setVisibility(View.GONE);
        this.holder.countText.setText("");
        setCountAndSizeStoreDataConfirm(brInfo);
    }

    public void bindWithTrash(BackupTarget target, BRInfo brInfo,
                              CheckChangeListener listener, boolean trash) {
        // Set before bindStoreDataConfirm so that any getIconResource call made during this bind
        // already sees the new mode. Trash mode calls resetViews, while normal mode only turns the
        // indent off.
        this.trashMode = trash;
        if (trash) {
            resetViews();
        } else {
            setIndent(false);
        }
        bindStoreDataConfirm(target, brInfo, listener);
    }

    public void bindHistory(BackupTarget target, boolean isOnSave, BRInfo brInfo, CheckChangeListener listener) {
        bindTarget(target, isOnSave, listener);
        // updateHistoryInfo stores brInfo itself, but only when a holder exists, so with no holder
        // this.brInfo keeps its previous value.
        updateHistoryInfo(brInfo);
    }

    /**
     * Runs from onFinishInflate. The arguments are positional, so their order must match the
     * StoreItemHolder constructor parameters exactly.
     */
    protected void initBinding() {
        StoreTargetItemBinding2 binding = StoreTargetItemBinding2.bind(this);
        bindHolder(new StoreItemHolder(
            binding.itemRoot,
            binding.indentView,
            binding.dividerView,
            binding.iconImage,
            binding.nameText,
            binding.detailText,
            binding.labelText,
            binding.statusText,
            binding.checkBox,
            binding.textButtonLabel,
            binding.textButton,
            binding.historyLayout,
            binding.countLayout
        ));
    }

    /**
     * Sets the default visibility first, with the state text hidden and the size and count shown.
     * It then picks a state through getState and handles three states here. DATA_NONE shows the
     * no-data text, VIEW_GONE hides the whole row, and DATA_CONFORM_ERROR disables the row and
     * shows the error in the text button. Every other state goes to applyCountState. The early
     * branches return state.isCheckable(). selectCount is not read.
     */
    public boolean refreshCountState(BRInfo brInfo, int selectCount) {
        this.brInfo = brInfo;

        prepareViews();

        setTextStateVisibility(View.GONE);
        setSizeCountCheckVisibility(View.VISIBLE);

        BRInfo.BRInfoState state = getState();

        // With no holder, nothing past the default visibility is changed, but the state's
        // checkability is still returned.
        if (holder == null) {
            return state.isCheckable();
        }

        updateStateView(state);

        if (BRInfo.BRInfoState.STATE_DATA_NONE == state) {
            setTextStateString(R.string.select_target_backup_nonedata);
            setTextStateVisibility(View.VISIBLE);
            setSizeCountCheckVisibility(View.GONE);

            return state.isCheckable();
        } else if (BRInfo.BRInfoState.STATE_VIEW_GONE == state) {
            // This hides the row view itself, not just its texts.
            setVisibility(GONE);
            return state.isCheckable();
        }

        // The row must be made visible again here, because an earlier VIEW_GONE refresh on this
        // same view would otherwise leave it hidden.
        setVisibility(View.VISIBLE);
        if (BRInfo.BRInfoState.STATE_DATA_CONFORM_ERROR == state) {
            // The root view receives the checkbox-toggling click listener in bindHolder, so a
            // disabled root stops row taps from changing the selection.
            holder.root.setEnabled(false);
            holder.textButtonView.setVisibility(View.VISIBLE);
            holder.stateText.setText(R.string.select_target_data_conform_error_content);
            setSizeCountCheckVisibility(View.GONE);
            holder.stateView.setVisibility(View.GONE);

            return state.isCheckable();
        }

        return applyCountState(state, false);
    }

    /**
     * This follows the same flow as refreshCountState, except brInfo is not stored and the last
     * step is applySimpleState. Callers must set this.brInfo first.
     */
    public boolean refreshSimpleState(BRInfo brInfo, int selectCount) {
        prepareViews();

        setTextStateVisibility(View.GONE);
        setSizeCountCheckVisibility(View.VISIBLE);

        BRInfo.BRInfoState state = getState();

        if (holder == null) {
            return state.isCheckable();
        }

        updateStateView(state);

        if (BRInfo.BRInfoState.STATE_DATA_NONE == state) {
            setTextStateString(R.string.select_target_backup_nonedata);
            setTextStateVisibility(View.VISIBLE);
            setSizeCountCheckVisibility(View.GONE);

            return state.isCheckable();
        } else if (BRInfo.BRInfoState.STATE_VIEW_GONE == state) {
            setVisibility(GONE);
            return state.isCheckable();
        }

        setVisibility(View.VISIBLE);
        if (BRInfo.BRInfoState.STATE_DATA_CONFORM_ERROR == state) {
            holder.root.setEnabled(false);
            holder.textButtonView.setVisibility(View.VISIBLE);
            holder.stateText.setText(R.string.select_target_data_conform_error_content);
            setSizeCountCheckVisibility(View.GONE);
            holder.stateView.setVisibility(View.GONE);

            return state.isCheckable();
        }

        // This is the only step that differs from refreshCountState.
        return applySimpleState(state);
    }

    /**
     * For SMS the icon and label come from this.brInfo, not from the brInfo parameter.
     */
    protected void setCategoryCountText(BRInfo brInfo, BackupTarget target, int count) {
        StoreItemHolder holder = this.holder;

        if (holder == null) {
            return;
        }

        Resources resources = getResources();

        switch (target) {
            case MAIL:
            case BOOKMARK:
            case USER_DICTIONARY:
            case ADDRESS_BOOK:
            case CALL_HISTORY:
            case CALENDAR:
                String format = resources.getString(R.string.select_target_subdata_count, count);
                holder.countText.setText(format);
                break;

            case IMAGE:
                format = resources.getString(R.string.select_target_subpicture_count, count);
                holder.countText.setText(format);
                break;

            case VIDEO:
                format = resources.getString(R.string.select_target_subvideo_count, count);
                holder.countText.setText(format);
                break;

            case SMS:
                boolean isRcs = false;
                BRInfo info = this.brInfo;
                if (info instanceof BaseSmsModule.SmsBRInfo) {
                    isRcs = ((BaseSmsModule.SmsBRInfo) info).isRcsData();
                }
                // Unlike bindWithCount, which asks CmailSupport.hasRcsVersion, this branch decides
                // between the RCS and plain icon from whether the stored data is RCS data.
                holder.iconView.setImageResource(CmailSupport.getIconResId(isRcs));
                holder.nameView.setText(CmailSupport.getLabelResId(isRcs));
                format = resources.getString(R.string.select_target_subdata_count, count);
                holder.countText.setText(format);
                break;

            case APP_LIST:
            case LAUNCHER:
            case WALLPAPER:
            case RING_TONE:
            case NOTIFICATION_TONE:
            case WIFI_SETTING:
                holder.countText.setText(R.string.select_target_backup_available);
                break;

            case ID_PASSWORD:
                format = getResources().getString(R.string.select_target_subdata_count, count);
                holder.countText.setText(format);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the history row can be enabled. That is true when size is greater than 0,
     * but it becomes false when histories exist and none is selected. A null brInfo counts as
     * count 0 and size 0, which leads to the no-data state when the target is a BackupTarget.
     */
    public boolean updateHistoryInfo(BRInfo brInfo) {
        boolean enable = false;

        // Returning here skips storing brInfo.
        if (holder == null) {
            return enable;
        }

        this.brInfo = brInfo;
        long size = 0;
        int count = 0;
        boolean isRcs = false;

        if (brInfo != null) {
            count = brInfo.getCount();
            size = brInfo.getSize();
        }

        enable = size > 0;
        String dataSize = StringUtils.formatFileSize(size, null);
        String format = dataSize;

        holder.countText.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the size view's space in the layout.
        holder.sizeView.setVisibility(View.INVISIBLE);
        holder.textButtonView.setVisibility(View.GONE);

        setTextStateVisibility(View.GONE);
        setSizeCountCheckVisibility(View.VISIBLE);

        if (brInfo instanceof BaseSmsModule.SmsBRInfo) {
            isRcs = ((BaseSmsModule.SmsBRInfo) brInfo).isRcsData();
            holder.iconView.setImageResource(BackupTarget.SMS.getIcon(isRcs));
            holder.nameView.setText(BackupTarget.SMS.getName(isRcs));
        }

        BackupTarget target = null;
        // When the target is not a BackupTarget, the switch is skipped and the count text shows
        // only the formatted size.
        if (this.target instanceof BackupTarget) {
            target = (BackupTarget) this.target;
            // 履歴が選択されていない場合はデータ無し判定を行わない
            boolean hasData = true;

            if (brInfo instanceof BRHistoryInfo) {
                BRHistoryInfo historyInfo = (BRHistoryInfo) brInfo;
                Resources resources = getResources();

                List<BRHistoryInfo.History> histories = historyInfo.getHistories();

                if (histories != null) {
                    BRHistoryInfo.History history = historyInfo.getSelectedHistory();
                    // No selected history means there is nothing to describe. hasData becomes
                    // false, which also skips the size-0 no-data branch below, so the row is just
                    // left collapsed and disabled.
                    if (history == null) {
                        holder.historyText.setVisibility(View.GONE);
                        holder.dateText.setVisibility(View.GONE);
                        holder.countText.setVisibility(View.GONE);
                        hasData = false;
                        enable = false;
                    } else {
                        holder.historyText.setText(resources.getString(
                            R.string.select_history_backup_device,
                            history.getDeviceName(getContext())
                        ));
                        holder.historyText.setVisibility(View.VISIBLE);

                        Date backupDate = history.getDate();
                        if (backupDate != null) {
                            String dateFormat = resources.getString(R.string.select_history_backup_date);
                            String date = StringUtils.formatDate(backupDate, dateFormat);
                            holder.dateText.setText(
                                resources.getString(R.string.select_history_backup_date_customization, date));
                        }
                        holder.dateText.setVisibility(backupDate == null ? View.GONE : View.VISIBLE);
                        holder.countText.setVisibility(View.VISIBLE);
                    }

                    // The history text button is shown only when there are at least two histories
                    // to choose between.
                    if (histories.size() >= 2) {
                        holder.textButtonView.setVisibility(View.VISIBLE);
                        holder.stateText.setText(R.string.store_target_select_item_view_state_text);
                    }
                }
            }

            // Example: size 0 with either no histories or a selected history leads to
            // STATE_DATA_NONE and returns false, since enable is size > 0.
            if (hasData && size == 0) {
                updateStateView(BRInfo.BRInfoState.STATE_DATA_NONE);
                setTextStateString(R.string.select_target_backup_nonedata);
                setTextStateVisibility(View.VISIBLE);
                setSizeCountCheckVisibility(View.GONE);

                return enable;
            }

            updateStateView(BRInfo.BRInfoState.STATE_NORMAL);

            switch (target) {
                case SMS:
                case CALENDAR:
                case BOOKMARK:
                case USER_DICTIONARY:
                case CALL_HISTORY:
                    format = formatCountAndSize(count, R.string.select_target_subdata_count, dataSize);
                    break;

                case MAIL:
                    // A negative count shows the size alone. Otherwise this is the same
                    // count-and-size format as the data targets.
                    if (count < 0) {
                        format = formatSize(dataSize);
                    } else {
                        format = formatCountAndSize(count, R.string.select_target_subdata_count, dataSize);
                    }
                    break;

                case IMAGE:
                    format = formatCountAndSize(count, R.string.select_target_subpicture_count, dataSize);
                    break;

                case VIDEO:
                    format = formatCountAndSize(count, R.string.select_target_subvideo_count, dataSize);
                    break;

                case APP_LIST:
                case LAUNCHER:
                case WALLPAPER:
                case RING_TONE:
                case NOTIFICATION_TONE:
                case WIFI_SETTING:
                    format = formatSize(dataSize);
                    break;

                default:
                    break;
            }
        }

        holder.countText.setText(format);

        return enable;
    }

    /**
     * A null argument keeps the previously stored brInfo. Either way this.brInfo is set before
     * refreshSimpleState, which meets that method's precondition.
     */
    public boolean refreshWithInfo(BRInfo brInfo, int count) {
        if (brInfo != null) {
            this.brInfo = brInfo;
        }
        return refreshSimpleState(this.brInfo, count);
    }

    @Override
    protected int getIconResource(ModuleInfo target) {
        if (trashMode && target instanceof BackupTarget) {
            int resource = ((BackupTarget) target).getTrashIcon();
            // A trash icon id of 0 means the target has none, so the normal icon from super is
            // used.
            if (resource != 0) {
                return resource;
            }
        }
        return super.getIconResource(target);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout's child views exist only after super.onFinishInflate, so the binding is
        // created here.
        initBinding();
    }

    /**
     * When a holder exists, brInfo must not be null, because its count is read directly. A count
     * of 0 or less shows the no-data text and returns before any count text is written.
     */
    public void setCountAndSizeStoreDataConfirm(BRInfo brInfo) {
        if (holder == null) {
            return;
        }

        this.brInfo = brInfo;
        int selectedCount = brInfo.getCount();

        prepareViews();

        if (selectedCount <= 0) {
            setTextStateVisibility(View.VISIBLE);
            setTextStateString(getResources().getString(R.string.select_target_backup_nonedata));
            return;
        }

        setTextStateVisibility(View.GONE);
        setSizeCountCheckVisibility(View.VISIBLE);

        // The local target shadows the field and is used only to pass the cast value on.
        if (target instanceof BackupTarget) {
            BackupTarget target = (BackupTarget) this.target;
            setCategoryCountText(brInfo, target, selectedCount);
        }
    }

    /**
     * For MAIL, CALENDAR, SMS and WIFI_SETTING in NORMAL state with history data, this shows the
     * device and date of the selected history, or collapses those texts and sets enable to false
     * when none is selected. The result is super's result AND enable. ID_PASSWORD returns false
     * without calling super.
     */
    @Override
    protected boolean updateStateText(BRInfo.BRInfoState state, BackupTarget target,
                                      Resources resources, int count, long size, boolean enabled) {
        boolean enable = true;

        StoreItemHolder holder = this.holder;
        if (holder != null) {
            switch (target) {
                case MAIL:
                case CALENDAR:
                case SMS:
                case WIFI_SETTING:
                    enable = true;

                    if (BRInfo.BRInfoState.STATE_NORMAL == state) {
                        if (this.brInfo instanceof BRHistoryInfo) {
                            BRHistoryInfo historyInfo = (BRHistoryInfo) this.brInfo;

                            List<BRHistoryInfo.History> histories = historyInfo.getHistories();

                            if (histories == null) {
                                // This break leaves the switch, not the method, so super still
                                // runs with enable true.
                                break;
                            }

                            BRHistoryInfo.History history = historyInfo.getSelectedHistory();
                            if (history == null) {
                                this.holder.historyText.setVisibility(View.GONE);
                                this.holder.dateText.setVisibility(View.GONE);
                                this.holder.countText.setVisibility(View.GONE);
                                enable = false;
                            } else {
                                String format = resources.getString(
                                    R.string.select_history_backup_device,
                                    history.getDeviceName(getContext()));

                                this.holder.historyText.setText(format);
                                this.holder.historyText.setVisibility(View.VISIBLE);

                                Date backupDate = history.getDate();
                                if (backupDate != null) {
                                    String dateFormat = resources.getString(R.string.select_history_backup_date);
                                    String date = StringUtils.formatDate(backupDate, dateFormat);
                                    format = resources.getString(R.string.select_history_backup_date_customization, date);
                                    this.holder.dateText.setText(format);
                                }
                                this.holder.dateText.setVisibility(backupDate == null ? View.GONE : View.VISIBLE);
                                this.holder.countText.setVisibility(View.VISIBLE);
                            }

                            if (histories.size() >= 2) {
                                this.holder.textButtonView.setVisibility(View.VISIBLE);
                                // With no selected history the button offers to keep the history.
                                // Otherwise it offers to select one.
                                this.holder.stateText.setText(history == null ? R.string.select_target_subdata_keep_history :
                                    R.string.select_target_subdata_select_history);
                            }
                        }
                    }
                    break;

                case ID_PASSWORD:
                    if (BRInfo.BRInfoState.STATE_NORMAL == state) {
                        // ID/パスワードカテゴリは件数と状態をここで表示する
                        this.holder.countText.setText(resources.getString(R.string.select_target_subdata_count, count));
                    } else if (BRInfo.BRInfoState.STATE_RESTORE_COMPLETED == state) {
                        setTextStateString(R.string.select_target_restore_completed);
                        setTextStateVisibility(View.VISIBLE);
                        setSizeCountCheckVisibility(View.GONE);
                    }
                    return false;
            }
        }

        return super.updateStateText(state, target, resources, count, size, enabled) && enable;
    }

}
