/*
 * Maps each login logo variant to the image file name it loads; getFileName returns the name fixed
 * by the constructor.
 */
package com.lanretix.market.alml.util;

public enum LoginLogo {

    /**
     * 縦ロゴ
     */
    LogoA("login_logo_narrow.png"),
    /**
     * 横ロゴ
     */
    LogoB("login_logo_wide.png"),
    /**
     * 縦なしロゴ
     */
    NoLogoA("login_nologo_narrow.png"),
    /**
     * 横なしロゴ
     */
    NoLogoB("login_nologo_wide.png");

    final String fileName;

    LoginLogo(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
