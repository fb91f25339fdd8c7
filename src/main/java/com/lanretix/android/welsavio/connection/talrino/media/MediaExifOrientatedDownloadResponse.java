/*
 * Gson model of the media download JSON reply, with a response object holding the media list and
 * its count. After parsing, MediaExifOrientatedDownloadRequest attaches each binary part through
 * setByteData or setDownloadedFilePath. Both forward to the inner Response, which keeps the data
 * keyed by the part's name for later lookup.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

import java.util.HashMap;
import java.util.List;

/**
 * ＜概要＞
 *  メディア画像ダウンロードのレスポンスを構成するパラメータの説明
 *
 */

public class MediaExifOrientatedDownloadResponse extends TalriNoApiResponse {

    private static final String TAG = MediaExifOrientatedDownloadResponse.class.getSimpleName();
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Both setters forward to the inner object, so they need the JSON to have carried a "response"
     * object; otherwise response is null here.
     */
    public void setByteData(String name, byte[] binary) {
        response.setByteData(name, binary);
    }

    public void setDownloadedFilePath(String name, String path) {
        response.setDownloadedFilePath(name, path);
    }

    public static class Response {
        @SerializedName("media_list")
        private List<Media> mMediaList;

        @SerializedName("media_list_count")
        private String mMediaListCount;

        /**
         * Gson does not map these; each is created on the first attach, so lookups return null
         * until then and for unknown names. A repeated name replaces the earlier entry.
         */
        private HashMap<String, byte[]> mByteDatas = null;
        private HashMap<String, String> mFileMap = null;


        /**
         * getByteData and setByteData share the object lock; the file-path accessors do not take
         * it.
         */
        public synchronized byte[] getByteData(String name) {
            if(mByteDatas != null &&  mByteDatas.containsKey(name)) {
                return mByteDatas.get(name);
            }
            return null;
        }

        public String getDownloadedFilePath(String name) {
            if(mFileMap != null && mFileMap.containsKey(name)) {
                return mFileMap.get(name);
            }
            return null;
        }

        /**
         * Returns the map itself, or null when no file has been attached.
         */
        public HashMap<String, String> getFileMap() {
            return mFileMap;
        }

        public List<Media> getMediaList() {
            return mMediaList;
        }

        /**
         * Example: "12" gives 12, while null, "" or "1a" give 0.
         */
        public int getMediaListCount() {
            return StringUtils.isNotEmpty(mMediaListCount) && TextUtils.isDigitsOnly(mMediaListCount)
                    ? Integer.parseInt(mMediaListCount)
                    : 0;
        }

        public synchronized void setByteData(String name, byte[] binary) {
            if (mByteDatas == null)
                mByteDatas = new HashMap<>();
            mByteDatas.put(name, binary);
        }

        public void setDownloadedFilePath(String name, String path) {
            if (mFileMap == null)
                mFileMap = new HashMap<>();
            mFileMap.put(name, path);
        }

        public static class Media {
            @SerializedName("id")
            private String mId;

            @SerializedName("title")
            private String mTitle;

            @SerializedName("media_kind")
            private String mMediaKind;

            @SerializedName("media_data_file_name")
            private String mMediaDataFileName;

            /**
             * Example: "345" gives 345. A null id gives 0, and a non-numeric id such as "x9" also
             * gives 0 after its stack trace is printed.
             */
            public long getId() {
                long id = 0L;
                if (mId != null) {
                    try {
                        id = Long.parseLong(mId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                return id;
            }

            /**
             * Always null, so the first term of hashCode is always 0.
             */
            public String getMediaHash() {
                return null;
            }

            public String getIdString() { return mId; }

            public String getTitle() {
                return mTitle;
            }

            public String getMediaKind() { return mMediaKind; }

            public String getMediaDataFileName() {
                return mMediaDataFileName;
            }

            @Override
            public int hashCode() {
                // Starts from 0 and folds in each string field with the factor 31; a null field
                // contributes 0.
                int result = getMediaHash() != null ? getMediaHash().hashCode() : 0;
                result = 31 * result + (mId != null ? mId.hashCode() : 0);
                result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
                result = 31 * result + (mMediaKind != null ? mMediaKind.hashCode() : 0);
                result = 31 * result + (mMediaDataFileName != null ? mMediaDataFileName.hashCode() : 0);
                return result;
            }

        }
    }
}
