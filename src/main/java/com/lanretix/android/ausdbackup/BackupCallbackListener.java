/*
 * Callback contract for a backup run: per-item start and finish, messages and overall completion.
 */
package com.lanretix.android.ausdbackup;

import com.lanretix.android.welsavio.preferences.BackupTarget;

/**
 * バックアップ状態のコールバック
 */
public interface BackupCallbackListener {

	void onCompleted();

	void onMessage(String message);

	void onItemStarted(BackupTarget item);

	void onItemFinished(BackupTarget item);
}
