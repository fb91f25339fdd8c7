/*
 * Base activity that reports screen views and click events to Firebase Analytics, each with
 * optional custom dimensions. Subclasses pick a ScreenId, either explicitly or from
 * currentScreenName, and pass lists of ServiceEntry values built by lockStateDimension,
 * registeredIdDimensions or serviceNameDimensions. The send methods turn those entries into a
 * Bundle whose keys come from customDimensionNames. The FirebaseAnalytics instance is a static
 * shared by every subclass and must be supplied through setAnalytics before anything is sent;
 * until then each send logs an error and returns. onCreate also keeps the auId extra for
 * subclasses and toggles FLAG_SECURE on the window.
 */
package app.idpw.view;

import com.lanretix.android.welsavio.R;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanretix.www.idpwmanagement.view.IDPWAccountListActivity;
import com.lanretix.www.idpwmanagement.view.IDPWAuthenticationActivity;
import com.lanretix.www.idpwmanagement.view.IDPWFeatureDescriptionActivity;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountAddActivity;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountDetailActivity;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountEditActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWAuthenticationConfigActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWAutoFillGuideActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWCSVDataExportActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWLogConfigActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import account.storage.AccountDatabase;

import app.autofill.AppSettings;
import app.autofill.AppSettings.ServiceEntry;
import app.autofill.BiometricHelper;
import app.autofill.IdpwLog;
import app.autofill.UiConstants;
import app.autofill.UiConstants.ButtonId;
import app.autofill.UiConstants.ClickType;
import app.autofill.UiConstants.ItemKey;
import app.autofill.UiConstants.ScreenId;

public abstract class AnalyticsActivity extends AppCompatActivity {
    /**
     * Shared by all activities and null until setAnalytics is called; while null, both send
     * methods drop the hit.
     */
    private static FirebaseAnalytics fa;
    /**
     * Maps an ItemKey number to the Bundle key used for that dimension; it is a raw, public,
     * mutable static map, filled once by the static block below.
     */
    public static final HashMap customDimensionNames = new HashMap();
    /**
     * Account id read from the launching intent in onCreate; LockableActivity.startActivity
     * forwards it to every activity it starts, and registeredIdDimensions counts accounts for it.
     */
    protected String auId;

    private static Bundle screenBundle(String screenName) {
        IdpwLog.logDebug("screenName=" + screenName);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        return bundle;
    }

    /**
     * The three free labels carry category, action and label; sendEvent builds the category by
     * concatenating the click type string with the screen string.
     */
    private static Bundle eventBundle(String category, String action, String label) {
        IdpwLog.logDebug("category=" + category + " action=" + action + " label=" + label);
        Bundle params = new Bundle();
        params.putString("clickFreelabel1", category);
        params.putString("clickFreelabel2", action);
        params.putString("clickFreelabel3", label);
        return params;
    }

    static {
        // Only these four keys have names; any other key makes customDimensionName log an error
        // and return null.
        customDimensionNames.put(UiConstants.ItemKey.LOCK_STATE.getNum(), "idpw_lock_type");
        customDimensionNames.put(UiConstants.ItemKey.REGISTERED_ID.getNum(), "idpw_id_count");
        customDimensionNames.put(UiConstants.ItemKey.SERVICE_NAME.getNum(), "idpw_service_name");
        customDimensionNames.put(UiConstants.ItemKey.SERVICE_NAME_COMMA.getNum(), "idpw_mail_detection_service");
    }

    /**
     * A miss is logged with a fresh Throwable so the log holds a stack trace, and null is returned
     * instead of throwing.
     */
    private static String customDimensionName(Integer customDimensionNumber) {
        String customDimensionName = (String) customDimensionNames.get(customDimensionNumber);
        if (customDimensionName == null) {
            IdpwLog.logThrowableWithMessage(new Throwable(), "Unknown customDimensionNumber. customDimensionNumber=" + customDimensionNumber);
        }
        IdpwLog.logDebug("customDimension=" + customDimensionName);
        return customDimensionName;
    }

