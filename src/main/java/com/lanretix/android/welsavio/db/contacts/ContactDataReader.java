/*
 * Builds contact objects from the row a Cursor is currently positioned on. read fills the display
 * and sort fields, and when the caller says search columns are present it also fills the matched
 * item type, data and index, then decodes only the one Gson-encoded column that matters for that
 * kind through the inherited setters. Each static readX helper makes a throwaway instance just to
 * reuse one inherited Gson setter and getter for a single column. Setters that turn column text
 * into enum constants leave the field unset on empty or unknown text and log instead of throwing.
 */
package com.lanretix.android.welsavio.db.contacts;

import android.database.Cursor;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.services.data.contacts.CloudContacts;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudStructuredName;

import java.util.ArrayList;

/**
 * Each instance is a snapshot of one cursor row, holding fields from both the contacts and search
 * tables alongside the inherited contact detail lists.
 */
public class ContactDataReader extends CloudContacts
{
	/* ***************************************************************** */
	/* DB 参照カラム */
	/* ***************************************************************** */

	// searchテーブルのカラム
	private ContactSql.ContactKind searchItemType;
	String searchData;
	/**
	 * Set only by read when hasSearch is true, so it stays 0 for rows read without search columns.
	 */
	int itemIndex;

	// contactsテーブルのカラム
	private String displayName;
	/**
	 * Filled by setDisplayItem and stays null when display_item is empty or is not an ItemKind
	 * constant name.
	 */
	private ContactSql.ItemKind itemKind;
	private String sortName;
	private String sortSection;
	/**
	 * Stays null for empty or unrecognised sort_type text, as setSortType only assigns on a
	 * successful enum lookup.
	 */
	private ContactSql.ContactType sortType;

	/* ***************************************************************** */
	/* パース処理 */
	/* ***************************************************************** */

