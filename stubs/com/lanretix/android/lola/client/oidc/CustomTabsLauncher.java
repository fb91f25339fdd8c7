// Stand-in for the Custom Tabs launcher of the login SDK (LOLa), which no registry serves: opens
// the URL with androidx.browser's CustomTabsIntent.
package com.lanretix.android.lola.client.oidc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

final class CustomTabsLauncher {
    private CustomTabsLauncher() {
    }

    /**
     * @return false when there is no URL or nothing can show it
     */
    static boolean launch(String url, Activity activity, CustomTabsIntent.Builder builder) {
        if (url == null || activity == null) {
            return false;
        }
        CustomTabsIntent intent = (builder != null ? builder : new CustomTabsIntent.Builder()).build();
        try {
            intent.launchUrl(activity, Uri.parse(url));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
