package app.unnecessary.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.talrino.CursorLoaderAdapter;
import app.unnecessary.media.MediaType;

import com.lanretix.android.welsavio.db.UnnecessaryMediaDao;

/**
 * Loads the stored candidates of one kind from the dao on a background thread.
 */
public class MediaCursorLoader extends CursorLoaderAdapter {
    /** Notified when the stored rows change; a started loader then loads them again. */
    public static final Uri STORED_ROWS_URI = Uri.parse("content://com.lanretix.android.welsavio.unnecessary/media");

    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final UnnecessaryMediaDao mediaDao;
    private final MediaType mediaType;

    public MediaCursorLoader(Context context, UnnecessaryMediaDao mediaDao, MediaType mediaType) {
        super(context);
        this.mediaDao = mediaDao;
        this.mediaType = mediaType;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor;
        switch (mediaType) {
            case OUT_OF_FOCUS:
                cursor = mediaDao.queryOutOfFocusMedia();
                break;
            case SHORT_MOVIE:
                cursor = mediaDao.queryShortMovies();
                break;
            case SIMILAR:
            default:
                cursor = mediaDao.querySimilarMedia();
        }
        if (cursor != null) {
            // Reads the rows here, off the main thread, as androidx's CursorLoader does.
            cursor.getCount();
            cursor.setNotificationUri(getContext().getContentResolver(), STORED_ROWS_URI);
            cursor.registerContentObserver(observer);
        }
        return cursor;
    }
}
