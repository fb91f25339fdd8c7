/*
 * Holds one operation's data: item list, item count, date, message and source JSON.
 */
package com.lanretix.pdt;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class PdtResult {

    private ArrayList items;
    /**
     * Stored as given; nothing here checks it against the size of items.
     */
    private int count;
    private Date date;
    private String message;
    private JSONObject json;

    public PdtResult(ArrayList items, int count, Date date, String message, JSONObject json){
        this.items = items;
        this.count = count;
        this.date = date;
        this.message = message;
        this.json = json;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    /**
     * Serializes the stored JSON; throws NullPointerException if the object was built with null
     * json.
     */
    public String toJsonString() {
        return json.toString();
    }

    public ArrayList getItems() {
        return items;
    }
}
