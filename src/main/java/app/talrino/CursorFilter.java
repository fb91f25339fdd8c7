/*
 * Runs a cursor query for a text constraint and swaps the new cursor into the owning source. The
 * source supplies the query, the current cursor, the cursor replacement and the text conversion.
 * performFiltering produces a result, and publishResults applies it.
 */
package app.talrino;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {
    interface FilterCursorSource {
        CharSequence convertToString(Cursor cursor);
        Cursor getCursor();
        void changeCursor(Cursor newCursor);
        Cursor runQuery(CharSequence constraint);

    }

    FilterCursorSource callbacks;
    CursorFilter(FilterCursorSource parent) {
        this.callbacks = parent;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        // Runs on the filter's worker thread, so runQuery must not touch views.
        Cursor cursor = callbacks.runQuery(constraint);
        FilterResults results = new FilterResults();
        // A null cursor is reported as zero results. publishResults then leaves the current cursor
        // in place.
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return callbacks.convertToString((Cursor)resultValue);
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = callbacks.getCursor();

        // Skips the swap when the query handed back the same cursor. Without a query provider, the
        // adapter's runQuery returns its current cursor, so nothing changes.
        if (results.values != null && results.values != oldCursor) {
            callbacks.changeCursor((Cursor)results.values);
        }
    }
}
