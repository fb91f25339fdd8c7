package com.lanretix.android.ausdbackup.data;

/**
 * One video in the SD backup list.
 */
public class Video extends BRMediaData {

    public Video() {
    }
}
