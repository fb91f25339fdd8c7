/*
 * Exports the stored accounts to a CSV file and offers it through the system share chooser.
 * Tapping send shows a wait dialog and runs the export on a new background HandlerThread. On
 * success the file is shared through a FileProvider URI. The exporting flag blocks touches on the
 * summary view and all keys until the worker finishes or a chooser result arrives. The resumed
 * flag, true only between onResume and onPause, keeps the chooser from starting while the screen
 * is not in front, and onDestroy deletes the exported file.
 */
package com.lanretix.www.idpwmanagement.view.option;

import app.autofill.IdpwFileUtil;
import app.autofill.IdpwLog;
import app.autofill.DialogUtils;
import app.autofill.UiConstants;
import app.idpw.view.LockableActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lanretix.android.welsavio.R;

import java.io.File;

/**
 * Activity that executes data export to CSV.
 */
public class IDPWCSVDataExportActivity extends LockableActivity {
    /**
     * Set only after a successful export, and deleted in onDestroy if it still exists.
     */
    private File exportFile = null;
    private boolean resumed = false;
    /**
     * True from the send tap until the worker finishes or a chooser result arrives; read by the
     * touch listener and by onKeyDown.
     */
    private boolean exporting = false;

    @Override
    protected void sendDefaultScreenView() {
        sendScreenView ( currentScreenName(), null );
    }

    @Override
    protected void onHistoryBack() {
        super.onHistoryBack();

        sendEvent ( currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.BACK, null, null );
    }

    /**
     * Any chooser result ends the busy state; only a cancel also closes a wait dialog that is
     * still showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IdpwLog.logSection();
        IdpwLog.logDebug( "requestCode : " + requestCode);
        IdpwLog.logDebug( "resultCode : " + resultCode);
        this.exporting = false;
        if (resultCode == RESULT_CANCELED) {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
        IdpwLog.logMarker();
    }

    public void onClickSend(View view) {
        IdpwLog.logDebug("onClickSend");

        sendEvent ( currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.CSV_DATA_EXPORT_COMMIT, null, null );

        exportFile = null;
        // A wait dialog already present is reused rather than stacked.
        if (waitDialog == null) {
            showWaitDialog();
        }
        this.exporting = true;

        HandlerThread handlerThread = new HandlerThread("createThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. Only whether the result is null is used, and the
                // shared file is always idpw.csv in the backup directory.
                File exportDir = IdpwFileUtil.exportCsv( IDPWCSVDataExportActivity.this,auId);

                // Results for an activity that is finishing or destroyed are dropped without
                // touching the UI.
                if( !IDPWCSVDataExportActivity.this.isFinishing() && !IDPWCSVDataExportActivity.this.isDestroyed()) {
                    if (exportDir != null) {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        IDPWCSVDataExportActivity.this.exportFile = new File(IdpwFileUtil.getBackupDir(IDPWCSVDataExportActivity.this), "idpw.csv");
                        // FileProvider throws if no provider with this authority, the package name
                        // plus ".fileprovider", is declared for the app.
                        Uri exportUri = FileProvider.getUriForFile(IDPWCSVDataExportActivity.this, IDPWCSVDataExportActivity.this.getPackageName() + ".fileprovider", exportFile);
                        intent.putExtra(Intent.EXTRA_STREAM, exportUri);
                        intent.setType("message/rfc822");
                        // The chooser opens only while resumed, with request code 1, and its
                        // result arrives in onActivityResult. If the user has left, the file is
                        // still recorded for deletion but nothing is shown.
                        if (resumed) {
                            startActivityForResult(Intent.createChooser(intent, null), 1);
                        }
                    } else {
                        DialogUtils.showAlertDialog(IDPWCSVDataExportActivity.this, getString(R.string.export_csv_failed), getString(R.string.error_dialog_title), null);
                    }
                    IDPWCSVDataExportActivity.this.exporting = false;
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }
                }
           }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IdpwLog.logSection();

        sendDefaultScreenView();

        setContentView(R.layout.activity_idpw_menu_csv_data_export);
        setTitleAndButton( R.string.csv_export_menu_title, true );

        // Returning exporting consumes touches while busy, so taps on this view do nothing until
        // the export ends.
        findViewById(R.id.send_summaryView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return exporting;
            }
        });
        IdpwLog.logMarker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IdpwLog.logSection();
        if(this.exportFile!=null && this.exportFile.exists()){
            this.exportFile.delete();
        }
        IdpwLog.logMarker();
    }

    /**
     * While exporting, every key is swallowed, back included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (exporting) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IdpwLog.logSection();
        resumed = false;
        IdpwLog.logMarker();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IdpwLog.logSection();
        resumed = true;
        IdpwLog.logMarker();
    }
}
