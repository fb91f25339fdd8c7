/*
 * Holds one contact's data as a set of lists of cloud-side kind objects, plus raw id, ringtone,
 * voicemail and starred values, and converts it into a device-side Contact. Data arrives in three
 * ways: one entry at a time through the synchronized add methods, as a whole list of device data
 * objects through the list setters, or as a JSON string parsed by Gson through the setters that
 * take a Gson and a String. Every list stays null until one of these fills it, and each count and
 * positional getter treats a null list as empty. convertToContact then reads these lists back
 * through the count and positional getters. For groups it also resolves titles against the
 * caller's device group list, appending any new groups to it.
 */
package com.lanretix.android.welsavio.services.data.contacts;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretix.android.ausdbackup.data.Contact;
import com.lanretix.android.ausdbackup.data.contact.BaseData;
import com.lanretix.android.ausdbackup.data.contact.EmailData;
import com.lanretix.android.ausdbackup.data.contact.GroupData;
import com.lanretix.android.ausdbackup.data.contact.ImData;
import com.lanretix.android.ausdbackup.data.contact.OrganizationData;
import com.lanretix.android.ausdbackup.data.contact.PhoneData;
import com.lanretix.android.ausdbackup.data.contact.StructuredNameData;
import com.lanretix.android.ausdbackup.data.contact.StructuredPostalData;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudEmailData;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudEvent;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudIm;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudNickname;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudNote;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudOrganization;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudPhone;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudRelation;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudSipAddress;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudStructuredName;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudStructuredPostal;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudWebsite;

