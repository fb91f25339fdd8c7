/*
 * Binds account rows from a Cursor to list items. newView inflates the row layout, and bindView
 * reads the current row through CursorRecord. bindView then fills in the service name, either an
 * account line or a coloured empty-account label, the shared font, and an icon. The icon starts as
 * the no-name image. Rows without a login URL keep a built-in icon, while other rows load one
 * through ImageLoader. Tags pass state to the image callback: the text view carries the row's URL
 * and the icon carries "Wi-Fi", "noname" or "", so a late callback only draws while the row still
 * shows that same URL.
 */
package app.ui;

import androidx.cursoradapter.widget.CursorAdapter;
import app.autofill.IdpwLog;
import app.autofill.KslCrypto;
import account.storage.AccountColumn;
import app.image.ImageLoader;
import com.lanretix.android.welsavio.R;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 *
 * サービスリスト表示用
 *
 */
public class ServiceCursorAdapter extends CursorAdapter {

  /**
   * コンストラクター
   */
  public ServiceCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
    super(context, cursor, autoRequery);
    IdpwLog.logSection();
    IdpwLog.logMarker();
  }

  @Override
  public void bindView(View view, final Context context, final Cursor cursor) {
    IdpwLog.logSection();

    final TextView serviceText = view.findViewById(R.id.service_text);
    final TextView subContainer = view.findViewById(R.id.sub_text);

    final ImageView serviceIcon = view.findViewById(R.id.service_icon);
    // まず、未設定のアイコンを設定
    Resources res = context.getResources();
    // Resets the icon and its tag first, so a recycled row never keeps the previous row's icon or
    // tag.
    serviceIcon.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.icon_no_name));
    serviceIcon.setTag("");

    // 所定の列名よりデータを取得
    CursorRecord cursorRecord = new CursorRecord(context, cursor).load();

    final String serviceName = cursorRecord.getServiceName();
    String serviceUrl = cursorRecord.getLoginUrl();
    cursorRecord.getPassword();
    final String account = cursorRecord.getAccount();

    serviceText.setText(serviceName);

    boolean vacant = TextUtils.isEmpty(account);
    if (vacant) {
      int color = ContextCompat.getColor(context, R.color.empty_account_text);
      // "%08x" prints all eight hex digits of the ARGB int, and dropping the first two leaves RGB;
      // 0xFF336699 becomes "336699" for the HTML label.
      String hexColor = String.format("%08x", color).substring(2); // cut alpha part.
      // Uses the flags overload with 0 (legacy mode) from API 24 on, and the one-argument form on
      // older versions.
      @SuppressWarnings("DEPRECATION") Spanned emptyLabel =
          (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
              Html.fromHtml(context.getString( R.string.empty_account, hexColor), 0) :
              Html.fromHtml(context.getString( R.string.empty_account, hexColor));
      subContainer.setText(emptyLabel);
      // applyFont runs afterwards and, once a typeface is set, swaps in that family while keeping
      // the bold style.
      subContainer.setTypeface(Typeface.SERIF, Typeface.BOLD);
    } else {
      String accountLabel = context.getString( R.string.account_label) +
          context.getString( R.string.separator) + account;
      subContainer.setText(accountLabel);
      subContainer.setTypeface(Typeface.DEFAULT);
    }

    // 文字サイズ設定
    FontManager fontManager = FontManager.getInstance();
    fontManager.applyFont(view);

    // 表示ロゴ・名称について
    // URLがない場合の対応として'Wi-Fi'とのことなのでその対応
    if ("Wi-Fi".equals(serviceName) && TextUtils.isEmpty(serviceUrl)) {
      // This tag makes any pending icon callback from an earlier bind of this row skip drawing.
      serviceIcon.setTag("Wi-Fi");
      final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.icon_wifi);

      // 画像の設定
      serviceIcon.post(new Runnable() {
        @Override
        public void run() {
          serviceIcon.setImageBitmap(bmp);
        }
      });

      return;
    }

    // URLがない場合の対応としてnnonameとのことなのでその対応
    if (TextUtils.isEmpty(serviceUrl)) {
      // The text tag is not cleared on this path, so this icon tag is what blocks a pending
      // callback for the row's earlier URL.
      serviceIcon.setTag("noname");
      serviceIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_name));
      return;
    }

    // 一応、この設定
    serviceText.setTag(serviceUrl);

    final String loginUrl = serviceUrl;

    // サービスIconの設定
    // サービス名がwi-fi, またはURLが設定されていない場合、上記で既に処理
    if (!loginUrl.equals(serviceIcon.getTag())) {
      serviceIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_name));
      Bitmap bmp = new ImageLoader().displayIcon(context, serviceIcon, loginUrl,
          new ImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String url) {
              IdpwLog.logDebug("serviceText.getTag().toString() : " + serviceText.getTag().toString());
              IdpwLog.logDebug("loginUrl : " + loginUrl);
              // The bitmap is drawn only if the row still shows this URL and has not since become
              // a Wi-Fi or no-name row.
              if (TextUtils.equals(serviceText.getTag().toString(), loginUrl) &&
                  !TextUtils.equals(serviceIcon.getTag().toString(), "Wi-Fi") &&
                  !TextUtils.equals(serviceIcon.getTag().toString(), "noname")) {
                IdpwLog.logDebug("serviceText : " + serviceText.getText());
                IdpwLog.logDebug("serviceName : " + serviceName);
                serviceIcon.post(new Runnable() {
                  @Override
                  public void run() {
                    serviceIcon.setImageBitmap(bitmap);
                  }
                });
              }
            }
          });
      // Shows whatever displayIcon returned right away; the callback may replace it afterwards.
      serviceIcon.setImageBitmap(bmp);
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    IdpwLog.logSection();
    IdpwLog.logMarker();

    // The view is not attached here because the list adds it itself; CursorAdapter then calls
    // bindView to fill it.
    return LayoutInflater.from( context).inflate(R.layout.service_list_item, parent, false);
  }

  /**
   * Holds a snapshot of one cursor row. load must run before any getter, since all fields stay
   * null until then.
   */
  private class CursorRecord {
    private String account;
    private String serviceName;
    private String password;
    private Context context;
    private Cursor cursor;
    private String loginUrl;

    CursorRecord (Context context, Cursor cursor) {
      this.context = context;
      this.cursor = cursor;
    }

    public String getAccount() {
      return account;
    }

    public String getLoginUrl() {
      return loginUrl;
    }

    public String getPassword() {
      return password;
    }

    String getServiceName() {
      return serviceName;
    }


    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case. So null, "1" or "yes"
     * all pick the SERVICE_NAME column, and only "true" picks SERVICE.
     */
    CursorRecord load() {
      // 手動追加フラグにより列名を変える
      boolean manualInput =  Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow(AccountColumn.MANUAL_INPUT.getColumnName())));

      if (manualInput) {
        // サービス名を取得
        serviceName = cursor.getString(cursor.getColumnIndexOrThrow(AccountColumn.SERVICE.getColumnName()));
      } else {
        // サービス名を取得
        serviceName = cursor.getString(cursor.getColumnIndexOrThrow(AccountColumn.SERVICE_NAME.getColumnName()));
      }

      // サービスアイコンの設定情報の取得処理
      loginUrl = cursor.getString(cursor.getColumnIndexOrThrow(AccountColumn.LOGIN_URL.getColumnName()));
      // Falls back to FIX_LOGIN_URL when LOGIN_URL is null or empty.
      if (TextUtils.isEmpty(loginUrl)) {
        loginUrl = cursor.getString(cursor.getColumnIndexOrThrow(AccountColumn.FIX_LOGIN_URL.getColumnName()));
      }
      // パスワード
      byte[] pass = cursor.getBlob(cursor.getColumnIndexOrThrow(AccountColumn.PASSWORD.getColumnName()));
      password = "";
      // An empty blob leaves the password as "" and skips decryption.
      if (pass.length > 0) {
        password = KslCrypto.decryptToString(context, pass);
      }
      // アカウント
      account = cursor.getString(cursor.getColumnIndexOrThrow(AccountColumn.ACCOUNT.getColumnName()));

      return this;
    }
  }
}
