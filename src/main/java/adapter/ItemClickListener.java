/*
 * Callback for list taps; cursor is at the tapped row or null.
 */
package adapter;

import android.database.Cursor;
import android.view.View;

interface ItemClickListener {
    void onItemClick(View view, Cursor cursor);
}
