/*
 * Stores one contact in the address-book database through ContactsDbHelper, reads back its row id,
 * opens AuiDetailActivity with that id as the "contact_id" extra and checks what its card shows.
 * The card is the first RecyclerView met in a depth-first walk of the window. Its TextView texts
 * are gathered into one '|'-separated string, again and again until the phone number appears,
 * because the card can fill in after setup returns. The @After step clears the helper's static
 * instance after each test.
 */
package com.lanretix.android.welsavio.activities.aui.detail;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.db.contacts.ContactsDbHelper;
import com.lanretix.android.welsavio.services.data.contacts.CloudContacts;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A contact of the address-book backup, stored as the address book stores a downloaded backup,
 * shows its name and phone on its detail card.
 */
@RunWith(RobolectricTestRunner.class)
public class AuiDetailActivityTest {
    @Rule public final TestSupport.Settled settled = new TestSupport.Settled();

    @After
    public void dropDatabase() throws Exception {
        // The address book's database is a singleton bound to this test's application.
        ReflectionHelpers.setStaticField(ContactsDbHelper.class, "instance", null);
    }

    @Test
    public void cardShowsTheContactsNameAndPhone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        ContactsDbHelper db = ContactsDbHelper.getInstance(context);
        // Gson turns the JSON into a CloudContacts, the shape a downloaded backup takes, with one
        // structured name and one phone. insertContact is handed the same Gson instance.
        db.insertContact(gson, gson.fromJson("{\"_id\":1,\"structurednames\":[{\"family_name\":\"Yamada\","
                + "\"given_name\":\"Taro\"}],\"phones\":[{\"number\":\"09012345678\"}]}", CloudContacts.class));
        long id;
        // The contact just stored is expected to be the first row. The try-with-resources closes
        // the cursor before the activity is built.
        try (Cursor contacts = db.queryContacts(null)) {
            contacts.moveToFirst();
            id = db.getContactId(contacts);
        }

        AuiDetailActivity activity = Robolectric.buildActivity(AuiDetailActivity.class,
                new Intent(context, AuiDetailActivity.class).putExtra("contact_id", id)).setup().get();
        // If no RecyclerView is found this is null. collectTexts then appends nothing, because
        // null fails instanceof, and the wait below runs out instead of throwing here.
        RecyclerView card = find(activity.getWindow().getDecorView());
        StringBuilder texts = new StringBuilder();
        // Each poll empties the builder first, so texts from earlier attempts don't pile up. Only
        // the number ends the wait, and the name is checked once it has shown.
        TestSupport.waitFor(() -> {
            texts.setLength(0);
            collectTexts(card, texts);
            return texts.indexOf("09012345678") >= 0;
        });
        // The message is the whole gathered text, so a failure shows what the card actually held.
        assertTrue(texts.toString(), texts.indexOf("Yamada") >= 0 && texts.indexOf("Taro") >= 0);
        assertTrue(texts.toString(), texts.indexOf("09012345678") >= 0);
    }

    /**
     * Depth-first and in child order, so the first RecyclerView wins. Returns null when the tree
     * holds none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each text is followed by '|', so neighbouring texts can't run together. For example, "Ta"
     * and "ro" give "Ta|ro|", which doesn't match a search for "Taro".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
