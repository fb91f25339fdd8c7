/*
 * Read-only view of a news entry with an optional importance and link.
 */
package com.lanretix.android.welsavio.commons;

import androidx.annotation.Nullable;

public interface NewsItem {

    String getDate();

    @Nullable
    Integer getImportant();

    String getTitle();

    @Nullable
    String getLink();

}
