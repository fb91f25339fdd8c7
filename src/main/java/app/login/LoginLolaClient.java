/*
 * Wraps one shared AuthService behind a singleton so the app goes through a single login client.
 * initialize checks the device, context, client id, server environment and app-links prefix, then
 * initializes AuthService. Only when that returns code 0 does it store the settings and set the
 * initialized flag. Every public method except initialize and getVersion throws
 * IllegalStateException until then, so initialize must succeed first. After that, each method
 * checks its own arguments and delegates to AuthService, while login routes through startLogin to
 * add the stored settings to the OIDC params.
 */
package app.login;

import android.app.Activity;
import android.content.Context;

import client.AuthTypes;
import com.lanretix.android.lola.client.oidc.LoginParamConverter;
import com.lanretix.android.lola.client.oidc.OidcParam;
import core.AuthService;
import errors.ErrorType;
import util.CommonUtils;
import util.Logger;

public class LoginLolaClient {

  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static final LoginLolaClient INSTANCE = new LoginLolaClient();
  /**
   * Assigned during initialize even when AuthService then fails; the initialized flag, not this
   * field, decides whether the other methods may use it.
   */
  private AuthService lolaAuth;
  // initializeメソッドが成功した場合のみtrue
  private boolean initialized = false;
  // 設定項目：initialize処理で格納する。
  private final ClientSettings settings = new ClientSettings();

  private LoginLolaClient() {
  }

  private static class ClientSettings {

    String clientId;
    String serverEnv;
    String appLinksPrefix;
    String appLinksId;
    Context context;
  }

  /**
   * Both values must appear in EnvConfig and must also form a matching pair: "release" goes only
   * with the empty prefix, and every other environment goes only with "test.". For example,
   * "test_k3" with "" fails at the pairing step. A null value fails the list checks before equals
   * is reached.
   */
  private boolean isEnvAndPrefixValid(String serverEnv, String appLinksPrefix) {
    Logger.methodStart("");
    if (!EnvConfig.serverEnvs.contains(serverEnv)) {
      Logger.methodEnd("");
      return false;
    }

    if (!EnvConfig.appLinksPrefixes.contains(appLinksPrefix)) {
      Logger.methodEnd("");
      return false;
    }

    boolean valid;
    // releaseサーバはapplinksのprefixに空文字、それ以外はtest.
    if (serverEnv.equals("release")) {
      valid = appLinksPrefix.equals("");
    } else {
      valid = appLinksPrefix.equals("test.");
    }

    Logger.methodEnd(String.valueOf(valid));
    return valid;
  }

  /**
   * Called before the prefix is read, so an unknown environment is reported as INVALID_SERVER_ENV
   * instead of INVALID_APP_LINKS.
   */
  private boolean isServerEnvValid(String serverEnv) {
    Logger.methodStart("");

    boolean valid = EnvConfig.serverEnvs.contains(serverEnv);
    Logger.methodEnd(String.valueOf(valid));

    return valid;
  }

  public synchronized static LoginLolaClient getInstance() {
    return INSTANCE;
  }

  /**
   * The checks run in a fixed order and the first one that fails decides the error returned. A
   * failed call does not reset the flag, so an earlier successful setup stays in force, while a
   * later successful call overwrites the stored settings.
   */
  public synchronized AuthTypes.Result initialize(Context context,
      String clientId) {

    Logger.methodStart("lolaVersion=" + this.getVersion());

    // x86デバイス判定
    if (CommonUtils.isX86Device()) {
      Logger.methodEnd("x86 device");
      return ErrorType.UNSUPPORTED_DEVICE.create("00");
    }

    if (context == null) {
      Logger.methodEnd("context is null");
      return ErrorType.INVALID_PARAMETER.create("00");
    }

    if (!CommonUtils.isValidClientId(clientId)) {
      Logger.methodEnd("clientId is invalid");
      return ErrorType.INVALID_PARAMETER.create("00");
    }

    String serverEnv = CommonUtils.getServerEnv(context);
    if (!isServerEnvValid(serverEnv)) {
      Logger.methodEnd("severEnv settings is invalid");
      return ErrorType.INVALID_SERVER_ENV.create("00");
    }

    String appLinksPrefix = CommonUtils.getAppLinksPrefix(context);
    if (!isEnvAndPrefixValid(serverEnv, appLinksPrefix)) {
      Logger.methodEnd("app links prefix settings is invalid");
      return ErrorType.INVALID_APP_LINKS.create("00");
    }

    if (!Logger.isEnvAllowed(serverEnv)) {
      return ErrorType.ENV_NOT_ALLOWED.create("00");
    }

    // UserAgent取得
    String userAgent = CommonUtils.buildUserAgent(context.getPackageName());
    Logger.info("UserAgent=" + userAgent);

    // 設定初期化
    lolaAuth = AuthService.getInstance();
    // AuthService receives the application context, while the caller's own context is what gets
    // stored for getAuthInfo below.
    AuthTypes.Result result = lolaAuth.initialize(
        context.getApplicationContext(), clientId,
        userAgent, serverEnv);
    // Only result code 0 counts as success; any other code leaves the settings untouched.
    if (result.getCode() == 0) {
      // 初期化成功
      settings.clientId = clientId;
      settings.serverEnv = serverEnv;
      settings.appLinksPrefix = appLinksPrefix;
      settings.appLinksId = context.getPackageName();
      settings.context = context;
      initialized = true;

      Logger.info("clientId=" + clientId + " serverEnv=" + serverEnv +
          " appLinksPrefix=" + appLinksPrefix +
          " appLinksId=" + settings.appLinksId);
    }

    Logger.methodEnd("");
    return result;
  }

