package com.lanretix.android.ausdbackup;

/**
 * バックアップ状態のコールバック
 */
public interface BackupCallbackListener {

	void onCompleted();

	void onMessage(String message);

	/**
	 * Item events carry the item. onCompleted and onMessage carry none.
	 */
	void onItemStarted(BackupItem item);

	void onItemFinished(BackupItem item);
}
