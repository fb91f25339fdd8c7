/*
 * Shows the accounts stored for the current auId as a searchable list, backed by SQL cursors from
 * AccountDatabase. onCreate requires a non-null pdtHandle. It may launch
 * IDPWAuthenticationActivity with request code 1000, shows a wait dialog and starts
 * loadDataInBackground. That method imports the service master off the UI thread, then on the UI
 * thread calls setupSearchView, setupList and setupMenu. Typing in the SearchView goes through
 * onQueryTextChange and applyFilter to the adapter's Filter, whose FilterQueryProvider runs the
 * search query. The back key, history back and a cancelled authentication all leave through
 * finishFlow, which reports to pdtHandle and resets PdtManager.
 */
package com.lanretix.www.idpwmanagement.view;

import com.lanretix.android.welsavio.R;

import account.storage.AccountColumn;
import account.storage.AccountCursor;
import account.storage.AccountDatabase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import app.idpw.view.LockableActivity;
import app.image.ImageLoader;
import app.ui.ServiceCursorAdapter;
import app.autofill.DialogUtils;
import app.autofill.KeyChainPrefs;
import app.autofill.UiConstants;

import com.lanretix.pdt.PdtManager;
import com.lanretix.pdt.PdtResponse;
import com.lanretix.www.idpwmanagement.enumerate.ResultCode;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountAddActivity;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountDetailActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWAuthenticationConfigActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWAutoFillGuideActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWCSVDataExportActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWLogConfigActivity;

public class IDPWAccountListActivity extends LockableActivity implements SearchView.OnQueryTextListener {
    private SearchView searchView;
    private ListView listView;
    private TextView searchHintView;
    /**
     * True only while the popup menu is showing; currentScreenName reads it so analytics events
     * are tagged with the menu screen.
     */
    private boolean menuOpen = false;
    /**
     * Set once, on the first touch scroll or fling, so the extra bottom padding is added only once
     * per activity instance; setupList never resets it.
     */
    private boolean paddingApplied = false;
    /**
     * Debounce flag shared by the add button and list item taps; a successful tap clears it and a
     * delayed task sets it back after 1000 ms.
     */
    private boolean clickEnabled = true;
    private BroadcastReceiver authReceiver;
    /**
     * Set only when the activity was started with the initial_flg extra; setupList uses it to show
     * the unknown-service alert, and clears it once the alert has been shown.
     */
    private boolean initialFlag = false;
    /**
     * Text of the filter last sent to the adapter; applyFilter compares against it so an identical
     * query does not re-run the database search.
     */
    private String currentQuery = "";

    /** 処理結果を通知して画面を終了する */
    private void finishFlow() {
        // The updated_database flag chooses the response: true gives SEMI_SUCCESS with
        // SUCCESS_DATA_UPDATE, false or absent gives SUCCESS with SUCCESS. This method only reads
        // the flag and never clears it.
        SharedPreferences sp = getSharedPreferences("au_key_chain_settings_preferences",
                Context.MODE_PRIVATE);
        boolean updateFlag = sp.getBoolean("updated_database", false);
        if (pdtHandle != null) {
            if (updateFlag) {// データベース更新あり
                pdtHandle.onResult(new PdtResponse(PdtResponse.ResultStatus.SEMI_SUCCESS,
                        PdtResponse.ResultCode.SUCCESS_DATA_UPDATE));
            } else {// データベース更新なし
                pdtHandle.onResult(new PdtResponse(PdtResponse.ResultStatus.SUCCESS,
                        PdtResponse.ResultCode.SUCCESS));
            }
        }
        // PdtManager is re-initialized and the screen finished whether or not a handle existed, so
        // the onCreate path with a null pdtHandle still closes cleanly without sending a result.
        PdtManager pdtManager = PdtManager.getInstance();
        pdtManager.initialize();
        finishWithResult(ResultCode.RESULT_CODE_FINISH);
    }

