/*
 * An ArchiveDeleteModule whose constructor only forwards the context and mode, and whose
 * setEnabled ignores its argument, so enable requests leave it unchanged.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.ArchiveDeleteModule;
import app.backupmode.ProcessHost.ProcessMode;

import android.content.Context;

public class EmptyBackupModule extends ArchiveDeleteModule {

  public EmptyBackupModule(Context context, ProcessMode mode) {
    super(context, mode);
  }

  @Override
  public void setEnabled(boolean enabled) {
    // nop
  }
}
