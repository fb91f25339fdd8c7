package com.lanretix.android.ausdbackup.data;

import android.net.Uri;

/**
 * One media file in an SD backup list (Image.json, Video.json). The content URI is transient: it
 * belongs to the device that made the backup, so only the names, path, type and size are written.
 */
public class BRMediaData {
    private transient Uri uri = null;
    private String data = null;
    private String mime_type = null;
    private long size = 0;
    private String originalFilename = null;
    private String backupFilename = null;

    public BRMediaData() {
    }

    public String getBackupFilename() {
        return this.backupFilename;
    }

    public String getData() {
        return this.data;
    }

    public String getMime_type() {
        return this.mime_type;
    }

    public String getOriginalFilename() {
        return this.originalFilename;
    }

    public long getSize() {
        return this.size;
    }

    public Uri getUri() {
        return this.uri;
    }

    public void setBackupFilename(String backupFilename) {
        this.backupFilename = backupFilename;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
