/*
 * Converts a SIP address row between BaseData and the cloud form. Slot 1 is the address and slots
 * 2 and 3 are the inherited type and label; no further slots are carried.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import com.lanretix.android.ausdbackup.data.contact.BaseData;

import app.contacts.ContactsHelper;

public class CloudSipAddress extends CommonDataKindsBase {

    private String sip_address;

    public static CloudSipAddress convertToCloudSipAddressData(BaseData data){
        CloudSipAddress cloudData = new CloudSipAddress();

        cloudData.setSip_address(data.getData1());
        cloudData.setType(data.getData2());
        cloudData.setLabel(data.getData3());

        return cloudData;
    }

    public BaseData convertToSipAddressData(){
        BaseData data = new BaseData();
        data.setData1(getSip_address());
        data.setData2(getType());
        data.setData3(getLabel());

        return data;
    }

    public String getSip_address() {
        return this.sip_address;
    }

    public boolean isAllNull() {
        return ContactsHelper.allNotBlank(sip_address);
    }

    public void setSip_address(String sip_address) {
        this.sip_address = sip_address;
    }
    @Override
    protected int getCustomType() {
        return 0;
    }

    /**
     * Supplies fixed values to the base class's empty-type hooks: 3 here and 0 from
     * emptyTypeToType, the same pair as the IM and postal kinds.
     */
    @Override
    protected int emptyTypeAndLabelToType() {
        return 3;
    }

    @Override
    protected int emptyTypeToType() {
        return 0;
    }

}
