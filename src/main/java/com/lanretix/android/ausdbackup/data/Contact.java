/*
 * Carries one contact for backup: account identity, ringtone, voicemail and starred flags, and a
 * collection per kind of data row. Each field starts as an empty object, so readers and appenders
 * need no null check unless a setter stores null. Getters hand out the live lists and objects, and
 * setters keep the caller's reference, so changes on either side show up in the contact.
 * getErrorDisplayName derives a label by trying structured-name parts, then phone rows, then
 * e-mail rows, using the two private static helpers for the name step.
 */
package com.lanretix.android.ausdbackup.data;

import com.lanretix.android.ausdbackup.data.contact.BaseData;
import com.lanretix.android.ausdbackup.data.contact.EmailData;
import com.lanretix.android.ausdbackup.data.contact.ImData;
import com.lanretix.android.ausdbackup.data.contact.OrganizationData;
import com.lanretix.android.ausdbackup.data.contact.PhoneData;
import com.lanretix.android.ausdbackup.data.contact.PhotoData;
import com.lanretix.android.ausdbackup.data.contact.StructuredNameData;
import com.lanretix.android.ausdbackup.data.contact.StructuredPostalData;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.util.ArrayList;

//
// 電話帳データ
//
public class Contact {
    /**
     * Marked transient, so Java serialization and serializers that honour the modifier leave it
     * out; 0 means the no-argument constructor was used and no id was set.
     */
    private transient long rawId = 0;
    private String accountType = null;
    private String accountName = null;
    private String customRington = null;
    /**
     * Starts null while starred starts at 0; both setters take int, so once set neither field can
     * return to null through them.
     */
    private Integer sendToVoicemail = null;
    private Integer starred = 0;
    private StructuredNameData structuredName = new StructuredNameData();
    private ArrayList<EmailData> email = new ArrayList();
    private ArrayList<PhoneData> phone = new ArrayList();
    private ArrayList<StructuredPostalData> structuredPostal = new ArrayList();
    private ArrayList<OrganizationData> organization = new ArrayList();
    private BaseData nickname = new BaseData();
    private ArrayList<BaseData> event = new ArrayList();
    private ArrayList<BaseData> relation = new ArrayList();
    private ArrayList<BaseData> sipAddress = new ArrayList();
    private ArrayList<ImData> im = new ArrayList();
    private ArrayList<BaseData> website = new ArrayList();
    private ArrayList<String> note = new ArrayList();
    private ArrayList<Integer> groupMembership = new ArrayList();
    private PhotoData photo = new PhotoData();

    public Contact() {
    }

    public Contact(long rawId) {
        this();
        this.rawId = rawId;
    }

    /**
     * Joins two strings with one space and drops empty ones: ("A","B") gives "A B", ("","B") gives
     * "B", and two empty or null inputs give null rather than "", which the caller tests with ==
     * null.
     */
    private static String conbineStringWithSpace(String s1, String s2) {
        String result = null;
        if (StringUtils.isNotEmpty(s1) && StringUtils.isNotEmpty(s2)) {
            result = String.format("%s %s", s1, s2);
        } else if (StringUtils.isNotEmpty(s1)) {
            result = s1;
        } else if (StringUtils.isNotEmpty(s2)) {
            result = s2;
        }

        return result;
    }

