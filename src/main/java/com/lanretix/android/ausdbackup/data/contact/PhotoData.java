/*
 * Photo holder, not a BaseData subclass, carrying raw bytes in data15 and a name in
 * dislayPhotoName, both null at first. isEmpty treats a null or zero-length array as no bytes and
 * is true only when the name is empty too.
 */
package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.welsavio.commons.StringUtils;

// 拡張データ(写真)
public class PhotoData {
    private byte[] data15 = null;
    private String dislayPhotoName = null;

    public PhotoData() {
    }

    public byte[] getData15() {
        return this.data15;
    }

    public String getDislayPhotoName() {
        return this.dislayPhotoName;
    }

    public boolean isEmpty() {
        return ((this.data15 == null) || (this.data15.length <= 0)) && (StringUtils.isEmpty(this.dislayPhotoName));
    }

    public void setData15(byte[] data15) {
        this.data15 = data15;
    }

    public void setDislayPhotoName(String dislayPhotoName) {
        this.dislayPhotoName = dislayPhotoName;
    }
}
