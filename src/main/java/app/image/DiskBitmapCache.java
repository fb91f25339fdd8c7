/*
 * Caches PNG bitmaps as files in the app cache directory and records when each was written through
 * AccountDatabase's favicon date store. An entry stays fresh for 30 days from that stored time.
 * getBitmap returns null for a missing or stale entry, and putBitmap writes only when the file is
 * missing or stale. A key with no stored time reads as time 0, so its file counts as expired.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import account.storage.AccountDatabase;

/**
 * fileをキャッシュするクラス
 */
public class DiskBitmapCache {

    /***********************************
     * コンストラクタ
     ***********************************/
    DiskBitmapCache() {
    }

    /* ============ *
     * Public
     * ============ */
    /**
     * key文字列をキャッシュする
     * 保存データはPNG形式で扱う
     * @param context Context
     * @param key String
     * @return true:成功 false:失敗
     */
    public boolean putBitmap(Context context, String key, Bitmap item){
        boolean result = false;

        FileOutputStream fos = null;
        try {
            File file = new File(context.getCacheDir(), key.replace("/", "#"));
            // A fresh existing entry is left untouched and the method returns false.
            if(!file.exists() || (file.exists() && isExpired(getSavedTime(context,key)))) {
                if(file.exists()){
                    // The old time row is removed before rewriting; markTimestamp then stores the
                    // new time.
                    AccountDatabase.getInstance(context).deleteFavicon(key);
                }
                fos = new FileOutputStream(file);
                // The quality value is ignored for lossless PNG.
                item.compress(Bitmap.CompressFormat.PNG, 100, fos);
                // markTimestamp's return value is not checked, so result becomes true even if
                // saving the time fails.
                markTimestamp(context, key);
                result = true;
            }
        } catch (IOException e) {
            // Only IOException is caught here, and result stays false.
            e.printStackTrace();
        }finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

     /**
      * key文字列をキャッシュから取り出す
      * 保存データはPNG形式で格納されている
      * @param context Context
      * @param key String
      * @return Bitmap
      */
    public Bitmap getBitmap(Context context, String key){
        // Null or empty keys give null without touching the file system.
        if(TextUtils.isEmpty(key)){
            return null;
        }
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            File file = new File(context.getCacheDir(), key.replace("/", "#"));
            if (file.exists() && !isExpired(getSavedTime(context, key))) {
                fis = new FileInputStream(file);
                // decodeStream yields null when the file cannot be decoded as an image.
                bitmap = BitmapFactory.decodeStream(fis);
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /* ============ *
     * Private
     * ============ */
    private boolean isExpired(long target){
        // 30 days is 2,592,000,000 ms, so a saved time of 0 counts as expired.
        return System.currentTimeMillis() - target > 30L * 24L * 60L * 60L * 1000L;
    }
    private long getSavedTime(Context context, String key){
        long time = 0;
        String savedTimeStr = AccountDatabase.getInstance(context).getFaviconDate(key);
        if(TextUtils.isEmpty(savedTimeStr)){
            return time;
        }
        // A non-numeric stored value makes parseLong throw NumberFormatException, which neither
        // public method catches.
        time = Long.parseLong(savedTimeStr);
        return time;
    }
    private boolean markTimestamp(Context context, String key){
        long now = System.currentTimeMillis();
        // The time is stored as decimal text, which getSavedTime parses back.
        return AccountDatabase.getInstance(context).saveFavicon(key,String.valueOf(now));
    }
}
