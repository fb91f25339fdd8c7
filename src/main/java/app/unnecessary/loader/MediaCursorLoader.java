package app.unnecessary.loader;

import android.content.Context;
import android.database.Cursor;

import app.talrino.CursorLoaderAdapter;
import app.unnecessary.media.MediaType;

import com.lanretix.android.welsavio.db.UnnecessaryMediaDao;

/**
 * Loads the stored candidates of one kind from the dao on a background thread.
 */
public class MediaCursorLoader extends CursorLoaderAdapter {
    private final UnnecessaryMediaDao mediaDao;
    private final MediaType mediaType;

    public MediaCursorLoader(Context context, UnnecessaryMediaDao mediaDao, MediaType mediaType) {
        super(context);
        this.mediaDao = mediaDao;
        this.mediaType = mediaType;
    }

    @Override
    public Cursor loadInBackground() {
        switch (mediaType) {
            case OUT_OF_FOCUS:
                return mediaDao.queryOutOfFocusMedia();
            case SHORT_MOVIE:
                return mediaDao.queryShortMovies();
            case SIMILAR:
            default:
                return mediaDao.querySimilarMedia();
        }
    }
}
