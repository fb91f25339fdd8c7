/*
 * Backs a RecyclerView with a Cursor that must contain an "_id" column. Item count and ids come
 * from the cursor. Each bind moves the cursor to the row's position and hands it to bindView. Two
 * observers are moved from cursor to cursor on each swap. The data observer flips dataValid and
 * refreshes the whole list, and the content observer forwards changes to onContentChanged.
 * Filtering goes through a lazily created CursorFilter, which calls runQuery and then changeCursor
 * on this adapter.
 */
package app.talrino;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.commons.DebugLog;

/**
 * Superclass for RecyclerView adapters which want to use a <code>Cursor</code> as
 * their item data.
 *
 * Override bindView(RecyclerView view holder, Cursor) to update your view holder
 * with data from your <code>Cursor</code>.
 */
public abstract class CursorRecyclerAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements Filterable, CursorFilter.FilterCursorSource {
    private final static String TAG = "Z";

    /**
     * False when there is no cursor or the data observer reported invalidation. While false, the
     * item count is 0 and binding throws.
     */
    private boolean dataValid;
    /**
     * Index of the "_id" column in the current cursor, or -1 without one.
     */
    private int idColumn;
    private Cursor cursor;
    private CursorFilter filter;
    private FilterQueryProvider filterQueryProvider;
    private SelfChangeObserver selfObserver;
    private DataSetObserver dataSetObserver;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks an "_id" column.
     */
    void init(Cursor cursor) {
        boolean cursorPresent = (cursor != null);
        this.cursor = cursor;
        dataValid = cursorPresent;
        idColumn = (dataValid) ? cursor.getColumnIndexOrThrow("_id") : -1;

        selfObserver = new SelfChangeObserver();
        dataSetObserver = new CursorDataObserver();

        if (dataValid) {
            if (selfObserver!=null) {
                cursor.registerContentObserver(selfObserver);
            }
            if (dataSetObserver != null) {
                cursor.registerDataSetObserver(dataSetObserver);
            }
        }
    }

    public CursorRecyclerAdapter(Cursor c) {
        init(c);
    }

    public abstract void bindView(RecyclerView.ViewHolder holder, Cursor cursor);

    /**
     * Called when the {@link ContentObserver} on the cursor receives a change notification.
     * Does nothing by default; subclasses may override it.
     */
    protected void onContentChanged() {
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor!=null) {
            return cursor.getCount();
        }
        else {
            return 0;
        }
    }

    /**
     * Returns 0 for positions the cursor cannot move to, as well as when there is no valid cursor.
     */
    @Override
    public long getItemId(int position) {
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        } else {
            return 0;
        }
    }

    /**
     * Change the underlying cursor to a new cursor. The previous cursor, if any
     * and not already closed, is closed.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old!=null && !old.isClosed()) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor, or null if the cursor is unchanged.
     * Unlike {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor again is a no-op that returns null, so changeCursor never
        // closes the cursor still in use.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null) {
            if (selfObserver!=null) {
                oldCursor.unregisterContentObserver(selfObserver);
            }
            if (dataSetObserver!=null) {
                oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (selfObserver!=null) {
                newCursor.registerContentObserver(selfObserver);
            }
            if (dataSetObserver!=null) {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            // The new cursor must also have an "_id" column. Otherwise this throws after the
            // observers are already registered on it.
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
        } else {
            idColumn = -1;
            dataValid = false;
        }
        // Refreshes every row, because the old and new cursors may differ in both size and
        // content.
        notifyDataSetChanged();

        return oldCursor;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Uses the cursor object's own string form, not any column value. Subclasses wanting row
        // text must override this.
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is only expected while getItemCount is non-zero, which requires dataValid.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        // A failed move is logged and the row is left unbound, instead of crashing the list.
        try {
            cursor.moveToPosition(position);
        }
        catch(Exception e) {
            DebugLog.error(TAG, "[onBindViewHolder]", e);
            return;
        }

        bindView(holder, cursor);
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // Without a provider, filtering returns the current cursor unchanged, so CursorFilter
        // performs no swap.
        if (filterQueryProvider != null) {
            return filterQueryProvider.runQuery(constraint);
        }

        return cursor;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CursorFilter(this);
        }
        return filter;
    }

    /**
     * Lets the inner observer change dataValid through one static entry point.
     */
    static void setDataValid(CursorRecyclerAdapter adapter, boolean valid) {
        adapter.dataValid = valid;
    }

    /**
     * Its Handler binds to the looper of the thread that builds the adapter. onChange is delivered
     * there, including changes the cursor makes itself.
     */
    private class SelfChangeObserver extends ContentObserver {
        public SelfChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    /**
     * onChanged and onInvalidated toggle dataValid and refresh the whole list, so the item count
     * drops to 0 while the cursor is invalid.
     */
    private class CursorDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            setDataValid(CursorRecyclerAdapter.this, true);
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            setDataValid(CursorRecyclerAdapter.this, false);
            notifyDataSetChanged();
        }
    }
}
