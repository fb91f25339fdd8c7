/*
 * Holds the content of an inquiry submission: a title type, the message text, a device identifier
 * and an optional image chosen through a content URI. getParams turns the set fields into form
 * parameters and leaves out any that are unset or empty. setImage checks the image's name, MIME
 * type and size through the content resolver before accepting it. The synchronous wrapper reads
 * back the image URI and name and packs them into the uploaded zip.
 */
package com.lanretix.android.welsavio.connection.talrino.open.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import app.contacts.AccountPreferences;

import java.io.File;
import java.util.Map;

/**
 * お問い合わせリクエストデータ
 */
public class BackupInquiryRequest extends TalriNoApiRequest<BackupInquiryResponse> {

    private static final String TAG = BackupInquiryRequest.class.getSimpleName();
    /**
     * Equals 100 * 1024 * 1024 bytes; setImage rejects files larger than this, so a file of
     * exactly this size is accepted.
     */
    protected static final long UPLOAD_MAX = 104857600; // 100MB
    /**
     * URI解決のためのマッピング式
     */
    private static final String[] IMAGE_FILE_PROJECTION = new String[] {
        OpenableColumns.DISPLAY_NAME,
        OpenableColumns.SIZE,
        MediaStore.Images.Media.MIME_TYPE
    };

    /**
     * 問い合わせタイトルID
     */
    public enum TYPE {
        Opinions("001"), // ご意見・ご要望
        Review("002") // 評価
        ;
        private final String mValue;
        TYPE(String value) {
            mValue = value;
        }

        /**
         * 識別子の取得
         * @param type 問い合わせ種別
         * @return 識別子 例）"001"
         */
        static String getValue(TYPE type) {
            // Static helper returning the code sent as the type parameter, for example "001" for
            // Opinions.
            return type.mValue;
        }
    }

    /**
     * 問い合わせタイトルID
     */
    private TYPE mType;

    /**
     * 問い合わせ内容
     */
    private String mInquiry;

    /**
     * 端末IMEI
     */
    private String mIMEI;

    /**
     * 添付画像ファイル
     * <pre>
     * ファイルサイズの上限値は100MBとする
     * </pre>
     * イメージファイルの参照URI
     */
    private Uri mImage;
    /**
     * mImageが指すファイル名
     * ※取得できなかった時／不明な場合はNULL
     */
    private String mImageName;

    /** 問い合わせ例外
     */
    public static class InquiryException extends Exception {
        /**
         * エラー種別
         */
        public enum ERROR {
            SIZE_OVER,	//サイズ超過
            NOT_FOUND,	//ファイルが見つからない
            CANNOT_USE	//使用不可能なファイル
        }
        /**
         * Tells the caller which check in setImage failed.
         */
        private ERROR mError;
        InquiryException(ERROR error) {
            mError = error;
        }
        public ERROR getError(){
            return mError;
        }
        @Override
        public String toString() {
            return "InquiryException:" + mError;
        }
    }

    public BackupInquiryRequest() {}

    @Override
    public int method() {
        return 1;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        // The type parameter is sent only after setType; device_id, device_name and inquiry are
        // likewise left out when their values are empty.
        if (mType != null) {
            params.put("type", TYPE.getValue(mType));
        }
        params.put("app_ver", "15.10.103");
        params.put("os_type", "Android");
        // Read from the running OS release string each time getParams is called.
        params.put("os_version", Build.VERSION.RELEASE);
        if (StringUtils.isNotEmpty(mIMEI)) {
            params.put("device_id", mIMEI);
        }
        String deviceName = AccountPreferences.getDeviceModel();
        if (StringUtils.isNotEmpty(deviceName)) {
            params.put("device_name", deviceName);
        }
        if (StringUtils.isNotEmpty(mInquiry)) {
            params.put("inquiry", mInquiry);
        }
        return params;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.openapi.backup.inquiry";
    }

    @Override
    public Class<BackupInquiryResponse> clazz() {
        return BackupInquiryResponse.class;
    }

    public BackupInquiryRequest setType(TYPE type) {
        mType = type;
        return this;
    }

    public BackupInquiryRequest setInquiry(String inquiry) {
        mInquiry = inquiry;
        return this;
    }

    public BackupInquiryRequest setIMEI(String iMEI) {
        mIMEI = iMEI;
        return this;
    }
    public Uri getImage() {
        return mImage;
    }

