/*
 * Converts an instant-messaging row between ImData and the cloud form and normalises its protocol
 * pair. Slots 1, 2, 3, 5 and 6 carry data, type, label, protocol and custom_protocol, and slot 4
 * is skipped, as in Android's IM columns. toCorrectRead and toCorrectWrite each run the base
 * correction first and then adjust protocol against Android's Im.PROTOCOL_CUSTOM, held as its
 * decimal string.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lanretix.android.ausdbackup.data.contact.ImData;
import com.lanretix.android.welsavio.commons.StringUtils;

import app.contacts.ContactsHelper;

public class CloudIm extends CommonDataKindsBase {
    /**
     * IM address
     */
    private String data;
    private String protocol;
    private String custom_protocol;

    public static CloudIm convertToCloudImData(ImData data){

        CloudIm cloudData = new CloudIm();
        cloudData.setData(data.getData1());
        cloudData.setType(data.getData2());
        cloudData.setLabel(data.getData3());
        cloudData.setProtocol(data.getData5());
        cloudData.setCustom_protocol(data.getData6());

        return cloudData;
    }

    public ImData convertToImData(){
        ImData data = new ImData();
        data.setData1(getData());
        data.setData2(getType());
        data.setData3(getLabel());
        data.setData5(getProtocol());
        data.setData6(getCustom_protocol());

        return data;
    }

    public String getCustom_protocol() {
        return this.custom_protocol;
    }

    public String getData() {
        return this.data;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public boolean isAllNull() {
        return ContactsHelper.allNotBlank(data);
    }

    public void setCustom_protocol(String custom_protocol) {
        this.custom_protocol = custom_protocol;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    protected int getCustomType() {
        return 0;
    }

    @Override
    protected int emptyTypeAndLabelToType() {
        return 3;
    }

    @Override
    protected int emptyTypeToType() {
        return 0;
    }

    /**
     * After a read, a custom protocol always carries a name. A blank protocol becomes
     * PROTOCOL_CUSTOM ("-1"), and in either custom case a blank custom_protocol gets the fixed
     * fallback text. Example: protocol "" with custom_protocol "" ends as "-1" plus the fallback,
     * while protocol "1" is left alone.
     */
    @Override
    public void toCorrectRead() {
        super.toCorrectRead();
        if (StringUtils.isBlank(protocol)) {
            protocol = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
            if (StringUtils.isBlank(custom_protocol)) {
                custom_protocol = "\u305d\u306e\u4ed6";
            }
        } else if (TextUtils.equals(protocol, String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM))) {
            if (StringUtils.isBlank(custom_protocol)) {
                custom_protocol = "\u305d\u306e\u4ed6";
            }
        }
    }

    /**
     * Writing is stricter than reading. A blank protocol becomes custom only when custom_protocol
     * has text, so when both are blank they stay blank. A protocol that matches the custom value
     * per StringUtils.isEqual still gets the fallback name if custom_protocol is blank. Example:
     * protocol "" with custom_protocol "Foo" becomes "-1" and "Foo".
     */
    @Override
    public void toCorrectWrite() {
        super.toCorrectWrite();
        if (StringUtils.isBlank(protocol)) {
            if (StringUtils.isNotBlank(custom_protocol)) {
                protocol = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
            }
        } else if (StringUtils.isEqual(String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM), protocol, false)) {
            if (StringUtils.isBlank(custom_protocol)) {
                custom_protocol = "\u305d\u306e\u4ed6";
            }
        }
    }
}
