package com.lanretix.android.ausdbackup.data;

/**
 * One image in the SD backup list.
 */
public class Image extends BRMediaData {

    public Image() {
    }
}
