/*
 * Converts contact records between the device model (Contact) and the cloud model (CloudContacts),
 * and prepares the cloud model for writing and after reading. toCloudContacts copies a Contact's
 * values into a new CloudContacts. sanitizeForWrite and normalizeForRead then walk every data kind
 * of that object by index, rewrite each text field in place, convert each entry to its data class
 * and replace the contact's list for that kind. Every write-side field goes through sanitize,
 * which removes newlines, runs the character passes, truncates to a per-field limit and, only for
 * required fields, normalizes and validates. The only field marked required is the email address,
 * so it is the only field that can make a write fail.
 */
package app.contacts;

import com.lanretix.android.ausdbackup.data.Contact;
import com.lanretix.android.ausdbackup.data.contact.BaseData;
import com.lanretix.android.ausdbackup.data.contact.EmailData;
import com.lanretix.android.ausdbackup.data.contact.GroupData;
import com.lanretix.android.ausdbackup.data.contact.ImData;
import com.lanretix.android.ausdbackup.data.contact.OrganizationData;
import com.lanretix.android.ausdbackup.data.contact.PhoneData;
import com.lanretix.android.ausdbackup.data.contact.StructuredNameData;
import com.lanretix.android.ausdbackup.data.contact.StructuredPostalData;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.services.data.contacts.CloudContacts;
import com.lanretix.android.welsavio.services.data.contacts.CloudGroup;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract holder of static helpers; nothing here reads or writes instance state, so the methods
 * can be called without a subclass instance.
 */
public abstract class ContactsHelper extends UploadStatus {
    private static final String TAG = "";

  // Cuts the string to maxChars, but never inside a match of the pattern.
  private static String truncateToLength(String str, int maxChars) {
    // Null passes through so that sanitize can chain this after the other null-tolerant steps.
    if (str == null) return null;
    // A string already within the limit is returned as is, without running the matcher.
    if (str.length() <= maxChars) return str;

    // The pattern is compiled again on each call; matches are visited from left to right.
    Matcher matcher = Pattern.compile("").matcher(str);
    while (matcher.find()) {
      final int start = matcher.start();
      final int end = matcher.end();
      // A match that starts after the cut point, and every later match, cannot overlap the cut, so
      // the search stops.
      if (start > maxChars) break;
      // The match straddles the cut, so the cut moves back to where the match starts; with
      // maxChars 5 and a match covering indices 3 to 6, the result keeps only characters 0 to 2.
      if (maxChars < end) {
        maxChars = start;
        break;
      }
    }

    // maxChars never grows in the loop and is at most the string length here, so the result is at
    // most the original limit long.
    return str.substring(0, maxChars);
  }

  /**
   * Null passes through; sanitize runs this as the pass before insertSpaces.
   */
  private static String removeCharsBeforeSpacing(String value) {
    if (value == null) return null;

    return value.replaceAll("", "");
  }

  /**
   * Null passes through; sanitize runs this as the pass after insertSpaces.
   */
  private static String removeCharsAfterSpacing(String value) {
    if (value == null) return null;

    return value.replaceAll("", "");
  }

    /**
     * Returns false as soon as one value passes StringUtils.isNotBlank, and true for a null array,
     * an empty array or when no value passes.
     */
    public static boolean allNotBlank(Object... values) {
    	if (values != null && values.length > 0) {
			for (Object value : values) {
				if (StringUtils.isNotBlank(value)) {
					return false;
				}
			}
    	}

		return true;
    }

