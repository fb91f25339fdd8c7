/*
 * Collects one BRInfo per ModuleType for a backup or restore run, along with the order in which
 * the types are handled and a total length. The infos live in a map, and the order is a separate
 * list. Parceling walks only the order list and writes each type's name and its info. Reading
 * rebuilds both the map and the order from those two lists, plus the total length. The total size
 * is either summed from the infos or fixed by setTotalSize; the fixed total and the storage value
 * stay out of the Parcel.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.ModuleType;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.commons.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BRTargetFileInfo implements Parcelable {
    private static final String TAG = BRTargetFileInfo.class.getSimpleName();

    public static final Creator<BRTargetFileInfo> CREATOR = new Creator<BRTargetFileInfo>() {
        @Override
        public BRTargetFileInfo createFromParcel(Parcel source) {
            return new BRTargetFileInfo(source);
        }

        @Override
        public BRTargetFileInfo[] newArray(int size) {
            return new BRTargetFileInfo[size];
        }
    };

    /**
     * Keyed by ModuleType with BRInfo values; the map's iteration order is not the handling order.
     */
    private HashMap infos = new HashMap();
    /**
     * Handling order of the types; only types listed here survive parceling.
     */
    List order;
    long totalLength;
    private errors.BackupException storage;

    public void clear() {
        if (this.infos != null) {
            this.infos.clear();
        }
    }

    public BRInfo getInfo(ModuleType type) {
        if (this.infos != null) {
            return (BRInfo) this.infos.get(type);
        }
        return null;
    }

    public HashMap getInfos() {
        return this.infos;
    }

    public errors.BackupException getStorage() {
        return this.storage;
    }

    /**
     * Example with no fixed total: an IMAGE info with size 100 and original size 300, plus one
     * other type with size 50, gives 300 + 50 = 350.
     */
    public synchronized long getTotalSize() {
        // A total given through setTotalSize (a caller that counts only some types) wins.
        if (this.fixedTotalSize >= 0) {
            return this.fixedTotalSize;
        }
        long totalSize = 0;
        Iterator i = this.infos.keySet().iterator();
        while (i.hasNext()) {
            ModuleType type = (ModuleType) i.next();
            BRInfo info = getInfo(type);
            if (info != null) {
                totalSize += info.getSize();
                // 写真・ビデオはオリジナルのサイズで計上する
                if(ModuleType.IMAGE.equals(type) || ModuleType.VIDEO.equals(type)) {
                    // Takes back the current size just added, so only the original size counts for
                    // these two types.
                    totalSize -= info.getSize();
                    totalSize += info.getOriginalSize();
                }
            }
        }
        DebugLog.d(TAG, "[getReCalcTotalSize] Total size=" + totalSize);
        return totalSize;
    }

    public long getTotalLength() {
        return this.totalLength;
    }

    /**
     * Created lazily so callers can add to the returned list directly.
     */
    public List getOrder() {
        if (this.order == null) {
            this.order = new ArrayList();
        }
        return this.order;
    }

    public boolean hasStorage() {
        return this.storage != null;
    }

    /**
     * Unlike clear, this recreates the map when it is null, so later getInfos calls see a non-null
     * map.
     */
    public void clearInfos() {
        if (this.infos == null) {
            this.infos = new HashMap();
        }
        this.infos.clear();
    }

    public boolean hasType(ModuleType type) {
        if (this.infos != null) {
            return this.infos.containsKey(type);
        }
        return false;
    }

    /**
     * Returns true when infos holds at least one type that is not in sources; an empty map gives
     * false.
     */
    public boolean hasTypesOutside(List sources) {
        List dest = new ArrayList(this.infos.keySet());
        dest.removeAll(sources);
        if (dest.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Lists are read in the order writeToParcel writes them. Each type is restored by name with
     * ModuleType.valueOf, which throws for a name with no matching constant.
     */
    public void readFromParcel(Parcel source) {
        List types = new ArrayList();
        source.readList(types, String.class.getClassLoader());
        List values = new ArrayList();
        source.readList(values, BRInfo.class.getClassLoader());
        // Map and order are rebuilt together, so after reading, the map holds exactly the types in
        // the order list.
        this.order = new ArrayList(types.size());
        this.infos = new HashMap(types.size());
        for (int i = 0; i < types.size(); i++) {
            ModuleType type = ModuleType.valueOf((String) types.get(i));
            this.order.add(type);
            this.infos.put(type, (BRInfo) values.get(i));
        }

        this.totalLength = source.readLong();
    }

    public void putInfo(ModuleType key, BRInfo info) {
        if (this.infos == null) {
            this.infos = new HashMap();
        }
        this.infos.put(key, info);
    }

    public void setStorage(errors.BackupException storage) {
        this.storage = storage;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public BRTargetFileInfo() {
    }

    public void addType(ModuleType type) {
        if (this.order == null) {
            this.order = new ArrayList();
        }
        this.order.add(type);
    }

    public void setOrder(List order) {
        this.order = order;
    }

    private BRTargetFileInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List types = new ArrayList();
        List values = new ArrayList();
        if (this.order != null) {
            Iterator i = this.order.iterator();
            while (i.hasNext()) {
                ModuleType type = (ModuleType) i.next();
                types.add(type.name());
                // A type listed in order without an info writes null as its value, which reads
                // back as a null mapping for that type.
                values.add((BRInfo) this.infos.get(type));
            }
        }
        dest.writeList(types);
        dest.writeList(values);

        dest.writeLong(this.totalLength);
    }

    /** Negative until setTotalSize is called; not parceled. */
    private long fixedTotalSize = -1;

    /**
     * Any non-negative value, including 0, fixes the total; a negative value returns getTotalSize
     * to summing.
     */
    public synchronized void setTotalSize(long totalSize) {
        this.fixedTotalSize = totalSize;
    }
}
