package app.talrino;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorLoaderAdapter extends c0.a_2 {

    protected CursorLoaderAdapter(Context context) {
        super(context);
    }

    @Override
    public void D(Object result) {
        deliverCursor((Cursor)result);
    }

    @Override
    public void f(Object result) {
        handleCursor((Cursor)result);
    }


    @Override
    protected void p() {
        super.p();
        r();
    }

    @Override
    protected void q() {
        super.q();
        h();
    }

    @Override
    protected void r() {
        super.r();
        b();
    }

    // Hands the cursor to the superclass, then closes it.
    public void deliverCursor(Cursor cursor) {
        super.D(cursor);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void handleCursor(Cursor newCursor) {
        // When j() is true, the cursor is closed here and not passed on. When both j() and k() are
        // false, it is neither passed on nor closed.
        if (j()) {
            if (newCursor != null) {
                newCursor.close();
            }

            return;
        }

        if (k()) {
            super.f(newCursor);
        }
    }
}