    /**
     * Read path: each entry of each kind has its text fields passed through restoreLineBreaks, is
     * edited in place on the cloud entry and is then converted to its data class. Events, IMs,
     * nicknames, organizations, relations, SIP addresses, postal addresses and websites skip
     * entries whose isAllNull is true and call toCorrectRead before converting. Emails, groups,
     * phones and structured names are converted without that filter or that call.
     */
    public static void normalizeForRead(CloudContacts cc) {
        // The id is round-tripped through text; Long.parseLong throws NumberFormatException if the
        // restored text is not a valid long.
        if (cc.getId() != null)
            cc.setId(Long.parseLong(restoreLineBreaks(cc.getId().toString())));
        cc.setCustom_ringtone(restoreLineBreaks(cc.getCustom_ringtone()));
        cc.setSend_to_voicemail(restoreLineBreaks(cc.getSend_to_voicemail()));
        cc.setStarred(restoreLineBreaks(cc.getStarred()));

        // Emails have no isAllNull filter, so every stored email entry produces an EmailData.
        ArrayList<EmailData> emails = new ArrayList<>();
		for (int i = 0; i < cc.countEmail(); i++) {
            CloudEmailData data = cc.getEmail(i);
            data.setAddress(restoreLineBreaks(data.getAddress()));
            data.setType(restoreLineBreaks(data.getType()));
            data.setLabel(restoreLineBreaks(data.getLabel()));
            data.setDisplay_name(restoreLineBreaks(data.getDisplay_name()));
            emails.add(data.convertToEmailData());
        }
        // Each list is set only after its loop has read every entry, and only when it is
        // non-empty; with zero entries the contact's existing list for that kind is left
        // untouched.
        if (!emails.isEmpty()) cc.setEmails(emails);

        ArrayList<BaseData> events = new ArrayList<>();
        for (int i = 0; i < cc.countEvent(); i++) {
            CloudEvent data = cc.getEvent(i);
            data.setStart_date(restoreLineBreaks(data.getStart_date()));
            data.setType(restoreLineBreaks(data.getType()));
            data.setLabel(restoreLineBreaks(data.getLabel()));
            // toCorrectRead runs only on entries that will be kept, and after their fields have
            // been restored.
            if (!data.isAllNull()) {
                data.toCorrectRead();
                events.add(data.convertToEventData());
            }
        }
        if (!events.isEmpty()) cc.setEvents(events);

        // Group ids go through the same text round-trip as the contact id and fail the same way on
        // non-numeric text.
        ArrayList<GroupData> groups = new ArrayList<>();
        for (int i = 0; i < cc.countGroup(); i++) {
            CloudGroup data = cc.getGroup(i);
            if (data.getId() != null)
                data.setId(Long.parseLong(restoreLineBreaks(data.getId().toString())));
            data.setTitle(restoreLineBreaks(data.getTitle()));
            data.setNotes(restoreLineBreaks(data.getNotes()));
            data.setGroup_visible(restoreLineBreaks(data.getGroup_visible()));
            data.setFavorites(restoreLineBreaks(data.getFavorites()));
            groups.add(data.convertToGroupData());
        }
        if (!groups.isEmpty()) cc.setGroups(groups);

        ArrayList<ImData> ims = new ArrayList<>();
        for (int i = 0; i < cc.countIm(); i++) {
            CloudIm data = cc.getIm(i);
            data.setData(restoreLineBreaks(data.getData()));
            data.setType(restoreLineBreaks(data.getType()));
            data.setLabel(restoreLineBreaks(data.getLabel()));
            data.setProtocol(restoreLineBreaks(data.getProtocol()));
            data.setCustom_protocol(restoreLineBreaks(data.getCustom_protocol()));
            if (!data.isAllNull()) {
                data.toCorrectRead();
                ims.add(data.convertToImData());
            }
        }
        if (!ims.isEmpty()) cc.setIms(ims);

        ArrayList<BaseData> nicknames = new ArrayList<>();
        for (int i = 0; i < cc.countNickname(); i++) {
            CloudNickname data = cc.getNickname(i);
            data.setName(restoreLineBreaks(data.getName()));
            data.setType(restoreLineBreaks(data.getType()));
            data.setLabel(restoreLineBreaks(data.getLabel()));
            if (!data.isAllNull()) {
                data.toCorrectRead();
                nicknames.add(data.convertToNicknameData());
            }
        }
        if (!nicknames.isEmpty()) cc.setNicknames(nicknames);

        // Notes are plain strings, so each restored note is added directly with no conversion or
        // null filter.
        ArrayList<String> notes = new ArrayList<>();
        for (int i = 0; i < cc.countNote(); i++) {
            CloudNote data = cc.getNote(i);
            notes.add(restoreLineBreaks(data.getNote()));
        }
        if (!notes.isEmpty()) cc.setNotes(notes);

        ArrayList<OrganizationData> organizations = new ArrayList<>();
        for (int i = 0; i < cc.countOrganization(); i++) {
            CloudOrganization data = cc.getOrganization(i);
            data.setCompany(restoreLineBreaks(data.getCompany()));
            data.setType(restoreLineBreaks(data.getType()));
            data.setLabel(restoreLineBreaks(data.getLabel()));
            data.setTitle(restoreLineBreaks(data.getTitle()));
            data.setDepartment(restoreLineBreaks(data.getDepartment()));
            data.setJob_description(restoreLineBreaks(data.getJob_description()));
            data.setSymbol(restoreLineBreaks(data.getSymbol()));
            data.setPhonetic_name(restoreLineBreaks(data.getPhonetic_name()));
            data.setOffice_location(restoreLineBreaks(data.getOffice_location()));
            data.setPhonetic_name_style(restoreLineBreaks(data.getPhonetic_name_style()));
            if (!data.isAllNull()) {
                data.toCorrectRead();
                organizations.add(data.convertToOrganizationData());
            }
        }
        if (!organizations.isEmpty()) cc.setOrganizations(organizations);

        // Phones, like emails, keep every entry, including one whose fields are all null.
        ArrayList<PhoneData> phones = new ArrayList<>();
        for (int i = 0; i < cc.countPhone(); i++) {
            CloudPhone data = cc.getPhone(i);
            data.setNumber(restoreLineBreaks(data.getNumber()));
            data.setType(restoreLineBreaks(data.getType()));
            data.setLabel(restoreLineBreaks(data.getLabel()));
            data.setNormalized_number(restoreLineBreaks(data.getNormalized_number()));
            phones.add(data.convertToPhoneData());
        }
        if (!phones.isEmpty()) cc.setPhones(phones);

        ArrayList<BaseData> relations = new ArrayList<>();
        for (int i = 0; i < cc.countRelation(); i++) {
            CloudRelation data = cc.getRelation(i);
            data.setName(restoreLineBreaks(data.getName()));
            data.setType(restoreLineBreaks(data.getType()));
            data.setLabel(restoreLineBreaks(data.getLabel()));
            if (!data.isAllNull()) {
                data.toCorrectRead();
                relations.add(data.convertToRelationData());
            }
        }
        if (!relations.isEmpty()) cc.setRelations(relations);

        ArrayList<BaseData> sipAddresses = new ArrayList<>();
        for (int i = 0; i < cc.countSipAddress(); i++) {
            CloudSipAddress data = cc.getSipAddress(i);
            data.setSip_address(restoreLineBreaks(data.getSip_address()));
            data.setType(restoreLineBreaks(data.getType()));
            data.setLabel(restoreLineBreaks(data.getLabel()));
            if (!data.isAllNull()) {
                data.toCorrectRead();
                sipAddresses.add(data.convertToSipAddressData());
            }
        }
        if (!sipAddresses.isEmpty()) cc.setSipAddresses(sipAddresses);

        // Structured names keep every entry and have no toCorrectRead step.
        ArrayList<StructuredNameData> structuredNames = new ArrayList<>();
        for (int i = 0; i < cc.countStructuredName(); i++) {
            CloudStructuredName data = cc.getStructuredName(i);
            data.setGiven_name(restoreLineBreaks(data.getGiven_name()));
            data.setMiddle_name(restoreLineBreaks(data.getMiddle_name()));
            data.setPrefix(restoreLineBreaks(data.getPrefix()));
            data.setFamily_name(restoreLineBreaks(data.getFamily_name()));
            data.setSuffix(restoreLineBreaks(data.getSuffix()));
            data.setPhonetic_given_name(restoreLineBreaks(data.getPhonetic_given_name()));
            data.setPhonetic_middle_name(restoreLineBreaks(data.getPhonetic_middle_name()));
            data.setPhonetic_family_name(restoreLineBreaks(data.getPhonetic_family_name()));
            structuredNames.add(data.convertToStructuredNameData());
        }
        if (!structuredNames.isEmpty()) cc.setStructurednames(structuredNames);

        ArrayList<StructuredPostalData> structuredPostals = new ArrayList<>();
        for (int i = 0; i < cc.countStructuredPostal(); i++) {
            CloudStructuredPostal data = cc.getStructuredPostal(i);
            data.setFormatted_address(restoreLineBreaks(data.getFormatted_address()));
            data.setType(restoreLineBreaks(data.getType()));
            data.setLabel(restoreLineBreaks(data.getLabel()));
            data.setStreet(restoreLineBreaks(data.getStreet()));
            data.setPobox(restoreLineBreaks(data.getPobox()));
            data.setNeighborhood(restoreLineBreaks(data.getNeighborhood()));
            data.setCity(restoreLineBreaks(data.getCity()));
            data.setRegion(restoreLineBreaks(data.getRegion()));
            data.setPostcode(restoreLineBreaks(data.getPostcode()));
            data.setCountry(restoreLineBreaks(data.getCountry()));
            if (!data.isAllNull()) {
                data.toCorrectRead();
                structuredPostals.add(data.convertToStructuredPostalData());
            }
        }
        if (!structuredPostals.isEmpty()) cc.setStructuredpostals(structuredPostals);

        ArrayList<BaseData> websites = new ArrayList<>();
        for (int i = 0; i < cc.countWebsite(); i++) {
            CloudWebsite data = cc.getWebsite(i);
            data.setUrl(restoreLineBreaks(data.getUrl()));
            data.setType(restoreLineBreaks(data.getType()));
            data.setLabel(restoreLineBreaks(data.getLabel()));
            if (!data.isAllNull()) {
                data.toCorrectRead();
                websites.add(data.convertToWebsiteData());
            }
        }
        if (!websites.isEmpty()) cc.setWebsites(websites);
    }

