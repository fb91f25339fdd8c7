/*
 * Caches cloud contacts in a private SQLite database file under the app's cache directory, as a
 * single shared helper obtained through getInstance. insertContact flattens each CloudContacts
 * into one contacts row, with JSON columns, a chosen display name and Japanese sort keys, plus
 * several search rows holding normalized name, phone and e-mail keys linked back by contacts_id.
 * queryContacts and getContactById read those rows back as cursors in section order, and
 * getContactId pulls the contact id from either kind of result. A separate info table stores
 * metadata about the backup file the cache came from, so isBackupSame can tell whether a reload is
 * needed. Any schema version change drops and recreates all three tables.
 */
package com.lanretix.android.welsavio.db.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;
import com.lanretix.android.welsavio.db.contacts.ContactSql.BackupField;
import com.lanretix.android.welsavio.db.contacts.ContactSql.ContactColumn;
import com.lanretix.android.welsavio.db.contacts.ContactSql.ContactKind;
import com.lanretix.android.welsavio.db.contacts.ContactSql.ContactType;
import com.lanretix.android.welsavio.db.contacts.ContactSql.InfoColumn;
import com.lanretix.android.welsavio.db.contacts.ContactSql.ItemKind;
import com.lanretix.android.welsavio.db.contacts.ContactSql.SearchColumn;
import com.lanretix.android.welsavio.db.contacts.ContactSql.Table;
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

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class ContactsDbHelper extends SQLiteOpenHelper {
	/**
	 * Changing this number makes onUpgrade or onDowngrade run, which drops every table, so all
	 * cached contacts and backup info are lost.
	 */
	private static final int VERSION = 4;

	/**
	 * Collation keys from this collator are stored in the rows, so every row must be built with
	 * the same collator for the stored order to hold.
	 */
	private static final Collator collator = Collator.getInstance(Locale.JAPANESE);
	/**
	 * Lazily created by getInstance; defaultName below is filled there too, so insertContact
	 * relies on getInstance having run first.
	 */
	private static ContactsDbHelper instance;
	private static String defaultName = null;

	private static final Pattern latinPattern = Pattern.compile("^[A-Za-z]+$");

	/**
	 * Matches a string made only of hiragana or katakana letters; used on the one-character
	 * section taken from the sort name.
	 */
	private static final Pattern kanaPattern = Pattern.compile("^[\u3041-\u3096\u30A1-\u30FA]+$");

	private static final String infoSelection = InfoColumn.item.name() + "=?";
	private static final String[] infoColumns = {InfoColumn.data.name()};

	/**
	 * Kana contacts sort first, then Latin, then everything else, since the type names compare as
	 * type01 < type02 < type99. Within a type, rows order by section key, then name key, with the
	 * raw sort name as the last tie-breaker.
	 */
	private static final String sortOrder =
		ContactColumn.sort_type.name() + " ASC, " +
		ContactColumn.sort_section_collation_key.name() + " ASC, " +
		ContactColumn.sort_name_collation_key.name() + " ASC, " +
		ContactColumn.sort_name .name() + " ASC";

	private static final String idSelection = ContactColumn._id + "=?";

	/**
	 * The database lives in the cache directory, which the system may clear, so its contents must
	 * always be rebuildable from the cloud backup.
	 */
	private ContactsDbHelper(Context context) {
		super(context,
			new File(context.getCacheDir(), "aui_contacts.db").getAbsolutePath(),
			null,
			VERSION);
	}

	/**
	 * Despite its name, this drops the contacts, search and info tables and then recreates them
	 * through createIndexes. Each drop is tried on its own, so a failure is logged and the
	 * remaining steps still run.
	 */
	private void createTables(SQLiteDatabase db) {
		try {
			db.execSQL(ContactSql.dropContactsTableSql());
		} catch (Throwable e) {
			DebugLog.exception(e);
		}
		try {
			db.execSQL(ContactSql.dropSearchTableSql());
		} catch (Throwable e) {
			DebugLog.exception(e);
		}
		try {
			db.execSQL(ContactSql.dropInfoTableSql());
		} catch (Throwable e) {
			DebugLog.exception(e);
		}
		createIndexes(db);
	}

	/**
	 * Fills the four sort columns and the sort type from a name: the name is turned into hiragana,
	 * full-width kana form, and its first character picks the index section. For example, "たなか"
	 * gives section "た" and type01, "smith" gives section "S" and type02, and "123" gives section
	 * "#" and type99.
	 */
	private void putSortKeys(ContentValues values, String name) {
		String sortName = toSortName(name);

		String section = sortName.substring(0, 1);
		boolean isEmpty = StringUtils.isEmpty(section);
		if (isEmpty) section = "#";

		boolean validSection = false;
		ContactType type = ContactType.type99;

		// Hiragana is tried first and katakana second; both tables map to the same hiragana row
		// head, so "カ" and "か" share the section "か".
		if (kanaPattern.matcher(section).matches()) {
			boolean match = false;
			for (HiraganaSection e : HiraganaSection.values()) {
				match = e.pattern.matcher(section).matches();
				if (match) {
					section = e.section;
					break;
				}
			}
			if (!match) {
				for (KatakanaSection e : KatakanaSection.values()) {
					if (e.pattern.matcher(section).matches()) {
						section = e.section;
						break;
					}
				}
			}
			validSection = true;
			type = ContactType.type01;

		} else if (latinPattern.matcher(section).matches()) {
			// Latin initials are upper-cased so that "s" and "S" fall into one section.
			validSection = true;
			type = ContactType.type02;
			section = section.toUpperCase();

		} else if (isEmpty) {
			validSection = true;

		}
		// Any initial that is neither kana nor an ASCII letter, such as a digit or a kanji, is
		// grouped under "#".
		if (!validSection) section = "#";

		values.put(ContactColumn.sort_name.name(), sortName);
		values.put(ContactColumn.sort_name_collation_key.name(), collator.getCollationKey(sortName).toByteArray());
		values.put(ContactColumn.sort_section.name(), section);
		values.put(ContactColumn.sort_section_collation_key.name(), collator.getCollationKey(section).toByteArray());
		values.put(ContactColumn.sort_type.name(), type.name());
	}

	/**
	 * Empty or null names sort as "", otherwise the name is normalized so that katakana and
	 * hiragana readings sort together.
	 */
	private String toSortName(String name) {
		if (StringUtils.isEmpty(name)) return "";
		return StringUtils.toFullWidthKana(StringUtils.toHiragana(name));
	}

	/**
	 * Despite its name, this creates the three tables; each create is tried on its own, with
	 * failures logged and not rethrown.
	 */
	private void createIndexes(SQLiteDatabase db) {
		try {
			db.execSQL(ContactSql.createContactsTableSql());
		} catch (Throwable e) {
			DebugLog.exception(e);
		}
		try {
			db.execSQL(ContactSql.createSearchTableSql());
		} catch (Throwable e) {
			DebugLog.exception(e);
		}
		try {
			db.execSQL(ContactSql.createInfoTableSql());
		} catch (Throwable e) {
			DebugLog.exception(e);
		}
	}

	//region backupInfo
	String joinNonBlank(String... data) {
		// Joins the non-blank parts after trimming each one, with no separator, so " 山田 ", null,
		// "太郎" becomes "山田太郎"; if every part is blank the result is "".
		final StringBuilder builder = new StringBuilder();
		for (String s : data) {
			if (StringUtils.isNotBlank(s)) builder.append(s.trim());
		}
		return builder.toString();
	}

	/**
	 * Returns the data column of the first info row whose item matches, or "" when there is no row
	 * or the query fails.
	 */
	private String queryInfoValue(BackupField item) {
		try {
			final SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(
				Table.info.name(),
				infoColumns,
				infoSelection,
				new String[]{ item.name() },
				null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) return cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
		} catch (Throwable e) {
			DebugLog.warning(e, "item=" + item);
		}

		return "";
	}
	//endregion

	//region getInstance
	public synchronized static ContactsDbHelper getInstance(Context context) {
		// Synchronized, so concurrent first calls still build only one helper.
		if (instance == null) instance = new ContactsDbHelper(context);
		// The fallback display name is read from the resources of the context passed to the first
		// call.
		if (defaultName == null) defaultName = context.getString(R.string.aui_text_unknown);
		return instance;
	}
	//endregion

	//region insertBackupInfo
	public void insertBackupInfo(BackupFileSearchResponse.Response.File file) {
		// Stores the four backup fields that isBackupSame later compares, as one item/data row
		// each.
		final ArrayList<ContentValues> list = new ArrayList<>();
		ContentValues values = new ContentValues();

		values.put(InfoColumn.item.name(), BackupField.AddressId.name());
		values.put(InfoColumn.data.name(), file.getAddressId());
		list.add(values);

		values = new ContentValues();
		values.put(InfoColumn.item.name(), BackupField.DataCount.name());
		values.put(InfoColumn.data.name(), file.getDataCountString());
		list.add(values);

		values = new ContentValues();
		values.put(InfoColumn.item.name(), BackupField.BackupDate.name());
		values.put(InfoColumn.data.name(), file.getFileBackupDateString());
		list.add(values);

		values = new ContentValues();
		values.put(InfoColumn.item.name(), BackupField.FileBytes.name());
		values.put(InfoColumn.data.name(), file.getFileBytesString());
		list.add(values);

		// Each row is inserted separately; a failed insert is logged and does not stop the others.
		for (ContentValues data : list) {
			try {
				final SQLiteDatabase db = getWritableDatabase();
				final long insert = db.insert(Table.info.name(), null, data);
				if (insert == -1) DebugLog.error("insert error=" + data.get(InfoColumn.item.name()));
			} catch (Throwable e) {
				DebugLog.warning(e, "insert error=" + data.get(InfoColumn.item.name()));
			}
		}
	}
	//endregion

	//region queryContacts
	public Cursor queryContacts(String query) {
		// Returns null on any error; otherwise the caller owns the cursor and must close it.
		try {
			final SQLiteDatabase db = getReadableDatabase();
			// An empty query lists every contact; any other query goes through ContactSql's search
			// SQL, ordered the same way.
			if (StringUtils.isEmpty(query)) return db.query(
				Table.contacts.name(), null, null, null, null, null, sortOrder);

			final String sql = ContactSql.buildSearchQuery(query) + " ORDER BY " + sortOrder;
			return db.rawQuery(sql, null);
		} catch (Throwable e) {
			DebugLog.exception(e);
		}
		return null;
	}
	//endregion

	//region insertContact
	public void insertContact(Gson gson, CloudContacts data) {
		// This call is outside any try block, so a failure to open the database reaches the
		// caller.
		final SQLiteDatabase db = getWritableDatabase();
		final ContentValues values = new ContentValues();
		final ArrayList<ContentValues> searchItems = new ArrayList<>();

		ItemKind itemKind = ItemKind.unknown;
		// Display name priority: first usable structured name, else the first non-blank phone,
		// else the first non-blank e-mail, else the resource default. itemKind records which
		// source won.
		String displayName = defaultName;

		values.put(ContactColumn.id.name(), data.getId());
		values.put(ContactColumn.custom_ringtone.name(), data.getCustom_ringtone());
		values.put(ContactColumn.send_to_voicemail.name(), data.getSend_to_voicemail());
		values.put(ContactColumn.starred.name(), data.getStarred());

		final ArrayList<CloudStructuredName> structurednames = data.getStructurednames();
		if (structurednames != null && !structurednames.isEmpty()) {
			values.put(ContactColumn.structurednames.name(), gson.toJson(structurednames));
			// Each structured name adds search rows tagged with its list index i, but only the
			// first one that yields a display string sets display_name.
			for (int i = 0; i < structurednames.size(); i++) {
				final CloudStructuredName e = structurednames.get(i);
				String display_family_name = e.getFamily_name();
				String display_middle_name = e.getMiddle_name();
				String display_given_name = e.getGiven_name();
				final StringBuilder display = new StringBuilder();
				// Written parts are joined family, middle, given with single spaces, skipping
				// blank ones.
				for (String s : new String[]{
					display_family_name, display_middle_name, display_given_name}) {
					if (!StringUtils.isBlank(s)) {
						s = s.trim();
						if (display.length() <= 0) {
							display.append(s);
						} else {
							display.append(" ");
							display.append(s);
						}
					}
				}

				// Without a written name, the phonetic name is displayed instead
				if (display.length() <= 0) {
					display_family_name = e.getPhonetic_family_name();
					display_middle_name = e.getPhonetic_middle_name();
					display_given_name = e.getPhonetic_given_name();
					for (String s : new String[]{
						display_family_name, display_middle_name, display_given_name}) {
						if (!StringUtils.isBlank(s)) {
							s = s.trim();
							if (display.length() <= 0) {
								display.append(s);
							} else {
								display.append(" ");
								display.append(s);
							}
						}
					}
				}
				// A name entry with no written or phonetic parts adds no search rows and cannot
				// become the display name.
				if (display.length() > 0) {
					final StringBuilder phonetic = new StringBuilder();

					final String phonetic_family_name = e.getPhonetic_family_name();
					final String phonetic_middle_name = e.getPhonetic_middle_name();
					final String phonetic_given_name = e.getPhonetic_given_name();

					final ArrayList<String> names = new ArrayList<>();
					final String[] family_names = new String[]{display_family_name, phonetic_family_name};
					final String[] middle_names = new String[]{display_middle_name, phonetic_middle_name};
					final String[] given_names = new String[]{display_given_name, phonetic_given_name};
					// Both family-first and given-first orders are collected, so a search works in
					// either order. Family 山田/やまだ with given 太郎/たろう yields eight keys, from "山田太郎"
					// to "たろうやまだ".
					collectCombinations(family_names, middle_names, given_names, names);
					collectCombinations(given_names, middle_names, family_names, names);
					for (String name : names) {
						final ContentValues searchItem = new ContentValues();

						searchItem.put(SearchColumn.item_type.name(), ContactKind.name.name());
						searchItem.put(SearchColumn.search_data.name(), name);
						searchItem.put(SearchColumn.search_name.name(), toSearchNameKey(name));
						searchItem.put(SearchColumn.item_index.name(), i);

						searchItems.add(searchItem);
					}

					// The sort name prefers each phonetic part and falls back to the written part,
					// joined without spaces, so contacts sort by reading rather than by kanji.
					final String family_name = StringUtils.isBlank(phonetic_family_name) ? display_family_name : phonetic_family_name;
					final String middle_name = StringUtils.isBlank(phonetic_middle_name) ? display_middle_name : phonetic_middle_name;
					final String given_name = StringUtils.isBlank(phonetic_given_name) ? display_given_name : phonetic_given_name;
					for (String s : new String[]{family_name, middle_name, given_name}) {
						if (StringUtils.isNotBlank(s)) phonetic.append(s.trim());
					}

					// display_name keeps the spaced written form, while displayName (used only for
					// sort keys) gets the phonetic form.
					if (itemKind == ItemKind.unknown) {
						values.put(ContactColumn.display_name.name(), display.toString());
						itemKind = ItemKind.structurednames;
						displayName = phonetic.toString();
					}
				}
			}
		}
		final ArrayList<CloudOrganization> organizations = data.getOrganizations();
		if (organizations != null && !organizations.isEmpty()) {
			values.put(ContactColumn.organizations.name(), gson.toJson(organizations));
		}
		final ArrayList<CloudPhone> phones = data.getPhones();
		if (phones != null && !phones.isEmpty()) {
			values.put(ContactColumn.phones.name(), gson.toJson(phones));
			// Each phone's list index is stored with its search row, so the row can be traced back
			// to one entry in the phones JSON.
			for (int i = 0; i < phones.size(); i++) {
				CloudPhone e = phones.get(i);
				final String number = StringUtils.toFullWidthKana(e.getNumber());
				if (StringUtils.isNotBlank(number)) {
					final String display = StringUtils.toFullWidthKana(number).trim();
					// The search data is the number normalized to digits, with Japan as the
					// default region for formatting, while display_name keeps the trimmed,
					// un-normalized text.
					final String normalized = PhoneNumberUtils.normalizeNumber(PhoneNumberUtils.formatNumber(
						display, Locale.JAPAN.getCountry()));

					ContentValues searchItem = new ContentValues();
					searchItem.put(SearchColumn.item_type.name(), ContactKind.phone.name());
					searchItem.put(SearchColumn.search_data.name(), normalized);
					searchItem.put(SearchColumn.search_name.name(), toSearchKey(normalized));
					searchItem.put(SearchColumn.item_index.name(), i);
					searchItems.add(searchItem);

					if (itemKind == ItemKind.unknown) {
						values.put(ContactColumn.display_name.name(), display);
						itemKind = ItemKind.phones;
						displayName = display;
					}
				}
			}
		}
		final ArrayList<CloudEmailData> emails = data.getEmails();
		if (emails != null && !emails.isEmpty()) {
			values.put(ContactColumn.emails.name(), gson.toJson(emails));
			for (int i = 0; i < emails.size(); i++) {
				CloudEmailData e = emails.get(i);
				final String email = e.getAddress();
				if (StringUtils.isNotBlank(email)) {
					ContentValues searchItem = new ContentValues();
					searchItem.put(SearchColumn.item_type.name(), ContactKind.mail.name());
					// The raw address is kept as search data; only the search key is normalized.
					searchItem.put(SearchColumn.search_data.name(), email);
					searchItem.put(SearchColumn.search_name.name(), toSearchKey(email));
					searchItem.put(SearchColumn.item_index.name(), i);
					searchItems.add(searchItem);

					if (itemKind == ItemKind.unknown) {
						values.put(ContactColumn.display_name.name(), email);
						itemKind = ItemKind.emails;
						displayName = email;
					}
				}
			}
		}
		final ArrayList<CloudStructuredPostal> structuredpostals = data.getStructuredpostals();
		if (structuredpostals != null && !structuredpostals.isEmpty()) {
			values.put(ContactColumn.structuredpostals.name(), gson.toJson(structuredpostals));
		}
		final ArrayList<CloudGroup> groups = data.getGroups();
		if (groups != null && !groups.isEmpty()) {
			values.put(ContactColumn.groups.name(), gson.toJson(groups));
		}
		final ArrayList<CloudEvent> events = data.getEvents();
		if (events != null && !events.isEmpty()) {
			values.put(ContactColumn.events.name(), gson.toJson(events));
		}
		final ArrayList<CloudIm> ims = data.getIms();
		if (ims != null && !ims.isEmpty()) {
			values.put(ContactColumn.ims.name(), gson.toJson(ims));
		}
		final ArrayList<CloudWebsite> websites = data.getWebsites();
		if (websites != null && !websites.isEmpty()) {
			values.put(ContactColumn.websites.name(), gson.toJson(websites));
		}
		final ArrayList<CloudNickname> nicknames = data.getNicknames();
		if (nicknames != null && !nicknames.isEmpty()) {
			values.put(ContactColumn.nicknames.name(), gson.toJson(nicknames));
		}
		final ArrayList<CloudNote> notes = data.getNotes();
		if (notes != null && !notes.isEmpty()) {
			values.put(ContactColumn.notes.name(), gson.toJson(notes));
		}
		final ArrayList<CloudRelation> relations = data.getRelations();
		if (relations != null && !relations.isEmpty()) {
			values.put(ContactColumn.relations.name(), gson.toJson(relations));
		}
		final ArrayList<CloudSipAddress> sipaddresses = data.getSipaddresses();
		if (sipaddresses != null && !sipaddresses.isEmpty()) {
			values.put(ContactColumn.sipaddresses.name(), gson.toJson(sipaddresses));
		}

		// Reached only when no name, phone or e-mail yielded a value, so display_name and the sort
		// keys both use the resource default.
		if (itemKind == ItemKind.unknown) {
			values.put(ContactColumn.display_name.name(), displayName);
		}
		values.put(ContactColumn.display_item.name(), itemKind.name());
		putSortKeys(values, displayName);

		// The contacts row is written first because every search row needs its new row id in
		// contacts_id.
		final long id = db.insert(Table.contacts.name(), null, values);
		if (id == -1) {
			DebugLog.error("insert error=" + data);
		} else {
			// Search rows are inserted one by one with no transaction; a failed row is logged and
			// the contact row stays.
			for (ContentValues searchItem : searchItems) {
				try {
					searchItem.put(SearchColumn.contacts_id.name(), id);
					final long searchId = db.insert(Table.search.name(), null, searchItem);
					if (searchId == -1) {
						DebugLog.error("searchItem={" +
							SearchColumn.item_type.name() + "=" +
							searchItem.get(SearchColumn.item_type .name()) + ", " +
							SearchColumn.item_index.name() + "=" +
							searchItem.get(SearchColumn.item_index.name()) + ", " +
							SearchColumn.search_data.name() + "=" +
							searchItem.get(SearchColumn.search_data.name()) + "} insert error=" +
							data);
					}

				} catch (Throwable e) {
					DebugLog.exception(e, "searchItem={" +
						SearchColumn.item_type.name() + "=" +
						searchItem.get(SearchColumn.item_type .name()) + ", " +
						SearchColumn.item_index.name() + "=" +
						searchItem.get(SearchColumn.item_index.name()) + ", " +
						SearchColumn.search_data.name() + "=" +
						searchItem.get(SearchColumn.search_data.name()) + "}");
				}
			}
		}
	}
	//endregion

	//region on
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only creates the tables; there is nothing to drop on a new database.
		createIndexes(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards the cache rather than migrating it, since the data can be
		// reloaded.
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}
	//endregion

	String toNormalizedKana(String source) {
		// Null or empty input gives "", so the key builders below never see null.
		if (StringUtils.isEmpty(source)) return "";

		final String allKana = StringUtils.toFullWidthKana(source);
		final String replacedCountryCode = ContactSql.replaceCountryCode(allKana);
		final String removedSpaces = ContactSql.removeSpaces(replacedCountryCode);

		return removedSpaces;
	}

	String toSearchNameKey(String name) {
		// Name keys are additionally turned into hiragana and half-width form, so searches on
		// katakana, hiragana or full-width Latin text map to one key.
		final String normalizedKana = toNormalizedKana(name);
		final String hiragana = StringUtils.toHiragana(normalizedKana);
		final String oneByte = StringUtils.toHalfWidth(hiragana);
		final String removedHyphens = ContactSql.removeHyphens(oneByte);
		return removedHyphens;
	}

	String toSearchKey(String source) {
		// Phone and e-mail keys skip the hiragana and half-width steps and only drop hyphens after
		// the shared normalization.
		final String normalizedKana = toNormalizedKana(source);
		final String removedHyphens = ContactSql.removeHyphens(normalizedKana);
		return removedHyphens;
	}

	// Adds each joined first+middle+last and first+last combination once
	void collectCombinations(
		String[] family_names,
		String[] middle_names,
		String[] given_names,
		ArrayList<String> list
	) {
		// Duplicates are skipped, so a missing middle name or identical written and phonetic parts
		// add nothing new.
		for (String family_name : family_names) {
			for (String middle_name : middle_names) {
				for (String given_name : given_names) {
					final String name = joinNonBlank(family_name, middle_name, given_name);
					if (StringUtils.isNotEmpty(name) && !list.contains(name)) list.add(name);
				}
			}
			for (String given_name : given_names) {
				final String name = joinNonBlank(family_name, given_name);
				if (StringUtils.isNotEmpty(name) && !list.contains(name)) list.add(name);
			}
		}
	}

	/**
	 * On success returns a cursor already moved to the single matching row, which the caller must
	 * close. When no row matches or an error occurs, the cursor is closed here and null is
	 * returned.
	 */
	public Cursor getContactById(long id) {
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(
				Table.contacts.name(), null, idSelection, new String[]{String.valueOf(id)}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) return cursor;
			if (cursor != null) cursor.close();

		} catch (Throwable e) {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable ignore) {
				}
			}
			DebugLog.exception(e);
		}
		return null;
	}

	public Long getContactId(Cursor cursor) {
		try {
			// Search-query cursors carry contacts_id, while plain contacts cursors only have _id,
			// so both result shapes yield the contact's row id. Returns null when neither column
			// can be read.
			final int columnIndex = cursor.getColumnIndex(SearchColumn.contacts_id.name());
			return columnIndex >= 0 ?
				cursor.getLong(columnIndex) :
				cursor.getLong(cursor.getColumnIndexOrThrow(ContactColumn._id.name()));

		} catch (Throwable e) {
			DebugLog.exception(e);
		}
		return null;
	}

	/**
	 * Compares all four stored backup fields with the file's values, stopping at the first
	 * mismatch; a missing stored field reads as "" and so never matches a non-empty value.
	 */
	public boolean isBackupSame(BackupFileSearchResponse.Response.File file) {
		return
			queryInfoValue(BackupField.AddressId).equals(file.getAddressId()) &&
			queryInfoValue(BackupField.DataCount).equals(file.getDataCountString()) &&
			queryInfoValue(BackupField.BackupDate).equals(file.getFileBackupDateString()) &&
			queryInfoValue(BackupField.FileBytes).equals(file.getFileBytesString());
	}

	/**
	 * Clears the contacts, search and info tables by dropping and recreating them.
	 */
	public void rebuildTables() {
		createTables(getWritableDatabase());
	}

	/**
	 * Maps a single hiragana character, small and voiced forms included, to the head character of
	 * its row for the index sections.
	 */
	private enum HiraganaSection {
		A("あ", "^[ぁ-おゔ]+$"),
		KA("か", "^[か-ごゕゖ]+$"),
		SA("さ", "^[さ-ぞ]+$"),
		TA("た", "^[た-ど]+$"),
		NA("な", "^[な-の]+$"),
		HA("は", "^[は-ぽ]+$"),
		MA("ま", "^[ま-も]+$"),
		YA("や", "^[ゃ-よ]+$"),
		RA("ら", "^[ら-ろ]+$"),
		WA("わ", "^[ゎ-を]+$"),
		N("ん", "^[ん]+$");

		final String section;
		final Pattern pattern;
		HiraganaSection(String section, String pattern) {
			this.section = section;
			this.pattern = Pattern.compile(pattern);
		}
	}

	/**
	 * Katakana counterpart of HiraganaSection, with the same hiragana heads, so both scripts share
	 * section labels.
	 */
	private enum KatakanaSection {
		A("あ", "^[ァ-オヴ]+$"),
		KA("か", "^[カ-ゴヵヶ]+$"),
		SA("さ", "^[サ-ゾ]+$"),
		TA("た", "^[タ-ド]+$"),
		NA("な", "^[ナ-ノ]+$"),
		HA("は", "^[ハ-ポ]+$"),
		MA("ま", "^[マ-モ]+$"),
		YA("や", "^[ャ-ヨ]+$"),
		RA("ら", "^[ラ-ロ]+$"),
		WA("わ", "^[ヮ-ヲヷ-ヺ]+$"),
		N("ん", "^[ン]+$");

		final String section;
		final Pattern pattern;
		KatakanaSection(String section, String pattern) {
			this.section = section;
			this.pattern = Pattern.compile(pattern);
		}
	}
}
