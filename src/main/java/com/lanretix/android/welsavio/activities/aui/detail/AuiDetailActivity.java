/*
 * Shows one contact's card rows in a vertical list. start() launches it with a contact id, and
 * onCreate checks that id, shows progress and posts loadDetail to a dedicated HandlerThread.
 * loadDetail opens the contact's database, queries a cursor and hands it to the UI thread, where
 * bindDetail swaps it into AuiDetailAdapter. The id is saved under the same "contact_id" key the
 * launch intent uses, so a recreated activity reads it the same way. onDestroy queues the database
 * close on that worker thread before quitting it, so the database is opened and closed on one
 * thread.
 */
package com.lanretix.android.welsavio.activities.aui.detail;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.RecyclerListBinding;
import app.contacts.StorageUtils;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.db.contacts.ContactCardDatabase;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

public class AuiDetailActivity extends ToolbarActivity {

    /**
     * Stays null when onCreate returns early (no toolbar, no extras or a bad id), which is why
     * onDestroy checks it before use.
     */
    private HandlerThread handlerThread = null;

    /**
     * Assigned by loadDetail on the worker thread and closed on that same thread by the task
     * onDestroy posts.
     */
    private ContactCardDatabase detailDb;
    /**
     * A negative value ends the activity in onCreate; this includes the -1 default used when the
     * key is missing.
     */
    private long contactId;

    /**
     * The extra key must match the one onCreate reads and onSaveInstanceState writes.
     */
    public static void start( final Context context, final long contactId ) {

        Intent intent = new Intent( context, AuiDetailActivity.class );
        intent.putExtra( "contact_id", contactId );
        context.startActivity( intent );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        RecyclerListBinding binding = RecyclerListBinding.inflate( getLayoutInflater() );
        setContentView( binding.getRoot() );
        setToolbarViews( new ToolbarViews( binding.bannerSection.getRoot(), binding.footerLayout ));

        updateOrientation();

        final DataDefenderToolbar toolbar = bindToolbar();
        if ( toolbar == null ) {
            return;
        }

        toolbar.setTitle( R.string.toolbar_title_user_info );
        toolbar.setRefreshButtonVisible( false );
        toolbar.setBackButtonVisible( true );

        // Restored state takes precedence over the launching intent's extras
        Bundle extras = savedInstanceState;
        if ( savedInstanceState == null ) {
            extras = getIntent().getExtras();
            if ( extras == null ) {
                DebugLog.logWarning( "Intent extra null" );
                finish();
                return;
            }
        }

        contactId = extras.getLong( "contact_id", -1 );
        if ( contactId < 0 ) {
            DebugLog.logWarning( "extra contact id error: " + contactId );
            finish();
            return;
        }
        
        showProgress();

        // The timestamp suffix gives each activity instance's worker thread its own name.
        handlerThread = new HandlerThread( AuiDetailActivity.class.getSimpleName() + System.currentTimeMillis() );
        handlerThread.start();
        Handler handler = new Handler( handlerThread.getLooper() );

        // The adapter starts with no cursor, and rows appear only once bindDetail swaps one in.
        AuiDetailAdapter adapter = new AuiDetailAdapter( this, null );
        binding.recyclerView.setLayoutManager( new LinearLayoutManager( this, RecyclerView.VERTICAL, false ));
        binding.recyclerView.setAdapter( adapter );

        // Loading runs off the UI thread, and the adapter is touched again only on the UI thread,
        // through bindDetail.
        handler.post( () -> loadDetail( adapter ));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if ( handlerThread != null ) {
            // Posted rather than called directly so the close runs on the thread that created
            // detailDb, after any loadDetail still queued; quitSafely lets messages already queued
            // run before the looper stops.
            new Handler( handlerThread.getLooper() ).post( () -> {
                if ( detailDb != null ) {
                    detailDb.closeAndDelete();
                }
            });
            handlerThread.quitSafely();
        }
    }

    @Override
    protected void onSaveInstanceState( @NonNull final Bundle outState ) {

        super.onSaveInstanceState( outState );
        
        outState.putLong( "contact_id", contactId );
    }

    // Runs on the worker thread: opens the contact's database and hands the cursor to the UI thread
    private void loadDetail( AuiDetailAdapter adapter ) {

        // Skips the load if the views were unbound before the worker got to run.
        if ( !areViewsBound() ) {
            return;
        }
        try {
            detailDb = new ContactCardDatabase( this, ContactCardDatabase.getDatabaseFile( this, contactId ));
            Cursor cursor = detailDb.queryCardCursor(this, contactId);

            // The views may have been unbound while the query ran, and then the cursor is closed
            // here because no adapter will take it.
            if ( !areViewsBound() ) {
                StorageUtils.closeCursor( cursor );
                return;
            }
            // The adapter takes over the cursor on the UI thread and it is closed later, when
            // swapped out.
            runOnUiThread( () -> {
                bindDetail( adapter, cursor );
            });

            AnalyticsTracker.trackScreenView( "\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u8a73\u7d30" );
        } catch ( Throwable e ) {

            // A failure while opening or querying ends the activity, but only while the views are
            // still bound.
            DebugLog.logError( e );
            if ( !areViewsBound() ) {
                return;
            }

            runOnUiThread( this::finish );
        }
    }

    /**
     * Runs on the UI thread. The cursor that swapCursor replaces is closed here, so each cursor is
     * released once it leaves the adapter.
     */
    private void bindDetail( AuiDetailAdapter adapter, Cursor cursor ) {

        Cursor previousCursor = adapter.swapCursor( cursor );
        StorageUtils.closeCursor( previousCursor );

        hideProgress();
    }
}
