/*
 * Shows an autofill error screen: it inflates the layout, applies FontManager's font, sets the
 * header title, and replaces the message text with the key_error_message extra when one is
 * present; the close handler finishes the activity.
 */
package com.lanretix.www.idpwmanagement.view;

import com.lanretix.android.welsavio.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.FontManager;

public class IDPWAutofillErrorActivity extends AppCompatActivity {

    TextView errorText;
    Button closeButton;

    /**
     * 「閉じる」ボタンタップイベント
     *
     * @param view イベント発生View
     */
    public void onClickClose(View view) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontManager fm = FontManager.getInstance();
        // The font is applied to the inflated tree before setContentView attaches it.
        View contentView = getLayoutInflater().inflate(R.layout.activity_autofill_error, null);
        fm.applyFont(contentView);
        setContentView(contentView);

        TextView title = findViewById(R.id.header_title);
        title.setText(R.string.autofillErrorTitle);


        errorText = findViewById(R.id.errorMessage);
        String errorMsg = getIntent().getStringExtra("key_error_message");
        // A missing or empty extra keeps the message text defined in the layout.
        if (!TextUtils.isEmpty(errorMsg)) {
            errorText.setText(errorMsg);
        }
        closeButton = findViewById(R.id.closeButton);
    }
}
