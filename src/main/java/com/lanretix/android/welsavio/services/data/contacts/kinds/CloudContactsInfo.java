/*
 * Counts, per account, how many contacts were taken into a backup and how many were left out,
 * along with a running byte size and an object version. Callers pass one account sighting at a
 * time to setBackupAccount or setExcludeAccount. Each call finds or creates an AccountInfo keyed
 * by type and name, and the count getters sum those entries.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import android.text.TextUtils;

import java.util.ArrayList;

public class CloudContactsInfo {

    private Long size = 0L;
    private ArrayList<AccountInfo> backup_account;    //対象アカウント
    private ArrayList<AccountInfo> exclude_account;        //対象外アカウント（Nullは無）

    public static final int DEFAULT_VERSION = 1;

    private Integer version = DEFAULT_VERSION;				//連絡先オブジェクトバージョン

    public void addSize(long len) {
        this.size += len;
    }

    public ArrayList<AccountInfo> getBackupAccount() {
        return backup_account;
    }

    public int getBackupCount() {
        // Sums the count of every entry, so two sightings of one account and one sighting of
        // another give 3. Before the first setBackupAccount call the list is null and the result
        // is 0.
        return (backup_account == null) ? 0 : backup_account.stream().mapToInt(AccountInfo::getCount).sum();
    }

    public ArrayList<AccountInfo> getExcludeAccount() {
        return exclude_account;
    }

    public int getExcludeCount() {
        return (exclude_account == null) ? 0 : exclude_account.stream().mapToInt(AccountInfo::getCount).sum();
    }

    public long getSize() {
        return size;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * Synchronized on this object, the same lock setExcludeAccount uses. Pairs are matched with
     * TextUtils.equals, which treats two nulls as equal. A repeated pair increments the existing
     * entry instead of adding a duplicate.
     */
    public synchronized void setBackupAccount(String type, String name) {
        if (backup_account == null) {
            backup_account = new ArrayList<AccountInfo>();
        }
        for (AccountInfo acc : backup_account) {
            if (TextUtils.equals(acc.type, type) && TextUtils.equals(acc.name, name)) {
                acc.inc();
                return;
            }
        }
        backup_account.add(new AccountInfo(type, name));
    }

    public synchronized void setExcludeAccount(String type, String name) {
        if (exclude_account == null) {
            exclude_account = new ArrayList<AccountInfo>();
        }
        for (AccountInfo acc : exclude_account) {
            if (TextUtils.equals(acc.type, type) && TextUtils.equals(acc.name, name)) {
                acc.inc();
                return;
            }
        }
        exclude_account.add(new AccountInfo(type, name));
    }

    public class AccountInfo {
        private String type;                                //アカウント種別
        private String name;                                //アカウント名
        private Integer count;

        /**
         * Count starts at 1 because an entry is only created on the first sighting of its pair.
         */
        public AccountInfo(String type, String name) {
            this.type = type;
            this.name = name;
            count = 1;
        }

        public int getCount() {
            return count;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public void inc() {
            this.count++;
        }
    }
}
