/*
 * Converts a website row between BaseData and the cloud form, with slot 1 the URL and slots 2 and
 * 3 the inherited type and label.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import com.lanretix.android.ausdbackup.data.contact.BaseData;

import app.contacts.ContactsHelper;

public class CloudWebsite extends CommonDataKindsBase {

    private String url;

    /**
     * Reads only slots 1 to 3. convertToWebsiteData writes the same three slots into a new
     * BaseData, so other slots are not carried either way.
     */
    public static CloudWebsite convertToCloudWebsiteData(BaseData data){
        CloudWebsite cloudData = new CloudWebsite();

        cloudData.setUrl(data.getData1());
        cloudData.setType(data.getData2());
        cloudData.setLabel(data.getData3());

        return cloudData;
    }

    public BaseData convertToWebsiteData(){
        BaseData data = new BaseData();
        data.setData1(getUrl());
        data.setData2(getType());
        data.setData3(getLabel());

        return data;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAllNull() {
        return ContactsHelper.allNotBlank(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getCustomType() {
        return 0;
    }

    /**
     * Supplies fixed values to the base class's empty-type hooks: 7 here, which no other kind
     * shown uses, and 0 from emptyTypeToType.
     */
    @Override
    protected int emptyTypeAndLabelToType() {
        return 7;
    }

    @Override
    protected int emptyTypeToType() {
        return 0;
    }
}
