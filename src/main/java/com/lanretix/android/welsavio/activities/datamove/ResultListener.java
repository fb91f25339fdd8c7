/*
 * Receives a request code, an OK or cancelled result, and a data bundle.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.os.Bundle;

public interface ResultListener {

    enum ResultCode {
        RESULT_OK,
        RESULT_CANCELLED
    }

    void onResult(int requestCode, ResultCode resultCode, Bundle data);
}
