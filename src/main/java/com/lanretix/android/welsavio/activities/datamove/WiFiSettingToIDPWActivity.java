package com.lanretix.android.welsavio.activities.datamove;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.services.modules.WifiSettingRestoreModule;

/**
 * Hosts WifiIdPwRestoreFragment: restores Wi-Fi settings from the SD card or the cloud and leads
 * on to the ID/password management. The intent's extras become the fragment's arguments.
 */
public class WiFiSettingToIDPWActivity extends ToolbarActivity {

    /**
     * device and history may be null (an SD restore, or the newest cloud backup).
     */
    public static Intent createIntent(Context context, AbstractDevice device, BRHistoryInfo.History history,
            WifiSettingRestoreModule.RestoreSource source) {
        final Intent intent = new Intent(context, WiFiSettingToIDPWActivity.class);
        intent.putExtra("key_imei", device);
        intent.putExtra("key_history", history);
        intent.putExtra("key_restore_type", source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarViews(new ToolbarViews(null, null));

        // Only on first creation; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            WifiIdPwRestoreFragment fragment = new WifiIdPwRestoreFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
