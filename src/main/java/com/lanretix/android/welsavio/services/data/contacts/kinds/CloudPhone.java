/*
 * Converts a phone row between PhoneData and the cloud form. Slot 1 is the number, slots 2 and 3
 * are the inherited type and label, and slot 4 is the normalized number.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import com.lanretix.android.ausdbackup.data.contact.PhoneData;

/** 電話番号データクラス*/
public class CloudPhone extends CommonDataKindsBase {

    private String number;
    private String normalized_number;

    /**
     * PhoneDataに変換する.
     */
    public PhoneData convertToPhoneData() {

        PhoneData data = new PhoneData();

        data.setData1(getNumber());
        data.setData2(getType());
        data.setData3(getLabel());
        data.setData4(getNormalized_number());

        return data;
    }

    /**
     * 正規化電話番号を取得する.
     */
    public String getNormalized_number() {
        return normalized_number;
    }

    /**
     * 電話番号を取得する.
     */
    public String getNumber() {
        return number;
    }
    /**
     * 正規化電話番号をセットする.
     */
    public void setNormalized_number(String normalized_number) {
        this.normalized_number = normalized_number;
    }

    /**
     * 電話番号をセットする.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns 0 for the custom-type hook. No empty-type hooks are overridden, so the base class's
     * versions apply.
     */
    @Override
    protected int getCustomType() {
        return 0;
    }

    /**
     * This static factory shares its name with the instance method convertToPhoneData(), and the
     * parameter list tells them apart. A static call with a PhoneData builds a CloudPhone, while a
     * call on an instance builds a PhoneData.
     */
    public static CloudPhone convertToPhoneData(PhoneData data){
        CloudPhone cloudData = new CloudPhone();

        cloudData.setNumber(data.getData1());
        cloudData.setType(data.getData2());
        cloudData.setLabel(data.getData3());
        cloudData.setNormalized_number(data.getData4());

        return cloudData;
    }
}
