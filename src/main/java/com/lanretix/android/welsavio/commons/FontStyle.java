/*
 * Installs bundled font files. For each constant, a zip archive from the styles asset folder is
 * copied into files/font and extracted there with the constant's password. The extracted font file
 * is accepted only if its MD5 matches the stored hash. initFont is the entry point: isValidHash
 * checks the file and deletes it on a mismatch, and the copied archive is removed after each
 * install attempt. A font already present with the right hash is left untouched.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.content.res.AssetManager;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.IOException;

public enum FontStyle {

    CVPB(
            "cvpb_style",
            StringDecoder.getDecodedString2(),
            StringDecoder.getDecodedString3(),
            "d25d499804f9b754c2f8ba2d4a4870f7"
    );

    public static final String FONT_DIR = "font/";
    public static final String ASSETS_FONT_DIR = "styles/";

    private static final String TAG = FontStyle.class.getSimpleName();

    /**
     * Name of the asset archive and of its temporary copy in the font directory.
     */
    String mStyleName;
    /**
     * Path of the extracted file relative to the font directory; the archive entry must land at
     * this path for the hash check to find it.
     */
    String mFontName;
    String mFontPass;
    /**
     * Compared with the output of Md5Utils.md5File, which is lowercase hex.
     */
    String mFileHash;

    FontStyle(String styleName, String fontName, String fontPass, String fileHash) {
        mStyleName = styleName;
        mFontName = fontName;
        mFontPass = fontPass;
        mFileHash = fileHash;
    }

    public static void initFont(Context context) {

        File filesDir = context.getFilesDir();
        File fontDirFile = new File(filesDir, FONT_DIR);

        AssetManager assets = context.getResources().getAssets();

        for (FontStyle fontStyle : FontStyle.values()) {

            File fontFile = new File(filesDir, fontStyle.getFontPathInFilesDir());

            // A missing or mismatching file triggers a reinstall; a mismatching one has already
            // been deleted by isValidHash.
            if (!isValidHash(fontStyle, fontFile)) {
                // フォントファイルが用意できていない場合

                // アセットからコピー
                File styleFile = new File(fontDirFile, fontStyle.mStyleName);
                try {
                    if (FileUtils.copyAssetToDir(assets, fontStyle.getStylePathInAssets(), styleFile)) {
                        unzip(styleFile, fontDirFile, fontStyle.mFontPass);
                        if (isValidHash(fontStyle, fontFile)) {
                            DebugLog.debug(TAG, "[initFont] Succeeded. name = " + fontStyle);
                        } else {
                            DebugLog.warn(TAG, "[initFont] failed. name = " + fontStyle);
                        }
                    }
                } catch (Exception ex) {
                    DebugLog.error(TAG, "[initFont]", ex);
                    // Removes a partly extracted font so the next run starts over.
                    if (fontFile.exists()) {
                        FileUtils.forceDelete(fontFile);
                    }
                } finally {
                    // Deleting the archive copy on every attempt also keeps copyAssetToDir from
                    // refusing an existing target on the next run.
                    FileUtils.forceDelete(styleFile);
                }
            }
        }
    }

    private static boolean isValidHash(FontStyle fontStyle, File fontFile) {

        boolean isValid = false;
        if (fontFile.exists()) {
            String hash = Md5Utils.md5File(fontFile);
            if (fontStyle.isSameHash(hash)) {
                isValid = true;
                DebugLog.debug(TAG, "font file is valid. name = " + fontStyle);
            } else {
                DebugLog.warn(TAG, "Invalid hash! hash = " + hash);
                FileUtils.forceDelete(fontFile);
            }
        } else {
            DebugLog.debug(TAG, "font file does not exist. name = " + fontStyle);
        }
        return isValid;
    }

    private static void unzip(File file, File destDirFile, String pass) throws IOException {

        ZipFile zipFile = new ZipFile(file);
        if (StringUtils.isNotEmpty(pass) &&
            zipFile.isEncrypted()) {
            zipFile.setPassword(pass.toCharArray());
        }
        zipFile.extractAll(destDirFile.getCanonicalPath());
    }

    public String getFontPathInFilesDir() {
        return FONT_DIR + mFontName;
    }

    public String getStylePathInAssets() {
        return ASSETS_FONT_DIR + mStyleName;
    }

    public boolean isSameHash(String hash) {
        return StringUtils.equals(mFileHash, hash, false);
    }
}