    /**
     * Delegates to insertLineBreaks, so null stays null.
     */
    public static String restoreLineBreaks(String str) {
        return insertLineBreaks(str);
    }

    /**
     * Checked exception with no message or cause; sanitize raises it when a required field fails
     * validation.
     */
    public static class InvalidContactException extends Exception {

    }

    /**
     * Validity is decided entirely by StringUtils.isInvalid.
     */
    private static void throwIfInvalid(String value) throws InvalidContactException {
        if (StringUtils.isInvalid(value)) {
            throw new InvalidContactException();
        }
    }

    /**
     * Write path: for each kind, toCorrectWrite runs on the entry first (structured names, notes
     * and groups have no such step), then every field goes through sanitize with its own length
     * limit, and the entry is converted to its data class. Flag-like fields get a limit of 1, type
     * fields 10, most text fields 256, notes 5000 and website URLs 1000. Only the email address is
     * required, so InvalidContactException can come only from that field, and it aborts the whole
     * call part-way through: emails processed before the failing one are already rewritten in
     * place, but cc.setEmails has not yet run and no later kind has been touched.
     */
    public static void sanitizeForWrite(CloudContacts cc) throws InvalidContactException {
        if (cc.getId() != null) {
            // The id is turned to text, sanitized and parsed back; a parse failure raises
            // NumberFormatException rather than InvalidContactException.
            cc.setId(Long.parseLong(sanitize(cc.getId().toString(), 256, false, "")));
        }
        cc.setCustom_ringtone(sanitize(cc.getCustom_ringtone(), 256, false, "custom_ringtone"));
        // With a limit of 1, a longer value such as "true" is cut to at most one character.
        cc.setSend_to_voicemail(sanitize(cc.getSend_to_voicemail(), 1, false, "send_to_voicemail"));
        cc.setStarred(sanitize(cc.getStarred(), 1, false, "starred"));

        ArrayList<EmailData> emails = new ArrayList<>();
        for (int i = 0; i < cc.countEmail(); i++) {
            CloudEmailData data = cc.getEmail(i);
            // The prefix builds a one-based field path such as "emails1:address"; it is used only
            // in sanitize's error log, which runs only for required fields.
            String prefix = "emails" + (i+1) + ":";
            // toCorrectWrite runs before sanitizing, so the length limits apply to whatever it
            // leaves in the fields.
            data.toCorrectWrite();
            // required is true here: the address is normalized and validated, and an invalid one
            // throws out of sanitizeForWrite.
            data.setAddress(sanitize(data.getAddress(), 256, true, prefix + "address"));
            data.setType(sanitize(data.getType(), 10, false, prefix + "type"));
            data.setLabel(sanitize(data.getLabel(), 256, false, prefix + "label"));
            data.setDisplay_name(sanitize(data.getDisplay_name(), 256, false, prefix + "display_name"));
            emails.add(data.convertToEmailData());
        }
        if (!emails.isEmpty()) cc.setEmails(emails);

        ArrayList<BaseData> events = new ArrayList<>();
        for (int i = 0; i < cc.countEvent(); i++) {
            CloudEvent data = cc.getEvent(i);
            String prefix = "events" + (i+1) + ":";
            data.toCorrectWrite();
            data.setStart_date(sanitize(data.getStart_date(), 256, false, prefix + "start_date"));
            data.setType(sanitize(data.getType(), 10, false, prefix + "type"));
            data.setLabel(sanitize(data.getLabel(), 256, false, prefix + "label"));
            events.add(data.convertToEventData());
        }
        if (!events.isEmpty()) cc.setEvents(events);

        ArrayList<GroupData> groups = new ArrayList<>();
        for (int i = 0; i < cc.countGroup(); i++) {
            CloudGroup data = cc.getGroup(i);
            String prefix = "groups" + (i+1) + ":";
            if (data.getId() != null)
                data.setId(Long.parseLong(sanitize(data.getId().toString(), 10, false, prefix + "")));
            data.setTitle(sanitize(data.getTitle(), 256, false, prefix + "title"));
            data.setNotes(sanitize(data.getNotes(), 256, false, prefix + "notes"));
            data.setGroup_visible(sanitize(data.getGroup_visible(), 1, false, prefix + "group_visible"));
            data.setFavorites(sanitize(data.getFavorites(), 10, false, prefix + "favorites"));
            groups.add(data.convertToGroupData());
        }
        if (!groups.isEmpty()) cc.setGroups(groups);

        ArrayList<ImData> ims = new ArrayList<>();
        for (int i = 0; i < cc.countIm(); i++) {
            CloudIm data = cc.getIm(i);
            // Like every prefix outside the email address, this one never reaches the log, because
            // no IM field is required.
            String prefix = (i+1) + ":";
            data.toCorrectWrite();
            data.setData(sanitize(data.getData(), 256, false, prefix + "data"));
            data.setType(sanitize(data.getType(), 10, false, prefix + "type"));
            data.setLabel(sanitize(data.getLabel(), 256, false, prefix + "label"));
            data.setProtocol(sanitize(data.getProtocol(), 10, false, prefix + "protocol"));
            data.setCustom_protocol(sanitize(data.getCustom_protocol(), 256, false, prefix + "custom_protocol"));
            ims.add(data.convertToImData());
        }
        if (!ims.isEmpty()) cc.setIms(ims);

        ArrayList<BaseData> nicknames = new ArrayList<>();
        for (int i = 0; i < cc.countNickname(); i++) {
            CloudNickname data = cc.getNickname(i);
            String prefix = "nicknames" + (i+1) + ":";
            data.toCorrectWrite();
            data.setName(sanitize(data.getName(), 256, false, prefix + "name"));
            data.setType(sanitize(data.getType(), 10, false, prefix + "type"));
            data.setLabel(sanitize(data.getLabel(), 256, false, prefix + "label"));
            nicknames.add(data.convertToNicknameData());
        }
        if (!nicknames.isEmpty()) cc.setNicknames(nicknames);

        ArrayList<String> notes = new ArrayList<>();
        for (int i = 0; i < cc.countNote(); i++) {
            CloudNote data = cc.getNote(i);
            String prefix = "notes" + (i+1) + ":";
            // Notes get the largest limit in the method, 5000 characters, and are added as plain
            // strings.
            notes.add(sanitize(data.getNote(), 5000, false, prefix + "note"));
        }
        if (!notes.isEmpty()) cc.setNotes(notes);

        ArrayList<OrganizationData> organizations = new ArrayList<>();
        for (int i = 0; i < cc.countOrganization(); i++) {
            CloudOrganization data = cc.getOrganization(i);
            String prefix = "organizations" + (i+1) + ":";
            data.toCorrectWrite();
            data.setCompany(sanitize(data.getCompany(), 256, false, prefix + "company"));
            data.setType(sanitize(data.getType(), 10, false, prefix + "type"));
            data.setLabel(sanitize(data.getLabel(), 256, false, prefix + "label"));
            data.setTitle(sanitize(data.getTitle(), 256, false, prefix + "title"));
            data.setDepartment(sanitize(data.getDepartment(), 256, false, prefix + "department"));
            data.setJob_description(sanitize(data.getJob_description(), 256, false, prefix + "job_description"));
            data.setSymbol(sanitize(data.getSymbol(), 256, false, prefix + "symbol"));
            data.setPhonetic_name(sanitize(data.getPhonetic_name(), 256, false, prefix + "phonetic_name"));
            data.setOffice_location(sanitize(data.getOffice_location(), 256, false, prefix + "office_location"));
            data.setPhonetic_name_style(sanitize(data.getPhonetic_name_style(), 256, false, prefix + "phonetic_name_style"));
            organizations.add(data.convertToOrganizationData());
        }
        if (!organizations.isEmpty()) cc.setOrganizations(organizations);

        ArrayList<PhoneData> phones = new ArrayList<>();
        for (int i = 0; i < cc.countPhone(); i++) {
            CloudPhone data = cc.getPhone(i);
            String prefix = "phones" + (i+1) + ":";
            data.toCorrectWrite();
            data.setNumber(sanitize(data.getNumber(), 256, false, prefix + "number"));
            data.setType(sanitize(data.getType(), 10, false, prefix + "type"));
            data.setLabel(sanitize(data.getLabel(), 256, false, prefix + "label"));
            data.setNormalized_number(sanitize(data.getNormalized_number(), 256, false, prefix + "normalized_number"));
            phones.add(data.convertToPhoneData());
        }
        if (!phones.isEmpty()) cc.setPhones(phones);

        ArrayList<BaseData> relations = new ArrayList<>();
        for (int i = 0; i < cc.countRelation(); i++) {
            CloudRelation data = cc.getRelation(i);
            String prefix = "relations" + (i+1) + ":";
            data.toCorrectWrite();
            data.setName(sanitize(data.getName(), 256, false, prefix + "name"));
            data.setType(sanitize(data.getType(), 10, false, prefix + "type"));
            data.setLabel(sanitize(data.getLabel(), 256, false, prefix + "label"));
            relations.add(data.convertToRelationData());
        }
        if (!relations.isEmpty()) cc.setRelations(relations);

        ArrayList<BaseData> sipAddresses = new ArrayList<>();
        for (int i = 0; i < cc.countSipAddress(); i++) {
            CloudSipAddress data = cc.getSipAddress(i);
            String prefix = "sipaddresses" + (i+1) + ":";
            data.toCorrectWrite();
            data.setSip_address(sanitize(data.getSip_address(), 256, false, prefix + "sip_address"));
            data.setType(sanitize(data.getType(), 10, false, prefix + "type"));
            data.setLabel(sanitize(data.getLabel(), 256, false, prefix + "label"));
            sipAddresses.add(data.convertToSipAddressData());
        }
        if (!sipAddresses.isEmpty()) cc.setSipAddresses(sipAddresses);

        ArrayList<StructuredNameData> structuredNames = new ArrayList<>();
        for (int i = 0; i < cc.countStructuredName(); i++) {
            CloudStructuredName data = cc.getStructuredName(i);
            // Structured names are sanitized without a toCorrectWrite call first.
            String prefix = "structurednames" + (i+1) + ":";
            data.setGiven_name(sanitize(data.getGiven_name(), 256, false, prefix + "given_name"));
            data.setMiddle_name(sanitize(data.getMiddle_name(), 256, false, prefix + "middle_name"));
            data.setPrefix(sanitize(data.getPrefix(), 256, false, prefix + "prefix"));
            data.setFamily_name(sanitize(data.getFamily_name(), 256, false, prefix + "family_name"));
            data.setSuffix(sanitize(data.getSuffix(), 256, false, prefix + "suffix"));
            data.setPhonetic_given_name(sanitize(data.getPhonetic_given_name(), 256, false, prefix + "phonetic_given_name"));
            data.setPhonetic_middle_name(sanitize(data.getPhonetic_middle_name(), 256, false, prefix + "phonetic_middle_name"));
            data.setPhonetic_family_name(sanitize(data.getPhonetic_family_name(), 256, false, prefix + "phonetic_family_name"));
            structuredNames.add(data.convertToStructuredNameData());
        }
        if (!structuredNames.isEmpty()) cc.setStructurednames(structuredNames);

        ArrayList<StructuredPostalData> structuredPostals = new ArrayList<>();
        for (int i = 0; i < cc.countStructuredPostal(); i++) {
            CloudStructuredPostal data = cc.getStructuredPostal(i);
            String prefix = "structuredpostals" + (i+1) + ":";
            data.toCorrectWrite();
            data.setFormatted_address(sanitize(data.getFormatted_address(), 256, false, prefix + "formatted_address"));
            data.setType(sanitize(data.getType(), 10, false, prefix + "type"));
            data.setLabel(sanitize(data.getLabel(), 256, false, prefix + "label"));
            data.setStreet(sanitize(data.getStreet(), 256, false, prefix + "street"));
            data.setPobox(sanitize(data.getPobox(), 256, false, prefix + "pobox"));
            data.setNeighborhood(sanitize(data.getNeighborhood(), 256, false, prefix + "neighborhood"));
            data.setCity(sanitize(data.getCity(), 256, false, prefix + "city"));
            data.setRegion(sanitize(data.getRegion(), 256, false, prefix + "region"));
            data.setPostcode(sanitize(data.getPostcode(), 256, false, prefix + "postcode"));
            data.setCountry(sanitize(data.getCountry(), 256, false, prefix + "country"));
            structuredPostals.add(data.convertToStructuredPostalData());
        }
        if (!structuredPostals.isEmpty()) cc.setStructuredpostals(structuredPostals);

        ArrayList<BaseData> websites = new ArrayList<>();
        for (int i = 0; i < cc.countWebsite(); i++) {
            CloudWebsite data = cc.getWebsite(i);
            String prefix = "websites" + (i+1) + ":";
            data.toCorrectWrite();
            // URLs are allowed up to 1000 characters, more than any other field except notes.
            data.setUrl(sanitize(data.getUrl(), 1000, false, prefix + "url"));
            data.setType(sanitize(data.getType(), 10, false, prefix + "type"));
            data.setLabel(sanitize(data.getLabel(), 256, false, prefix + "label"));
            websites.add(data.convertToWebsiteData());
        }
        if (!websites.isEmpty()) cc.setWebsites(websites);
    }

