package app.talrino;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorLoaderAdapter extends androidx.loader.content.AsyncTaskLoader {

    private Cursor currentCursor;

    protected CursorLoaderAdapter(Context context) {
        super(context);
    }

    @Override
    public void onCanceled(Object result) {
        deliverCursor((Cursor)result);
    }

    @Override
    public void deliverResult(Object result) {
        handleCursor((Cursor)result);
    }


    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (currentCursor != null && !currentCursor.isClosed()) {
            currentCursor.close();
        }
        currentCursor = null;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    // Hands the cursor to the superclass, then closes it.
    public void deliverCursor(Cursor cursor) {
        super.onCanceled(cursor);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void handleCursor(Cursor newCursor) {
        // When isReset() is true, the cursor is closed here and not passed on. Otherwise it is kept as
        // the current cursor and closed once replaced or on reset.
        if (isReset()) {
            if (newCursor != null) {
                newCursor.close();
            }

            return;
        }

        Cursor oldCursor = currentCursor;
        currentCursor = newCursor;

        if (isStarted()) {
            super.deliverResult(newCursor);
        }

        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }
}