	/*
	 * 連絡先の基本情報のみ
	 */
	private static ContactDataReader readBaseFields(Gson gson, Cursor cursor)
	{
		ContactDataReader reader = new ContactDataReader();

		// Every column lookup uses getColumnIndexOrThrow, so a query lacking any of these five
		// columns fails here with IllegalArgumentException rather than returning partial data.
		reader.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.display_name.name())));
		reader.setDisplayItem(cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.display_item.name())));
		reader.setSortName(cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.sort_name.name())));
		reader.setSortSection(cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.sort_section.name())));
		reader.setSortType(cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.sort_type.name())));

		return reader;
	}

	/*
	 * 連絡先の基本情報と、検索データがあればその項目をパース
	 */
	public static ContactDataReader read(Gson gson, Cursor cursor, boolean hasSearch)
	{
		// Base fields are read first and do not depend on hasSearch, so the search branch only
		// adds to them.
		ContactDataReader reader = readBaseFields(gson, cursor);

		// hasSearch must match the query's columns: if it is true but item_type, search_data or
		// item_index are absent, the lookups below throw.
		if (hasSearch)
		{
			// 検索データがある場合

			reader.setSearchItemType(cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.SearchColumn.item_type.name())));
			reader.setSearchData(cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.SearchColumn.search_data.name())));
			reader.setItemIndex(cursor.getInt(cursor.getColumnIndexOrThrow(ContactSql.SearchColumn.item_index.name())));

			// kind is null when item_type was empty or not a ContactKind name, and then no detail
			// column is decoded at all.
			ContactSql.ContactKind kind = reader.getSearchItemType();

			if (kind != null)
			{
				switch (kind)
				{
					// Both name and read matches are decoded from the same structurednames column.
					case name:
					case read:
						reader.setStructuredNames(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.structurednames.name())));
						break;

					case phone:
						reader.setPhones(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.phones.name())));
						break;

					case mail:
						reader.setEmails(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.emails.name())));
						break;

					// Any other kind keeps only the search fields, with no detail list decoded.
					default:
						break;
				}
			}
		}

		return reader;
	}

	/*
	 * 以下 特定要素のみ読み込み
	 */

	public static ArrayList readEmails(Gson gson, Cursor cursor)
	{
		// Typed as CloudContacts because only the inherited setter and getter are needed; the
		// search and sort fields stay unset.
		CloudContacts contacts = new ContactDataReader();

		contacts.setEmails(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.emails.name())));

		return contacts.getEmails();
	}

	public static ArrayList readEvents(Gson gson, Cursor cursor)
	{
		CloudContacts contacts = new ContactDataReader();

		contacts.setEvents(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.events.name())));

		return contacts.getEvents();
	}

	public static ArrayList readGroups(Gson gson, Cursor cursor)
	{
		CloudContacts contacts = new ContactDataReader();

		contacts.setGroups(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.groups.name())));

		return contacts.getGroups();
	}

	public static ArrayList readNotes(Gson gson, Cursor cursor)
	{
		CloudContacts contacts = new ContactDataReader();

		contacts.setNotes(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.notes.name())));

		return contacts.getNotes();
	}

	public static ArrayList readOrganizations(Gson gson, Cursor cursor)
	{
		CloudContacts contacts = new ContactDataReader();

		contacts.setOrganizations(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.organizations.name())));

		return contacts.getOrganizations();
	}

	public static ArrayList readPhones(Gson gson, Cursor cursor)
	{
		CloudContacts contacts = new ContactDataReader();

		contacts.setPhones(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.phones.name())));

		return contacts.getPhones();
	}

	public static ArrayList readRelations(Gson gson, Cursor cursor)
	{
		CloudContacts contacts = new ContactDataReader();

		contacts.setRelations(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.relations.name())));

		return contacts.getRelations();
	}

	public static String readStarred(Cursor cursor)
	{
		// Returned as raw column text with no conversion, unlike the enum-backed columns.
		return cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.starred.name()));
	}

	public static CloudStructuredName readStructuredName(Gson gson, Cursor cursor)
	{
		CloudContacts contacts = new ContactDataReader();

		contacts.setStructuredNames(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.structurednames.name())));

		// Only the first decoded structured name is returned, even if the column holds several.
		return contacts.getStructuredName(0);
	}

	public static ArrayList readStructuredPostals(Gson gson, Cursor cursor)
	{
		CloudContacts contacts = new ContactDataReader();

		contacts.setStructuredPostals(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.structuredpostals.name())));

		return contacts.getStructuredpostals();
	}

	public static ArrayList readWebsites(Gson gson, Cursor cursor)
	{
		CloudContacts contacts = new ContactDataReader();

		contacts.setWebsites(gson, cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.websites.name())));

		return contacts.getWebsites();
	}

	/* ***************************************************************** */
	/* ゲッター */
	/* ***************************************************************** */

	// searchテーブルのカラム

	public ContactSql.ContactKind getSearchItemType()
	{
		return searchItemType;
	}

	public String getSearchData()
	{
		return searchData;
	}

	// contactsテーブルのカラム

	public static String readSortSection(Cursor cursor)
	{
		// Reads sort_section straight from the cursor without building a reader, for callers that
		// need just the section.
		return cursor.getString(cursor.getColumnIndexOrThrow(ContactSql.ContactColumn.sort_section.name()));
	}

	/* ***************************************************************** */
	/* カラム値の変換と設定 */
	/* ***************************************************************** */

	/*
	 * DISPLAY_ITEM 変換
	 */
	public void setDisplayItem(String table_display_item)
	{
		// Null or empty text is skipped, so the field keeps its prior value, which is null on a
		// fresh instance.
		if (StringUtils.isNotEmpty(table_display_item))
		{
			try
			{
				// valueOf needs an exact, case-sensitive constant name; any other text throws
				// IllegalArgumentException, which is caught below.
				itemKind = ContactSql.ItemKind.valueOf(table_display_item);
			}
			catch (Throwable t)
			{
				// Catching Throwable means a bad value only gets logged and never aborts reading
				// the rest of the row.
				DebugLog.logThrowable(t, "display_item=" + table_display_item);
			}
		}
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setSearchData(String search_data)
	{
		this.searchData = search_data;
	}

	public void setItemIndex(int itemIndex)
	{
		this.itemIndex = itemIndex;
	}

	public void setSearchItemType(String table_item_type)
	{
		if (StringUtils.isNotEmpty(table_item_type))
		{
			try
			{
				// For example "mail" gives ContactKind.mail and routes read to the emails column,
				// while "Mail" throws, is logged, and leaves searchItemType null.
				searchItemType = ContactSql.ContactKind.valueOf(table_item_type);
			}
			catch (Throwable t)
			{
				DebugLog.logThrowable(t, "search_item_type=" + table_item_type);
			}
		}
	}

	public void setSortName(String sort_name)
	{
		this.sortName = sort_name;
	}

	public void setSortSection(String sort_section)
	{
		this.sortSection = sort_section;
	}

	public void setSortType(String table_sort_type)
	{
		if (StringUtils.isNotEmpty(table_sort_type))
		{
			try
			{
				// Same lookup rule as the other enum setters: only an exact ContactType constant
				// name is accepted.
				sortType = ContactSql.ContactType.valueOf(table_sort_type);
			}
			catch (Throwable t)
			{
				DebugLog.logThrowable(t, "sort_type=" + table_sort_type);
			}
		}
	}
}
