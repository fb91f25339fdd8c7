/*
 * Finishes an autofill authentication by handing either a built FillResponse or a cancellation
 * back to the caller. returnAutofillResponse takes the assist structure from the framework's extra
 * and falls back to the activity's own extra. It gives the structure to AutofillHelper.addDatasets
 * and returns RESULT_OK with the response only when that call returns true. Both result paths and
 * cancelAuthentication copy the incoming serviceExtraKey value into the result intent.
 */
package com.lanretix.www.idpwmanagement.view.authentication;

import com.lanretix.android.welsavio.R;

import app.autofill.IdpwLog;
import com.lanretix.www.idpwmanagement.autofill.AutofillHelper;

import android.app.assist.AssistStructure;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.autofill.FillResponse;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class IDPWAutoFillAuthenticationActivity extends BaseAutofillActivity {
    public static String serviceExtraKey = "tews";
    public static String ASSIST_STRUCTURE_EXTRA = "my_assist_structure";

    @Override
    public void cancelAuthentication() {
        Intent returnIntent = new Intent();
        // Echoes the service name back so the caller can tell which service the cancelled request
        // was for.
        returnIntent.putExtra(serviceExtraKey, getIntent().getStringExtra(serviceExtraKey));
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Builds a {@link FillResponse} from the assist structure and returns it as the authentication result.
     */
    @Override
    public void returnAutofillResponse() {
        Intent intent = getIntent();
        final FillResponse.Builder responseBuilder = new FillResponse.Builder();
        String serviceName = intent.getStringExtra(serviceExtraKey);
        // Two-slot array handed to addDatasets; nothing here reads it afterwards.
        final AutofillId[] focusedIds = new AutofillId[2];
        // This key is the framework's assist-structure extra, set when the system launches the
        // activity for autofill authentication.
        AssistStructure assistStructure = intent.getParcelableExtra("android.view.autofill.extra.ASSIST_STRUCTURE");
        IdpwLog.logDebug("system in assistStructure=" + assistStructure);
        // Fallback for launches that pass the structure under ASSIST_STRUCTURE_EXTRA instead of
        // the system extra.
        if(assistStructure==null) {
            assistStructure = (AssistStructure) intent.getParcelableExtra(ASSIST_STRUCTURE_EXTRA);
            IdpwLog.logDebug("service in assistStructure=" + assistStructure);
        }
        Intent responseIntent = new Intent();
        responseIntent.putExtra(IDPWAutoFillAuthenticationActivity.serviceExtraKey, serviceName);
        // The null check short-circuits, so addDatasets never receives a null structure, and a
        // false result falls through to cancellation.
        if(assistStructure != null && AutofillHelper.addDatasets(responseBuilder, assistStructure, new ArrayList<String>(), focusedIds, IDPWAutoFillAuthenticationActivity.this)) {
            // FillResponse.Builder.setHeader exists only from API 28, so older devices get a
            // response with no header.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                RemoteViews header = new RemoteViews(this.getPackageName(), R.layout.autofill_header);
                responseBuilder.setHeader(header);
            }
            responseIntent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, responseBuilder.build());
            setResult(RESULT_OK, responseIntent);
        } else {
            setResult(RESULT_CANCELED, responseIntent);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autofill_authentication);
    }
}
