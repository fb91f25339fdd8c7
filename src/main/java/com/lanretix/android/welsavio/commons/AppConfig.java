/*
 * Read-only accessors for configuration strings; implementations decide where each value comes
 * from.
 */
package com.lanretix.android.welsavio.commons;

public interface AppConfig {
    /** ユーザーステータス */
    String getUserStatus();
    /** 埋め込みバナー */
    String getEmbeddedBanner();
    /** URLキー */
    String getUrlKey();
    /** バージョン */
    String getVersion();
    /** 背景画像のURL */
    String getBackgroundImageUrl();
}
