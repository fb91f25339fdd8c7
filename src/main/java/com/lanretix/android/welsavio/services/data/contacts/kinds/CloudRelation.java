/*
 * Converts a relation row between BaseData and the cloud form, with slot 1 the name and slots 2
 * and 3 the inherited type and label.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import com.lanretix.android.ausdbackup.data.contact.BaseData;

import app.contacts.ContactsHelper;

public class CloudRelation extends CommonDataKindsBase {

    private String name;

    public static CloudRelation convertToCloudRelationData(BaseData data){
        CloudRelation cloudData = new CloudRelation();
        cloudData.setName(data.getData1());
        cloudData.setType(data.getData2());
        cloudData.setLabel(data.getData3());

        return cloudData;
    }

    public BaseData convertToRelationData(){
        BaseData data = new BaseData();
        data.setData1(getName());
        data.setData2(getType());
        data.setData3(getLabel());

        return data;
    }

    /**
     * This is the only kind here that supplies a label for the empty type-and-label case, the
     * fixed fallback text. Both of its type hooks below return 0.
     */
    @Override
    protected String emptyTypeAndLabelToLabel() {
        return "\u305d\u306e\u4ed6";
    }

    public String getName() {
        return name;
    }

    public boolean isAllNull() {
        return ContactsHelper.allNotBlank(name);
    }

    public void setName(String name) {
        this.name = name;
    }
    @Override
    protected int getCustomType() {
        return 0;
    }

    @Override
    protected int emptyTypeAndLabelToType() {
        return 0;
    }

    @Override
    protected int emptyTypeToType() {
        return 0;
    }
}
