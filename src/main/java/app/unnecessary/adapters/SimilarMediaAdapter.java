/*
 * Builds date headers for similar media from each group rather than from each row: createSection
 * reads grouping_media_id, asks dbController for that group's timestamp and formats it as month
 * and day when the year equals currentYear, or with the year otherwise. SimilarHeaderItem carries
 * the group id and compares equal on that id alone, ignoring the title.
 */
package app.unnecessary.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import app.datamove.adapter.AlbumCounter;

import app.unnecessary.media.MediaType;
import app.util.MillisFormatter;
import com.lanretix.android.welsavio.R;

public class SimilarMediaAdapter extends UnnecessaryMediaAdapter {

    protected SimilarMediaAdapter(Context context, Cursor cursor) {
        super(context, cursor, MediaType.SIMILAR);
    }

    @Override
    protected AlbumCounter.Section createSection(Cursor cursor) {
        String groupingId = cursor.getString(cursor.getColumnIndexOrThrow("grouping_media_id"));
        // dbController is dereferenced here, so setDbController must be called before sections are
        // built.
        int ts = dbController.getGroupMonthYear(groupingId);
        int year = MillisFormatter.getYear(ts);
        int month = MillisFormatter.getMonth(ts);
        int day = MillisFormatter.getDay(ts);
        String dateStr;
        Resources res = getContext().getResources();
        if (year == currentYear) {
            dateStr = res.getString(R.string.unnecessary_media_adapter_date_str_2, Integer.valueOf(month), Integer.valueOf(day));
        } else {
            dateStr = res.getString(R.string.unnecessary_media_adapter_date_str, Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
        }
        return new SimilarHeaderItem(dateStr, groupingId);
    }

    private static class SimilarHeaderItem extends AlbumCounter.Section {
        private final String groupingId;

        public SimilarHeaderItem(String title, String groupingId) {
            super(title);
            this.groupingId = groupingId;
        }

        @Override
        public boolean equals(Object o) {
            // TextUtils.equals treats two null ids as equal.
            return o instanceof SimilarHeaderItem && TextUtils.equals(groupingId, ((SimilarHeaderItem) o).groupingId);
        }
    }
}