  /**
   * A null activity or a null callback returns INVALID_PARAMETER with detail "02" instead of
   * starting a login.
   */
  public synchronized AuthTypes.Result login(final Activity activity,
      AuthTypes.LoginRequest request,
      AuthTypes.LoginCallback callback,
      AuthTypes.ActivityLauncher activityLauncher) {
    Logger.methodStart("");

    if (!initialized) {
      Logger.methodEnd("auIdLoginLola is not initialized");
      throw new IllegalStateException("auIdLoginLola is not initialized");
    }

    if (activity == null) {
      Logger.methodEnd("activity is null");
      return ErrorType.INVALID_PARAMETER.create("02");
    }

    if (callback == null) {
      Logger.methodEnd("callback is null");
      return ErrorType.INVALID_PARAMETER.create("02");
    }

    OidcParam.Params param = new OidcParam.Params();

    LoginParamConverter.convert(request, param);

    // The client id comes from the stored settings, not from the request.
    AuthTypes.Result result = startLogin(activity, settings.clientId, param, callback,
        activityLauncher);

    Logger.methodEnd("");
    return result;
  }

  /**
   * The three assignments happen after the request conversion, so the stored environment, prefix
   * and package name replace whatever the converter put in those fields.
   */
  private AuthTypes.Result startLogin(final Activity activity,
      String clientId, final OidcParam.Params param,
      AuthTypes.LoginCallback callback,
      AuthTypes.ActivityLauncher activityLauncher) {
    Logger.methodStart("");

    // パラメータセット
    param.serverEnv = settings.serverEnv;
    param.appLinksPrefix = settings.appLinksPrefix;
    param.appLinksId = settings.appLinksId;

    AuthTypes.Result status = lolaAuth.startLogin(activity, clientId,
        param, callback, activityLauncher);

    Logger.methodEnd("");
    return status;
  }

  public synchronized boolean isLoggedIn() {
    Logger.methodStart("");

    if (!initialized) {
      Logger.methodEnd("auIdLoginLola is not initialized");
      throw new IllegalStateException("auIdLoginLola is not initialized");
    }

    boolean flag = lolaAuth.isLoggedIn();
    Logger.methodEnd(String.valueOf(flag));

    return flag;
  }

  public synchronized AuthTypes.Result fetchToken(AuthTypes.TokenRequest request,
      AuthTypes.ResultCallback callback) {
    Logger.methodStart("");

    if (!initialized) {
      Logger.methodEnd("auIdLoginLola is not initialized");
      throw new IllegalStateException("auIdLoginLola is not initialized");
    }

    if (callback == null) {
      Logger.methodEnd("callback is null");
      return ErrorType.INVALID_PARAMETER.create("03");
    }

    AuthTypes.Result result = lolaAuth.fetchToken(request, callback);

    Logger.methodEnd("");
    return result;
  }

  public synchronized AuthTypes.Result sendData(String data) {
    Logger.methodStart("");

    if (!initialized) {
      Logger.methodEnd("auIdLoginLola is not initialized");
      throw new IllegalStateException("auIdLoginLola is not initialized");
    }

    if (data == null) {
      Logger.methodEnd("data is null");
      return ErrorType.INVALID_PARAMETER.create("08");
    }
    // The limit counts bytes in the default charset (UTF-8 on Android), not characters. For
    // example, 5000 three-byte characters make 15000 bytes and are rejected.
    if (data.getBytes().length > 12000) {
      Logger.methodEnd("data is too long");
      return ErrorType.INVALID_PARAMETER.create("08");
    }

    AuthTypes.Result status = lolaAuth.sendData(data);

    Logger.methodEnd("");
    return status;
  }

  public synchronized AuthTypes.Result getCurrentSession() {
    Logger.methodStart("");

    if (!initialized) {
      Logger.methodEnd("auIdLoginLola is not initialized");
      throw new IllegalStateException("auIdLoginLola is not initialized");
    }
    AuthTypes.Result session = lolaAuth.getCurrentSession();

    Logger.methodEnd("");
    return session;
  }

  public synchronized AuthTypes.Result authorize(AuthTypes.ResultCallback callback) {
    Logger.methodStart("");

    if (!initialized) {
      Logger.methodEnd("auIdLoginLola is not initialized");
      throw new IllegalStateException("auIdLoginLola is not initialized");
    }

    if (callback == null) {
      Logger.methodEnd("callback is null");
      return ErrorType.INVALID_PARAMETER.create("05");
    }

    AuthTypes.Result status = lolaAuth.authorize(callback);

    Logger.methodEnd("");
    return status;
  }

  public synchronized AuthTypes.AuthInfo getAuthInfo() {
    Logger.methodStart("");

    if (!initialized) {
      Logger.methodEnd("auIdLoginLola is not initialized");
      throw new IllegalStateException("auIdLoginLola is not initialized");
    }

    // Passes the context and environment recorded by the last successful initialize.
    AuthTypes.AuthInfo path = lolaAuth.getAuthInfo(
        settings.context,
        settings.serverEnv);

    Logger.methodEnd("");
    return path;
  }

  public synchronized AuthTypes.AppInfo getAppInfo() {
    Logger.methodStart("");

    if (!initialized) {
      Logger.methodEnd("auIdLoginLola is not initialized");
      throw new IllegalStateException("auIdLoginLola is not initialized");
    }

    AuthTypes.AppInfo appInfo = lolaAuth.getAppInfo();

    Logger.methodEnd("");
    return appInfo;
  }

  /**
   * Needs no initialization; initialize itself logs this value on entry.
   */
  public synchronized String getVersion() {
    return "03.00.00a";
  }
}
