package com.lanretix.android.welsavio.services.data.contacts.kinds;

import java.io.Serializable;

/**
 * One note of a contact, stored as given (null and blank included).
 */
public class CloudNote implements Serializable {

    private String note;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
