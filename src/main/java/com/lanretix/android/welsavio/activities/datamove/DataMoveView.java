/*
 * The contract between the album list logic and the screen that shows it. It supplies the album
 * repository and display preferences, and starts the on-memory, search, refresh and load-more
 * tasks, each driven by an AlbumListRequest. It also toggles loading, refreshing, selection,
 * editing and progress state, and shows or clears items. Finally, it receives loaded album media,
 * the chosen album, API responses with their request code, and a retry decision for a failed
 * response.
 */
package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.commons.CloudAlbumDataManager;
import com.lanretix.android.welsavio.commons.CloudAlbumMediaDataManager;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import java.io.Serializable;
import java.util.List;

public interface DataMoveView {
    CloudAlbumDataManager getAlbumRepository();

    void setLoading(boolean onMemoryAlbumList);

    void startOnMemoryAlbumList(CloudAlbumListFragment2.AlbumListRequest request);

    void setSelectable(boolean isSelectable, boolean b);

    void setEditable(boolean selectable, boolean isEditable);

    void startSearchTask(CloudAlbumListFragment2.AlbumListRequest request);

    void onAlbumChosen(boolean success, String albumId, CloudAlbum album);

    void startRefreshTask(CloudAlbumListFragment2.AlbumListRequest request);

    void onBindViews();
    void onResponse(TalriNoApiResponse response, int requestCode);

    void showProgress();

    void startLoadMoreTask(CloudAlbumListFragment2.AlbumListRequest request);

    CloudAlbumMediaDataManager findItem(String objectId);

    void hideProgress();

    boolean isRetryable(TalriNoApiResponse response, int requestCode);

    WelsavioPreferences getDisplayPreferences();

    void setRefreshing(boolean onMemoryAlbumList);

    void onResultData(boolean force, int requestCode, Serializable param);

    void showItems(List data);

    void onReload();

    void clearItems();

    void onCancelAll();

    void onAlbumMediaLoaded(boolean isEnd, boolean fromSearch, String error, CloudAlbum album, CloudAlbumMediaDataManager data);
}
