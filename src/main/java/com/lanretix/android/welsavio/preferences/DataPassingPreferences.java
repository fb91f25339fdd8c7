/*
 * Passes lists of media objects between screens by storing them as Gson JSON in the private
 * "data_passing_temp" SharedPreferences file. Each list has its own key: the setters serialize and
 * store it, and the getters parse it back into an ArrayList. Passing a null or empty list removes
 * the key instead of storing "[]". A missing key reads back as a new empty list, so callers cannot
 * tell the two states apart.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.provider.MediaInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataPassingPreferences {


    private Gson gson = new Gson();
    private SharedPreferences preferences;

    private DataPassingPreferences(@NonNull Context context) {
        this.preferences = context.getSharedPreferences("data_passing_temp", Context.MODE_PRIVATE);
    }

    @NonNull
    public static DataPassingPreferences create(@NonNull Context context) {
        return new DataPassingPreferences(context);
    }

    @NonNull
    public ArrayList getCloudBrowseMedia() {
        String json = preferences.getString("key_cloud_browse_media", null);
        ArrayList mediaList = new ArrayList();
        if (json != null) {
            // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
            // CloudBrowseMedia objects rather than generic maps.
            Type type = new TypeToken<ArrayList<CloudBrowseMedia>>() {
            }.getType();

            mediaList = gson.fromJson(json, type);
        }
        return mediaList;
    }

    @NonNull
    public ArrayList getMediaInfo() {
        String json = preferences.getString("key_media_info", null);
        ArrayList mediaInfos = new ArrayList();
        if (json != null) {
            // Same pattern with MediaInfo as the element type; without it the list would hold
            // untyped Gson maps.
            Type type = new TypeToken<ArrayList<MediaInfo>>() {
            }.getType();

            mediaInfos = gson.fromJson(json, type);
        }
        return mediaInfos;
    }

    public void setCloudBrowseMedia(List<CloudBrowseMedia> mediaList) {
        // The JSON is built before the emptiness check but is written only when the list has at
        // least one element.
        String json = gson.toJson(mediaList);
        if (mediaList == null || mediaList.isEmpty()) {
            preferences.edit()
                    .remove("key_cloud_browse_media")
                    .apply();
        } else {
            preferences.edit()
                    .putString("key_cloud_browse_media", json)
                    .apply();
        }
    }

    public void setMediaInfo(List<MediaInfo> mediaInfos) {
        // Mirrors setCloudBrowseMedia for the media-info key: an empty or null list clears the
        // key, so getMediaInfo then returns a new empty list.
        String json = gson.toJson(mediaInfos);
        if (mediaInfos == null || mediaInfos.isEmpty()) {
            preferences.edit()
                    .remove("key_media_info")
                    .apply();
        } else {
            preferences.edit()
                    .putString("key_media_info", json)
                    .apply();
        }
    }
}
