/*
 * IM row extending BaseData with data5 and data6, both starting as ""; isEmpty is true only when
 * the inherited fields and both extras are empty, so a row holding only data6 still counts as
 * non-empty.
 */
package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.welsavio.commons.StringUtils;

// 拡張データ(IM)
public class ImData extends BaseData {
    private String data5 = "";
    private String data6 = "";

    public ImData() {
    }

    public String getData5() {
        return this.data5;
    }

    public String getData6() {
        return this.data6;
    }

    @Override
    public boolean isEmpty() {
        return (super.isEmpty()) && (StringUtils.isEmpty(this.data5)) && (StringUtils.isEmpty(this.data6));
    }

    public void setData5(String data5) {
        this.data5 = data5;
    }

    public void setData6(String data6) {
        this.data6 = data6;
    }
}
