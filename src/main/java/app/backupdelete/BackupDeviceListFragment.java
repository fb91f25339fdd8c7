/*
 * Shows the user's backed-up devices as an expandable list and loads one device's backed-up data
 * types when the user asks for them. Opening the screen requests a token with key 1. The base
 * class turns that into a device-list fetch and hands the list back through onDevicesLoaded, which
 * builds one accordion item per device. Tapping an unloaded item stores it in pendingDevice and
 * requests a token with key 101, and fetchDevices sends that key to a background load whose result
 * is added to the item on the UI thread. Tapping a loaded item only toggles its accordion.
 */
package app.backupdelete;

import app.ui.binding.ScrollFormBinding2;

import api.ApiException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.BaseHistoryPage;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.OtherModelHistoryFragment;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetDeviceListResponse.Response.Device;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.DataSmartPassSelectDeviceDataWithTargetsItemView;

import java.util.HashMap;
import java.util.List;

import app.talrino.ErrorDialog;

import com.lanretix.android.welsavio.views.AccordionState;

public class BackupDeviceListFragment extends BaseBackupFragment {

    ScrollFormBinding2 binding = null;
    private List<Device> devices = null;
    /**
     * Holds the accordion controller and item view for each rendered device. createItemView fills
     * both maps together and clearViews empties both, so a device has entries in both maps or in
     * neither.
     */
    private final HashMap<Device, AccordionState> controllers = new HashMap<>();
    private final HashMap<Device, DataSmartPassSelectDeviceDataWithTargetsItemView> itemViews = new HashMap<>();
    /**
     * Holds the device whose data the next key-101 token result will load. A later tap replaces
     * it, so only the most recent selection is loaded.
     */
    private Device pendingDevice = null;

    private DataSmartPassSelectDeviceDataWithTargetsItemView getItemView(Device device) {
        return itemViews.get(device);
    }

    private void initToolbar() {
        DataDefenderToolbar toolbar = setupToolbar();
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(R.string.backup_title);
        toolbar.setBackButtonVisible(true);
        toolbar.setRefreshButtonVisible(true);
        toolbar.setOnToolbarListener(button -> onToolbarAction(button));
    }

    private void onItemEvent(DataSmartPassSelectDeviceDataWithTargetsItemView view, Device device) {
        // Whether the view already holds data decides between toggling its accordion and starting
        // a load for this device.
        if (view.isLoaded()) {
            AccordionState controller = getController(device);
            if (controller != null) {
                controller.toggle();
                view.applyState(controller.getPhase(), true);
            }
        } else {
            selectDevice(device);
        }
    }

