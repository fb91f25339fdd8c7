/*
 * Converts an email row between EmailData and the cloud form. Numbered slots 1 to 4 hold address,
 * type, label and display name, in the same order as Android's ContactsContract email columns, and
 * type and label are inherited from CommonDataKindsBase.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import com.lanretix.android.ausdbackup.data.contact.EmailData;

/**
 * Common data kind class of Email data
 */
public class CloudEmailData extends CommonDataKindsBase {
    private String address;
    private String display_name;

    public static CloudEmailData convertToCloudEmailData(EmailData data){

        CloudEmailData cloudData = new CloudEmailData();
        cloudData.setAddress(data.getData1());
        cloudData.setType(data.getData2());
        cloudData.setLabel(data.getData3());
        cloudData.setDisplay_name(data.getData4());

        return cloudData;
    }

    public EmailData convertToEmailData(){
        EmailData data = new EmailData();
        data.setData1(getAddress());
        data.setData2(getType());
        data.setData3(getLabel());
        data.setData4(getDisplay_name());

        return data;
    }

    public String getAddress() {
        return address;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setAddress(String address) {

        this.address = address;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    /**
     * Returns 0 for the base class's custom-type hook. No empty-type hooks are overridden here, so
     * the base class's own versions apply.
     */
    @Override
    protected int getCustomType() {
        return 0;
    }
}
