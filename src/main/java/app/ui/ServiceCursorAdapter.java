package app.ui;

import adapter.CursorAdapterBase;
import app.autofill.IdpwLog;
import autofill.PasswordCrypto;
import db.ServiceColumn;
import app.image.ImageLoader;
import res.ColorRes;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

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
public class ServiceCursorAdapter extends CursorAdapterBase {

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

    final TextView serviceText = view.findViewById(ViewIds.serviceText);
    final TextView subContainer = view.findViewById(ViewIds.subText);

    final ImageView serviceIcon = view.findViewById(ViewIds.serviceIcon);
    // まず、未設定のアイコンを設定
    Resources res = context.getResources();
    // Every bind starts from the no-name icon and an empty tag, so a recycled view never keeps the
    // previous row's icon.
    serviceIcon.setImageBitmap(BitmapFactory.decodeResource(res, DrawableIds.iconNoName));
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
      int color = ContextCompat.getColor(context, ColorRes.emptyAccountText);
      // The colour is an ARGB int, so %08x gives eight hex digits and dropping two removes the
      // alpha. For example, 0xFF336699 becomes "ff336699", then "336699".
      String hexColor = String.format("%08x", color).substring(2); // cut alpha part.
      // API 24 and later take a flags argument (0 is legacy mode). Older versions use the
      // one-argument form.
      @SuppressWarnings("DEPRECATION") Spanned emptyLabel =
          (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
              Html.fromHtml(context.getString( StringIds.emptyAccount, hexColor), 0) :
              Html.fromHtml(context.getString( StringIds.emptyAccount, hexColor));
      subContainer.setText(emptyLabel);
      subContainer.setTypeface(Typeface.SERIF, Typeface.BOLD);
    } else {
      String accountLabel = context.getString( StringIds.accountLabel) +
          context.getString( StringIds.separator) + account;
      subContainer.setText(accountLabel);
      subContainer.setTypeface(Typeface.DEFAULT);
    }

    // 文字サイズ設定
    FontManager fontManager = FontManager.getInstance();
    fontManager.applyFont(view);

    // 表示ロゴ・名称について
    // URLがない場合の対応として'Wi-Fi'とのことなのでその対応
    if ("Wi-Fi".equals(serviceName) && TextUtils.isEmpty(serviceUrl)) {
      // The "Wi-Fi" and "noname" tags mark rows whose icon the async callback below must not
      // overwrite.
      serviceIcon.setTag("Wi-Fi");
      final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
          DrawableIds.iconWifi);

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
      serviceIcon.setTag("noname");
      serviceIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconNoName));
      return;
    }

    // 一応、この設定
    serviceText.setTag(serviceUrl);

    final String loginUrl = serviceUrl;

    // サービスIconの設定
    // サービス名がwi-fi, またはURLが設定されていない場合、上記で既に処理
    if (!loginUrl.equals(serviceIcon.getTag())) {
      serviceIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconNoName));
      Bitmap bmp = new ImageLoader().displayIcon(context, serviceIcon, loginUrl,
          new ImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String url) {
              IdpwLog.logDebug("serviceText.getTag().toString() : " + serviceText.getTag().toString());
              IdpwLog.logDebug("loginUrl : " + loginUrl);
              // The bitmap is applied only if the row still shows this URL and has not been
              // rebound to a Wi-Fi or no-URL entry.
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
      // Whatever displayIcon returns replaces the placeholder now. The callback may replace it
      // later.
      serviceIcon.setImageBitmap(bmp);
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    IdpwLog.logSection();
    IdpwLog.logMarker();

    return LayoutInflater.from( context).inflate(LayoutIds.serviceListItem, parent, false);
  }

  /**
   * Reads one row at the cursor's current position. load() must run before the getters, which
   * return null until then. getColumnIndexOrThrow throws IllegalArgumentException if a column is
   * missing.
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
     * The password is decrypted on every load, whether or not the caller uses it.
     */
    CursorRecord load() {
      // 手動追加フラグにより列名を変える
      boolean manualInput =  Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow(ServiceColumn.MANUAL_INPUT.getColumnName())));

      if (manualInput) {
        // サービス名を取得
        serviceName = cursor.getString(cursor.getColumnIndexOrThrow(ServiceColumn.SERVICE.getColumnName()));
      } else {
        // サービス名を取得
        serviceName = cursor.getString(cursor.getColumnIndexOrThrow(ServiceColumn.SERVICE_NAME.getColumnName()));
      }

      // サービスアイコンの設定情報の取得処理
      loginUrl = cursor.getString(cursor.getColumnIndexOrThrow(ServiceColumn.LOGIN_URL.getColumnName()));
      // Falls back to FIX_LOGIN_URL when LOGIN_URL is null or empty.
      if (TextUtils.isEmpty(loginUrl)) {
        loginUrl = cursor.getString(cursor.getColumnIndexOrThrow(ServiceColumn.FIX_LOGIN_URL.getColumnName()));
      }
      // パスワード
      byte[] pass = cursor.getBlob(cursor.getColumnIndexOrThrow(ServiceColumn.PASSWORD.getColumnName()));
      // An empty blob leaves the password as "" without calling decrypt.
      password = "";
      if (pass.length > 0) {
        password = PasswordCrypto.decryptToString(context, pass);
      }
      // アカウント
      account = cursor.getString(cursor.getColumnIndexOrThrow(ServiceColumn.ACCOUNT.getColumnName()));

      return this;
    }
  }
}
