/*
 * Converts an event row between BaseData and the cloud form. Slot 1 maps to start_date and slots 2
 * and 3 to the inherited type and label; no other slots are carried.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import com.lanretix.android.ausdbackup.data.contact.BaseData;

import app.contacts.ContactsHelper;

public class CloudEvent extends CommonDataKindsBase {

    private String start_date;

    public static CloudEvent convertToCloudEventData(BaseData data){
        CloudEvent cloudData = new CloudEvent();

        cloudData.setStart_date(data.getData1());
        cloudData.setType(data.getData2());
        cloudData.setLabel(data.getData3());

        return cloudData;
    }

    public BaseData convertToEventData(){
        BaseData data = new BaseData();

        data.setData1(getStart_date());
        data.setData2(getType());
        data.setData3(getLabel());

        return data;
    }

    public String getStart_date() {
        return start_date;
    }

    public boolean isAllNull() {
        return ContactsHelper.allNotBlank(start_date);
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }
    @Override
    protected int getCustomType() {
        return 0;
    }
    /**
     * Supplies fixed values to the base class's empty-type hooks: 2 here and 0 from
     * emptyTypeToType. CommonDataKindsBase decides what these values replace.
     */
    @Override
    protected int emptyTypeAndLabelToType() {
        return 2;
    }

    @Override
    protected int emptyTypeToType() {
        return 0;
    }
}
