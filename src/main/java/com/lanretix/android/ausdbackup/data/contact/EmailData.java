/*
 * E-mail row that adds data4, starting as "", to the BaseData fields; isEmpty reports true only
 * when the inherited fields and data4 are all empty.
 */
package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.welsavio.commons.StringUtils;

// 拡張データ(E-Mail)
public class EmailData extends BaseData {
    private String data4 = "";

    public EmailData() {
    }

    public String getData4() {
        return this.data4;
    }

    @Override
    public boolean isEmpty() {
        return (super.isEmpty()) && (StringUtils.isEmpty(this.data4));
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }
}
