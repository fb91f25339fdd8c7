/*
 * Suppresses the error code "BU-21" by returning null when ProcessHost.isSdType rejects the
 * process type; every other code, and any SD-type process, goes to the inherited
 * transformErrorCode unchanged.
 */
package com.lanretix.android.welsavio.services;

import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;

import com.lanretix.android.welsavio.commons.DebugLog;

public abstract class ErrorHandleIntentService extends ProcessIntentService {

  private static final String TAG = "K";

  public ErrorHandleIntentService(String name) {
    super(name);
  }

  @Override
  protected String transformErrorCode(String error, BaseProcess.ProcessType type) {
    if (!ProcessHost.isSdType(type) && (error != null) && error.equals("BU-21")) {
      // 該当のエラーコードの場合は無視する
      DebugLog.info(TAG, "[onErrorHandleIntent] クラウドはストレージ抜きは無視");
      return null;
    }
    return super.transformErrorCode(error, type);
  }
}