import app.contacts.ContactsHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class CloudContacts implements Serializable {

    private static final String TAG = "CloudContacts";

    /**
     * Raw contact id. When it is null, convertToContact leaves the Contact's raw id unset instead
     * of passing null.
     */
    private Long _id;
    private String custom_ringtone;
    /**
     * Kept as a string and turned into an int only in convertToContact, and only when it is
     * non-blank and all digits.
     */
    private String send_to_voicemail;
    /**
     * Kept as a string like send_to_voicemail, with the same non-blank, digits-only check before
     * Integer.parseInt in convertToContact.
     */
    private String starred;
    /**
     * Each kind list below is null until an add method creates it lazily or a setter replaces it.
     * A setter can also leave it as an empty list, and count and get calls handle both cases the
     * same way.
     */
    private ArrayList<CloudEmailData> emails;
    private ArrayList<CloudEvent> events;
    private ArrayList<CloudGroup> groups;
    private ArrayList<CloudIm> ims;
    private ArrayList<CloudNickname> nicknames;
    private ArrayList<CloudNote> notes;
    private ArrayList<CloudOrganization> organizations;
    private ArrayList<CloudPhone> phones;
    private ArrayList<CloudRelation> relations;
    private ArrayList<CloudSipAddress> sipaddresses;
    private ArrayList<CloudStructuredName> structurednames;
    private ArrayList<CloudStructuredPostal> structuredpostals;
    private ArrayList<CloudWebsite> websites;


    /**
     * Gson's TypeToken idiom, an anonymous subclass, keeps the generic element type that erasure
     * would drop, so fromJson builds a list of CloudEmailData and not of generic maps. The other
     * Type constants follow the same pattern, one for each list the Gson setters fill.
     */
    private static final Type typeEmails = new TypeToken<ArrayList<CloudEmailData>>() {
    }.getType();
    private static final Type typeEvents = new TypeToken<ArrayList<CloudEvent>>() {
    }.getType();
    private static final Type typeGroups = new TypeToken<ArrayList<CloudGroup>>() {
    }.getType();
    private static final Type typeIms = new TypeToken<ArrayList<CloudIm>>() {
    }.getType();
    private static final Type typeNicknames = new TypeToken<ArrayList<CloudNickname>>() {
    }.getType();
    private static final Type typeOrganizations = new TypeToken<ArrayList<CloudOrganization>>() {
    }.getType();
    private static final Type typePhones = new TypeToken<ArrayList<CloudPhone>>() {
    }.getType();
    private static final Type typeRelations = new TypeToken<ArrayList<CloudRelation>>() {
    }.getType();
    private static final Type typeSipAddresses = new TypeToken<ArrayList<CloudSipAddress>>() {
    }.getType();
    private static final Type typeStructuredNames = new TypeToken<ArrayList<CloudStructuredName>>() {
    }.getType();
    private static final Type typeStructuredPostals = new TypeToken<ArrayList<CloudStructuredPostal>>() {
    }.getType();
    private static final Type typeWebsites = new TypeToken<ArrayList<CloudWebsite>>() {
    }.getType();
    private static final Type typeNotes = new TypeToken<ArrayList<CloudNote>>() {
    }.getType();

    /**
     * Leaves every field null. Each list comes into being only when an add method or a setter
     * runs.
     */
    public CloudContacts() {
    }

    /**
     * The emails list is not touched at all when ContactsHelper.allNotBlank returns true for the
     * entry's data1 value. Otherwise the list is created if needed and the converted entry is
     * appended. Like every add method, it locks on this instance while it checks and appends.
     */
    public synchronized void addEmail(final EmailData emailData) {
        if (ContactsHelper.allNotBlank(emailData.getData1())) {
            return;
        }

        if (emails == null) {
            emails = new ArrayList<>();
        }

        emails.add(CloudEmailData.convertToCloudEmailData(emailData));
    }

    /**
     * Same filter as addEmail, applied to data1 of a generic BaseData, before it is converted into
     * a CloudEvent.
     */
    public synchronized void addEvent(final BaseData baseData) {
        if (ContactsHelper.allNotBlank(baseData.getData1())) {
            return;
        }

        if (events == null) {
            events = new ArrayList<>();
        }

        events.add(CloudEvent.convertToCloudEventData(baseData));
    }

    /**
     * Unlike most add methods, it has no blank check, so every group passed in is appended.
     * Entries whose title fails the check are instead skipped later, in convertToContact.
     */
    public synchronized void addGroup(final GroupData groupData) {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.add(CloudGroup.convertToCloudGroupData(groupData));
    }

    /**
     * Skips the entry when ContactsHelper.allNotBlank is true for data1. Otherwise it lazily
     * creates the ims list and appends.
     */
    public synchronized void addIm(final ImData imData) {
        if (ContactsHelper.allNotBlank(imData.getData1())) {
            return;
        }

        if (ims == null) {
            ims = new ArrayList<>();
        }

        ims.add(CloudIm.convertToCloudImData(imData));
    }

    /**
     * Only the first nickname in the list is ever carried into a Contact by convertToContact.
     * Further ones are kept here but have no effect there.
     */
    public synchronized void addNickname(final BaseData baseData) {
        if (ContactsHelper.allNotBlank(baseData.getData1())) {
            return;
        }

        if (nicknames == null) {
            nicknames = new ArrayList<>();
        }

        nicknames.add(CloudNickname.convertToCloudNicknameData(baseData));
    }

    /**
     * Accepts any string, including null or blank, with no filter. It wraps the string in a new
     * CloudNote and appends it.
     */
    public synchronized void addNote(final String note) {
        if (notes == null) {
            notes = new ArrayList<>();
        }

        final CloudNote cloudNote = new CloudNote();
        cloudNote.setNote(note);

        notes.add(cloudNote);
    }

    /**
     * The check covers seven organization fields at once (data1, data4, data9, data8, data5,
     * data6, data7). The entry is dropped only when ContactsHelper.allNotBlank returns true for
     * that whole set.
     */
    public synchronized void addOrganization(final OrganizationData organizationData) {
        if (ContactsHelper.allNotBlank(
                organizationData.getData1(),
                organizationData.getData4(),
                organizationData.getData9(),
                organizationData.getData8(),
                organizationData.getData5(),
                organizationData.getData6(),
                organizationData.getData7())) {
            return;
        }
        if (organizations == null) {
            organizations = new ArrayList<>();
        }

        organizations.add(CloudOrganization.convertToCloudOrganizationData(organizationData));
    }

    /**
     * Filters on data1 like addEmail. It converts through CloudPhone's static factory before
     * appending.
     */
    public synchronized void addPhone(final PhoneData phoneData) {
        if (ContactsHelper.allNotBlank(phoneData.getData1())) {
            return;
        }

        if (phones == null) {
            phones = new ArrayList<>();
        }

        phones.add(CloudPhone.convertToPhoneData(phoneData));
    }

    /**
     * Same data1 filter and lazy creation as the other single-field kinds.
     */
    public synchronized void addRelation(final BaseData baseData) {
        if (ContactsHelper.allNotBlank(baseData.getData1())) {
            return;
        }

        if (relations == null) {
            relations = new ArrayList<>();
        }

        relations.add(CloudRelation.convertToCloudRelationData(baseData));
    }

    /**
     * Same data1 filter and lazy creation as the other single-field kinds.
     */
    public synchronized void addSipAddress(final BaseData baseData) {
        if (ContactsHelper.allNotBlank(baseData.getData1())) {
            return;
        }

        if (sipaddresses == null) {
            sipaddresses = new ArrayList<>();
        }

        sipaddresses.add(CloudSipAddress.convertToCloudSipAddressData(baseData));
    }

    /**
     * No filter, so every name is appended. convertToContact uses only the one at index 0.
     */
    public synchronized void addStructuredName(final StructuredNameData structuredNameData) {
        if (structurednames == null) {
            structurednames = new ArrayList<>();
        }

        structurednames.add(CloudStructuredName.convertToCloudStructuredNameData(structuredNameData));
    }

    /**
     * The check covers seven postal fields (data9, data10, data8, data7, data6, data4, data5). The
     * address is dropped only when ContactsHelper.allNotBlank returns true for them all together.
     */
    public synchronized void addStructuredPostal(final StructuredPostalData structuredPostalData) {
        if (ContactsHelper.allNotBlank(
                structuredPostalData.getData9(),
                structuredPostalData.getData10(),
                structuredPostalData.getData8(),
                structuredPostalData.getData7(),
                structuredPostalData.getData6(),
                structuredPostalData.getData4(),
                structuredPostalData.getData5())) {
            return;
        }

        if (structuredpostals == null) {
            structuredpostals = new ArrayList<>();
        }

        structuredpostals.add(CloudStructuredPostal.convertToCloudStructuredPostalData(structuredPostalData));
    }

    /**
     * Same data1 filter as the other single-field kinds, then lazy list creation and append.
     */
    public synchronized void addWebsite(final BaseData baseData) {
        if (ContactsHelper.allNotBlank(baseData.getData1())) {
            return;
        }
        if (websites == null) {
            websites = new ArrayList<>();
        }
        websites.add(CloudWebsite.convertToCloudWebsiteData(baseData));
    }

    /**
     * Builds a new Contact from the current fields. For each list kind it converts every entry in
     * order and sets the result on the Contact only when at least one entry exists, so empty kinds
     * stay unset rather than becoming empty lists. Nickname and structured name take only the
     * first entry. Group resolution runs only when both caller lists are given, and it appends to
     * deviceGroupDatas and newGroupDatas. Callers that keep a device group list across several
     * contacts therefore see groups created by earlier calls.
     */
    public Contact convertToContact(final ArrayList<GroupData> deviceGroupDatas,
                                    final ArrayList<GroupData> newGroupDatas) {

        final Contact contact = new Contact();

        // Checks for null before the call, so a missing id leaves the Contact's raw id at whatever
        // default it has instead of setting null.
        if (getId() != null) {
            contact.setRawId(getId());
        }
        contact.setCustomRington(getCustom_ringtone());

        // Example: "1" gives 1. Blank or null is skipped. "-1" and "yes" fail isDigitsOnly,
        // because the minus sign is not a digit, so the value stays unset. A digit string too long
        // for an int would still reach parseInt and throw NumberFormatException.
        if (StringUtils.isNotBlank(getSend_to_voicemail()) &&
                TextUtils.isDigitsOnly(getSend_to_voicemail())) {
            contact.setSendToVoicemail(Integer.parseInt(getSend_to_voicemail()));
        }

        if (StringUtils.isNotBlank(getStarred()) &&
                TextUtils.isDigitsOnly(getStarred())) {
            contact.setStarred(Integer.parseInt(getStarred()));
        }

        // countEmail returns 0 for a null list, and getEmail(i) is only called for indices below
        // that count, so it does not return null inside this loop. The same loop pattern repeats
        // for each list kind below.
        final ArrayList<EmailData> emails = new ArrayList<>();
        for (int i = 0; i < countEmail(); i++) {
            emails.add(getEmail(i).convertToEmailData());
        }

        if (!emails.isEmpty()) {
            contact.setEmail(emails);
        }

        final ArrayList<BaseData> events = new ArrayList<>();
        for (int i = 0; i < countEvent(); i++) {
            events.add(getEvent(i).convertToEventData());
        }

        if (!events.isEmpty()) {
            contact.setEvent(events);
        }

        // All three must be non-null. Without device and new group lists there is nothing to
        // resolve titles against, so group membership is left unset.
        if (deviceGroupDatas != null &&
                newGroupDatas != null &&
                groups != null) {

            final ArrayList<Integer> groupIds = new ArrayList<>();

            for (CloudGroup cloudGroup : groups) {

                // Groups for which ContactsHelper.allNotBlank returns true on the title are
                // skipped and add no id.
                if (ContactsHelper.allNotBlank(cloudGroup.getTitle())) {
                    continue;
                }

                // Looks the title up in the device list as it stands at this point, including
                // groups appended earlier in this same loop.
                GroupData groupData = GroupData.getGroupData(cloudGroup.getTitle(), deviceGroupDatas);

                // Groups not yet on the device get a new id and are also collected in newGroupDatas
                if (groupData == null) {
                    groupData = cloudGroup.convertToGroupData();

                    // The new id is computed from deviceGroupDatas before this group is added to
                    // it. Appending right afterwards lets the next new group's id request and
                    // every later title lookup see this one. Example: titles "Work" and "Family",
                    // with only Work on the device. Work resolves to its existing id. Family is
                    // converted, given a new id, and appended to both lists, which gives two ids
                    // in groupIds.
                    groupData.setId(GroupData.getNewGroupId(deviceGroupDatas));

                    // Mutates the caller's lists. newGroupDatas ends up holding only the groups
                    // created here, for the caller to act on.
                    deviceGroupDatas.add(groupData);
                    newGroupDatas.add(groupData);
                }

                // One id per accepted cloud group, in the order of the groups list, whether the
                // group was found or created.
                groupIds.add(groupData.getId());
            }

            if (!groupIds.isEmpty()) {
                contact.setGroupMembership(groupIds);
            }
        }

        final ArrayList<ImData> imDatas = new ArrayList<>();
        for (int i = 0; i < countIm(); i++) {
            imDatas.add(getIm(i).convertToImData());
        }

        if (!imDatas.isEmpty()) {
            contact.setIm(imDatas);
        }

        // getNickname(0) returns null when the list is null or empty, so no nickname is set in
        // that case. Entries past index 0 are ignored.
        if (getNickname(0) != null) {
            contact.setNickname(getNickname(0).convertToNicknameData());
        }

        // Notes are copied as plain strings, null ones included, since addNote and setNotes store
        // them unfiltered.
        final ArrayList<String> notes = new ArrayList<>();
        for (int i = 0; i < countNote(); i++) {
            notes.add(getNote(i).getNote());
        }

        if (!notes.isEmpty()) {
            contact.setNote(notes);
        }

        final ArrayList<OrganizationData> organizationDatas = new ArrayList<>();

        for (int i = 0; i < countOrganization(); i++) {
            organizationDatas.add(getOrganization(i).convertToOrganizationData());
        }

        if (!organizationDatas.isEmpty()) {
            contact.setOrganization(organizationDatas);
        }

        final ArrayList<PhoneData> phoneDatas = new ArrayList<>();

        for (int i = 0; i < countPhone(); i++) {
            phoneDatas.add(getPhone(i).convertToPhoneData());
        }

        if (!phoneDatas.isEmpty()) {
            contact.setPhone(phoneDatas);
        }

        final ArrayList<BaseData> relations = new ArrayList<>();

        for (int i = 0; i < countRelation(); i++) {
            relations.add(getRelation(i).convertToRelationData());
        }

        if (!relations.isEmpty()) {
            contact.setRelation(relations);
        }

        final ArrayList<BaseData> sipAddresses = new ArrayList<>();

        for (int i = 0; i < countSipAddress(); i++) {
            sipAddresses.add(getSipAddress(i).convertToSipAddressData());
        }

        if (!sipAddresses.isEmpty()) {
            contact.setSipAddress(sipAddresses);
        }

        // As with nickname, only the first structured name is used, and nothing is set when the
        // list is null or empty.
        if (getStructuredName(0) != null) {
            contact.setStructuredName(getStructuredName(0).convertToStructuredNameData());
        }

        final ArrayList<StructuredPostalData> structuredPostalDatas = new ArrayList<>();

        for (int i = 0; i < countStructuredPostal(); i++) {
            structuredPostalDatas.add(getStructuredPostal(i).convertToStructuredPostalData());
        }

        if (!structuredPostalDatas.isEmpty()) {
            contact.setStructuredPostal(structuredPostalDatas);
        }

        final ArrayList<BaseData> websites = new ArrayList<>();

        for (int i = 0; i < countWebsite(); i++) {
            websites.add(getWebsite(i).convertToWebsiteData());
        }

        if (!websites.isEmpty()) {
            contact.setWebsite(websites);
        }

        // Returns a Contact that has no email, event, IM, note, organization, phone, relation,
        // SIP, postal or website list set for kinds with zero entries.
        return contact;
    }

    /**
     * A null list counts as zero. The other count methods follow the same rule, which lets
     * convertToContact loop without null checks.
     */
    public int countEmail() {
        if (emails != null) {
            return emails.size();
        }
        return 0;
    }

    public int countEvent() {
        if (events != null) {
            return events.size();
        }
        return 0;
    }

    public int countGroup() {
        if (groups != null) {
            return groups.size();
        }
        return 0;
    }

    public int countIm() {
        if (ims != null) {
            return ims.size();
        }
        return 0;
    }

    public int countNickname() {
        if (nicknames != null) {
            return nicknames.size();
        }
        return 0;
    }

    public int countNote() {
        if (notes != null) {
            return notes.size();
        }
        return 0;
    }

    public int countOrganization() {
        if (organizations != null) {
            return organizations.size();
        }
        return 0;
    }

    public int countPhone() {
        if (phones != null) {
            return phones.size();
        }
        return 0;
    }

    public int countRelation() {
        if (relations != null) {
            return relations.size();
        }
        return 0;
    }

    public int countSipAddress() {
        if (sipaddresses != null) {
            return sipaddresses.size();
        }
        return 0;
    }

    public int countStructuredName() {
        if (structurednames != null) {
            return structurednames.size();
        }
        return 0;
    }

    public int countStructuredPostal() {
        if (structuredpostals != null) {
            return structuredpostals.size();
        }
        return 0;
    }

    public int countWebsite() {
        if (websites != null) {
            return websites.size();
        }
        return 0;
    }

    public String getCustom_ringtone() {
        return custom_ringtone;
    }

    /**
     * Returns null rather than throwing for a null list, a negative position or one at or past the
     * size. Every positional getter below uses these same bounds.
     */
    public CloudEmailData getEmail(final int position) {

        if (emails != null &&
                position >= 0 &&
                position < emails.size()) {
            return emails.get(position);
        }
        return null;
    }

    /**
     * Returns the field itself, so changes the caller makes to this list change this object too.
     * The result may be null.
     */
    public ArrayList<CloudEmailData> getEmails() {
        return emails;
    }

    public CloudEvent getEvent(final int position) {
        if (events != null &&
                position >= 0 &&
                position < events.size()) {
            return events.get(position);
        }
        return null;
    }

    public ArrayList<CloudEvent> getEvents() {
        return events;
    }

    public CloudGroup getGroup(final int position) {
        if (groups != null &&
                position >= 0 &&
                position < groups.size()) {
            return groups.get(position);
        }
        return null;
    }

    public ArrayList<CloudGroup> getGroups() {
        return groups;
    }

    /**
     * Boxed, and may be null when no id was set.
     */
    public Long getId() {
        return _id;
    }

    public CloudIm getIm(final int position) {
        if (ims != null &&
                position >= 0 &&
                position < ims.size()) {
            return ims.get(position);
        }
        return null;
    }

    public ArrayList<CloudIm> getIms() {
        return ims;
    }

    public CloudNickname getNickname(final int position) {
        if (nicknames != null &&
                position >= 0 &&
                position < nicknames.size()) {
            return nicknames.get(position);
        }
        return null;
    }

    public ArrayList<CloudNickname> getNicknames() {
        return nicknames;
    }

    public CloudNote getNote(final int position) {
        if (notes != null &&
                position >= 0 &&
                position < notes.size()) {
            return notes.get(position);
        }
        return null;
    }

    public ArrayList<CloudNote> getNotes() {
        return notes;
    }

    public CloudOrganization getOrganization(final int position) {
        if (organizations != null &&
                position >= 0 &&
                position < organizations.size()) {
            return organizations.get(position);
        }
        return null;
    }

    public ArrayList<CloudOrganization> getOrganizations() {
        return organizations;
    }

    public CloudPhone getPhone(final int position) {
        if (phones != null &&
                position >= 0 &&
                position < phones.size()) {
            return phones.get(position);
        }
        return null;
    }

    public ArrayList<CloudPhone> getPhones() {
        return phones;
    }

    public CloudRelation getRelation(final int position) {
        if (relations != null &&
                position >= 0 &&
                position < relations.size()) {
            return relations.get(position);
        }
        return null;
    }

    public ArrayList<CloudRelation> getRelations() {
        return relations;
    }

    public String getSend_to_voicemail() {
        return send_to_voicemail;
    }

    public CloudSipAddress getSipAddress(final int position) {
        if (sipaddresses != null &&
                position >= 0 &&
                position < sipaddresses.size()) {
            return sipaddresses.get(position);
        }
        return null;
    }

    public ArrayList<CloudSipAddress> getSipaddresses() {
        return sipaddresses;
    }

    public String getStarred() {
        return starred;
    }

    public CloudStructuredName getStructuredName(final int position) {
        if (structurednames != null &&
                position >= 0 &&
                position < structurednames.size()) {
            return structurednames.get(position);
        }
        return null;
    }

    public CloudStructuredPostal getStructuredPostal(final int position) {
        if (structuredpostals != null &&
                position >= 0 &&
                position < structuredpostals.size()) {
            return structuredpostals.get(position);
        }
        return null;
    }

    public ArrayList<CloudStructuredName> getStructurednames() {
        return structurednames;
    }

    public ArrayList<CloudStructuredPostal> getStructuredpostals() {
        return structuredpostals;
    }

    public CloudWebsite getWebsite(final int position) {
        if (websites != null &&
                position >= 0 &&
                position < websites.size()) {
            return websites.get(position);
        }
        return null;
    }

    public ArrayList<CloudWebsite> getWebsites() {
        return websites;
    }

    public void setCustom_ringtone(String custom_ringtone) {
        this.custom_ringtone = custom_ringtone;
    }

    /**
     * Replaces the whole emails list with a new one built from the argument, dropping entries the
     * data1 check rejects. If every entry is dropped, the field becomes an empty list rather than
     * null. A null argument throws NullPointerException in the for-each loop.
     */
    public void setEmails(final ArrayList<EmailData> emailDatas) {
        final ArrayList<CloudEmailData> arrayList = new ArrayList<>();

        CloudEmailData cloudEmailData;
        for (EmailData emailData : emailDatas) {

            if (ContactsHelper.allNotBlank(emailData.getData1())) {
                continue;
            }

            cloudEmailData = CloudEmailData.convertToCloudEmailData(emailData);
            arrayList.add(cloudEmailData);
        }

        emails = arrayList;
    }

    /**
     * Same build-and-replace pattern as setEmails(ArrayList). The local list shadows the field
     * until the last line assigns it.
     */
    public void setEvents(final ArrayList<BaseData> baseDatas) {
        final ArrayList<CloudEvent> events = new ArrayList<>();

        CloudEvent cloudEvent;

        for (BaseData baseData : baseDatas) {

            if (ContactsHelper.allNotBlank(baseData.getData1())) {
                continue;
            }

            cloudEvent = CloudEvent.convertToCloudEventData(baseData);
            events.add(cloudEvent);
        }

        this.events = events;
    }

    /**
     * Converts every group with no filter. Group titles are checked only later, in
     * convertToContact.
     */
    public void setGroups(final ArrayList<GroupData> groupDatas) {
        final ArrayList<CloudGroup> arrayList = new ArrayList<>();

        CloudGroup cloudGroup;
        for (GroupData groupData : groupDatas) {
            cloudGroup = CloudGroup.convertToCloudGroupData(groupData);
            arrayList.add(cloudGroup);
        }

        groups = arrayList;
    }

    public void setId(Long _id) {
        this._id = _id;
    }

    /**
     * Builds a fresh list filtered on data1 and replaces ims. Nothing from the earlier list is
     * kept.
     */
    public void setIms(final ArrayList<ImData> imDatas) {
        final ArrayList<CloudIm> arrayList = new ArrayList<>();

        CloudIm cloudIm;
        for (ImData imData : imDatas) {

            if (ContactsHelper.allNotBlank(imData.getData1())) {
                continue;
            }

            cloudIm = CloudIm.convertToCloudImData(imData);
            arrayList.add(cloudIm);
        }

        this.ims = arrayList;
    }

    /**
     * Builds a fresh list filtered on data1 and replaces nicknames. Nothing from the earlier list
     * is kept.
     */
    public void setNicknames(final ArrayList<BaseData> baseDatas) {
        final ArrayList<CloudNickname> arrayList = new ArrayList<>();

        CloudNickname cloudIm;
        for (BaseData baseData : baseDatas) {

            if (ContactsHelper.allNotBlank(baseData.getData1())) {
                continue;
            }

            cloudIm = CloudNickname.convertToCloudNicknameData(baseData);
            arrayList.add(cloudIm);
        }

        this.nicknames = arrayList;
    }

    /**
     * Wraps each string, null or blank included, in a new CloudNote. This keeps the behaviour of
     * addNote.
     */
    public void setNotes(final ArrayList<String> notes) {
        final ArrayList<CloudNote> arrayList = new ArrayList<>();

        CloudNote cloudNote;
        for (String note : notes) {
            cloudNote = new CloudNote();
            cloudNote.setNote(note);

            arrayList.add(cloudNote);
        }

        this.notes = arrayList;
    }

    /**
     * Applies the same seven-field check as addOrganization to each entry, then replaces the field
     * with the result.
     */
    public void setOrganizations(final ArrayList<OrganizationData> organizationDatas) {
        final ArrayList<CloudOrganization> cloudOrganizations = new ArrayList<>();

        CloudOrganization cloudOrganization;
        for (OrganizationData organizationData : organizationDatas) {

            if (ContactsHelper.allNotBlank(
                    organizationData.getData1(),
                    organizationData.getData4(),
                    organizationData.getData9(),
                    organizationData.getData8(),
                    organizationData.getData5(),
                    organizationData.getData6(),
                    organizationData.getData7())) {
                continue;
            }

            cloudOrganization = CloudOrganization.convertToCloudOrganizationData(organizationData);
            cloudOrganizations.add(cloudOrganization);
        }

        this.organizations = cloudOrganizations;
    }

    /**
     * Builds a fresh list filtered on data1 and replaces phones. Nothing from the earlier list is
     * kept.
     */
    public void setPhones(final ArrayList<PhoneData> phoneDatas) {
        final ArrayList<CloudPhone> arrayList = new ArrayList<>();

        CloudPhone cloudPhone;

        for (PhoneData phoneData : phoneDatas) {

            if (ContactsHelper.allNotBlank(phoneData.getData1())) {
                continue;
            }

            cloudPhone = CloudPhone.convertToPhoneData(phoneData);
            arrayList.add(cloudPhone);
        }

        this.phones = arrayList;
    }

    /**
     * Builds a fresh list filtered on data1 and replaces relations. Nothing from the earlier list
     * is kept.
     */
    public void setRelations(final ArrayList<BaseData> baseDatas) {
        final ArrayList<CloudRelation> arrayList = new ArrayList<>();

        CloudRelation cloudRelation;

        for (BaseData baseData : baseDatas) {

            if (ContactsHelper.allNotBlank(baseData.getData1())) {
                continue;
            }

            cloudRelation = CloudRelation.convertToCloudRelationData(baseData);
            arrayList.add(cloudRelation);
        }

        this.relations = arrayList;
    }

    public void setSend_to_voicemail(String send_to_voicemail) {
        this.send_to_voicemail = send_to_voicemail;
    }

    /**
     * Builds a fresh list filtered on data1 and replaces sipaddresses. Nothing from the earlier
     * list is kept.
     */
    public void setSipAddresses(final ArrayList<BaseData> baseDatas) {
        final ArrayList<CloudSipAddress> arrayList = new ArrayList<>();

        CloudSipAddress cloudSipAddress;
        for (BaseData baseData : baseDatas) {

            if (ContactsHelper.allNotBlank(baseData.getData1())) {
                continue;
            }
            cloudSipAddress = CloudSipAddress.convertToCloudSipAddressData(baseData);
            arrayList.add(cloudSipAddress);
        }

        this.sipaddresses = arrayList;
    }

    public void setStarred(String starred) {
        this.starred = starred;
    }

    /**
     * Differs from setStructurednames only in letter case. This overload parses JSON, while the
     * other converts device objects. A blank string returns early, so the current list is kept
     * unchanged rather than cleared.
     */
    public void setStructuredNames(final Gson gson, final String structuredNamesString) {

        if (StringUtils.isBlank(structuredNamesString)) {
            return;
        }

        // Replaces the list wholesale with what Gson parses, using the TypeToken type so the
        // elements are CloudStructuredName objects.
        this.structurednames = gson.fromJson(structuredNamesString, typeStructuredNames);
    }

    /**
     * Blank input leaves the existing postal list untouched. Otherwise the parsed JSON list
     * replaces it.
     */
    public void setStructuredPostals(final Gson gson, final String structuredPostalsString) {
        if (StringUtils.isBlank(structuredPostalsString)) {
            return;
        }

        this.structuredpostals = gson.fromJson(structuredPostalsString, typeStructuredPostals);
    }

    /**
     * Converts every name with no filter and replaces the field. Only index 0 matters later, in
     * convertToContact.
     */
    public void setStructurednames(final ArrayList<StructuredNameData> structuredNameDatas) {
        final ArrayList<CloudStructuredName> arrayList = new ArrayList<>();

        CloudStructuredName cloudStructuredName;

        for (StructuredNameData structuredNameData : structuredNameDatas) {

            cloudStructuredName = CloudStructuredName.convertToCloudStructuredNameData(structuredNameData);

            arrayList.add(cloudStructuredName);
        }

        this.structurednames = arrayList;
    }

    /**
     * Applies the same seven-field check as addStructuredPostal to each address before replacing
     * the field.
     */
    public void setStructuredpostals(final ArrayList<StructuredPostalData> structuredPostalDatas) {
        final ArrayList<CloudStructuredPostal> arrayList = new ArrayList<>();

        CloudStructuredPostal cloudStructuredPostal;

        for (StructuredPostalData structuredPostalData : structuredPostalDatas) {

            if (ContactsHelper.allNotBlank(
                    structuredPostalData.getData9(),
                    structuredPostalData.getData10(),
                    structuredPostalData.getData8(),
                    structuredPostalData.getData7(),
                    structuredPostalData.getData6(),
                    structuredPostalData.getData4(),
                    structuredPostalData.getData5())) {
                continue;
            }

            cloudStructuredPostal = CloudStructuredPostal.convertToCloudStructuredPostalData(structuredPostalData);
            arrayList.add(cloudStructuredPostal);
        }

        this.structuredpostals = arrayList;
    }

    /**
     * Builds a fresh list filtered on data1 and replaces websites. Nothing from the earlier list
     * is kept.
     */
    public void setWebsites(final ArrayList<BaseData> baseDatas) {
        final ArrayList<CloudWebsite> arrayList = new ArrayList<>();

        CloudWebsite cloudWebsite;
        for (BaseData baseData : baseDatas) {

            if (ContactsHelper.allNotBlank(baseData.getData1())) {
                continue;
            }
            cloudWebsite = CloudWebsite.convertToCloudWebsiteData(baseData);
            arrayList.add(cloudWebsite);
        }

        this.websites = arrayList;
    }

    /**
     * JSON counterpart of setGroups(ArrayList). A blank string keeps the current groups, and
     * otherwise the parsed list replaces them. Parsed entries skip the conversion and filtering
     * that the list setter does.
     */
    public void setGroups(final Gson gson, final String userGroupsString) {
        if (StringUtils.isBlank(userGroupsString)) {
            return;
        }
        this.groups = gson.fromJson(userGroupsString, typeGroups);
    }

    /**
     * Blank input keeps the current emails. Otherwise they are replaced by the Gson-parsed list,
     * with no data1 check on the entries.
     */
    public void setEmails(final Gson gson, final String userEmailsString) {
        if (StringUtils.isBlank(userEmailsString)) {
            return;
        }
        this.emails = gson.fromJson(userEmailsString, typeEmails);
    }

    public void setEvents(final Gson gson, final String userEventsString) {
        if (StringUtils.isBlank(userEventsString)) {
            return;
        }
        this.events = gson.fromJson(userEventsString, typeEvents);
    }

    public void setIms(final Gson gson, final String userImsString) {
        if (StringUtils.isBlank(userImsString)) {
            return;
        }
        this.ims = gson.fromJson(userImsString, typeIms);
    }

    public void setNicknames(final Gson gson, final String userNicknamesString) {
        if (StringUtils.isBlank(userNicknamesString)) {
            return;
        }
        this.nicknames = gson.fromJson(userNicknamesString, typeNicknames);

    }

    public void setOrganizations(final Gson gson, final String userOrganizationsString) {
        if (StringUtils.isBlank(userOrganizationsString)) {
            return;
        }
        this.organizations = gson.fromJson(userOrganizationsString, typeOrganizations);
    }

    public void setPhones(final Gson gson, final String userPhonesString) {
        if (StringUtils.isBlank(userPhonesString)) {
            return;
        }
        this.phones = gson.fromJson(userPhonesString, typePhones);
    }

    public void setRelations(final Gson gson, final String userRelationsString) {
        if (StringUtils.isBlank(userRelationsString)) {
            return;
        }
        this.relations = gson.fromJson(userRelationsString, typeRelations);
    }

    public void setSipAddresses(final Gson gson, final String userSipsString) {
        if (StringUtils.isBlank(userSipsString)) {
            return;
        }
        this.sipaddresses = gson.fromJson(userSipsString, typeSipAddresses);
    }

    public void setWebsites(final Gson gson, final String userWebsitesString) {
        if (StringUtils.isBlank(userWebsitesString)) {
            return;
        }
        this.websites = gson.fromJson(userWebsitesString, typeWebsites);
    }

    /**
     * Blank input keeps the current notes. Otherwise the JSON is parsed into CloudNote objects
     * through typeNotes and replaces them.
     */
    public void setNotes(final Gson gson, final String userNotesString) {
        if (StringUtils.isBlank(userNotesString)) {
            return;
        }
        this.notes = gson.fromJson(userNotesString, typeNotes);
    }
}
