/*
 * Lets the user pick a service before adding an account. setupList loads flagged ServiceMaster
 * rows into allServices and into the list adapter. Each edit of the search field reaches
 * onTextChanged, which runs filterServices: an empty query restores the full list, and any other
 * query searches ServiceDictionary by prefix. The adapter contents are replaced on the UI thread,
 * and the header and hint views are switched between browse and search layouts. A row tap opens
 * IDPWAccountEditActivity with the service and its URL, a header tap opens it for manual input,
 * and clickEnabled blocks repeat launches for one second.
 */
package com.lanretix.www.idpwmanagement.view.detail;

import com.lanretix.android.welsavio.R;

import model.ServiceEntry;
import account.storage.AccountCursor;
import account.storage.AccountDatabase;
import app.idpw.view.LockableActivity;
import app.image.ImageLoader;
import app.ui.ServiceArrayAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class IDPWAccountAddActivity
    extends LockableActivity
    implements TextWatcher {

  /**
   * Shared by row taps and the manual-input header, so while one launch is pending a tap on either
   * is ignored.
   */
  private boolean clickEnabled = true;

  /**
   * Kept as a separate copy of the initial list, so clearing and refilling the adapter never
   * changes the set restored by an empty query.
   */
  private ArrayList allServices;
  private ServiceArrayAdapter adapter;

  /**
   * Setting the text to null fires onTextChanged with an empty query, which restores the full list
   * and the hint layout.
   */
  private void clearSearchField(EditText et, View v) {
    et.setText(null);
    et.clearFocus();
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * Keeps only rows whose init-list flag is set; a null cursor gives an empty list.
   */
  private ArrayList loadAllServices() {
    ArrayList services = new ArrayList();
    AccountDatabase db = AccountDatabase.getInstance(this);

    AccountCursor cursor = db
        .rawQueryCursor("SELECT * FROM ServiceMaster", new String[]{});
    if (cursor == null) {
      return services;
    }
    while (cursor.moveToNext()) {
      if (cursor.getInitListFlag()) {
        ServiceEntry entry = new ServiceEntry();
        entry.setServiceName(cursor.getServiceName());
        entry.setLoginUrl(cursor.getFixLoginUrl());
        services.add(entry);
      }
    }
    cursor.close();

    return services;
  }

  /**
   * LIKE ? || '%' is a prefix match: the query "ama" matches a search_text of "amazon" but not one
   * of "myamazon".
   */
  private ArrayList searchServices(String query) {
    ArrayList services = new ArrayList();
    AccountDatabase db = AccountDatabase.getInstance(this);

    AccountCursor cursor = db
        .rawQueryCursor(
            "SELECT * FROM ServiceMaster INNER JOIN ServiceDictionary ON ServiceMaster.service_id = ServiceDictionary.service_id WHERE ServiceDictionary.search_text like ? || '%'",
            new String[]{query});
    if (cursor == null) {
      return services;
    }
    // The join can return a service once for each matching dictionary row, so repeats are dropped
    // by name and the first row's URL is kept.
    while (cursor.moveToNext()) {
      if(isNotDuplicate(services, cursor.getServiceName())){
        ServiceEntry entry = new ServiceEntry();
        entry.setServiceName(cursor.getServiceName());
        entry.setLoginUrl(cursor.getFixLoginUrl());
        services.add(entry);
      }
    }
    cursor.close();

    return services;
  }

  private void postResults(ArrayList services) {
    // runOnUiThread runs the update at once when called on the UI thread, which is where the
    // TextWatcher callbacks arrive.
    runOnUiThread(() -> updateList(services));
  }

  private void filterServices(String query) {
    ArrayList services = new ArrayList();
    if (TextUtils.isEmpty(query)) {
      // Hands over a copy, so the list given to updateList is never allServices itself.
      postResults(new ArrayList(allServices));
      return;
    }

    services.clear();
    services = searchServices(query);
    postResults(new ArrayList(services));
  }

  private void setSearchTitle(String resultsQuery) {
    TextView manualInputTitle = (TextView)findViewById(R.id.manual_input_title);
    // The title is the query plus the suffix string; onClickItem strips that suffix to get back
    // the typed name.
    manualInputTitle.setText(resultsQuery + getString(R.string.manual_input_suffix));
  }

  private void setupList() {
    ArrayList services = loadAllServices();
    allServices = new ArrayList(services);
    ListView lv = (ListView)findViewById(R.id.service_list);
    View header = View.inflate(this, R.layout.service_list_header, null);
    // Passing false makes the header unselectable, and every data row sits one position after its
    // index in the list.
    lv.addHeaderView(header, null, false);
    adapter = new ServiceArrayAdapter(this, R.layout.service_list_item, services);
    lv.setAdapter(adapter);

    lv.setOnItemClickListener((parent, clickedView, position, id) -> {
      // services is the list passed to the adapter here; onListItemSelected indexes it with
      // position - 1 to skip the header.
      onListItemSelected(services, parent, clickedView, position, id);
    });

    // While the list is scrolling or flung, only ImageLoader.useNetwork is set; when scrolling
    // stops, the adapter is also refreshed so visible rows bind again.
    lv.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
          case SCROLL_STATE_IDLE:
            ImageLoader.useNetwork = true;
            adapter.notifyDataSetChanged();
            break;
          case SCROLL_STATE_TOUCH_SCROLL:
          case SCROLL_STATE_FLING:
            ImageLoader.useNetwork = true;
            break;
          default:
            break;
        }
      }
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}
    });
  }

  private void setupSearchField() {
    EditText et = (EditText)findViewById(R.id.search_field);
    et.addTextChangedListener(this);
    ImageView clearSearchIcon = (ImageView)findViewById(R.id.clear_search);
    clearSearchIcon.setOnClickListener((v) -> clearSearchField(et, v));
  }

  private void setupToolbar() {
    super.setTitleAndButton(R.string.title_account_add, true);
    TextView appName = (TextView)findViewById(R.id.toolbar_title);
    appName.setTextColor(ContextCompat.getColor(this, android.R.color.white));
    View topBar = findViewById(R.id.toolbar);
    topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_background));
    Button addButton = (Button)findViewById(R.id.toolbar_left_button);
    addButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_left, 0, 0, 0);
  }

  private void openEditWithService(ServiceEntry entry) {
    // Pre-fills the edit screen with the chosen service's name and login URL.
    Intent editAccountIntent = new Intent(this, IDPWAccountEditActivity.class);
    editAccountIntent.putExtra("initial_service", entry.getServiceName());
    editAccountIntent.putExtra("login_url", entry.getLoginUrl());
    startActivity(editAccountIntent);
  }

  private void openManualEdit(String serviceName) {
    Intent editAccountIntent = new Intent(this, IDPWAccountEditActivity.class);
    editAccountIntent.putExtra("initial_service", serviceName);
    // The extra key is used exactly as spelled; changing it here alone alters which key the edit
    // screen receives.
    editAccountIntent.putExtra("manual_imput_flg", true);
    startActivity(editAccountIntent);
  }

  /**
   * Linear scan by service name; a list of n entries costs up to n comparisons for each cursor
   * row.
   */
  private boolean isNotDuplicate(ArrayList array, String name) {
    for(int i=0 ; i<array.size() ; i++) {
      ServiceEntry entry = (ServiceEntry)array.get(i);
      if(entry.getServiceName().equals(name)) {
        return false;
      }
    }
    return true;
  }

  private void releaseManualClick() { this.clickEnabled = true; }

  private void updateList(ArrayList services) {
    adapter.clear();
    adapter.addAll(services);
    adapter.notifyDataSetChanged();
  }

  private void releaseItemClick() {
    clickEnabled = true;
  }

  private void onListItemSelected(ArrayList array, AdapterView parent, View clickedView, int position, long id) {
    // Position 0 is the header view, which has no entry in the list.
    if (position <= 0) {
      return;
    }
    if(clickEnabled) {
      clickEnabled = false;
      ServiceEntry entry = (ServiceEntry) array.get(position - 1);
      openEditWithService(entry);
      // Handler() with no argument binds to the current thread's looper, the main thread here, so
      // the flag is reset on the same thread that reads it.
      new Handler().postDelayed(() -> {
        releaseItemClick();
      }, 1000);
    }
  }
  @Override
  protected void sendDefaultScreenView() {
    sendScreenView(currentScreenName(), null);
  }
  /**
   * v is expected to contain R.id.manual_input_title. For example, with the query "foo", the
   * header text "foo" + suffix yields the service name "foo".
   */
  public void onClickItem(View v) {
    if(clickEnabled) {
      TextView headerView = (TextView)v.findViewById(R.id.manual_input_title);
      String serviceName = headerView.getText().toString();
      // replaceAll reads the suffix as a regular expression and removes every occurrence, not just
      // the trailing one.
      serviceName = serviceName.replaceAll(getString(R.string.manual_input_suffix), "");
      openManualEdit(serviceName);
      clickEnabled = false;
      new Handler().postDelayed(() -> {
        releaseManualClick();
      }, 1000);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The screen view is sent before the layout is set; it does not depend on any view.
    sendDefaultScreenView();
    setContentView(R.layout.activity_account_add);

    // Order matters: setupList inflates the list header that holds manual_input_title, which
    // setSearchTitle and onTextChanged look up later.
    setupToolbar();
    setupSearchField();
    setupList();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  //
  // Begin TextWatcher interface
  //
  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
  }

  /**
   * Every text change filters the list and retitles the header, then switches the views: an empty
   * query shows the hint and guide, and a non-empty query shows the clear icon, the manual-input
   * header and the results label.
   */
  @Override
  public void onTextChanged(CharSequence query, int start, int before, int count) {
    filterServices(query.toString());
    setSearchTitle(query.toString());

    TextView listEmptyView = (TextView)findViewById(R.id.list_message);
    View listHeaderView = findViewById(R.id.list_guide);
    ImageView clearSearchIcon = (ImageView)findViewById(R.id.clear_search);
    TextView headerText = (TextView)findViewById(R.id.manual_input_title);
    View headerSep = findViewById(R.id.manual_input_divider);
    TextView loginsLabel = (TextView)findViewById(R.id.section_label);
    View listContent = findViewById(R.id.section_divider);
    if (query.length() == 0) {
      listEmptyView.setText(R.string.search_hint_message);
      listEmptyView.setVisibility(View.VISIBLE);
      listHeaderView.setVisibility(View.VISIBLE);
      clearSearchIcon.setVisibility(View.GONE);
      headerText.setVisibility(View.GONE);
      headerSep.setVisibility(View.GONE);
      loginsLabel.setVisibility(View.GONE);
      listContent.setVisibility(View.GONE);
    } else {
      listEmptyView.setVisibility(View.GONE);
      listHeaderView.setVisibility(View.GONE);
      clearSearchIcon.setVisibility(View.VISIBLE);
      headerText.setText(query + getString(R.string.manual_input_suffix));
      headerText.setVisibility(View.VISIBLE);
      headerSep.setVisibility(View.VISIBLE);
      loginsLabel.setText(R.string.search_result_label);
      loginsLabel.setVisibility(View.VISIBLE);
      listContent.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }
}
