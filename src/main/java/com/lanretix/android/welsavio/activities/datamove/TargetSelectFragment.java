/*
 * Abstract screen fragment that shows backup targets as checkbox rows in two groups: a main group
 * and an indented "other" group below a separator. Each group's rows live in a map keyed by
 * BackupTarget. Subclasses supply the targets, the item views, loading and per-item refresh.
 * populateMainItems and populateOtherItems build the rows, setFileInfo and setFileInfoForModule
 * apply size data and decide whether each row is enabled, and check changes or file-info updates
 * end in refreshViews, which derives the group checkboxes, refresh button and total size from the
 * rows. Most view work returns early until setToolbarHolder binds a Views holder.
 * requestContractStatus does its network call on a new thread and posts results back to the UI
 * thread.
 */
package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.views.AccordionState;
import app.talrino.ErrorDialog;
import app.backupdelete.BackupDeleteFragment;
import app.backup.modules.ModuleType;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.ausdbackup.process.sms.ChatThread;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.ModuleInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.ZipBackupModule;
import com.lanretix.android.welsavio.views.AccordionControlView;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.SimpleCheckBoxSelectItemView;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemViewBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class TargetSelectFragment<T extends StoreTargetSelectItemViewBase> extends BaseScreenFragment
{
    /**
     * Created once, in onAttach, through the overridable createSettingsHelper; it is kept across
     * later attaches because it is only built while null.
     */
    private DeviceInfo settingsHelper;
    /**
     * Raw map from BackupTarget to the row view T of the main group; createItem fills it,
     * clearViews empties it, and readers cast its values to T.
     */
    protected HashMap mainItems;
    /**
     * Same as mainItems for the other group, whose rows are indented under a separator.
     */
    protected HashMap otherItems;
    /**
     * Last file info given to setFileInfoForModule, or the one restored under brInfoKey;
     * updateTotalSize reads sizes from it and shows 0 while it is null.
     */
    protected BRTargetFileInfo targetFileInfo;
    /**
     * True from onStartLoading until onFinishLoading; isRefreshEnabled returns false meanwhile.
     */
    private boolean loading;
    /**
     * Set only through setReady; the refresh button needs it true as well as loading false.
     */
    private boolean ready;
    protected WelsavioPreferences preferences;
    /**
     * Built in setupAccordion and released in onDestroyView; onAccordionEvent does nothing while
     * it is null.
     */
    private AccordionState accordionHelper;

    /**
     * Stays null until setToolbarHolder receives a Views instance, and most UI updates here return
     * early while it is null.
     */
    TargetSelectFragment.Views views;
    /**
     * Kept across recreation under the bundle key "rcs_chat_thread"; onActivityCreated restores it
     * and onSaveInstanceState writes it.
     */
    protected ChatThread chatThread;
    /**
     * Bundle key for targetFileInfo, fixed in the constructor.
     */
    private final String brInfoKey;

    /**
     * Returns true at the first row whose selection is locked; a null map gives false. refreshAll
     * uses it to show progress on the other checkbox, and setFileInfoForModule uses it to hide
     * that progress.
     */
    private boolean isAnyItemBusy(HashMap map)
    {
        if (map != null)
        {
            Collection<T> values = map.values();

            for (T item : values)
            {
                if (item != null && item.isSelectionLocked())
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With a target, only that row counts, and a missing row, or a disabled one when
     * includeDisabled is false, gives false. With a null target, any counted checked row gives
     * true. Example: one disabled checked row and one enabled unchecked row give false without
     * includeDisabled and true with it.
     */
    private boolean isItemChecked(BackupTarget target, HashMap map, boolean includeDisabled)
    {
        if (map == null)
        {
            return false;
        }

        T item = null;

        if (target != null)
        {
            item = (T)map.get(target);
            if (item != null && (includeDisabled || item.isEnabled()))
            {
                return item.isCheckBoxChecked();
            }
        }
        else
        {
            T nextItem;
            Collection<T> values = map.values();

            for (Iterator<T> itItem = values.iterator(); itItem.hasNext(); )
            {
                nextItem = itItem.next();
                if (nextItem != null && (includeDisabled || nextItem.isEnabled()))
                {
                    if (nextItem.isCheckBoxChecked())
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * With a target, returns that row's enabled state (false when absent); with null, returns true
     * if any row in the map is enabled.
     */
    private boolean hasEnabledItem(BackupTarget target, HashMap map)
    {
        if (map == null)
        {
            return false;
        }

        T item = null;

        if (target != null)
        {
            item = (T)map.get(target);
            if (item != null)
            {
                return item.isEnabled();
            }
        }
        else
        {
            Collection<T> values = map.values();

            for (Iterator<T> itItem = values.iterator(); itItem.hasNext(); )
            {
                T item0 = itItem.next();
                if (item0 != null && item0.isEnabled())
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The other checkbox is styled and enabled only while some other row is enabled, and checked
     * only when every enabled other row is checked; with no enabled rows it ends disabled and
     * unchecked.
     */
    private void updateOtherCheckbox()
    {
        if (this.views != null && this.views.otherCheckbox != null)
        {
            boolean isExistEnable = hasEnabledItem(null, otherItems);

            boolean allChecked = isAllChecked(null, otherItems, false);

            DebugLog.debug("allOtherChecked=" + allChecked + " isExistEnableOther=" + isExistEnable);

            this.views.otherCheckbox.setSelectedStyle(isExistEnable);

            this.views.otherCheckbox.setEnabled(isExistEnable);

            this.views.otherCheckbox.updateChecked(allChecked && isExistEnable, false);
        }
    }

    /**
     * Hands each row of the map to the subclass's refreshItem; a null map does nothing.
     */
    private void refreshItems(HashMap map)
    {
        DebugLog.trace();

        if (map != null)
        {
            Collection<T> values = map.values();

            Iterator<T> itItem = values.iterator();

            while (itItem.hasNext())
            {
                T next = itItem.next();

                refreshItem(next);
            }
        }
    }

    private void onItemsChanged(HashMap map)
    {
    }

    /**
     * Hides the row's progress first, then lets the subclass's items() decide from brInfo, which
     * may be null, whether the row is usable; setItemEnabled may also uncheck it.
     */
    private void applyTargetInfo(StoreTargetSelectItemViewBase item, BackupTarget target, BRInfo brInfo)
    {
        item.setViewProgress(false);

        boolean enable = items((T) item, target, brInfo);

        setItemEnabled(item, enable);
    }

    /**
     * Rows whose target is not a BackupTarget are left untouched.
     */
    private void setItemChecked(StoreTargetSelectItemViewBase item, boolean check)
    {
        if (item != null && (item.getTarget() instanceof BackupTarget))
        {
            item.applyCheckBox(check, false);
        }
    }

    /**
     * A null target selects every row; otherwise only rows holding that exact target instance.
     * Disabled rows are skipped unless forceAll is set. The map must not be null, since it is read
     * without a check.
     */
    private void setMapItemsChecked(HashMap map, BackupTarget target, boolean check, boolean forceAll)
    {
        T nextItem;
        Collection<T> values = map.values();

        Iterator<T> itItem = values.iterator();

        while (true)
        {
            while (itItem.hasNext())
            {
                nextItem = itItem.next();

                if (nextItem != null)
                {
                    ModuleInfo tempTarget = nextItem.getTarget();

                    // Targets are compared by reference, so the caller must pass the same instance
                    // the row was created with.
                    if (target != null && tempTarget != target)
                    {
                        continue;
                    }

                    if (forceAll || nextItem.isEnabled())
                    {
                        setItemChecked(nextItem, check);
                    }
                }
            }

            // The outer loop runs once; the break ends it after the inner loop has walked every
            // row.
            break;
        }
    }

    private void setItemTextButtonEnabled(StoreTargetSelectItemViewBase item, boolean enable)
    {
        if (item != null && (item.getTarget() instanceof BackupTarget))
        {
            item.setEnableTextButton(enable);
        }
    }

    /**
     * Same target filter as setMapItemsChecked, but it ignores enabled state, so disabled rows get
     * their text button changed too; the map must not be null.
     */
    private void setMapTextButtonEnabled(HashMap map, BackupTarget target, boolean enable)
    {
        Collection<T> values = map.values();

        Iterator<T> itItem = values.iterator();

        while (true)
        {
            while (itItem.hasNext())
            {
                T nextItem = (T) itItem.next();

                if (nextItem != null)
                {
                    ModuleInfo tempTarget = nextItem.getTarget();

                    if (target != null && tempTarget != target)
                    {
                        continue;
                    }

                    setItemTextButtonEnabled(nextItem, enable);
                }
            }

            break;
        }
    }

    /**
     * No effect before views are bound; the enabled state comes from isRefreshEnabled.
     */
    protected void updateRefreshButton()
    {
        if (this.views != null && this.views.refreshButton != null)
        {
            boolean enable = isRefreshEnabled();

            this.views.refreshButton.setEnabled(enable);
        }
    }

    /**
     * Called on the UI thread from fetchContractStatus for a retryable response; it asks the
     * subclass to show the result again with the same request code.
     */
    private void retryRequest(final int request)
    {
        this.showResult(true, request);
    }

    // Cloud-default targets in the main list follow whether anything at all is checked
    private void updateCloudDefaultChecks()
    {
        // Counts only enabled rows in both groups, so a checked but disabled row does not make
        // anything checked.
        boolean anyChecked = isAnyChecked(null, false);

        Collection<T> values = mainItems.values();

        for (T item : values)
        {
            ModuleInfo target = item.getTarget();

            if (target instanceof BackupTarget)
            {
                BackupTarget backTarget = (BackupTarget) target;

                if (backTarget.isCloudDefaultCheckTarget())
                {
                    // A cloud-default row is checked only while some enabled row is checked and
                    // its own size count is visible; an enabled cloud-default row that is already
                    // checked counts toward anyChecked itself, so it stays checked while its size
                    // count shows.
                    item.applyCheckBox(anyChecked && item.isSizeCountVisible(), false);
                }
            }
        }
    }

    /**
     * The clicked view is not used; the row and target go to the subclass.
     */
    private void onTextButtonClick(StoreTargetSelectItemViewBase item, BackupTarget target, View view)
    {
        onTextButtonClicked((T) item, target);
    }

    /**
     * forceAll is false, so a change on a disabled row is not copied to the row; the group
     * checkboxes are then recomputed.
     */
    private void onItemCheckChanged(BackupTarget target, boolean newChecked)
    {
        DebugLog.debug("target:" + target + ", check:" + newChecked);

        setAllChecked(target, newChecked, false);

        refreshViews();
    }

    /**
     * Sends an analytics click event whose labels depend on which subclass this is, then toggles
     * the accordion and syncs the control view to the new phase.
     */
    private void onAccordionEvent()
    {
        DebugLog.trace();

        if (this instanceof CloudRestoreFragment)
        {
            AnalyticsTracker.trackEvent("【Click】auサーバーから戻す", "【内訳】（Androidのみ）", null);
        }
        else if (this instanceof BackupDeleteFragment)
        {
            AnalyticsTracker.trackEvent("【Click】お預かりデータ削除", "【内訳】", null);
        }

        if (this.accordionHelper != null)
        {
            this.accordionHelper.toggle();
            // views is not null here because setupAccordion only builds accordionHelper while
            // views is bound.
            if (this.views.accordion != null)
            {
                this.views.accordion.applyState(accordionHelper.getPhase(), false);
            }
        }
    }

    /**
     * Runs on the UI thread and passes the response to the handleStatusError hook only while the
     * fragment still has an activity; the hook's result is not used.
     */
    private void onContractStatusSuccess(final String session, final BackupGetContractStatusResponse response, final int requestCode)
    {
        if (this.getActivity() != null)
        {
            this.handleStatusError(session, response, requestCode);
        }
    }

    // Runs on a worker thread
    private void fetchContractStatus(final String session, final int request)
    {
        // Gives up before any network work if the fragment is already detached.
        Context context = this.getActivity();

        if (context == null || !this.isAdded())
        {
            return;
        }

        Context appContext = context.getApplicationContext();

        WelsavioPreferences prefs = WelsavioPreferences.getInstance(appContext);

        try
        {
            // The request blocks this worker thread and uses the socket timeout from preferences.
            BackupGetContractStatusSynchronousRequest con = new BackupGetContractStatusSynchronousRequest(session, prefs.getSocketTimeout());

            final BackupGetContractStatusResponse res = con.run();

            // Checked again because the fragment can be detached while the blocking call runs.
            if (this.getActivity() == null)
            {
                return;
            }

            if (res != null && res.isSuccess())
            {
                BackupStatusResponse.Response data = res.getResponse();

                String auId = data.getAuId();

                String spassStatus = data.getSpassStatusString();

                DebugLog.debug("auId=" + auId);
                DebugLog.debug("res=" + data);

                final AuContractStatus status = new AuContractStatus(data);

                DebugLog.debug("pattern=" + status.getPattern().name());

                // When the returned auId does not match the stored hash id, all stored backup data
                // is cleared before the new id is saved.
                boolean sameAuId = prefs.isAuIdMatchingHashId(auId);
                if (!sameAuId)
                {
                    DebugLog.debug("auId change");
                    prefs.clearAllBackupData();
                }

                prefs.setHashId(auId);
                // A fallback status turns off every auto-backup target; otherwise only the spass
                // status string is stored.
                if (status.isFallback())
                {
                    prefs.setAllAutoBackupTargets(false);
                }
                else
                {
                    prefs.setSmartPassMember(spassStatus);
                }

                runOnUiThreadSafely(() ->
                {
                    onContractStatusSuccess(session, res, request);
                });

                // The success path returns here, so the dismissSafely at the end is skipped for
                // it.
                return;
            }
            else if (ErrorDialog.isRetryableResponse(res))
            {
                runOnUiThreadSafely(() ->
                {
                    retryRequest(request);
                });
            }
            else
            {
                // Any other response shows an error dialog built from it, if a fragment manager
                // can be obtained.
                FragmentManager fmForDialog = this.getFragmentManagerSafely();

                if (fmForDialog != null)
                {
                    ErrorDialog dialog = ErrorDialog.newResponseDialog(appContext,
                            res, null, 0);

                    dialog.show(fmForDialog);
                }
            }
        }
        catch (HttpRequestException e)
        {
            // HTTP failures show an exception dialog, but only while the fragment still has an
            // activity; without one the method returns without dismissing.
            DebugLog.error(e);

            FragmentActivity activity = this.getActivity();

            if (activity == null)
            {
                return;
            }

            FragmentManager fmForDialog = this.getFragmentManagerSafely();

            if (fmForDialog != null)
            {
                ErrorDialog dialog = ErrorDialog.newExceptionDialog(activity,
                        e, null, 0);
                dialog.show(fmForDialog);
            }
        }
        catch (Throwable e)
        {
            // Other throwables are only logged, then fall through to dismissSafely.
            DebugLog.error(e);
        }

        // Reached after a retry, an error dialog, an HTTP failure with an activity present, or any
        // other throwable, but not after success or the early returns.
        runOnUiThreadSafely(this::dismissSafely);
    }

    /**
     * Affects the text buttons of every row in both groups, enabled or not, plus the text button
     * of the other checkbox.
     */
    protected void setTextButtonEnabled(boolean enable)
    {
        setAllEnabled(null, enable);

        if (this.views != null && this.views.otherCheckbox != null)
        {
            this.views.otherCheckbox.setTextButtonEnable(enable);
        }
    }

    /**
     * Checks or unchecks the enabled rows of both groups; disabled rows keep their state.
     */
    private void onMainCheckChanged(boolean newChecked)
    {
        setAllChecked(null, newChecked, false);

        refreshViews();
    }

    /**
     * Only the other group is changed, and only its enabled rows.
     */
    private void onOtherCheckChanged(boolean newChecked)
    {
        setMapItemsChecked(otherItems, null, newChecked, false);

        refreshViews();
    }

    /**
     * Combines both groups into the main checkbox state. It reads the other checkbox, so
     * updateOtherCheckbox must run first, as refreshViews does.
     */
    private void updateMainCheckbox()
    {
        if (this.views == null)
        {
            return;
        }

        boolean isExistEnableMain = hasEnabledItem(null, mainItems);
        boolean mainItemChecked = isAllChecked(null, mainItems, false);

        // Without an other checkbox these defaults make the other group count as disabled, so only
        // the main rows decide.
        boolean otherChecked = true;
        boolean otherEnabled = false;

        if (this.views.otherCheckbox != null)
        {
            otherEnabled = this.views.otherCheckbox.isEnabled();
            otherChecked = this.views.otherCheckbox.isChecked();
        }

        DebugLog.debug("isExistEnableMain=" + isExistEnableMain + " mainItemChecked=" + mainItemChecked +
                " otherChecked=" + otherChecked + " otherEnabled=" + otherEnabled);

        // Enabled when either group has something enabled; checked only when each enabled group is
        // fully checked. Example: main rows all enabled and checked plus an enabled but unchecked
        // other checkbox gives enabled true and checked false.
        boolean enable = (isExistEnableMain || otherEnabled);
        boolean checked = enable && (!isExistEnableMain || mainItemChecked) && (!otherEnabled || otherChecked);

        if (this.views.mainCheckbox != null)
        {
            this.views.mainCheckbox.setEnabled(enable);

            this.views.mainCheckbox.updateChecked(checked, false);
        }

        // Run last so the cloud-default rows follow the check states just computed.
        updateCloudDefaultChecks();
    }

    /**
     * Refreshes every row, shows progress on the other checkbox while any other row is locked
     * (setFileInfoForModule hides it later), then recomputes the derived views.
     */
    protected void refreshAll()
    {
        refreshItems(mainItems);

        refreshItems(otherItems);

        if (this.views != null && this.views.otherCheckbox != null)
        {
            if (isAnyItemBusy(otherItems))
            {
                this.views.otherCheckbox.setProgressVisible(true);
            }
        }

        refreshViews();
    }

    /**
     * Order matters: the other checkbox is updated before the main one, which reads its state.
     */
    protected void refreshViews()
    {
        updateOtherCheckbox();

        updateMainCheckbox();

        updateRefreshButton();

        updateTotalSize();
    }

    /**
     * Refresh needs loading finished, ready set, and at least one enabled checked row in either
     * group.
     */
    protected boolean isRefreshEnabled()
    {
        boolean bReady = !loading && ready;

        boolean bAnyMainChecked = isItemChecked(null, mainItems, false);
        boolean bAnyOtherChecked = isItemChecked(null, otherItems, false);

        return bReady && (bAnyMainChecked || bAnyOtherChecked);
    }

    /**
     * Applies info only to rows with a BackupTarget whose module type equals requestType, or to
     * all such rows when requestType is null; brInfo.getInfo may yield null, which is passed on to
     * items().
     */
    protected void applyTargetsInfo(HashMap map, BRTargetFileInfo brInfo, ModuleType requestType)
    {
        if (brInfo == null || map == null)
        {
            return;
        }

        Collection<T> values = map.values();

        Iterator<T> itItem = values.iterator();

        T nextItem;
        while (itItem.hasNext())
        {
            nextItem = itItem.next();

            if (nextItem != null)
            {
                ModuleInfo moduleInfo = nextItem.getTarget();

                if ((moduleInfo instanceof BackupTarget))
                {
                    BackupTarget target = (BackupTarget) moduleInfo;

                    ModuleType type = target.toModuleType();

                    if (requestType == null || type.equals(requestType))
                    {
                        BRInfo info = brInfo.getInfo(type);

                        applyTargetInfo(nextItem, target, info);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the container, map or activity is missing, and returns the existing row
     * when the target is already mapped, so a duplicate target never gets a second view. A new row
     * is inflated by the subclass, indented when grouped, wired so its text button and check
     * changes come back here with its target, added to the container and recorded in the map.
     */
    protected StoreTargetSelectItemViewBase createItem(LayoutInflater inflater, ViewGroup parent, BackupTarget target, boolean selected, BRInfo info,
                                                       HashMap map, boolean grouped)
    {
        FragmentActivity activity = this.getActivity();

        if (parent == null || map == null || activity == null)
        {
            return null;
        }

        if (map.containsKey(target))
        {
            return (StoreTargetSelectItemViewBase) map.get(target);
        }

        StoreTargetSelectItemViewBase newItem;

        if (inflater == null)
        {
            // Falls back to an inflater from the activity when the caller passes none.
            inflater = LayoutInflater.from(activity);
        }

        newItem = inflateItemView(inflater, parent);

        newItem.setIndent(grouped);

        newItem.setTextButtonClickListener(view -> {
            onTextButtonClick(newItem, target, view);
        });

        bindItem((T) newItem, target, selected, info, checked -> {
            onItemCheckChanged(target, checked);
        });

        parent.addView(newItem);

        map.put(target, newItem);

        return newItem;
    }

    /**
     * Sets loading before refreshAll so the refresh button turns off, then lets the subclass load
     * its items.
     */
    protected void onStartLoading()
    {
        this.loading = true;

        refreshAll();

        this.loadItems();
    }

    /**
     * Applies to both groups with the same target filter and forceAll rule.
     */
    protected void setAllChecked(BackupTarget target, boolean check, boolean forceAll)
    {
        setMapItemsChecked(mainItems, target, check, forceAll);

        setMapItemsChecked(otherItems, target, check, forceAll);
    }

    /**
     * Changes only the rows' text buttons, not whether the rows are enabled.
     */
    protected void setAllEnabled(BackupTarget target, boolean enable)
    {
        setMapTextButtonEnabled(mainItems, target, enable);

        setMapTextButtonEnabled(otherItems, target, enable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Restores the chat thread under the same key that onSaveInstanceState writes.
            this.chatThread = savedInstanceState.getParcelable("rcs_chat_thread");
        }
    }

    /**
     * preferences is fetched again on every attach, while settingsHelper is kept once created.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (settingsHelper == null)
        {
            settingsHelper = createSettingsHelper(context);
        }

        preferences = WelsavioPreferences.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Reads the file info under brInfoKey, the same key that onSaveInstanceState saves it under.
            targetFileInfo = savedInstanceState.getParcelable(brInfoKey);
        }
    }

    /**
     * Hook used by buildTargetInfo to replace a target's info; the default returns it unchanged,
     * including null.
     */
    protected BRInfo prepareInfo(BackupTarget target, BRInfo brInfo)
    {
        return brInfo;
    }

    /**
     * Builds a new file info holding only targets that are checked among enabled rows, in
     * getTargets order; a type is added even when its info is null. fileInfo must not be null.
     * Example: targets of 10 and 20 bytes with only the second checked give a result with that one
     * type and a logged total of 20.
     */
    protected BRTargetFileInfo buildTargetInfo(BRTargetFileInfo fileInfo)
    {
        BRTargetFileInfo result = new BRTargetFileInfo();

        BackupTarget[] targets = getTargets();

        long totalSize = 0;

        for (BackupTarget target : targets)
        {
            if (!isTargetChecked(target, false))
            {
                continue;
            }

            ModuleType type = target.toModuleType();

            BRInfo info = fileInfo.getInfo(type);

            info = prepareInfo(target, info);

            result.putInfo(type, info);

            result.addType(type);

            if (info != null)
            {
                totalSize += info.getSize();
            }
        }

        // BRTargetFileInfo sums its infos itself (getTotalSize), so the total needs no setter.
        DebugLog.debug("buildTargetInfo totalSize:" + totalSize);

        return result;
    }

    protected void setItemEnabled(StoreTargetSelectItemViewBase item, boolean enable)
    {
        // Returns while the fragment is not added, because getString below needs an attached
        // context.
        if (item == null || !this.isAdded())
        {
            return;
        }

        ModuleInfo target = item.getTarget();

        if (target instanceof BackupTarget)
        {
            DebugLog.debug("target=" + getString(target.getName()));
            DebugLog.debug("state=" + item.getState());
            DebugLog.debug("isChecked=" + item.isCheckBoxChecked());
            DebugLog.debug("enable=" + enable);

            item.setEnabled(enable);

            // Enabling leaves the check as it is, and so does disabling a cloud-default row; any
            // other row is unchecked when it is disabled.
            if (((BackupTarget) target).isCloudDefaultCheckTarget() || enable)
            {
                return;
            }

            item.applyCheckBox(false, false);
        }
    }

    /**
     * Subclass decides from brInfo, which may be null, whether the row is enabled; the result goes
     * to setItemEnabled.
     */
    protected abstract boolean items(T item, BackupTarget target, BRInfo brInfo);

    /**
     * The order of this array sets the order in buildTargetInfo, getCheckedTargets and
     * updateTotalSize.
     */
    protected abstract BackupTarget[] getTargets();

    /**
     * The listener passed in routes the row's check changes to onItemCheckChanged, so the subclass
     * has to attach it to the row.
     */
    protected abstract void bindItem(T item, BackupTarget target, boolean isChecked, BRInfo brInfo, StoreTargetSelectItemViewBase.CheckChangeListener listener);

    /**
     * The returned view must not have a parent yet, since createItem adds it to the container with
     * addView.
     */
    protected abstract T inflateItemView(LayoutInflater layoutInflater, ViewGroup parent);

    protected abstract void onTextButtonClicked(T item, BackupTarget target);

    /**
     * retryRequest calls this with show set to true and the original request code.
     */
    protected abstract void showResult(boolean show, int requestCode);

    /**
     * Overridable factory, called from onAttach only while settingsHelper is null.
     */
    protected DeviceInfo createSettingsHelper(Context context)
    {
        return DeviceInfo.create(context);
    }

    /**
     * Fills a group only when both the container and the map are empty, and returns false
     * otherwise, so a repeated call does not duplicate rows. A row starts checked when
     * checkedItems (null means none) contains its target, with default info from
     * ZipBackupModule.createInfoForType.
     */
    protected boolean populateGroup(ViewGroup parent, BackupTarget[] items, HashMap map, List checkedItems, boolean withSeparator)
    {
        Context context = this.getActivity();

        if (parent == null || map == null || parent.getChildCount() > 0 || map.size() > 0 || context == null)
        {
            return false;
        }

        parent.removeAllViews();

        map.clear();

        boolean bChecked;

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        if (withSeparator)
        {
            View separator = new View(context.getApplicationContext());

            GradientDrawable erd = new GradientDrawable();
            erd.setColor(getResources().getColor(R.color.font_black_3B));
            separator.setBackground(erd);

            parent.addView(separator, LinearLayout.LayoutParams.MATCH_PARENT, 3);
        }

        for (BackupTarget target : items)
        {
            bChecked = checkedItems != null && checkedItems.contains(target);

            BRInfo info = ZipBackupModule.createInfoForType(target);

            createItem(layoutInflater, parent, target, bChecked, info, map, withSeparator);
        }

        return true;
    }

    /**
     * The main group has no separator and no indent; it returns false before views are bound.
     */
    protected boolean populateMainItems(BackupTarget[] items, List checkedItems)
    {
        return (this.views != null) && populateGroup(this.views.mainContainer, items, mainItems, checkedItems, false);
    }

    /**
     * The other group gets the separator, and its rows are indented.
     */
    protected boolean populateOtherItems(BackupTarget[] items, List checkedItems)
    {
        return (this.views != null) && populateGroup(this.views.otherContainer, items, otherItems, checkedItems, true);
    }

    /**
     * A null module type applies the info to every row.
     */
    protected void setFileInfo(BRTargetFileInfo brInfo)
    {
        this.setFileInfoForModule(brInfo, null);
    }

    /**
     * Null info is ignored and the previous targetFileInfo stays. Otherwise it is stored, applied
     * to the matching rows of both groups, the other checkbox's progress is hidden once no other
     * row is locked, and the derived views are recomputed.
     */
    protected void setFileInfoForModule(BRTargetFileInfo brInfo, ModuleType requestType)
    {
        if (brInfo == null)
        {
            return;
        }

        targetFileInfo = brInfo;

        DebugLog.debug("fileInfo:" + brInfo + ", totalSize:" + brInfo.getTotalSize());

        applyTargetsInfo(mainItems, brInfo, requestType);

        applyTargetsInfo(otherItems, brInfo, requestType);

        if (this.views != null && this.views.otherCheckbox != null && !isAnyItemBusy(otherItems))
        {
            this.views.otherCheckbox.setProgressVisible(false);
        }

        this.refreshViews();
    }

    /**
     * Looks in the main group first, then the other group; null info or an unknown target leaves
     * everything unchanged. The row's text button is enabled again after the info is applied.
     */
    protected void updateItem(BackupTarget target, BRInfo info, boolean withSeparator)
    {
        T item = (T) mainItems.get(target);

        if (item == null)
        {
            item = (T) otherItems.get(target);
        }

        if (item != null && info != null)
        {
            applyTargetInfo(item, target, info);

            setItemTextButtonEnabled(item, true);
        }
    }

    /**
     * requireContext throws when the fragment is not attached, so this must be called while
     * attached.
     */
    protected void showErrorToast()
    {
        Context context = this.requireContext();

        if (context != null)
        {
            Toast.makeText(context, R.string.talrino_url_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The keys match the ones read back in onActivityCreated and onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("rcs_chat_thread", chatThread);
        savedInstanceState.putParcelable(brInfoKey, targetFileInfo);
    }

    /**
     * Only calls onItemsChanged for each group; the rows and their views stay in place, and
     * clearViews is what removes them.
     */
    protected void clearAllItems()
    {
        onItemsChanged(mainItems);
        onItemsChanged(otherItems);
    }

    /**
     * Only a Views holder is accepted; any other holder is logged as an error and views keeps its
     * previous value.
     */
    @Override
    protected void setToolbarHolder(BaseScreenFragment.ToolbarHolder toolbarHolder)
    {
        super.setToolbarHolder(toolbarHolder);

        if (toolbarHolder instanceof TargetSelectFragment.Views)
        {
            this.views = (TargetSelectFragment.Views)toolbarHolder;
        }
        else
        {
            DebugLog.error(new IllegalArgumentException("Unknown bind class=" + toolbarHolder.getClass().getName()));
        }
    }

    /**
     * Starts with empty groups, no file info, not loading and not ready.
     */
    public TargetSelectFragment()
    {
        brInfoKey = "key_br_info";
        this.mainItems = new HashMap();
        this.otherItems = new HashMap();
        targetFileInfo = null;
        this.loading = false;
        this.ready = false;
        this.settingsHelper = null;
        this.chatThread = null;
        this.views = null;
    }

    /**
     * Called by refreshItems for every row of both groups.
     */
    protected abstract void refreshItem(T item);

    /**
     * Updates the refresh button at once, since readiness is one of its conditions.
     */
    protected void setReady(boolean isReady)
    {
        this.ready = isReady;

        updateRefreshButton();
    }

    /**
     * Both group checkboxes start disabled and unchecked, with listeners wired; refreshViews
     * enables and checks them later. The main checkbox also hides its image, progress and text
     * button, and the other checkbox gets its text-button label while that button stays hidden.
     */
    protected void setupCheckboxes()
    {
        if (this.views == null)
        {
            return;
        }

        if (this.views.mainCheckbox != null)
        {
            this.views.mainCheckbox.setEnabled(false);

            this.views.mainCheckbox.updateChecked(false, false);

            this.views.mainCheckbox.setImageVisibility(View.GONE);

            this.views.mainCheckbox.setProgressVisible(false);

            this.views.mainCheckbox.setTextButtonVisibility(View.GONE);

            this.views.mainCheckbox.setListener(isChecked -> {
                onMainCheckChanged(isChecked);
            });
        }

        if (this.views.otherCheckbox != null)
        {
            this.views.otherCheckbox.setEnabled(false);

            this.views.otherCheckbox.updateChecked(false, false);

            this.views.otherCheckbox.setTextButtonVisibility(View.GONE);

            this.views.otherCheckbox.setTextButtonText(R.string.select_data_move_other_apps);

            this.views.otherCheckbox.setListener(isChecked -> {
                onOtherCheckChanged(isChecked);
            });
        }
    }

    /**
     * mainContainer is used without a null check; the other group is cleared only when its
     * container exists. After this, populateGroup can fill the groups again.
     */
    protected void clearViews()
    {
        if (this.views == null)
        {
            return;
        }

        this.views.mainContainer.removeAllViews();

        mainItems.clear();

        if ((this.views.otherContainer != null))
        {
            this.views.otherContainer.removeAllViews();

            otherItems.clear();
        }
    }

    /**
     * True when the target, or any row when target is null, is checked in either group.
     */
    protected boolean isAnyChecked(BackupTarget target, boolean includeDisabled)
    {
        return isItemChecked(target, mainItems, includeDisabled) || isItemChecked(target, otherItems, includeDisabled);
    }

    /**
     * Starts undecided and returns false when no row counts, so an empty or fully disabled group
     * is never "all checked". Example: counted rows checked, checked, unchecked give true, true,
     * then false.
     */
    protected boolean isAllChecked(BackupTarget target, HashMap map, boolean includeDisabled)
    {
        Boolean checked = null;

        if (map != null)
        {
            Collection<T> values = map.values();

            for (final T item : values)
            {
                if (item != null)
                {
                    ModuleInfo tempTarget = item.getTarget();

                    if (target != null && tempTarget != target)
                    {
                        continue;
                    }

                    if (includeDisabled || item.isEnabled())
                    {
                        if (checked == null)
                        {
                            checked = true;
                        }

                        checked &= item.isCheckBoxChecked();
                    }
                }
            }
        }

        return (checked != null ? checked : false);
    }

    /**
     * A target counts as checked when its row is checked in whichever group holds it; without
     * includeDisabled, a disabled row counts as unchecked.
     */
    protected boolean isTargetChecked(BackupTarget target, boolean includeDisabled)
    {
        return isAllChecked(target, mainItems, includeDisabled) || isAllChecked(target, otherItems, includeDisabled);
    }

    /**
     * Shows the progress view, then starts a new thread on every call; fetchContractStatus posts
     * results back to the UI thread.
     */
    protected void requestContractStatus(final String session, final int request)
    {
        DebugLog.debug("requestCode = " + request);

        this.showViewSafely();

        new Thread( () ->  {
            fetchContractStatus(session, request);
        }).start();
    }

    /**
     * Clears loading and shows the toolbar's refresh button.
     */
    protected void onFinishLoading()
    {
        this.loading = false;

        DataDefenderToolbar toolbar = this.getToolbar();

        if (toolbar != null)
        {
            toolbar.setRefreshButtonVisible(true);
        }
    }

    /**
     * Hook for subclasses; the default does nothing and its return value is not read here.
     */
    protected boolean handleStatusError(final String session, final BackupGetContractStatusResponse res, final int requestCode)
    {
        return false;
    }

    protected boolean hasTargets()
    {
        return (mainItems.size() != 0 || otherItems.size() != 0);
    }

    /**
     * Returns null when neither group has rows, and an empty list when rows exist but none are
     * checked; otherwise checked targets in getTargets order.
     */
    protected List getCheckedTargets()
    {
        if (hasTargets())
        {
            List checkedTargets = new ArrayList();

            BackupTarget[] targets = getTargets();
            for (BackupTarget target : targets)
            {
                if (isTargetChecked(target, false))
                {
                    checkedTargets.add(target);
                }
            }

            return checkedTargets;
        }

        return null;
    }

    protected abstract void loadItems();

    /**
     * Null until onAttach has created it.
     */
    protected DeviceInfo getSettingsHelper()
    {
        return settingsHelper;
    }

    /**
     * Leaves the size text untouched when there are no rows. Otherwise it sums the sizes of
     * checked targets from targetFileInfo, or shows 0 when that is null. Example: checked targets
     * of 100 and 50 bytes, with a third unchecked, show 150 bytes.
     */
    protected void updateTotalSize()
    {
        if (!hasTargets())
        {
            return;
        }

        long totalSize = 0;

        if (targetFileInfo != null)
        {
            BackupTarget[] targets = getTargets();

            for (BackupTarget target : targets)
            {
                if (!isTargetChecked(target, false))
                {
                    continue;
                }

                ModuleType type = target.toModuleType();

                BRInfo brInfo = targetFileInfo.getInfo(type);

                if (brInfo != null)
                {
                    totalSize += brInfo.getSize();
                }
            }
        }

        showTotalSize(totalSize);
    }

    @Override
    public void onDestroyView()
    {
        DebugLog.trace();

        // The helper is released before the view hierarchy it was built on is destroyed.
        if (this.accordionHelper != null)
        {
            this.accordionHelper.release();
        }

        super.onDestroyView();
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    protected void showTotalSize(long totalSize)
    {
        if (this.views != null)
        {
            // StringUtils splits the byte count into a value and a unit, which go into separate
            // text views.
            StringUtils.SizeText sizeText = StringUtils.toSizeText(totalSize);

            if (this.views.sizeText != null)
            {
                this.views.sizeText.setText(sizeText.value);
            }

            if (this.views.unitText != null)
            {
                this.views.unitText.setText(sizeText.unit);
            }
        }
    }

    /**
     * Builds the accordion helper once, or again when forceUpdate is set, and only when views and
     * an accordion control exist. When it is rebuilt, the old helper is released, its phase kept,
     * and that phase set on the new helper after the control is wired.
     */
    protected void setupAccordion(boolean forceUpdate)
    {
        if (this.views != null && this.views.accordion != null)
        {
            if (this.accordionHelper == null || forceUpdate)
            {
                AccordionState.AccordionPhase currentPhase = null;

                if (this.accordionHelper != null)
                {
                    this.accordionHelper.release();

                    // The phase is read from the old helper so the new one can resume it.
                    currentPhase = this.accordionHelper.getPhase();
                }

                // The helper drives the panel inside the root layout and follows the scroll view
                // attached next.
                this.accordionHelper = new AccordionState(this.views.panel, this.views.rootLayout, true);

                this.accordionHelper.attachScrollView(this.views.scrollView);

                if (this.views.accordion != null)
                {
                    this.views.accordion.applyState(this.accordionHelper.getPhase(), false);
                    this.views.accordion.setOnEventListener(() -> {
                            onAccordionEvent();
                    });
                }

                if (currentPhase != null)
                {
                    this.accordionHelper.setPhase(currentPhase);
                }
            }
        }
    }

    /**
     * Holds the screen's widgets, handed in through setToolbarHolder. Its rootLayout field stores
     * the RelativeLayout argument, which is not the rootLayout view passed to the superclass.
     */
    public static class Views extends BaseScreenFragment.ToolbarHolder
    {
        final ScrollView scrollView;
        final SimpleCheckBoxSelectItemView mainCheckbox;
        final ViewGroup mainContainer;
        final SimpleCheckBoxSelectItemView otherCheckbox;
        final ViewGroup otherContainer;
        final RelativeLayout rootLayout;
        final AccordionControlView accordion;
        final TextView sizeText;
        final TextView unitText;
        final View refreshButton;
        final View panel;

        public Views(DataDefenderToolbar toolbar, View rootLayout, ScrollView scrollView, SimpleCheckBoxSelectItemView mainCheckbox, ViewGroup mainContainer, SimpleCheckBoxSelectItemView otherCheckbox, ViewGroup otherContainer, RelativeLayout relativeLayout, AccordionControlView accordion, TextView sizeText, TextView unitText, View refreshButton, View panel)
        {
            super(toolbar, rootLayout);
            this.scrollView = scrollView;
            this.mainCheckbox = mainCheckbox;
            this.mainContainer = mainContainer;
            this.otherCheckbox = otherCheckbox;
            this.otherContainer = otherContainer;
            this.rootLayout = relativeLayout;
            this.accordion = accordion;
            this.sizeText = sizeText;
            this.unitText = unitText;
            this.refreshButton = refreshButton;
            this.panel = panel;
        }
    }

    /** Shows or hides the scrolling target list, for subclasses that build it asynchronously. */
    protected void setContentVisible(boolean visible)
    {
        if (this.views != null && this.views.scrollView != null)
        {
            // INVISIBLE keeps the list's space in the layout while it is hidden.
            this.views.scrollView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