    private static String eventName(Integer category) {
        IdpwLog.logDebug("category=" + category);
        // Only an id equal to CLICK's id maps to trackClickEvent; null or any other id falls back
        // to trackOtherEvent.
        String name = (category == null || category.intValue() != UiConstants.ClickType.CLICK.getId()) ? "trackOtherEvent" : "trackClickEvent";
        IdpwLog.logDebug("event=" + name);
        return name;
    }

    /**
     * Compares getLocalClassName with each listed activity's class name in turn; an unlisted
     * activity yields NONE, which both send methods reject.
     */
    protected ScreenId currentScreenName() {
        String name = getLocalClassName();
        if (name.equals(IDPWAuthenticationActivity.class.getName())) {
            return ScreenId.AUTHENTICATION;
        }
        if (name.equals(IDPWAccountListActivity.class.getName())) {
            return ScreenId.ACCOUNT_LIST;
        }
        if (name.equals(IDPWAccountDetailActivity.class.getName())) {
            return ScreenId.ACCOUNT_DETAIL;
        }
        if (name.equals(IDPWAccountEditActivity.class.getName())) {
            return ScreenId.ACCOUNT_EDIT;
        }
        if (name.equals(IDPWAuthenticationConfigActivity.class.getName())) {
            return ScreenId.AUTHENTICATION_CONFIG;
        }
        if (name.equals(IDPWLogConfigActivity.class.getName())) {
            return ScreenId.LOG_CONFIG;
        }
        if (name.equals(IDPWCSVDataExportActivity.class.getName())) {
            return ScreenId.CSV_DATA_EXPORT;
        }
        if (name.equals(IDPWFeatureDescriptionActivity.class.getName())) {
            return ScreenId.FEATURE_DESCRIPTION;
        }
        if (name.equals(IDPWAccountAddActivity.class.getName())) {
            return ScreenId.ACCOUNT_ADD_SELECT;
        }
        if (name.equals(IDPWAutoFillGuideActivity.class.getName())) {
            return ScreenId.AUTO_FILL_GUIDE;
        }
        return ScreenId.NONE;
    }

