/*
 * Converts a structured name between StructuredNameData and a Serializable cloud form. Unlike the
 * email, phone and other data-kind classes alongside it, it does not extend CommonDataKindsBase,
 * so it has no type, label or correction hooks. Slots 2 to 9 carry given, family, prefix, middle
 * and suffix, then phonetic given, middle and family name, matching Android's structured-name
 * columns.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import com.lanretix.android.ausdbackup.data.contact.StructuredNameData;

import java.io.Serializable;

public class CloudStructuredName implements Serializable {
    /**
     * These fields are protected rather than private, so subclasses and classes in this package
     * can read and set them without the accessors.
     */
    protected String family_name;
    protected String given_name;
    protected String middle_name;
    protected String phonetic_family_name;
    protected String phonetic_given_name;
    protected String phonetic_middle_name;
    protected String prefix;
    protected String suffix;

    public static CloudStructuredName convertToCloudStructuredNameData(StructuredNameData data){

        CloudStructuredName cloudData = new CloudStructuredName();

        // Given name comes before family name in slot order (2, then 3), the reverse of the field
        // declarations. Slot 1 and slots from 10 up are neither read nor written, so they stay
        // unset in a StructuredNameData built by this class.
        cloudData.setGiven_name(data.getData2());
        cloudData.setFamily_name(data.getData3());
        cloudData.setPrefix(data.getData4());
        cloudData.setMiddle_name(data.getData5());
        cloudData.setSuffix(data.getData6());
        cloudData.setPhonetic_given_name(data.getData7());
        cloudData.setPhonetic_middle_name(data.getData8());
        cloudData.setPhonetic_family_name(data.getData9());

        return cloudData;
    }

    /**
     * Builds a new StructuredNameData on each call with the same slot mapping as the factory. A
     * value in given_name therefore reaches slot 2 and comes back to given_name on the return
     * trip.
     */
    public StructuredNameData convertToStructuredNameData(){
        StructuredNameData data = new StructuredNameData();
        data.setData2(getGiven_name());
        data.setData3(getFamily_name());
        data.setData4(getPrefix());
        data.setData5(getMiddle_name());
        data.setData6(getSuffix());
        data.setData7(getPhonetic_given_name());
        data.setData8(getPhonetic_middle_name());
        data.setData9(getPhonetic_family_name());

        return data;
    }

    /**
     * 姓を取得する
     */
    public String getFamily_name() {
        return family_name;
    }

    /**
     * 名を取得する
     */
    public String getGiven_name() {
        return given_name;
    }

    /**
     * ミドルネームを取得する
     */
    public String getMiddle_name() {
        return middle_name;
    }

    /**
     * 姓の読みを取得する
     */
    public String getPhonetic_family_name() {
        return phonetic_family_name;
    }

    /**
     * 名の読みを取得する
     */
    public String getPhonetic_given_name() {
        return phonetic_given_name;
    }

    /**
     * ミドルネームの読みを取得する
     */
    public String getPhonetic_middle_name() {
        return phonetic_middle_name;
    }

    /**
     * 敬称を取得する
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * 後置きを取得する
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * 姓をセットする
     */
    public void setFamily_name(String family_name) {
        this.family_name = family_name;
    }

    /**
     * 名をセットする
     */
    public void setGiven_name(String given_name) {
        this.given_name = given_name;
    }

    /**
     * ミドルネームをセットする
     */
    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    /**
     * 姓の読みをセットする
     */
    public void setPhonetic_family_name(String phonetic_family_name) {
        this.phonetic_family_name = phonetic_family_name;
    }

    /**
     * 名の読みをセットする
     */
    public void setPhonetic_given_name(String phonetic_given_name) {
        this.phonetic_given_name = phonetic_given_name;
    }

    /**
     * ミドルネームの読みをセットする
     */
    public void setPhonetic_middle_name(String phonetic_middle_name) {
        this.phonetic_middle_name = phonetic_middle_name;
    }

    /**
     * 敬称をセットする
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * 後置きをセットする
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