    /**
     * Runs the shared write pipeline; every step returns null for null, so a null value comes back
     * as null when required is false. The order is significant: newlines go before the character
     * passes, and truncation comes last among the always-run steps so that the limit applies to
     * the final text. Normalization and validation run only when required is true, after
     * truncation.
     */
    public static String sanitize(String value, int maxLength, boolean required, String name) throws InvalidContactException {
        String result = removeLineBreaks(value);
        result = removeCharsBeforeSpacing(result);
        result = insertSpaces(result);
        result = removeCharsAfterSpacing(result);
        // Truncation counts characters after the earlier passes, so a value may be cut even if its
        // original form was shorter, or kept whole if the passes shortened it.
        result = truncateToLength(result, maxLength);
        // Only required fields are normalized, so non-required fields keep their dash characters
        // as they are.
        if (required) {
            result = normalizeText(result);
            try {
                throwIfInvalid(result);
            } catch (InvalidContactException e) {
                // The log records the field path and the original value before any change, then
                // the same exception is rethrown to the caller.
                DebugLog.error(TAG, "[ContactsHelperException] " + name + "(" + value + ") is invalid. Can not store.", e);
                throw e;
            }
        }

        return result;
    }

    private static String insertLineBreaks(String value) {
        if (value == null) return null;

        return value;
    }

