/*
 * Stores the account chosen for contacts data moves as one Gson-serialized JSON string in the
 * private "data_move_accounts" preferences file. Instances come only from create(), whose
 * constructor first migrates any legacy Google account-name entry into that JSON form.
 * getContactsAccount decodes the stored JSON, saveContactsAccount overwrites it, and
 * clearContactsAccount removes it; every write goes through apply(), so it is persisted
 * asynchronously.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts;
import com.lanretix.android.welsavio.commons.StringUtils;

import app.contacts.AccountPreferences;

public class DataMoveAccountPrefs extends AccountPreferences {
    private SharedPreferences prefs = null;
    private Context context;


    public static DataMoveAccountPrefs create(Context context) {
        return new DataMoveAccountPrefs(context);
    }

    private DataMoveAccountPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("data_move_accounts", Context.MODE_PRIVATE);

        //旧キーのGoogleアカウント名をAccountInfoに移行する
        if (prefs.contains("contacts_select_google_account_name")) {
            // The new JSON entry is written before the old key is removed, so the legacy name is
            // dropped only after it has been saved, and later constructions skip this block.
            String googleAccount = (prefs.getString("contacts_select_google_account_name", null));
            BaseBRContacts.AccountInfo accountInfo = new BaseBRContacts.AccountInfo(googleAccount, "com.google", 0);
            saveContactsAccount(accountInfo);
            prefs.edit().remove("contacts_select_google_account_name").apply();
        }
    }
    
    public BaseBRContacts.AccountInfo getContactsAccount() {
        // An absent key or an empty stored string both yield null, so callers must handle the case
        // where no account is selected.
        if (prefs.contains("contacts_select_account")) {
            String json = prefs.getString("contacts_select_account", null);
            if (StringUtils.isEmpty(json)) {
                return null;
            }
            Gson gson = new Gson();
            BaseBRContacts.AccountInfo accountInfo = gson.fromJson(json, new TypeToken<BaseBRContacts.AccountInfo>() {
            }.getType());
            return accountInfo;
        }
        return null;
    }

    public void clearContactsAccount() {
        prefs.edit().remove("contacts_select_account").apply();
    }

    public void saveContactsAccount(BaseBRContacts.AccountInfo accountInfo) {
        Gson gson = new Gson();
        String json = gson.toJson(accountInfo);
        prefs.edit().putString("contacts_select_account", json).apply();
    }
}
