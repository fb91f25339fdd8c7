/*
 * Zeroed holder passed to KSLGetFileInfo for a file's length and cipher.
 */
package com.lanretix.android.welsavio;

public class KSLFileInfo {
    public long KFI_filelen = 0;
    public int KFI_data_cipher = 0;
}
