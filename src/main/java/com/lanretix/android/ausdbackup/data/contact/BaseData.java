/*
 * Holds the three text fields that every contact data row shares, each starting as "". isEmpty
 * reports whether all three are unset or empty, and subclasses add further fields and extend
 * isEmpty to cover them.
 */
package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.welsavio.commons.StringUtils;

// 拡張データ(共通)
public class BaseData {
    private String data1 = "";
    private String data2 = "";
    private String data3 = "";

    public BaseData() {
    }

    public String getData1() {
        return this.data1;
    }

    public String getData2() {
        return this.data2;
    }

    public String getData3() {
        return this.data3;
    }

    /**
     * Empty only when data1, data2 and data3 are all empty.
     */
    public boolean isEmpty() {
        return (StringUtils.isEmpty(this.data1)) && (StringUtils.isEmpty(this.data2)) && (StringUtils.isEmpty(this.data3));
    }

    /**
     * Setters store the value as given, so a field can become null.
     */
    public void setData1(String data1) {
        this.data1 = data1;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }
}