    /** 画像ファイルを設定する
     *
     * @param context Context
     * @param image 画像
     * @return このインスタンス
     * @throws InquiryException 設定エラー（宣言せずに送出する）
     */
    public BackupInquiryRequest setImage(final Context context, Uri image) throws InquiryException {
        // Both fields are cleared first, so after any failure the request has no image and
        // getImageName returns null.
        mImage = null;
        mImageName = null;
        String lastPath = image.getLastPathSegment();
        DebugLog.debug(TAG, "[setImage] uri last=" + lastPath);
        try {
            // Try-with-resources closes the cursor on every path, including the throws inside the
            // block.
            try (Cursor cursor = context.getContentResolver().query(image, IMAGE_FILE_PROJECTION, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    DebugLog.warn(TAG, "[setImage] cursor=" + cursor);
                    throw new InquiryException(InquiryException.ERROR.NOT_FOUND);
                }
                final int idxName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                final int idxSize = cursor.getColumnIndex(OpenableColumns.SIZE);
                final int idxMime = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                // A provider that lacks any of the three columns cannot be checked, so the image
                // is refused.
                if (idxName < 0 || idxSize < 0 || idxMime < 0) {
                    DebugLog.warn(TAG, "[setImage] idxName=" + idxName + " idxSize=" + idxSize + " idxMime=" + idxMime);
                    throw new InquiryException(InquiryException.ERROR.CANNOT_USE);
                }
                //ファイル名がない場合はMIMEから拡張子を決定
                String mime = cursor.getString(idxMime);
                String name = cursor.getString(idxName);
                // Without a display name, a name is built from the URI's last path segment plus
                // the extension mapped from the MIME type; for example, a last segment "1234" with
                // MIME "image/jpeg" gives "1234.jpg".
                if (StringUtils.isEmpty(name)) {
                    if (StringUtils.isEmpty(mime)) {
                        DebugLog.warn(TAG, "[setImage] mime empty");
                        throw new InquiryException(InquiryException.ERROR.CANNOT_USE);
                    }
                    MimeTypeMap mime2ext = MimeTypeMap.getSingleton();
                    String extension = mime2ext.getExtensionFromMimeType(mime);
                    if (StringUtils.isEmpty(extension)) {
                        DebugLog.warn(TAG, "[setImage] mime=" + mime);
                        throw new InquiryException(InquiryException.ERROR.CANNOT_USE);
                    } else {
                        // Splitting on the separator keeps only the final piece; an empty final
                        // piece or a null last segment makes the file unusable.
                        String[] paths = (lastPath == null ? null : lastPath.split(File.separator));
                        if (paths == null || paths.length <= 0 || StringUtils.isEmpty(paths[paths.length - 1])) {
                            DebugLog.warn(TAG, "[setImage] last=" + lastPath);
                            throw new InquiryException(InquiryException.ERROR.CANNOT_USE);
                        }
                        name = paths[paths.length - 1] + '.' + extension;
                        DebugLog.debug(TAG, "[setImage] name=" + name);
                    }
                }

                //サイズチェック
                long size = cursor.getLong(idxSize);
                // Only the size reported by the provider is checked; the file itself is not read
                // here.
                if (size > UPLOAD_MAX) {
                    DebugLog.warn(TAG, "[setImage] size(" + size + ") > margin max(" + UPLOAD_MAX + ')');
                    throw new InquiryException(InquiryException.ERROR.SIZE_OVER);
                }
                // Reached only when every check passed, so the URI and name are always set
                // together.
                mImage = image;
                mImageName = name;
            }
        } catch (InquiryException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            DebugLog.error(TAG, "[setImage]", e);
            throw sneakyThrow(new InquiryException(InquiryException.ERROR.NOT_FOUND));
        }
        return this;
    }

    /**mImageが指すファイル名
     *
     * @return ファイル名
     * <pre>
     * <code>mImage</code>が指すImageのファイル名である
     * 取得できなかった時／不明な場合、またはImageが指定されていない場合はNULLを返す
     * </pre>
     */
    public String getImageName() {
        return mImageName;
    }

    /**
     * 検査例外を宣言せずにそのまま送出する
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is unchecked because of generic erasure, so the original throwable leaves
        // unwrapped and callers need not declare it. The return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) throwable;
    }
}
