/*
 * Holds paging and enable state for a session tied to a CloudMediaCache obtained by name, and
 * nests a two-level registry for looking sessions up by field and key. Page number and size start
 * at 1 and enabled starts at true; reset puts page number and enabled back to those starting
 * values but leaves page size as last set.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;

import com.lanretix.android.welsavio.db.CloudMediaCache;

import java.util.HashMap;
import java.util.Map;

public abstract class DbBackedSession {
    protected CloudMediaCache database = null;
    private boolean enabled = true;
    private int pageNumber = 1;
    private int pageSize = 1;
    protected String key = null;

    /**
     * Sessions are stored as field, then key, then session; a missing field or key makes find
     * return null, and registering an existing key under the same field replaces the earlier
     * session.
     */
    abstract static class SessionRegistry {
        private Map sessions = new HashMap();

        DbBackedSession find(String field, String key) {
            Map bucket = (Map) sessions.get(field);
            if (bucket != null) {
                return (DbBackedSession) bucket.get(key);
            }
            return null;
        }

        Map getBucket(String name) {
            return (Map) sessions.get(name);
        }

        void register(String field, String key, DbBackedSession session) {
            Map bucket = (Map) sessions.get(field);
            if (bucket == null) {
                bucket = new HashMap();
                sessions.put(field, bucket);
            }
            bucket.put(key, session);
        }
    }

    /**
     * A null context is rejected before the cache lookup, so no cache is requested for it.
     */
    DbBackedSession(Context context, String name) {
        if (context == null) {
            throw new IllegalArgumentException("Null context");
        }
        key = name;
        database = CloudMediaCache.getInstance(context, name);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void reset() {
        pageNumber = 1;
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setPageNumber(int pages) {
        pageNumber = pages;
    }

    public void setState(int pages, int size, boolean enable) {
        pageNumber = pages;
        pageSize = size;
        enabled = enable;
    }

    public void setPageSize(int size) {
        pageSize = size;
    }
}
