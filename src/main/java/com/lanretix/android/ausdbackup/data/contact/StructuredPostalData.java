/*
 * Holds one postal address row as seven extra string fields on top of those in BaseData;
 * restoreContact passes getData1 to getData10 in order, so data4 to data10 here land in the
 * provider columns of the same names.
 */
package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.welsavio.commons.StringUtils;

// 拡張データ(住所)
public class StructuredPostalData extends BaseData {
    /**
     * Each field starts as an empty string, so a fresh instance adds nothing to isEmpty; a setter
     * may still store null, and restoreContact then leaves that column out of the insert.
     */
    private String data4 = "";
    private String data5 = "";
    private String data6 = "";
    private String data7 = "";
    private String data8 = "";
    private String data9 = "";
    private String data10 = "";

    public StructuredPostalData() {
    }

    public String getData4() {
        return this.data4;
    }

    public String getData5() {
        return this.data5;
    }

    public String getData6() {
        return this.data6;
    }

    public String getData7() {
        return this.data7;
    }

    public String getData8() {
        return this.data8;
    }

    public String getData9() {
        return this.data9;
    }

    public String getData10() {
        return this.data10;
    }

    /**
     * Empty only when the base fields and every added field are empty.
     */
    @Override
    public boolean isEmpty() {
        return (super.isEmpty()) && (StringUtils.isEmpty(this.data4)) && (StringUtils.isEmpty(this.data5)) && (StringUtils.isEmpty(this.data6)) && (StringUtils.isEmpty(this.data7)) && (StringUtils.isEmpty(this.data8)) && (StringUtils.isEmpty(this.data9)) && (StringUtils.isEmpty(this.data10));
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }

    public void setData5(String data5) {
        this.data5 = data5;
    }

    public void setData6(String data6) {
        this.data6 = data6;
    }

    public void setData7(String data7) {
        this.data7 = data7;
    }

    public void setData8(String data8) {
        this.data8 = data8;
    }

    public void setData9(String data9) {
        this.data9 = data9;
    }

    public void setData10(String data10) {
        this.data10 = data10;
    }
}
