package com.lanretix.android.welsavio;

import android.app.Application;

import com.lanretix.android.welsavio.provider.MediaStoreManager;

import mail.backup.MailAppDefaults;

/**
 * For the datamove screens' tests: sets up what the app's application sets up at start and the
 * screens read (the app context, the media store, the mail apps' version codes), without the rest of the app's start.
 */
public class DataMoveTestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        WelsavioBaseApplication.setAppContext(this);
        MediaStoreManager.init(this);
        MailAppDefaults.applyVersionCodes();
    }
}
