package com.lanretix.android.welsavio.preferences;

/**
 * Adds nothing to BackupResult and behaves exactly like its parent.
 */
public class FallbackPreferences extends BackupResult {

}
