/*
 * Converts a nickname row between BaseData and the cloud form, with slot 1 the name and slots 2
 * and 3 the inherited type and label.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import com.lanretix.android.ausdbackup.data.contact.BaseData;
import com.lanretix.android.welsavio.commons.StringUtils;

public class CloudNickname extends CommonDataKindsBase {

    private String name;

    public static CloudNickname convertToCloudNicknameData(BaseData data){
        CloudNickname cloudData = new CloudNickname();
        cloudData.setName(data.getData1());
        cloudData.setType(data.getData2());
        cloudData.setLabel(data.getData3());

        return cloudData;
    }

    public BaseData convertToNicknameData(){
        BaseData data = new BaseData();
        data.setData1(getName());
        data.setData2(getType());
        data.setData3(getLabel());

        return data;
    }

    public String getName() {
        return name;
    }

    /**
     * Looks only at name, so type and label do not affect the result.
     */
    public boolean isAllNull() {
        return StringUtils.isBlank(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected int getCustomType() {
        return 0;
    }

    /**
     * Supplies fixed values to the base class's empty-type hooks: 2 here and 0 from
     * emptyTypeToType.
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