    /**
     * True unless the entry's key is a service-name key while the analytics setting is off; that
     * preference defaults to true when never written.
     */
    protected boolean isDimensionEnabled(ServiceEntry item) {
        boolean analyticsEnabled = getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE).getBoolean("google_analytics_setting_enabled", true);
        return !UiConstants.serviceNameKeys.contains(item.getKey()) || analyticsEnabled;
    }

    /**
     * Reports none when the authentication setting is off (default false), when no keyguard
     * service is returned, or when the device lock is not secure; otherwise biometric if
     * BiometricHelper says it is available, else screen lock.
     */
    protected ServiceEntry lockStateDimension() {
        String lockState;
        if (!getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE).getBoolean("authentication_setting_enabled", false)) {
            lockState = getString(R.string.lock_type_none);
        } else {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
            if (keyguardManager == null) {
                lockState = getString(R.string.lock_type_none);
            } else if (!keyguardManager.isKeyguardSecure()) {
                lockState = getString(R.string.lock_type_none);
            } else if (BiometricHelper.isBiometricAvailable(this)) {
                lockState = getString(R.string.lock_type_biometric);
            } else {
                lockState = getString(R.string.lock_type_screen_lock);
            }
        }
        return new ServiceEntry(UiConstants.ItemKey.LOCK_STATE, lockState);
    }

    protected void sendDefaultScreenView() {
        sendScreenView(currentScreenName(), null);
    }

    /**
     * Builds the three labels from string resources, adds each enabled dimension and logs
     * trackClickEvent or trackOtherEvent; failures inside the try are caught and logged.
     */
    protected void sendEvent(ScreenId screen, ClickType clickType, ButtonId button, String label, ArrayList<ServiceEntry> customDimensions) {
        IdpwLog.logDebug("EV:" + getString(clickType.getId()) + getString(screen.getId()) + getString(button.getId()));
        if (fa == null || screen == ScreenId.NONE) {
            IdpwLog.logError("Google Analytics Send Error");
            return;
        }
        try {
            Bundle bundle = eventBundle(getString(clickType.getId()) + getString(screen.getId()), getString(button.getId()), label);
            // Disabled entries are skipped one at a time; an enabled entry whose key has no mapped
            // name is put under a null Bundle key.
            if (customDimensions != null && customDimensions.size() > 0) {
                Iterator<ServiceEntry> it = customDimensions.iterator();
                while (it.hasNext()) {
                    ServiceEntry customDimension = it.next();
                    if (isDimensionEnabled(customDimension)) {
                        IdpwLog.logDebug("dimensions:" + customDimension.getKey().getNum() + ", " + customDimension.getServiceName());
                        bundle.putString(customDimensionName(customDimension.getKey().getNum()), customDimension.getServiceName());
                    }
                }
            }
            fa.logEvent(eventName(clickType.getId()), bundle);
        } catch (Throwable th) {
            IdpwLog.logThrowable(th);
        }
    }

    /**
     * Same flow as sendEvent, but the bundle carries screen_name and goes out as the screen_view
     * event; sendDefaultScreenView calls this with no dimensions.
     */
    protected void sendScreenView(ScreenId screen, ArrayList<ServiceEntry> customDimensions) {
        IdpwLog.logDebug("PV:" + getString(screen.getId()));
        if (fa == null || screen == ScreenId.NONE) {
            IdpwLog.logError("Google Analytics Send Error");
            return;
        }
        try {
            Bundle bundle = screenBundle(getString(screen.getId()));
            if (customDimensions != null && customDimensions.size() > 0) {
                Iterator<ServiceEntry> it = customDimensions.iterator();
                while (it.hasNext()) {
                    ServiceEntry customDimension = it.next();
                    if (isDimensionEnabled(customDimension)) {
                        IdpwLog.logDebug("dimensions:" + customDimension.getKey().getNum() + ", " + customDimension.getServiceName());
                        bundle.putString(customDimensionName(customDimension.getKey().getNum()), customDimension.getServiceName());
                    }
                }
            }
            fa.logEvent("screen_view", bundle);
        } catch (Throwable th) {
            IdpwLog.logThrowable(th);
        }
    }

    /**
     * Returns a one-entry list holding the account count for auId, read from the AccountDatabase
     * singleton on the calling thread.
     */
    protected ArrayList<ServiceEntry> registeredIdDimensions() {
        ArrayList<ServiceEntry> dimensions = new ArrayList<>();
        AccountDatabase database = AccountDatabase.getInstance(this);
        dimensions.add(new ServiceEntry(ItemKey.REGISTERED_ID, database.getAccountCount(this.auId)));
        return dimensions;
    }

    /**
     * Checks the same analytics preference as isDimensionEnabled and also requires
     * AppSettings.hasServiceName to accept the service; otherwise the list is empty, which the
     * send methods accept.
     */
    protected ArrayList<ServiceEntry> serviceNameDimensions(String service) {
        ArrayList<ServiceEntry> dimensions = new ArrayList<>();
        if (getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE).getBoolean("google_analytics_setting_enabled", true) && AppSettings.hasServiceName(this, service)) {
            dimensions.add(new ServiceEntry(ItemKey.SERVICE_NAME, service));
        }
        return dimensions;
    }

    private void setSecureFlag(boolean secure) {
        if (secure) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Replaces the instance for every activity; passing null turns sending off.
     */
    public static void setAnalytics(FirebaseAnalytics analytics) {
        fa = analytics;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.auId = getIntent().getStringExtra("auId");
        // FLAG_SECURE is set while logging is disabled and cleared while it is enabled, so
        // screenshots of these screens are blocked only when logging is off.
        setSecureFlag(!IdpwLog.isLoggingEnabled());
    }
}
