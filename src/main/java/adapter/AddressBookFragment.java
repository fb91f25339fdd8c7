/*
 * Shows the address book list kept in a local contacts database, refreshed from a cloud backup and
 * searchable. A full load runs on a private worker thread: startContentLoad asks for a token,
 * onTokenResult passes it to checkContractStatus, then searchBackupAddress either loads the local
 * rows directly or goes through downloadAddressBookFile and importContactsFromZip first, and the
 * cursor is handed back to the UI thread in onAddressCursorLoaded. Search queries the same
 * database through searchAndLoad and onSearchCursorLoaded, and the adapter's sections flag marks
 * search mode. Data-change notifications that arrive while the screen is hidden are held in
 * refreshPending until resume, focus loss, submit or clear.
 */
package adapter;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import app.ui.binding.IconTextItemBinding;
import app.ui.binding.SearchListBinding;

import app.backup.modules.ModuleType;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.aui.delete.AuiDeleteActivity;
import com.lanretix.android.welsavio.activities.aui.detail.AuiDetailActivity;
import com.lanretix.android.welsavio.activities.aui.history.AuiHistoryActivity;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.datamove.CloudAlbumListFragment2;
import com.lanretix.android.welsavio.activities.datamove.ResultListener;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.FontStyle;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.db.contacts.ContactsDbHelper;
import com.lanretix.android.welsavio.services.data.contacts.CloudContacts;
import com.lanretix.android.welsavio.views.CustomFontTextView;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.RecyclerFastScroller;
import com.lanretix.android.welsavio.views.ViewFontUtils;

import app.contacts.ContactsHelper;
import app.contacts.StorageUtils;
import app.contacts.ZipUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

import app.talrino.ErrorDialog;

/**
 * Fragment that drives the address book list, its search bar and its toolbar menu, and receives
 * error-dialog, message-dialog and data-change callbacks.
 */
