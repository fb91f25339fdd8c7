/*
 * Base activity for screens that show a service logo for an account. The account is either an
 * existing one, looked up by the identifier extra, or a new one described by intent extras.
 * onCreate reads the extras and sets the activity_service_logo layout. Subclasses then call
 * loadServiceLogo, which fills the account fields and places a logo in the service_logo view; an
 * image that ImageLoader later hands to onImageLoaded replaces that logo.
 */
package app.idpw.view;

import com.lanretix.android.welsavio.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import account.storage.AccountCursor;
import account.storage.AccountDatabase;

import app.image.ImageLoader;

public abstract class ServiceLogoActivity extends LockableActivity implements ImageLoader.ImageCallback {
    protected String accountIdentifier;
    protected String initialService;
    protected String loginUrl;
    protected boolean manualInputFlag = false;
    protected String loginPassword;
    protected String loginId;
    protected String memoText;
    protected String serviceName;

    @Override
    public void onImageLoaded(Bitmap bmp, String key) {
        ((ImageView) findViewById(R.id.service_logo)).setImageBitmap(bmp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_logo);
        this.accountIdentifier = getIntent().getStringExtra("identifier");
        // An empty identifier means a new entry, so the service, login URL and manual-input flag
        // come from the intent instead of the database.
        if (TextUtils.isEmpty(this.accountIdentifier)) {
            this.initialService = getIntent().getStringExtra("initial_service");
            this.loginUrl = getIntent().getStringExtra("login_url");
            this.manualInputFlag = getIntent().getBooleanExtra("manual_imput_flg", false);
        }
    }

    protected void loadServiceLogo() {
        if (TextUtils.isEmpty(this.accountIdentifier)) {
            this.serviceName = this.initialService;
        } else {
            // Only the first matching row is read; when there is no row, the fields keep their
            // earlier values.
            AccountCursor cursor = AccountDatabase.getInstance(this).rawQueryCursor("SELECT * FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier LEFT OUTER JOIN ServiceMaster ON AccountMaster.service = ServiceMaster.service_id WHERE AccountMaster.identifier = ?", new String[]{this.accountIdentifier});
            if (cursor.moveToNext()) {
                this.serviceName = cursor.getDisplayService();
                this.loginId = cursor.getAccount();
                this.loginPassword = cursor.getPassword(this);
                this.loginUrl = cursor.getLoginUrl();
                this.memoText = cursor.getFreeText(this);
                // A stored value other than "false" or "true" leaves manualInputFlag as it was.
                if ("false".equals(cursor.getManualInput())) {
                    this.manualInputFlag = false;
                } else if ("true".equals(cursor.getManualInput())) {
                    this.manualInputFlag = true;
                }
                cursor.close();
            }
        }
        ImageView logoImageView = findViewById(R.id.service_logo);
        // The bundled Wi-Fi icon is used only for a service named exactly Wi-Fi that was not
        // entered manually; every other case asks ImageLoader for an icon from loginUrl, with this
        // activity as the callback.
        if (this.manualInputFlag || !"Wi-Fi".equals(this.serviceName)) {
            logoImageView.setImageBitmap(new ImageLoader().fetchIcon(this, this.loginUrl, this));
        } else {
            logoImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_wifi));
        }
    }
}
