package base;

import android.content.BroadcastReceiver;

/**
 * Common parent of the app's alarm and migration receivers; each receiver handles its own
 * actions in onReceive.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
}
