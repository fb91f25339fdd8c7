// Stand-in for the Adjust attribution SDK, which no registry serves: the members the app calls,
// tracking nothing.
package com.adjust.sdk;

public final class Adjust {
    private Adjust() {
    }

    public static void initSdk(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
