/*
 * Holds one contact group's columns for backup and offers static lookups over a list of groups: by
 * id, by title, and a helper that picks an id one past the largest in use. Each lookup walks the
 * list in order and returns the first match or null. None of them alter the list or its elements.
 */
package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.welsavio.commons.StringUtils;

import java.util.Iterator;
import java.util.List;

// グループデータ

public class GroupData {
    private int id = 0;
    private String accountName = null;
    private String accountType = null;
    private String sync1 = null;
    private String sync2 = null;
    private String sync3 = null;
    private String sync4 = null;
    private String systemId = null;
    /**
     * New instances start visible, sync-enabled and dirty at 1, deleted and version at 0, and
     * autoAdd and groupIsReadOnly at -1; string columns start null.
     */
    private int groupVisible = 1;
    private int shouldSync = 1;
    private int deleted = 0;
    private int version = 0;
    private String title = null;
    private int dirty = 1;
    private String sourceId = null;
    private String notes = null;
    private int autoAdd = -1;
    private String favorites = null;
    private int groupIsReadOnly = -1;

    public GroupData() {
    }

    /**
     * Returns the first group whose id equals id, or null when the list is null or has no match;
     * elements must be non-null because getId is called on each.
     */
    public static GroupData getGroupData(int id, List<GroupData> groupDataList) {
        if (groupDataList != null) {
            Iterator<GroupData> it = groupDataList.iterator();
            while (it.hasNext()) {
                GroupData data = it.next();
                if (data.getId() == id) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Compares each title to name through StringUtils.equals with false as the third argument and
     * returns the first hit, so with duplicate titles the earlier entry wins; a null list or no
     * match gives null.
     */
    public static GroupData getGroupData(String name, List<GroupData> groupDataList) {
        if (groupDataList != null) {
            Iterator<GroupData> it = groupDataList.iterator();
            while (it.hasNext()) {
                GroupData data = it.next();
                if (StringUtils.equals(data.getTitle(), name, false)) {
                    return data;
                }
            }
        }
        return null;
    }

    // Returns one more than the highest id in the list, at least 1
    public static int getNewGroupId(List<GroupData> groupDataList) {
        int id = 1;
        if (groupDataList != null) {
            Iterator<GroupData> it = groupDataList.iterator();
            while (it.hasNext()) {
                GroupData data = it.next();
                // Each step keeps id above every id seen so far: for ids [3, 1, 5], id goes 1 to 3
                // then 4 on the first row, stays 4 on the second, and goes to 5 then 6 on the
                // third, giving 6. Order does not matter, since [5, 3] also gives 6. An empty or
                // null list gives 1, and ids at or below 0 never raise it.
                id = Math.max(data.getId(), id);
                if (id == data.getId()) {
                    id++;
                }
            }
        }
        return id;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public int getAutoAdd() {
        return this.autoAdd;
    }

    public int getDeleted() {
        return this.deleted;
    }

    public int getDirty() {
        return this.dirty;
    }

    public String getFavorites() {
        return this.favorites;
    }

    public int getGroupIsReadOnly() {
        return this.groupIsReadOnly;
    }

    public int getGroupVisible() {
        return this.groupVisible;
    }

    public int getId() {
        return this.id;
    }

    public String getNotes() {
        return this.notes;
    }

    public int getShouldSync() {
        return this.shouldSync;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public String getSync1() {
        return this.sync1;
    }

    public String getSync2() {
        return this.sync2;
    }

    public String getSync3() {
        return this.sync3;
    }

    public String getSync4() {
        return this.sync4;
    }

    public String getSystemId() {
        return this.systemId;
    }

    public String getTitle() {
        return this.title;
    }

    public int getVersion() {
        return this.version;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAutoAdd(int autoAdd) {
        this.autoAdd = autoAdd;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public void setGroupIsReadOnly(int groupIsReadOnly) {
        this.groupIsReadOnly = groupIsReadOnly;
    }

    public void setGroupVisible(int groupVisible) {
        this.groupVisible = groupVisible;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setShouldSync(int shouldSync) {
        this.shouldSync = shouldSync;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSync1(String sync1) {
        this.sync1 = sync1;
    }

    public void setSync2(String sync2) {
        this.sync2 = sync2;
    }

    public void setSync3(String sync3) {
        this.sync3 = sync3;
    }

    public void setSync4(String sync4) {
        this.sync4 = sync4;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