public class AddressBookFragment extends CloudAlbumListFragment2
        implements ErrorDialog.ListenerProvider,
        MessageDialogFragment.ToolbarProvider,
        FragmentViewUpdater.UpdateListener {
    /**
     * View binding. It is null before onCreateView and after onDestroyView, so every UI touch from
     * a callback or the worker thread checks it first.
     */
    SearchListBinding binding = null;
    private final WelsavioPreferences appPreferences = WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext());
    /**
     * True once a load has finished, with either rows or the empty layout shown, and false while a
     * reset is in progress. onResume reports a screen view only when this is true.
     */
    boolean listVisible = false;
    /**
     * Worker thread for database and network steps. It is created in onCreateView and quit in
     * onCreateView (when replacing) and in onDestroy.
     */
    HandlerThread workerThread = null;
    /**
     * Posts work to workerThread's looper, so all background steps run one at a time in the order
     * they were posted.
     */
    Handler backgroundHandler;
    CursorSectionAdapter adapter = null;
    LinearLayoutManager layoutManager;
    /**
     * Scroll position of the full list, saved when entering search mode and restored when the full
     * list is loaded again. clearListUi resets it.
     */
    Parcelable savedListState = null;
    /**
     * Set when address book data changed while this screen could not reload. It is consumed by
     * onResume, by search focus loss, by search submit and by the clear button.
     */
    boolean refreshPending = false;
    SimpleDateFormat dateFormat;
    /**
     * Last query that produced search results. It is cleared when a search finds nothing, and
     * after a reload resetAndLoad submits it again.
     */
    String currentQuery = "";
    /**
     * One-shot latch counted down when a full load finishes (rows shown or empty footer). The
     * re-search thread in resetAndLoad waits on it.
     */
    CountDownLatch loadLatch;
    DeviceInfo deviceInfo;
    ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Registration happens in the constructor because the Activity Result API requires launchers
     * to be registered before the fragment is started. Results from the delete and history screens
     * come back to onLauncherResult.
     */
    public AddressBookFragment() {
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onLauncherResult(result));
    }

    /**
     * When the launched screen reports RESULT_OK, resets to full-list mode, closes the adapter's
     * cursor, re-enables pull-to-refresh and restarts the whole load chain. Any other result code
     * leaves the list untouched.
     */
    private void onLauncherResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            listVisible = false;
            showViewSafely();
            setToolbarBackButton(false);
            adapter.setSectionsEnabled(false);
            StorageUtils.closeCursor(adapter.swapCursor(null));
            binding.refreshLayout.setEnabled(true);
            clearListUi();
            startContentLoad(false);
        }
    }

    /**
     * Shows the empty layout, reports the empty-list screen view and marks loading as finished. It
     * also releases a waiting re-search, so a reload that finds no data still unblocks
     * resetAndLoad's thread.
     */
    private void showNoDataFooter() {
        if (binding != null) {
            binding.emptyLayout.setVisibility(View.VISIBLE);
        }

        AnalyticsTracker.trackScreenView("アドレス帳一覧＿該当データがない");
        listVisible = true;
        if (loadLatch != null && loadLatch.getCount() != 0) {
            loadLatch.countDown();
        }
    }

    /**
     * Starts the load chain by posting the token request to the worker thread. It does nothing if
     * the fragment is detached. A true argument clears the list UI on the UI thread first and is
     * passed on to requestAuthToken. Retryable errors call it with true.
     */
    private void startContentLoad(boolean bool) {
        if (getActivity() == null) {
            return;
        }
        if (bool) {
            runOnUiThreadSafely(this::clearListUi);
        }
        showViewSafely();
        backgroundHandler.post(() -> requestAuthToken(bool));
    }

    /**
     * Full reload from scratch. A true argument with a non-empty currentQuery also starts a thread
     * that waits for the reload to finish and then puts the query back in the search bar and runs
     * the search again. Example: query "sato" in search mode plus a data change gives a reload of
     * all rows, then a fresh search for "sato".
     */
    private void resetAndLoad(boolean bool) {
        if (bool) {
            if (StringUtils.isNotEmpty(currentQuery)) {
                loadLatch = new CountDownLatch(1);
                // Re-run the current search once the full list has been reloaded
                (new Thread(() -> {
                    try {
                        // Blocks this extra thread, not the UI or worker thread, until
                        // onAddressCursorLoaded or showNoDataFooter counts the latch down.
                        loadLatch.await();
                        runOnUiThreadSafely(this::refreshSearchBarText);

                        searchAndLoad(currentQuery);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                })).start();
            }
        }
        // From here on the steps match onSwipeRefresh: leave search mode, close the old cursor,
        // blank the UI and restart from the token step.
        listVisible = false;
        showViewSafely();
        setToolbarBackButton(false);
        adapter.setSectionsEnabled(false);
        Cursor cursor = adapter.swapCursor(null);
        StorageUtils.closeCursor(cursor);
        clearListUi();
        startContentLoad(false);
    }

    /**
     * True only while the hosting TopActivity exists and reports itself resumed. The cast assumes
     * the host is always TopActivity.
     */
    private boolean isTopActivityInForeground() {
        TopActivity topActivity = (TopActivity) getActivity();
        return topActivity != null && topActivity.isScreenResumed();
    }

    /**
     * Backs refreshEnabledProvider, so the base screen treats the view as visible only while the
     * search field does not have focus.
     */
    private boolean isSearchNotFocused() {
        return !searchFocused;
    }

    private boolean isTopActivityReady() {
        TopActivity topActivity = (TopActivity) getActivity();
        return topActivity != null && topActivity.isReady();
    }

    /**
     * These post helpers only queue the matching step on backgroundHandler, which keeps network
     * and database work off the UI thread and in posting order.
     */
    private void postLoadAllAddresses() {
        backgroundHandler.post(this::loadAllAddresses);
    }

    private void postDownloadFile(String str, BackupFileSearchResponse.Response.File file) {
        backgroundHandler.post(() -> downloadAddressBookFile(str, file));
    }

    private void postBackupSearch(String str) {
        backgroundHandler.post(() -> searchBackupAddress(str));
    }

    private void postImportContacts(File tempDir, File zipFile, BackupFileSearchResponse.Response.File backupFile) {
        backgroundHandler.post(() -> importContactsFromZip(zipFile, backupFile, tempDir));
    }

    private void postContractCheck(String str) {
        backgroundHandler.post(() -> checkContractStatus(str));
    }

    /**
     * Opens TopActivity on its contacts navigation entry. FLAG_ACTIVITY_CLEAR_TOP removes
     * activities stacked above an existing TopActivity instead of adding a new one.
     */
    public static void startContactsScreen(Context context) {
        Intent intent = new Intent(context, TopActivity.class);
        intent.putExtra("NAV_TYPE", TopActivity.NavType.contacts);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * UI-thread end of a full load. It takes ownership of the cursor. A non-empty cursor replaces
     * the adapter's cursor, and the replaced one is closed. An empty, null or failing cursor is
     * closed, the list is hidden and the empty footer is shown. Either way the finally block
     * releases the latch and stops the progress display.
     */
    private void onAddressCursorLoaded(Cursor cursor) {
        boolean shouldCloseRecyclerView = true;
        // Returning here without closing the cursor happens only when the view or activity is
        // already gone.
        if (getActivity() == null || binding == null) {
            return;
        }
        hideKeyboard();
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                setToolbarBackButton(false);
                // Footer text counts every row, for example a cursor of 120 contacts passes 120
                // into contact_book_search_item_cnt.
                adapter.setSecondText(getString(R.string.contact_book_search_item_cnt, cursor.getCount()));
                adapter.setSectionsEnabled(false);
                shouldCloseRecyclerView = false;
                StorageUtils.closeCursor(adapter.swapCursor(cursor));
                binding.refreshLayout.setEnabled(true);
                // Restores the scroll position saved when search mode was entered, so leaving a
                // search returns to where the user was.
                if (savedListState != null) {
                    layoutManager.onRestoreInstanceState(savedListState);
                }

                binding.footerLayout.setVisibility(View.VISIBLE);
                binding.listLayout.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            DebugLog.logError(t);
        } finally {
            // The flag stays true unless the non-empty path reached the point where the adapter
            // owns the cursor, so an exception before that still closes the cursor and shows the
            // empty state.
            if (shouldCloseRecyclerView) {
                StorageUtils.closeCursor(cursor);
                StorageUtils.closeCursor(adapter.swapCursor(null));
                binding.footerLayout.setVisibility(View.GONE);
                binding.listLayout.setVisibility(View.GONE);
                showNoDataFooter();
            } else {
                updateToolbarTitle();
                listVisible = true;
            }
            // showNoDataFooter may already have counted the latch down in the empty case. The
            // count check keeps this from running twice.
            if (loadLatch != null && loadLatch.getCount() != 0) {
                loadLatch.countDown();
            }
            dismissSafely();
        }
    }

    private void setToolbarBackButton(boolean isBackButtonVisible) {
        DataDefenderToolbar dataDefenderToolbar = getToolbar();
        if (dataDefenderToolbar == null) {
            return;
        }
        dataDefenderToolbar.setBackButtonVisible(isBackButtonVisible);
    }

    /**
     * Worker-thread step that queries every contact (null filter) and passes the cursor to
     * onAddressCursorLoaded on the UI thread.
     */
    private void loadAllAddresses() {
        Context activity = getActivity();
        if (activity == null) {
            return;
        }

        ContactsDbHelper dbHelper = ContactsDbHelper.getInstance(activity);
        Cursor cursor = dbHelper.queryContacts(null);
        runOnUiThreadSafely(() -> onAddressCursorLoaded(cursor));
    }

    /**
     * Despite the name, this only reports a screen-view name to analytics: the search-result name
     * in search mode, the empty-list name when the empty layout is showing, otherwise the plain
     * list name.
     */
    private void updateToolbarTitle() {
        String title;
        if (adapter.isSectionsEnabled()) {
            title = "アドレス帳一覧＿検索結果";
        } else {
            if (binding != null && binding.emptyLayout.getVisibility() == View.VISIBLE) {
                title = "アドレス帳一覧＿該当データがない";
            } else {
                title = "アドレス帳一覧";
            }
        }
        AnalyticsTracker.trackScreenView(title);
    }

    /**
     * UI-thread end of a search. It switches the adapter into sections (search) mode, shows the
     * back button and disables pull-to-refresh. A null cursor or an exception shows the no-match
     * text and clears currentQuery. Otherwise the cursor replaces the adapter's cursor, the list
     * scrolls to the top and the query is remembered.
     */
    private void onSearchCursorLoaded(Cursor cursor, String query) {
        boolean shouldCloseCursor = true;
        if (getActivity() == null || binding == null) {
            return;
        }

        // The full-list scroll position is saved only on the first search, so a second search does
        // not overwrite the position the user will return to.
        boolean sections2 = adapter.isSectionsEnabled();
        if (!sections2) {
            savedListState = layoutManager.onSaveInstanceState();
        }

        adapter.setSectionsEnabled(true);
        setToolbarBackButton(true);
        binding.refreshLayout.setEnabled(false);

        if (cursor == null) {
            StorageUtils.closeCursor(adapter.swapCursor(null));
            StorageUtils.closeCursor(cursor);
            adapter.setSearchText(getString(R.string.contact_book_search_no_matches));
            currentQuery = "";
        } else {
            try {
                // Match text uses the row count, for example 4 matching rows passes 4 into
                // contact_book_search_match_cnt.
                adapter.setSearchText(getString(R.string.contact_book_search_match_cnt, cursor.getCount()));
                shouldCloseCursor = false;
                StorageUtils.closeCursor(adapter.swapCursor(cursor));
                binding.recyclerView.scrollToPosition(0);
                currentQuery = query;
            } catch (Throwable throwable) {
                DebugLog.logError(throwable);
            } finally {
                if (shouldCloseCursor) {
                    StorageUtils.closeCursor(adapter.swapCursor(null));
                    StorageUtils.closeCursor(cursor);
                    adapter.setSearchText(getString(R.string.contact_book_search_no_matches));
                    currentQuery = "";
                }
            }
        }
        AnalyticsTracker.trackScreenView("アドレス帳一覧＿検索結果");
        dismissSafely();
    }

    /**
     * Worker-thread step that runs the filtered contacts query and hands the cursor and query to
     * onSearchCursorLoaded on the UI thread.
     */
    private void queryAddresses(String query) {
        Context activity = getActivity();
        if (activity == null) {
            return;
        }

        ContactsDbHelper dbHelper = ContactsDbHelper.getInstance(activity);
        Cursor cursor = dbHelper.queryContacts(query);
        runOnUiThreadSafely(() -> onSearchCursorLoaded(cursor, query));
    }

    /**
     * Worker-thread step that asks the server for address book backups using the token. Only the
     * first file in the returned list is used. Its backup date fills the adapter's third text. If
     * the local database already holds that backup, the local rows are loaded. Otherwise the file
     * is downloaded. A missing list, file or date shows the empty state.
     */
    private void searchBackupAddress(String str) {
        Context activity = getActivity();
        if (activity == null) {
            return;
        }

        Context applicationContext = activity.getApplicationContext();
        try {
            BackupAddrSearchResponse addrSearchResponse = (new BackupAddrSearchSynchronousRequest(str, appPreferences.getSocketTimeout())).run();

            // The request blocks, so the fragment may have been detached meanwhile. The activity
            // is looked up again before any result is used.
            activity = getActivity();
            if (activity == null) {
                return;
            }
            if (addrSearchResponse != null && addrSearchResponse.isSuccess()) {
                BackupFileSearchResponse.Response response = addrSearchResponse.getResponse();
                List<BackupFileSearchResponse.Response.File> fileList = response.getFileList();
                if (fileList != null && !fileList.isEmpty()) {
                    BackupFileSearchResponse.Response.File latestBackupInfo = fileList.get(0);
                    if (latestBackupInfo != null) {
                        Date backupDate = latestBackupInfo.getFileBackupDate();
                        if (backupDate != null) {
                            runOnUiThreadSafely(() -> adapter.setThirdText(dateFormat.format(backupDate)));

                            ContactsDbHelper dbHelper = ContactsDbHelper.getInstance(activity);
                            if (dbHelper.isBackupSame(latestBackupInfo)) {
                                postLoadAllAddresses();
                            } else {
                                postDownloadFile(str, latestBackupInfo);
                            }
                            return;
                        }
                    }
                }
                runOnUiThreadSafely(() -> {
                    showNoDataFooter();
                    dismissSafely();
                });
                return;
            }
            // Retryable failures restart the whole chain from a fresh token. Other failures show
            // an error dialog and the empty state.
            if (ErrorDialog.isRetryableResponse(addrSearchResponse)) {
                runOnUiThreadSafely(() -> startContentLoad(true));
            } else {
                FragmentManager fragmentManager = getFragmentManagerSafely();
                if (fragmentManager == null) {
                    return;
                }

                ErrorDialog errorDialog = ErrorDialog.newResponseDialog(applicationContext, addrSearchResponse, AddressBookFragment.this, 0);
                errorDialog.show(fragmentManager);
                runOnUiThreadSafely(() -> {
                    showNoDataFooter();
                    dismissSafely();
                });
            }
            return;
        } catch (HttpRequestException e) {
            DebugLog.logError(e);
            if (getActivity() == null) {
                return;
            }

            FragmentManager manager = getFragmentManagerSafely();
            if (manager == null) {
                return;
            }

            ErrorDialog errorDialog = ErrorDialog.newExceptionDialog(applicationContext, e, this, 0);
            errorDialog.show(manager);
            runOnUiThreadSafely(() -> {
                showNoDataFooter();
                dismissSafely();
            });
        } catch (Throwable th) {
            DebugLog.logError(th);
            if (getActivity() == null) {
                return;
            }

            runOnUiThreadSafely(() -> {
                finishActivity();
            });
        }
    }

    /**
     * Worker-thread step that fetches contract status with the token. When the returned id differs
     * from the stored hash id, all stored backup data is cleared before the new id and membership
     * status are saved. The id is shown in the account text. A contact count of zero or less shows
     * the empty state, and a positive count continues to searchBackupAddress.
     */
    private void checkContractStatus(String str) {
        Context activity = getActivity();
        if (activity == null) {
            return;
        }
        Context applicationContext = activity.getApplicationContext();

        try {
            BackupGetContractStatusResponse getContractStatusResponse = (new BackupGetContractStatusSynchronousRequest(str, appPreferences.getSocketTimeout())).run();

            activity = getActivity();
            if (activity == null) {
                return;
            }

            if (getContractStatusResponse != null && getContractStatusResponse.isSuccess()) {
                BackupStatusResponse.Response res = getContractStatusResponse.getResponse();
                DebugLog.log("res=" + res);

                String auId = res.getAuId();
                String spassStatus = res.getSpassStatusString();

                DebugLog.log("auId=" + auId);
                // The contract status is passed on only when the host is TopActivity.
                if (activity instanceof TopActivity) {
                    TopActivity topActivity = (TopActivity) activity;
                    topActivity.setAuContract(new AuContractStatus(res));
                }

                int contactCount = res.getAddressCount();
                DebugLog.log("contacts status count=" + contactCount);
                if (!appPreferences.isAuIdMatchingHashId(auId)) {
                    DebugLog.log("auId change");
                    appPreferences.clearAllBackupData();
                }

                appPreferences.setHashId(auId);
                appPreferences.setSmartPassMember(spassStatus);

                adapter.setFirstText(auId);
                runOnUiThreadSafely(() -> setAccountIdText(auId));
                if (contactCount <= 0) {
                    runOnUiThreadSafely(() -> {
                        showNoDataFooter();
                        dismissSafely();
                    });
                } else {
                    postBackupSearch(str);
                }
                // Only the success path returns here. Every error and catch branch falls through
                // to the "fail" log below.
                return;
            } else {
                if (ErrorDialog.isRetryableResponse(getContractStatusResponse)) {
                    runOnUiThreadSafely(() -> startContentLoad(true));
                } else {
                    FragmentManager manager = getFragmentManagerSafely();
                    if (manager == null) {
                        return;
                    }

                    ErrorDialog errorDialog = ErrorDialog.newResponseDialog(applicationContext, getContractStatusResponse, this, 0);
                    errorDialog.show(manager);
                    runOnUiThreadSafely(() -> {
                        showNoDataFooter();
                        dismissSafely();
                    });
                }
            }
        } catch (HttpRequestException e) {
            DebugLog.logError(e);
            if (getActivity() == null) {
                return;
            }

            FragmentManager manager = getFragmentManagerSafely();
            if (manager == null) {
                return;
            }

            ErrorDialog errorDialog = ErrorDialog.newExceptionDialog(applicationContext, e, this, 0);
            errorDialog.show(manager);
            runOnUiThreadSafely(() -> {
                showNoDataFooter();
                dismissSafely();
            });
        } catch (Throwable th) {
            DebugLog.logError(th);
            if (getActivity() == null) {
                return;
            }

            runOnUiThreadSafely(() -> {
                finishActivity();
            });

        }

        DebugLog.log("fail");
    }

    /**
     * Pull-to-refresh handler. It leaves search mode, closes the adapter's cursor, clears the UI
     * and restarts the full load from the token step.
     */
    private void onSwipeRefresh() {
        listVisible = false;
        showViewSafely();
        setToolbarBackButton(false);
        adapter.setSectionsEnabled(false);
        StorageUtils.closeCursor(adapter.swapCursor(null));
        clearListUi();
        startContentLoad(false);
    }

    /**
     * The toolbar button only acts in search mode, where onRefreshRequested returns to the full
     * local list.
     */
    private void onToolbarRefresh(DataDefenderToolbar.ToolbarButton button) {
        if (adapter.isSectionsEnabled()) {
            onRefreshRequested();
        }
    }

    /**
     * Toolbar menu handler. Delete and history open their screens through resultLauncher so an OK
     * result reloads the list. Returning false for other ids lets them be handled elsewhere.
     */
    private boolean onMenuItemSelected(Activity activity, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        DebugLog.log("menu=" + itemId);

        hideKeyboard();
        if (itemId == R.id.menu_delete) {
            AnalyticsTracker.trackEvent("【Click】アドレス帳一覧＿メニュー＿データ全件削除", "【データ全件削除】", null);
            Intent intent = AuiDeleteActivity.createIntent(activity);
            resultLauncher.launch(intent);
            return true;
        }

        if (itemId == R.id.menu_history) {
            AnalyticsTracker.trackEvent("【Click】アドレス帳一覧＿メニュー＿アドレス帳お預かり履歴", "【アドレス帳お預かり履歴】", null);
            Intent intent = AuiHistoryActivity.createIntent(activity);
            resultLauncher.launch(intent);
            return true;
        }

        return false;
    }

    /**
     * Hides the soft keyboard for the search bar's window and drops focus from the search field.
     * Clearing focus also triggers onSearchFocusChanged.
     */
    void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null || binding == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        inputMethodManager.hideSoftInputFromWindow(binding.bottomLayout.getWindowToken(), 2);
        runOnUiThreadSafely(() -> {
            binding.searchView.clearFocus();
        });
    }

    /**
     * Resolves the contact id from the clicked row's cursor and opens its detail screen. A null id
     * only records the analytics event. The event name depends on whether the click came from
     * search results or the full list.
     */
    private void onItemClicked(View view, Cursor cursor) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        hideKeyboard();

        DebugLog.log("cursor=" + cursor);
        if (cursor == null) {
            return;
        }

        ContactsDbHelper dbHelper = ContactsDbHelper.getInstance(activity);
        Long id = dbHelper.getContactId(cursor);
        DebugLog.log("id=" + id);

        String name;
        if (adapter.isSectionsEnabled()) {
            name = "【Click】アドレス帳一覧＿検索結果＿検索結果データ詳細";
        } else {
            name = "【Click】アドレス帳一覧＿データ詳細";
        }
        adapter.isSectionsEnabled();
        AnalyticsTracker.trackEvent(name, "【アドレス帳一覧の各項目】", null);
        if (id != null) {
            AuiDetailActivity.start(activity, id);
        }
    }

    private void onSearchBarClicked(View view) {
        hideKeyboard();
    }

    /**
     * Records search focus, which drives refreshEnabledProvider, and asks TopActivity to refresh
     * its active-fragment callback. When focus is lost with a deferred refresh, the list is
     * reloaded, and search mode is kept by passing the current sections flag.
     */
    private void onSearchFocusChanged(View view, boolean bool) {
        searchFocused = bool;
        Activity activity = getActivity();
        if (activity instanceof TopActivity) {
            TopActivity topActivity = (TopActivity) activity;
            topActivity.updateActiveFragmentCallbackAsync();
        }

        if (!bool && refreshPending) {
            refreshPending = false;

            resetAndLoad(adapter.isSectionsEnabled());
        }
    }

    /**
     * Clear button of the search field. Without a deferred refresh it leaves search mode by
     * reloading the local list, but only if a search is showing. With a deferred refresh it runs a
     * full reload and passes false, so no search is re-run.
     */
    private void onSearchClearClicked(View view) {
        String name;
        if (adapter.isSectionsEnabled()) {
            name = "【Click】アドレス帳一覧＿検索結果＿検索欄内容削除";
        } else {
            name = "【Click】アドレス帳一覧＿検索欄内容削除";
        }
        adapter.isSectionsEnabled();
        AnalyticsTracker.trackEvent(name, "【検索欄「×」ボタン】", null);

        binding.searchView.setQuery("", false);

        if (!refreshPending) {
            if (adapter.isSectionsEnabled()) {
                onRefreshRequested();
            }
        } else {
            refreshPending = false;
            resetAndLoad(false);
        }
    }

    /**
     * Token callback. Result code 0 continues to the contract check with the token. Any other code
     * builds an error-info object, shows a message dialog with request code 1 if it reports an
     * error, and shows the empty state. The token itself is logged only as a mask.
     */
    private void onTokenResult(int resultCode, String s, String s1, Map map) {
        Context activity = getActivity();
        if (activity == null) {
            return;
        }

        DebugLog.log("ALML:トークン取得 result=" + resultCode);
        DebugLog.log("ALML:トークン=" + (s == null ? null : "***"));
        DebugLog.log("ALML:osVersion=" + Build.VERSION.RELEASE);
        if (resultCode == 0) {
            postContractCheck(s);
        } else {
            AlmlErrorInfo errorInfo = new AlmlErrorInfo(activity, 1, resultCode, map);
            if (errorInfo.hasAnyError()) {
                FragmentManager manager = getFragmentManagerSafely();
                if (manager == null) {
                    return;
                }
                MessageDialogFragment dialog = MessageDialogFragment.newInstance(activity, errorInfo, this, 1);
                dialog.show(manager);
            }

            runOnUiThreadSafely(() -> {
                showNoDataFooter();
                dismissSafely();
            });
        }
    }

    /**
     * Requests a token for the reserved service names. The boolean from startContentLoad is
     * forwarded unchanged, and the result arrives in onTokenResult.
     */
    private void requestAuthToken(boolean bool) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlmlClientWrapper wrapper = new AlmlClientWrapper();
        wrapper.requestToken(activity, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(), this::onTokenResult, bool);
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        binding = SearchListBinding.inflate(layoutInflater, viewGroup, false);
        DataDefenderToolbar button = binding.bannerSection.getRoot();
        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(button, null));

        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        showViewSafely();
        binding.bottomLayout.setOnClickListener(this::onSearchBarClicked);
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return null;
        }

        toolbar.setTitle(R.string.title_auAddressBook);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setOnToolbarListener(this::onToolbarRefresh);
        toolbar.setBackButtonVisible(false);
        toolbar.inflateMenu(R.menu.top_ab);
        toolbar.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(activity, menuItem));
        binding.refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        binding.refreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        // The view can be created again for the same fragment, so an earlier worker thread is
        // stopped before its replacement is started.
        if (workerThread != null) {
            workerThread.quitSafely();
        }
        // A thread name suffixed with the current time keeps names distinct across view
        // recreations.
        workerThread = new HandlerThread(AddressBookFragment.class.getSimpleName() + System.currentTimeMillis());
        workerThread.start();
        backgroundHandler = new Handler(workerThread.getLooper());
        deviceInfo = DeviceInfo.create(activity);
        // Backup dates shown in the third text use this pattern with Japanese locale conventions.
        dateFormat = new SimpleDateFormat(getString(R.string.format_bkup_date), Locale.JAPANESE);
        clearListUi();
        adapter = new CursorSectionAdapter(activity, null, false);
        adapter.setItemClickListener(this::onItemClicked);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setVerticalScrollBarEnabled(false);
        binding.fastScroller.setRecyclerView(binding.recyclerView);
        IconTextItemBinding textItemBinding = IconTextItemBinding.inflate(getLayoutInflater(), binding.fastScroller);
        binding.fastScroller.setViews(textItemBinding.labelText, textItemBinding.iconImage, R.drawable.ic_itemlist_round_48_px, R.drawable.ic_itemlist_round_48_px, R.drawable.ic_itemlist_round_48_px);
        // While the fast scroller is dragged, pull-to-refresh is disabled and the keyboard is
        // hidden, so a drag near the top does not start a reload. Idle re-enables it. Both
        // callbacks do nothing once the fragment is detached.
        binding.fastScroller.setScrollStateListener(new RecyclerFastScroller.ScrollStateListener() {
            @Override
            public void onDragStart() {
                if (isScrollLocked()) {
                    return;
                }

                if (binding != null) {
                    binding.refreshLayout.setEnabled(false);
                    hideKeyboard();
                }
            }

            @Override
            public boolean isScrollLocked() {
                return getActivity() == null;
            }

            @Override
            public void onIdle() {
                if (isScrollLocked()) {
                    return;
                }
                if (binding != null) {
                    binding.refreshLayout.setEnabled(true);
                }
            }
        });
        Typeface typeface = CustomFontTextView.loadTypeface(activity, FontStyle.CVPB, false);
        Resources resources = getResources();
        int hintColor = resources.getColor(R.color.column_text_item_array_hint);
        int cursorColor = resources.getColor(R.color.column_text_item_array_cursor);
        // Without the custom typeface the search view keeps its default font and size and only
        // gets the hint and cursor colours.
        if (typeface == null) {
            ViewFontUtils.applyFontToViews(null, binding.searchView, -1, 0.0F, hintColor, cursorColor);
        } else {
            int textSize = resources.getDimensionPixelSize(R.dimen.column_text_item_array_view_text_size);
            ViewFontUtils.applyFontToViews(typeface, binding.searchView, 0, textSize, hintColor, cursorColor);
        }

        // The close and plate views are looked up by id inside SearchView. Each is changed only if
        // found.
        View closeButton = binding.searchView.findViewById(R.id.search_close_btn);
        DebugLog.log("search close button=" + closeButton);
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onSearchClearClicked);
        }

        ViewFontUtils.resetMargins(binding.searchView);
        View searchPlate = binding.searchView.findViewById(R.id.search_plate);
        DebugLog.log("search plate=" + searchPlate);
        if (searchPlate != null) {
            searchPlate.setBackgroundResource(R.color.search_plate_background);
        }

        binding.searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String item;
                if (adapter.isSectionsEnabled()) {
                    item = "【Click】アドレス帳一覧＿検索結果＿検索";
                } else {
                    item = "【Click】アドレス帳一覧＿検索";
                }
                adapter.isSectionsEnabled();
                AnalyticsTracker.trackEvent(item, "【検索】", null);
                // Empty submissions are ignored. A pending refresh takes priority: the list is
                // reloaded and resetAndLoad re-runs the submitted query after it.
                if (StringUtils.isNotEmpty(query)) {
                    if (!refreshPending) {
                        searchAndLoad(query);
                    } else {
                        refreshPending = false;
                        currentQuery = query;
                        resetAndLoad(true);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // First load of the screen. The false argument skips the extra UI clear because
        // clearListUi already ran above.
        startContentLoad(false);
        return binding.getRoot();
    }

    private void refreshSearchBarText() {
        if (binding != null) {
            binding.searchView.setQuery(AddressBookFragment.this.currentQuery, false);
        }
    }

    /**
     * Writes the account id into the toolbar section. It is posted to the UI thread from
     * checkContractStatus.
     */
    private void setAccountIdText(String str) {
        if (binding != null) {
            binding.toolbarSection.accountText.setText(str);
        }
    }

    @Override
    public void onResult(int requestCode, ResultListener.ResultCode code, Bundle bundle) {
    }

    @Override
    public ErrorDialog.RetryListener getListener() {
        // Retry callbacks from the error dialog are accepted and ignored. Retryable responses are
        // already restarted by the worker steps themselves.
        return i -> ignoreResultCode(i);
    }

    private static void ignoreResultCode(int resultCode) {
    }

    /**
     * onType1 from the message dialog opened in onTokenResult restarts the load chain from a fresh
     * token. The other dialog outcomes do nothing.
     */
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onType3() {
            }

            @Override
            public void onType1(int which, Bundle bundle) {
                if (getActivity() != null) {
                    startContentLoad(false);
                }
            }

            @Override
            public void onDefault() {
            }
        };
    }

    @Override
    public void onCreate(Bundle bundle) {
        Activity activity = getActivity();
        String tag = this.getClass().getSimpleName() + hashCode();
        if (activity != null) {
            sessionTracker = new FragmentViewUpdater(this, activity, tag);
        }
        super.onCreate(bundle);
    }

    private FragmentViewUpdater sessionTracker;

    @Override
    public BaseScreenFragment.VisibilityCondition getVisibilityCondition() {
        return refreshEnabledProvider;
    }

    @Override
    public BaseScreenFragment.FinishAction getFinishAction() {
        return refreshListener;
    }

    /**
     * Outside search mode this closes the screen. Inside search mode it hides the footer and
     * reloads the full local list without contacting the server. It also serves as the
     * FinishAction and the toolbar refresh action.
     */
    public void onRefreshRequested() {
        if (!adapter.isSectionsEnabled()) {
            finishActivity();
        } else {
            showViewSafely();
            if (binding != null) {
                binding.footerLayout.setVisibility(View.GONE);
            }
            postLoadAllAddresses();
        }
    }

    /**
     * Worker-thread step that downloads the backup archive into a fresh folder under the app
     * cache. Example folder name: time 1000 plus hash 15 gives hex 3f7, so "auiContact3f7". A file
     * path from the response moves on to importContactsFromZip. A missing path shows the empty
     * state. Errors are handled as in the other network steps.
     */
    private void downloadAddressBookFile(String token, BackupFileSearchResponse.Response.File file) {
        Context activity = getActivity();
        if (activity == null) {
            return;
        }

        Context applicationContext = activity.getApplicationContext();
        File baseDir = new File(applicationContext.getCacheDir(), "ausdbackupTemporary");
        String tempDirName = "auiContact" + Long.toHexString(System.currentTimeMillis() + this.hashCode());
        File tempDir = new File(baseDir, tempDirName);
        boolean created = tempDir.mkdirs();
        DebugLog.log("folderPath=" + tempDir + ": create=" + created);

        File downloadedZip = null;
        try {
            BackupAddrDownloadRequest addrDownloadRequest = new BackupAddrDownloadRequest(applicationContext);
            addrDownloadRequest.setAuToken(token);
            addrDownloadRequest.setType(FileTypes.ADDRESS_BOOK2);
            addrDownloadRequest.setDeviceData(deviceInfo);
            addrDownloadRequest.setDownLoadDirPath(tempDir.getAbsolutePath());
            addrDownloadRequest.setDownLoadFileName("Contacts.zip");

            BackupAddrDownloadResponse response = (new BackupAddrDownloadSynchronousRequest(addrDownloadRequest, appPreferences.getSocketTimeout())).run();

            activity = getActivity();
            if (activity == null) {
                return;
            }

            if (response != null && response.isSuccess()) {
                // The archive path comes from the response's top file info. A success response
                // without it leaves downloadedZip null and leads to the empty state.
                BackupAddrDownloadResponse.FileInfo fileInfo = response.getTopFileInfo();
                if (fileInfo != null) {
                    String name = response.getDownloadedFilePath(fileInfo.getName());
                    if (StringUtils.isNotEmpty(name)) {
                        downloadedZip = new File(name);
                    }
                }

                if (downloadedZip == null) {
                    runOnUiThreadSafely(() -> {
                        showNoDataFooter();
                        dismissSafely();
                    });
                } else {
                    postImportContacts(tempDir, downloadedZip, file);
                }
            } else if (ErrorDialog.isRetryableResponse(response)) {
                runOnUiThreadSafely(() -> startContentLoad(true));
            } else {
                FragmentManager manager = getFragmentManagerSafely();
                if (manager == null) {
                    return;
                }

                ErrorDialog dialog = ErrorDialog.newResponseDialog(applicationContext, response, AddressBookFragment.this, 0);
                dialog.show(manager);
                runOnUiThreadSafely(() -> {
                    showNoDataFooter();
                    dismissSafely();
                });
            }
        } catch (HttpRequestException e) {
            DebugLog.logError(e);
            if (getActivity() == null) {
                return;
            }

            FragmentManager manager = getFragmentManagerSafely();
            if (manager == null) {
                return;
            }

            ErrorDialog errorDialog = ErrorDialog.newExceptionDialog(applicationContext, e, AddressBookFragment.this, 0);
            errorDialog.show(manager);
            runOnUiThreadSafely(() -> {
                showNoDataFooter();
                dismissSafely();
            });
        } catch (Throwable th) {
            DebugLog.logError(th);
            if (getActivity() == null) {
                return;
            }

            runOnUiThreadSafely(() -> {
                finishActivity();
            });
        } finally {
            // The temporary folder is kept only while the downloaded archive still has to be imported
            if (downloadedZip == null) {
                FileUtils.forceDelete(tempDir);
            }
        }
    }

    /**
     * Worker-thread step that replaces the local contacts with the archive's Contacts.json, a JSON
     * array read one element at a time with Gson. Each contact is normalised and inserted, and the
     * backup info is stored last. The transaction is marked successful only after the whole array
     * is read, so an exception or early return rolls back the inserts. The temp folder is always
     * deleted and the list reloaded afterwards.
     */
    private void importContactsFromZip(File zipFile, BackupFileSearchResponse.Response.File backupFile, File tempDir) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        try {
            ContactsDbHelper dbHelper = ContactsDbHelper.getInstance(activity);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Tables are rebuilt before the transaction begins, so a rollback below undoes only
            // the inserts, not the rebuild.
            dbHelper.rebuildTables();
            db.beginTransaction();

            try {
                try (ZipFile archive = new ZipFile(zipFile)) {
                    try (InputStream inputStream = ZipUtils.openZipEntry(archive, "Contacts.json")) {
                        try (JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                            Gson gson = new Gson();
                            reader.beginArray();

                            while (reader.hasNext()) {
                                // Stops importing once the fragment is detached. The outer finally
                                // still runs.
                                if (getActivity() == null) {
                                    return;
                                }
                                CloudContacts contact = (CloudContacts) gson.fromJson(reader, CloudContacts.class);
                                if (contact == null) {
                                    DebugLog.logWarning("Read contact null");
                                    return;
                                }
                                ContactsHelper.normalizeForRead(contact);
                                dbHelper.insertContact(gson, contact);
                            }

                            reader.endArray();
                            dbHelper.insertBackupInfo(backupFile);
                            db.setTransactionSuccessful();
                        }
                    }
                }
            } catch (Throwable th) {
                DebugLog.logError(th);
            } finally {
                db.endTransaction();
            }
        } catch (Throwable th) {
            DebugLog.logError(th);
        } finally {
            FileUtils.forceDelete(tempDir);
            postLoadAllAddresses();
        }
    }

    /**
     * True only while the host TopActivity exists and has the contacts navigation entry selected.
     * Used by onDataChanged and onResume.
     */
    private boolean isTopActivityContactsActive() {
        TopActivity topActivity = (TopActivity) getActivity();
        return topActivity != null && topActivity.isNavSelected(TopActivity.NavType.contacts);
    }

    /**
     * Focus state of the search field, written by onSearchFocusChanged and read through
     * refreshEnabledProvider.
     */
    private boolean searchFocused = false;

    final BaseScreenFragment.FinishAction refreshListener = this::onRefreshRequested;

    final BaseScreenFragment.VisibilityCondition refreshEnabledProvider = this::isSearchNotFocused;

    @Override
    public void onDataChanged(ModuleType moduleType, Boolean isRequest) {
        if (ModuleType.ADDRESS_BOOK.equals(moduleType)) {
            boolean inForeground = isTopActivityInForeground();
            boolean isContactsActive = isTopActivityContactsActive();

            if (inForeground && isContactsActive) {
                DebugLog.log("refresh start");
                resetAndLoad(adapter.isSectionsEnabled());
            } else {
                DebugLog.log("refresh pause");
                refreshPending = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (workerThread != null) {
            workerThread.quitSafely();
        }

        Activity activity = getActivity();
        if (activity != null) {
            if (sessionTracker != null) {
                sessionTracker.unregister(activity);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isTopActivityContactsActive()) {
            if (listVisible) {
                updateToolbarTitle();
            }

            if (refreshPending && isTopActivityReady()) {
                refreshPending = false;

                resetAndLoad(adapter.isSectionsEnabled());
            }
        }
    }

    @Override
    public synchronized void dismissSafely() {
        boolean visible;

        if (binding != null) {
            binding.refreshLayout.setRefreshing(false);
        }

        super.dismissSafely();

        Toolbar toolbar = getToolbar();
        Menu menu;

        if (toolbar == null) {
            menu = null;
        } else {
            menu = toolbar.getMenu();
        }

        MenuItem item = null;
        if (menu != null) {
            item = menu.findItem(R.id.menu_delete);
        }

        if (item != null) {
            visible = binding != null && binding.emptyLayout.getVisibility() != View.VISIBLE;
            item.setVisible(visible);
        }
    }

    /**
     * Repeats the onResume checks, so a deferred reload can start once TopActivity becomes ready.
     */
    public void retryFromCallback() {
        onResume();
    }

    /**
     * Runs a local search on the worker thread. It shows the progress view and hides the keyboard
     * first. The results arrive in onSearchCursorLoaded.
     */
    void searchAndLoad(String query) {
        showViewSafely();
        hideKeyboard();
        backgroundHandler.post(() -> {
            queryAddresses(query);
        });
    }

    /**
     * Resets the list area to blank: it forgets the saved scroll position, then empties the
     * account text and the search query and hides the footer, list and empty layouts. The saved
     * position is cleared even when there is no view.
     */
    private void clearListUi() {
        savedListState = null;

        if (binding == null) {
            return;
        }

        binding.toolbarSection.accountText.setText("");
        binding.footerLayout.setVisibility(View.GONE);
        binding.searchView.setQuery("", false);
        binding.listLayout.setVisibility(View.GONE);
        binding.emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAuIdChanged() {
    }

}