    public void onClickCancel(View view) {
        sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.SEARCH_CANCEL, null, null);
        // setQuery with submit false only replaces the text. The explicit applyFilter("") then
        // makes sure the unfiltered list is restored, and it does nothing when currentQuery is
        // already empty.
        searchView.setQuery(null, false);
        applyFilter("");
        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void onClickCreate(View view) {
        if (!clickEnabled)
            return;
        // Taps that arrive within one second of an accepted tap return here, so a quick double tap
        // opens only one add screen.
        clickEnabled = false;

        sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.PASSWORD_ADD, null, null);

        Intent intent = new Intent(this, IDPWAccountAddActivity.class);
        startActivity(intent);

        // The Handler is created on the UI thread that delivered the click, so the reset runs on
        // that thread's looper 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickEnabled = true;
            }
        }, 1000);
    }

    /**
     * 認証完了時にリストを表示するレシーバーを登録する
     */
    private void registerAuthReceiver() {
        // Brings the list back when authentication completes, undoing the GONE state that onStop
        // sets when isAuthEnabledAndSecure is true.
        authReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listView.setVisibility(View.VISIBLE);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("IDPWAuthenticationComplete");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED; lower levels require
        // the sender to hold this app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(authReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(authReceiver, intentFilter, "com.lanretix.android.welsavio.permission.IDPW_BROADCAST", null);
        }
    }

    private void applyFilter(String query) {
        // The filter runs only when the query changes. For example, currentQuery "bank" followed
        // by query "bank" does nothing, while "bank" followed by "" reloads the full list. The
        // cast needs the adapter that setupList installs.
        if (!TextUtils.equals(query, currentQuery)) {

            Filter filter = ((ServiceCursorAdapter) listView.getAdapter()).getFilter();
            // currentQuery is updated before filtering starts because Filter.filter works
            // asynchronously, so a second identical call arriving before results are published is
            // still skipped.
            currentQuery = query;
            filter.filter(query);
        }

    }


    /**
     * サービスマスタに存在しない自動登録アカウントがあるか
     */
    private boolean hasUnmanagedAccounts() {
        AccountCursor dataCursor = null;
        try {
            // Counts accounts that are not deleted, not manually entered (manual_input_flg
            // 'false') and whose service has no ServiceMaster row; the LEFT OUTER JOIN leaves
            // service_name NULL for exactly those rows.
            dataCursor = AccountDatabase
                    .getInstance(getApplicationContext())
                    .rawQueryCursor("SELECT Count(AccountMaster.rowid) , AccountMaster.rowid as _id FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier LEFT OUTER JOIN ServiceMaster ON AccountMaster.service = ServiceMaster.service_id WHERE AccountMaster.auID = ? AND TransactionTable.delete_flg = 'false' AND AccountMaster.manual_input_flg = 'false' and ServiceMaster.service_name IS NULL",
                            new String[]{
                                    auId
                            });
            // A null cursor or an empty result gives false. A count of 0 also gives false, and any
            // positive count gives true.
            return (dataCursor != null) && dataCursor.moveToFirst() && dataCursor.getInt(0) > 0;
        } finally {
            // The cursor is closed in finally, so it is released even when the query or getInt
            // throws.
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
    }

    private AccountCursor loadAccountCursor() {
        AccountDatabase db = AccountDatabase.getInstance(getApplicationContext());
        // Selects automatically registered accounts whose service is known to ServiceMaster, plus
        // every manually entered account. The order puts rows with a non-null primary value first,
        // because IS NULL yields 0 for them, then sorts by primary and finally by lower-cased
        // service. For example, primary values 2, NULL and 1 come out as 1, 2, NULL.
        String sql = "SELECT *, AccountMaster.rowid as _id FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier LEFT OUTER JOIN ServiceMaster ON AccountMaster.service = ServiceMaster.service_id WHERE AccountMaster.auID = ? AND TransactionTable.delete_flg = 'false' AND ((AccountMaster.manual_input_flg = 'false' AND ServiceMaster.service_name IS NOT NULL) OR AccountMaster.manual_input_flg = 'true') ORDER BY ServiceMaster.'primary' IS NULL ASC, ServiceMaster.'primary' ASC, LOWER(AccountMaster.service)";
        String[] args = new String[]{auId};
        AccountCursor cursor = db.rawQueryCursor(sql, args);

        // A null cursor counts as empty, and it is also what this method returns in that case, so
        // callers get the raw cursor either way.
        final boolean empty = cursor == null || cursor.getCount() == 0;
        // runOnUiThread is needed because runQuery also calls this method for an empty search, and
        // that call can come from the Filter's worker thread. On the UI thread the block runs
        // immediately, so the empty-state views are already updated when setupMenu checks
        // noAccountGuide.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (empty) {
                    findViewById(R.id.noAccountText).setVisibility(View.VISIBLE);
                    findViewById(R.id.noAccountGuide).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.noAccountText).setVisibility(View.INVISIBLE);
                    findViewById(R.id.noAccountGuide).setVisibility(View.INVISIBLE);
                }
            }
        });
        return cursor;
    }

    /**
     * リストの表示とイベントの設定
     */
    private void setupList() {
        // 初回起動時のみ、サービスマスタ未登録のアカウントがあれば通知する
        if (initialFlag && hasUnmanagedAccounts()) {
            DialogUtils.showAlertDialog(this, getString(R.string.unknownServiceAlertTitle),
                    getString(R.string.unknownServiceAlertMessage), null);
            initialFlag = false;
        }
        AccountCursor accountCursor = loadAccountCursor();
        // The new adapter starts on the full, unfiltered cursor from loadAccountCursor.
        ServiceCursorAdapter adapter = new ServiceCursorAdapter(this, accountCursor, true);
        // The old adapter's cursor is detached before the list switches adapters, so repeated
        // setupList calls from onNewIntent do not leave earlier cursors attached.
        if (listView.getAdapter() != null) {
            ((ServiceCursorAdapter) listView.getAdapter()).changeCursor(null);
        }
        listView.setAdapter(adapter);
        // Reset to match the unfiltered cursor just installed. Without this, applyFilter could
        // skip a query that is equal to the stale value even though the list is no longer
        // filtered.
        currentQuery = "";
        listView.setEmptyView(findViewById(R.id.empty_view));//アカウントがない場合の表示
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the adapter's current cursor, which is the filtered one
                // during a search, so position matches the visible list.
                Cursor c = ((ServiceCursorAdapter)listView.getAdapter()).getCursor();
                c.moveToPosition(position);

                String devServiceName = c.getString(c.getColumnIndexOrThrow(AccountColumn.SERVICE_NAME.getColumnName()));
                // A service with no ServiceMaster name, as with a manual entry, falls back to the
                // raw service column for the event dimension.
                if (TextUtils.isEmpty(devServiceName)) {
                    devServiceName = c.getString(c.getColumnIndexOrThrow(AccountColumn.SERVICE.getColumnName()));
                }
                // The edit event is sent before the debounce check, so taps that are ignored still
                // get logged.
                sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.PASSWORD_EDIT, null, serviceNameDimensions(devServiceName));

                if (!clickEnabled)
                    return;

                clickEnabled = false;
                String identifier = c.getString(c.getColumnIndexOrThrow(AccountColumn.IDENTIFIER.getColumnName()));
                openAccountDetail(identifier);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnabled = true;
                    }

                }, 1000);
            }
        });

        // ListView's built-in type-to-filter is turned off; filtering is driven only by the
        // SearchView through applyFilter.
        listView.setTextFilterEnabled(false);

        FilterQueryProvider queryProvider = new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence charSequence) {
                // An empty query goes back to the full list through loadAccountCursor, which also
                // refreshes the empty-state views; non-empty searches leave those views unchanged.
                if (TextUtils.isEmpty(charSequence)) {
                    return loadAccountCursor();
                }
                // The text is wrapped for a substring LIKE match. For example, "mail" becomes
                // "%mail%" and matches rows whose account, ServiceMaster name, or manually entered
                // service name contains "mail". The term is bound as a parameter rather than
                // spliced into the SQL.
                String searchWord = "%" + charSequence.toString() + "%";
                Cursor cursor = AccountDatabase
                        .getInstance(IDPWAccountListActivity.this)
                        .rawQueryCursor("SELECT * , AccountMaster.rowid as _id FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier LEFT OUTER JOIN ServiceMaster ON AccountMaster.service = ServiceMaster.service_id WHERE AccountMaster.auID = ? AND TransactionTable.delete_flg = 'false' AND (AccountMaster.account like ? OR AccountMaster.service IN (SELECT AccountMaster.service FROM AccountMaster WHERE AccountMaster.service like ? AND AccountMaster.manual_input_flg = 'true') OR ServiceMaster.service_name like ?) AND ((AccountMaster.manual_input_flg = 'false' AND ServiceMaster.service_name IS NOT NULL) OR AccountMaster.manual_input_flg = 'true') ORDER BY ServiceMaster.'primary' IS NULL ASC, ServiceMaster.'primary' ASC, LOWER(AccountMaster.service);",
                                new String[]{
                                        auId, searchWord, searchWord, searchWord
                                }
                        );
                return cursor;
            }
        };
        adapter.setFilterQueryProvider(queryProvider);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Both the idle and the scrolling states set ImageLoader.useNetwork to true.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader.useNetwork = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader.useNetwork = true;
                        if (paddingApplied) {
                            break;
                        }
                        // The first scroll adds bottom padding equal to the screen height minus
                        // the list container's Y position, and clipToPadding false lets rows draw
                        // into it, so the last rows can be scrolled up high. For example, a screen
                        // height of 1920 and a container Y of 400 give a padding of 1520.
                        paddingApplied = true;
                        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                        Display display = windowManager.getDefaultDisplay();
                        Point point = new Point();
                        display.getSize(point);
                        int padding = point.y - (int) findViewById(R.id.layoutForList).getY();
                        listView.setPadding(0, 0, 0, padding);
                        listView.setClipToPadding(false);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * 検索窓の設定
     */
    private void setupSearchView() {
        // This activity receives every text change through onQueryTextChange and
        // onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);

        searchView.setSubmitButtonEnabled(false);
        searchView.setIconifiedByDefault(false);

        // The framework-internal search views are located by their android:id names through
        // getIdentifier. The plate background is made transparent, using the theme-aware getColor
        // overload from API 23 onward.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            searchPlate.setBackgroundColor(getResources().getColor(android.R.color.transparent, getTheme()));
        } else {
            searchPlate.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        // The built-in clear button is hidden, shrunk to zero width and stripped of its listener,
        // so clearing the search goes only through onClickCancel.
        int searchCloseId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView searchCloseIcon = searchView.findViewById(searchCloseId);
        if (searchCloseIcon != null) {
            searchCloseIcon.setImageResource(android.R.color.transparent);
            searchCloseIcon.setOnClickListener(null);
            searchCloseIcon.setMaxWidth(0);
            searchCloseIcon.setVisibility(View.GONE);
        }

        final int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        final EditText searchText = searchView.findViewById(searchTextId);
        searchText.setHintTextColor(getResources().getColor(R.color.searchHintText));
        searchText.setTextColor(getResources().getColor(R.color.searchText));
        // COMPLEX_UNIT_PX matches the pixel size from getDimensionPixelSize.
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchTextSize));
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // On the keyboard's Done action, focus is dropped and the keyboard hidden;
                // returning false still lets the default editor action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchText.clearFocus();
                    searchView.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is requested only if the text field actually accepted focus.
                if (searchText.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus gained logs a search event, shows the hint and hides the list container.
                // On losing focus, the hint goes away and the list container comes back only when
                // the box is empty.
                if (b) {
                    sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.SEARCH, null, null);
                    searchHintView.setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutForList).setVisibility(View.INVISIBLE);
                } else {
                    searchHintView.setVisibility(View.GONE);
                    if (searchText.getText().toString().length() == 0) {
                        findViewById(R.id.layoutForList).setVisibility(View.VISIBLE);
                    }

                }
            }
        });
    }


    /**
     * Builds a new PopupMenu on each call and rebinds the menu button to it; onNewIntent calls
     * this again, so the item set is rebuilt against the current state.
     */
    private void setupMenu() {

        /* タイトル＆ボタン設定 */
        super.setTitleAndButton(R.string.accountListTitle, true);
        final Button searchButton = findViewById(R.id.optionsButton);
        final Button menuAnchor = findViewById(R.id.menuAnchor);


        /* メニュー設定 */
        final PopupMenu popupMenu = new PopupMenu(this, menuAnchor);
        Menu menu;
        // The auto-fill guide item is added only on API 26 and later, the level where the platform
        // autofill framework exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            menu = popupMenu.getMenu();
            menu.add(1, R.string.menuAutoFillGuide, 1, R.string.menuAutoFillGuide);
        }

        //自動ログイン認証
        menu = popupMenu.getMenu();
        // Item ids are the string resource ids themselves, which is why the click listener
        // compares getItemId with R.string constants.
        menu.add(1, R.string.menuAuthenticationConfig, 2, R.string.menuAuthenticationConfig);

        //CSVデータ出力
        if (findViewById(R.id.noAccountGuide).getVisibility() == View.INVISIBLE) {
            menu = popupMenu.getMenu();
            menu.add(1, R.string.menuCsvDataExport, 4, R.string.menuCsvDataExport);
        }

        //ログ設定
        menu = popupMenu.getMenu();
        menu.add(1, R.string.menuLogConfig, 4, R.string.menuLogConfig);

        // メニューボタンがタップされたときの処理
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Any item that is not recognized returns false, leaving it unhandled; every
                // matched item logs an event and starts its screen.
                if (menuItem.getItemId() == R.string.menuAutoFillGuide) {
                    sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.AUTO_FILL_GUIDE, null, null);
                    //自動入力ガイド
                    Intent intentAutoFill = new Intent(getApplication(), IDPWAutoFillGuideActivity.class);
                    startActivity(intentAutoFill);
                } else if (menuItem.getItemId() == R.string.menuAuthenticationConfig) {
                    sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.AUTHENTICATION_CONFIG, null, null);
                    //自動ログイン認証
                    Intent intentAuthConfig = new Intent(getApplication(), IDPWAuthenticationConfigActivity.class);
                    startActivity(intentAuthConfig);
                } else if (menuItem.getItemId() == R.string.menuCsvDataExport) {
                    sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.CSV_DATA_EXPORT, null, null);
                    //CSVデータ出力
                    Intent intentCsv = new Intent(getApplication(), IDPWCSVDataExportActivity.class);
                    startActivity(intentCsv);
                } else if (menuItem.getItemId() == R.string.menuLogConfig) {
                    sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.LOG_CONFIG, null, null);
                    //ログ設定
                    Intent intentLog = new Intent(getApplication(), IDPWLogConfigActivity.class);
                    startActivity(intentLog);
                } else {
                    return false;
                }
                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                // Clearing menuOpen here makes currentScreenName report the list screen again
                // after the popup closes by any means.
                menuOpen = false;
                searchButton.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.menu_icon, 0);
            }
        });


        /* メニュー呼び出しボタン設定 */
        searchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_icon, 0);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // menuOpen is set before sendDefaultScreenView, so the screen view is reported as
                // ACCOUNT_LIST_MENU.
                menuAnchor.performClick();
                popupMenu.show();
                menuOpen = true;
                sendDefaultScreenView();
            }
        });
    }

    /**
     * サービスマスタの取り込みをバックグラウンドで実行し、完了後に画面を設定する
     */
    private void loadDataInBackground() {


        Thread thread = new Thread() {
            public void run() {
                try {
                    // The import path comes from stored settings; any exception during the import
                    // is printed and swallowed, so the list is still set up from the data already
                    // in the database.
                    String fileName = KeyChainPrefs.getSettingString(getApplicationContext(), "service_master_json_file_path", "");
                    AccountDatabase.getInstance(IDPWAccountListActivity.this).importServiceMaster(IDPWAccountListActivity.this, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The database cleanup and all view setup are moved back to the UI thread because
                // they touch views and adapters.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Temporary accounts are deleted before the list is queried. setupMenu
                        // comes last because it reads the empty-state view. The setup and the
                        // wait dialog dismissal are skipped while finishing.
                        AccountDatabase.getInstance(IDPWAccountListActivity.this).deleteTemporaryAccounts();
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        setupSearchView();
                        setupList();
                        setupMenu();
                        // The dialog field is cleared after dismissal.
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                            waitDialog = null;
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * 指定したIDのアカウントをIDPWAccountDetailActivityで表示する
     */
    private void openAccountDetail(String identifier) {
        Intent i = new Intent(this, IDPWAccountDetailActivity.class);
        // The detail screen receives the row's identifier column under the "identifier" extra.
        i.putExtra("identifier", identifier);
        startActivity(i);
    }

    @Override
    protected UiConstants.ScreenId currentScreenName() {
        // Every sendEvent call in this class goes through this method, so events fired while the
        // popup is open are tagged with the menu screen.
        if (menuOpen) {
            return UiConstants.ScreenId.ACCOUNT_LIST_MENU;
        }
        return super.currentScreenName();
    }

    @Override
    protected void sendDefaultScreenView() {
        sendScreenView(currentScreenName(), registeredIdDimensions());
    }

    @Override
    protected void onHistoryBack() {
        finishFlow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skipped until setupList has installed an adapter. Because applyFilter ignores text equal
        // to currentQuery, this only re-runs the search when the box text differs from the last
        // filter sent.
        if (listView != null && listView.getAdapter() != null) {
            final int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            final EditText searchText = searchView.findViewById(searchTextId);
            String searchWord = searchText.getText().toString();
            applyFilter(searchWord);
        }
        //認証結果の判定
        if (1000 == requestCode) {
            switch (resultCode) {
                case -1:
                    // 認証成功
                    AccountDatabase.getInstance(IDPWAccountListActivity.this).deleteTemporaryAccounts();
                    // On success, temporary accounts are removed and the search text is cleared;
                    // on cancel, the whole flow ends through finishFlow.
                    searchView.setQuery(null, false);
                    break;
                case 0:
                    // 認証キャンセル
                    finishFlow();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        // The screen runs only when pdtHandle is present; otherwise finishFlow closes it straight
        // away without sending any result.
        if (pdtHandle != null) {
            searchView = (SearchView) findViewById(R.id.search_view);
            listView = findViewById(R.id.listView);
            searchHintView = findViewById(R.id.searchHint);

            // Authentication is launched before the data load starts, and initialFlag is set so
            // the first setupList can warn about unknown services.
            if (getIntent().getBooleanExtra("initial_flg", false)) {
                startActivityForResult(new Intent(this, IDPWAuthenticationActivity.class), 1000);
                initialFlag = true;
            }

            // The background thread dismisses this dialog once setup is finished.
            if (waitDialog == null) {
                showWaitDialog();
            }
            loadDataInBackground();

            registerAuthReceiver();

            sendDefaultScreenView();
        } else {
            finishFlow();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's cursor is detached on destroy. The receiver is unregistered only if
        // onCreate registered it, because authReceiver stays null on the early finish path.
        if (listView != null && listView.getAdapter() != null) {
            ((ServiceCursorAdapter) listView.getAdapter()).changeCursor(null);
        }
        if (authReceiver != null) {
            unregisterReceiver(authReceiver);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //戻るキーで終了処理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishFlow();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-runs the setup synchronously without re-importing the service master. setupList
        // resets currentQuery to "", so the following applyFilter reapplies the text still in the
        // search box; for example, "bank" in the box is searched again.
        AccountDatabase.getInstance(this).deleteTemporaryAccounts();
        setupSearchView();
        setupList();
        applyFilter(searchView.getQuery().toString());
        setupMenu();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the text removes any ListView text filter and restores the full list. Each
        // non-empty change logs SEARCH_COMMIT and filters, so the search runs as the user types.
        if (TextUtils.isEmpty(newText)) {
            listView.clearTextFilter();
            applyFilter("");
        } else {
            sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.SEARCH_COMMIT, null, null);
            applyFilter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView's default behaviour, because
        // filtering already happens on each change.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is always made visible on resume; onStop hides it when isAuthEnabledAndSecure,
        // and the authentication broadcast also shows it again.
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isAuthEnabledAndSecure()) {
            listView.setVisibility(View.GONE);
        }
    }
}