    private void onToolbarAction(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            finishActivity();
        } else if (button == DataDefenderToolbar.ToolbarButton.REFRESH) {
            AnalyticsTracker.trackEvent("【Click】更新", "【更新】", null);
            refreshDevices();
        }
    }

    private void showHistoryDialog(BRHistoryInfo history, String deviceId, String fileName) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager manager = getFragmentManagerSafely();
        if (manager == null) {
            return;
        }

        // The dialog is built from a factory bound to this fragment and titled like the screen.
        // Its adapter gets the history plus a subtitle formatted with the device id and file name.
        BaseHistoryPage.TitledPage factory = new OtherModelHistoryFragment.OtherModelHistoryFactory(this);
        final String subTitle = this.getResources().getString(R.string.backup_confirm_subtitle, deviceId, fileName);
        OtherModelHistoryFragment.OtherModelHistoryAdapter adapter = new OtherModelHistoryFragment.OtherModelHistoryAdapter(history, subTitle);
        factory
                .withTitle(R.string.backup_title)
                .setAdapter(adapter)
                .build()
                .show(manager, BackupDeviceListFragment.class.getSimpleName());

    }

    /**
     * Runs on the UI thread with the result of loadDeviceData. When no view is stored for the
     * device, the items are dropped, and neither the progress dismissal nor the accordion opening
     * happens here.
     */
    private void showDeviceData(Device device, List items) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        DataSmartPassSelectDeviceDataWithTargetsItemView itemView = getItemView(device);
        if (itemView != null) {
            // Each added target item calls showHistoryDialog with its own history, device id and
            // file name.
            itemView.addTargetItems(items, (history, deviceId, fileName) -> showHistoryDialog(history, deviceId, fileName));
            dismissSafely();
            AccordionState controller = getController(device);
            if (controller != null) {
                // Sets the phase to Open rather than toggling it, so freshly loaded data is shown
                // expanded whatever the previous phase was.
                controller.setPhase(AccordionState.AccordionPhase.Open);
                itemView.applyState(controller.getPhase(), true);
            }
        }
    }

    private void requestDeviceRefresh() {
        // Requests a token again with key 101 and the progress flag set, so fetchDevices loads
        // pendingDevice's data a second time.
        requestDeviceList(101, true);
    }

    /**
     * Runs on a worker thread started by loadDeviceDataAsync. The data-type call blocks, and every
     * view change is posted through runOnUiThreadSafely.
     */
    private void loadDeviceData(Device device, String token) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                // A null device means no item was selected before the key-101 token arrived, so
                // the progress is dismissed and nothing loads.
                if (device == null) {
                    DebugLog.debug("device is null");
                    dismissSafely();
                    return;
                }

                // Requests only the targets from valuesOfCloudStatusOther, converted to file
                // types. This is the same target set each item view is created with.
                BackupTarget[] cloudStatus = BackupTarget.valuesOfCloudStatusOther();
                List items = MultiDeviceUtils.getDataType(activity, token, device.getDeviceId(), BackupTarget.targetsToFileTypes(cloudStatus));
                runOnUiThreadSafely(() -> showDeviceData(device, items));
            } catch (Throwable cause) {
                DebugLog.error(cause);
                TalriNoApiResponse response = null;
                // Only an ApiException carries a server response. For any other failure, response
                // stays null, and that null is what the retry check receives.
                if (cause instanceof ApiException) {
                    response = ((ApiException) cause).getResponse();
                }
                // A retryable response restarts the whole token-then-load cycle for the same
                // pendingDevice instead of showing an error.
                if (ErrorDialog.isRetryableResponse(response)) {
                    runOnUiThreadSafely(() -> requestDeviceRefresh());
                } else {
                    final TalriNoApiResponse errorResponse = response;
                    runOnUiThreadSafely(() -> {
                        // Looks up the activity and fragment manager again on the UI thread, since
                        // the fragment may have detached while the request ran.
                        FragmentActivity currentActivity = getActivity();
                        if (currentActivity != null) {
                            FragmentManager fragmentManager = getFragmentManagerSafely();
                            if (fragmentManager != null) {
                                HttpRequestException httpException = null;
                                if (cause instanceof HttpRequestException) {
                                    httpException = (HttpRequestException) cause;
                                }
                                ErrorDialog dialog = ErrorDialog.newResponseOrErrorDialog(currentActivity, errorResponse, httpException, this, 0);
                                dialog.show(fragmentManager);
                            }
                        }
                    });
                }
            }
        }

    }

    public static BackupDeviceListFragment newInstance() {
        return new BackupDeviceListFragment();
    }

    private void loadDeviceDataAsync(String token, Device device) {
        new Thread(() -> loadDeviceData(device, token)).start();
    }

    private void selectDevice(Device device) {
        // Keeps the device in a field because the token callback passes only the key on to
        // fetchDevices, not the device.
        this.pendingDevice = device;
        requestDeviceList(101, false);
    }

    /**
     * Rebuilds the whole list from devices. Old controllers are released and old views removed
     * first, so repeated refreshes do not stack duplicate items.
     */
    private void renderDevices() {
        if (binding == null) {
            return;
        }
        clearViews();
        for (Device item : this.devices) {
            View view = createItemView(item);
            binding.firstLayout.addView(view);
        }
    }

    private void clearViews() {
        if (binding == null) {
            return;
        }
        // Releases each controller before the map drops its reference to it.
        for (AccordionState controller : controllers.values()) {
            if (controller != null) {
                controller.release();
            }
        }
        controllers.clear();
        itemViews.clear();
        binding.firstLayout.removeAllViews();
    }

    private View createItemView(Device device) {
        if (binding == null) {
            return null;
        }
        ViewGroup contentLayout = binding.firstLayout;
        // Inflates with attachToRoot false, so renderDevices adds the view to firstLayout itself;
        // the parent is passed only for layout parameters.
        DataSmartPassSelectDeviceDataWithTargetsItemView view = (DataSmartPassSelectDeviceDataWithTargetsItemView) LayoutInflater.from(getContext())
                .inflate(R.layout.device_data_with_targets, contentLayout, false);

        BackupTarget[] cloudStatus = BackupTarget.valuesOfCloudStatusOther();

        view.setDevice(device, cloudStatus);
        View detailLayout = view.getAccordionTarget();
        view.setOnEventListener(() -> onItemEvent(view, device));
        // The controller links the item with its detail layout and the scroll view, and its
        // initial phase is applied to the view straight away.
        AccordionState controller = new AccordionState(view, detailLayout, true);
        controller.attachScrollView(binding.scrollView);
        view.applyState(controller.getPhase(), true);

        // Both maps are keyed by the same device object the tap listener captures, which is how
        // onItemEvent and showDeviceData find this view and controller again.
        itemViews.put(device, view);
        controllers.put(device, controller);
        return view;
    }

    private AccordionState getController(Device device) {
        return controllers.get(device);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        // Starts the key-1 list load as soon as the activity exists.
        refreshDevices();
    }

    @Override
    public void onActivityResult(int key, int resultCode, Intent data) {
        super.onActivityResult(key, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is non-null only between onCreateView and onDestroyView, and the
        // view-building methods check it before use.
        binding = ScrollFormBinding2.inflate(inflater, container, false);
        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.footerSection.getRoot(), binding.secondLayout));
        return binding.getRootLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreenView("データのお預かり状況＿他の機種で預けたデータを確認する");
    }

    @Override
    protected void onDevicesLoaded(List<Device> devices) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        this.devices = devices;
        renderDevices();
        dismissSafely();
    }

    @Override
    protected void fetchDevices(String token, int key) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Key 101 loads the data of the selected device instead of the device list.
        if (key == 101) {
            loadDeviceDataAsync(token, pendingDevice);
        } else {
            // Other keys keep the base behavior, which acts only on key 1.
            super.fetchDevices(token, key);
        }
    }
}