    /**
     * Tries data3 joined with data2 first and, only if both are empty, data9 joined with data7;
     * returns null when structuredName is null or all four parts are empty.
     */
    private static String getErrorDisplayName(StructuredNameData structuredName) {
        String name = null;

        if (structuredName != null) {
            name = conbineStringWithSpace(structuredName.getData3(), structuredName.getData2());
            if (name == null) {
                name = conbineStringWithSpace(structuredName.getData9(), structuredName.getData7());
            }
        }

        return name;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public String getCustomRington() {
        return this.customRington;
    }

    public ArrayList<EmailData> getEmail() {
        return this.email;
    }

    public ArrayList<BaseData> getEvent() {
        return this.event;
    }

    public ArrayList<Integer> getGroupMembership() {
        return this.groupMembership;
    }

    public ArrayList<ImData> getIm() {
        return this.im;
    }

    public BaseData getNickname() {
        return this.nickname;
    }

    public ArrayList<String> getNote() {
        return this.note;
    }

    public ArrayList<OrganizationData> getOrganization() {
        return this.organization;
    }

    public ArrayList<PhoneData> getPhone() {
        return this.phone;
    }

    public PhotoData getPhoto() {
        return this.photo;
    }

    public long getRawId() {
        return this.rawId;
    }

    public ArrayList<BaseData> getRelation() {
        return this.relation;
    }

    public Integer getSendToVoicemail() {
        return this.sendToVoicemail;
    }

    public ArrayList<BaseData> getSipAddress() {
        return this.sipAddress;
    }

    public Integer getStarred() {
        return this.starred;
    }

    public StructuredNameData getStructuredName() {
        return this.structuredName;
    }

    public ArrayList<StructuredPostalData> getStructuredPostal() {
        return this.structuredPostal;
    }

    public ArrayList<BaseData> getWebsite() {
        return this.website;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setCustomRington(String customRington) {
        this.customRington = customRington;
    }

    public void setEmail(ArrayList<EmailData> email) {
        this.email = email;
    }

    public void setEvent(ArrayList<BaseData> event) {
        this.event = event;
    }

    public void setGroupMembership(ArrayList<Integer> groupMembership) {
        this.groupMembership = groupMembership;
    }

    public void setIm(ArrayList<ImData> im) {
        this.im = im;
    }

    public void setNickname(BaseData nickname) {
        this.nickname = nickname;
    }

    public void setNote(ArrayList<String> note) {
        this.note = note;
    }

    public void setOrganization(ArrayList<OrganizationData> organization) {
        this.organization = organization;
    }

    public void setPhone(ArrayList<PhoneData> phone) {
        this.phone = phone;
    }

    public void setPhoto(PhotoData photo) {
        this.photo = photo;
    }

    public void setRawId(long rawId) {
        this.rawId = rawId;
    }

    public void setRelation(ArrayList<BaseData> relation) {
        this.relation = relation;
    }

    public void setSendToVoicemail(int sendToVoicemail) {
        this.sendToVoicemail = sendToVoicemail;
    }

    public void setSipAddress(ArrayList<BaseData> sipAddress) {
        this.sipAddress = sipAddress;
    }

    public void setStarred(int starred) {
        this.starred = starred;
    }

    public void setStructuredName(StructuredNameData structuredName) {
        this.structuredName = structuredName;
    }

    public void setStructuredPostal(ArrayList<StructuredPostalData> structuredPostal) {
        this.structuredPostal = structuredPostal;
    }

    public void setWebsite(ArrayList<BaseData> website) {
        this.website = website;
    }

    // Falls back from the structured name to the first non-empty phone number, then e-mail address
    public String getErrorDisplayName() {
        String result = getErrorDisplayName(getStructuredName());

        // isEmpty covers both the null from the name step and any empty string.
        if (StringUtils.isEmpty(result)) {
            ArrayList<PhoneData> phoneList = getPhone();
            if (phoneList != null) {
                // PhoneData rows are read through BaseData, since data1 and its getter come from
                // the base class.
                for (BaseData data : phoneList) {
                    if (data != null) {
                        // result is overwritten on every non-null row, so if no row has a
                        // non-empty data1 it ends holding the last row's value, possibly ""; the
                        // isEmpty check below then still moves on to e-mail.
                        result = data.getData1();
                        if (StringUtils.isNotEmpty(result)) {
                            break;
                        }
                    }
                }
            }
        }

        if (StringUtils.isEmpty(result)) {
            ArrayList<EmailData> emailList = getEmail();
            if (emailList != null) {
                for (EmailData data : emailList) {
                    if (data != null) {
                        result = data.getData1();
                        if (StringUtils.isNotEmpty(result)) {
                            break;
                        }
                    }
                }
            }
        }

        // May return null or an empty string when no name part, phone or e-mail has text.
        return result;
    }
}
