/*
 * Contract for items shown on the data management screen: identity checks, a hash, selectability
 * and a video flag.
 */
package com.lanretix.android.welsavio.activities.datamove.data;

/**
 * データ管理画面で表示させる情報のインターフェース
 */

public interface BrowseItem {
    boolean isSameItem(BrowseItem other);

    /**
     * 選択可能かどうか
     * @return true:選択可能
     */
    boolean isSelectable();

    int getItemHash();

    boolean matchesItem(BrowseItem item);

    /**
     * 動画かどうか
     */
    boolean isVideo();
}