    private static String removeLineBreaks(String value) {
        if (value == null) return null;

        // Only line feed characters are removed; a carriage return stays, so "a\r\nb" becomes
        // "a\rb".
        return value.replaceAll("\n", "");
    }

    private static String insertSpaces(String value) {
        if (value == null) return null;

        return value;
    }

    /**
     * Builds a new CloudContacts from a device Contact. The id is always set from getRawId, even
     * when null. Other values are set only when present: scalars when non-null, lists when
     * non-null and non-empty. Nickname and structured name are single objects on Contact and are
     * each wrapped in a one-element list. Values not set keep whatever the CloudContacts
     * constructor gives them.
     */
    public static CloudContacts toCloudContacts(Contact cp) {
        CloudContacts result = new CloudContacts();
        result.setId(cp.getRawId());
        if (cp.getCustomRington() != null)
            result.setCustom_ringtone(cp.getCustomRington());

        if (cp.getSendToVoicemail() != null)
            result.setSend_to_voicemail(String.valueOf(cp.getSendToVoicemail()));

        if (cp.getStarred() != null)
            result.setStarred(String.valueOf(cp.getStarred()));

        if (cp.getEmail() != null && !cp.getEmail().isEmpty())
            result.setEmails(cp.getEmail());

        if (cp.getEvent() != null && !cp.getEvent().isEmpty())
            result.setEvents(cp.getEvent());

        if (cp.getIm() != null && !cp.getIm().isEmpty())
            result.setIms(cp.getIm());

        if (cp.getNickname() != null)
            result.setNicknames(new ArrayList<BaseData>(Collections.singletonList(cp.getNickname())));

        if (cp.getNote() != null && !cp.getNote().isEmpty())
            result.setNotes(cp.getNote());

        if (cp.getOrganization() != null && !cp.getOrganization().isEmpty())
            result.setOrganizations(cp.getOrganization());

        if (cp.getPhone() != null && !cp.getPhone().isEmpty())
            result.setPhones(cp.getPhone());

        if (cp.getRelation() != null && !cp.getRelation().isEmpty())
            result.setRelations(cp.getRelation());

        if (cp.getSipAddress() != null && !cp.getSipAddress().isEmpty())
            result.setSipAddresses(cp.getSipAddress());

        if (cp.getStructuredName() != null)
            result.setStructurednames(new ArrayList<>(Collections.singletonList(cp.getStructuredName())));

        if (cp.getStructuredPostal() != null && !cp.getStructuredPostal().isEmpty())
            result.setStructuredpostals(cp.getStructuredPostal());

        if (cp.getWebsite() != null && !cp.getWebsite().isEmpty())
            result.setWebsites(cp.getWebsite());
        return result;
    }

    /**
     * Used only for required fields in sanitize. Null or empty input returns unchanged without
     * further steps; otherwise the text is first normalized by StringUtils.normalize, then dash
     * variants are unified.
     */
    private static String normalizeText(String address) {
      if (StringUtils.isEmpty(address)) return address;

      String target = StringUtils.normalize(address);
      // Replaces hyphen, non-breaking hyphen, en dash, em dash, horizontal bar, minus sign and
      // both katakana prolonged sound marks with an ASCII hyphen, e.g. "a–b" becomes "a-b".
      target = target.replaceAll("[\u2010\u2011\u2013\u2014\u2015\u2212\u30fc\uff70]", "-"); // HYPHEN
      target = target.replaceAll("", "");
      return target;
    }
}
