/*
 * Puts one calendar backup for another device on the cloud through a BackupUploadRequest, then
 * opens the device-selection status screen and walks its view tree. The screen must show one
 * device item. A click on that item's header brings up one target row, whose text2_2 label must
 * hold the data count of 7 sent with the upload. The find helper collects views of a class
 * anywhere under a root, and waitFor polls it because the screen fills in after loading.
 */
package com.lanretix.android.welsavio.activities.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.views.ConfirmTargetSelectItemView;
import com.lanretix.android.welsavio.views.DataSmartPassSelectDeviceDataWithTargetsItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A calendar backup held on the cloud shows under its device on the "other devices" status screen. */
@RunWith(RobolectricTestRunner.class)
public class DataDepositConfirmSelectDeviceActivityTest {

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void showsTheDeviceAndItsBackedUpCalendarCount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "calendar.zip");
        // The file's bytes are never read back by the test; only the data count set on the request
        // is checked on screen.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        // run(context) returns its result, and success is asserted before the activity is built,
        // so the screen's first load can find the backup.
        assertTrue(new BackupUploadRequest("token-other-device", 30000).setName("calendar.zip").setDataCount(7)
                .setType(FileTypes.CALENDAR).setUploadMode("manual").setIMEI("imei-other")
                .setBackupDate(System.currentTimeMillis()).setFilePath(file.getPath()).run(context).isSuccess());

        DataDepositConfirmSelectDeviceActivity activity =
                Robolectric.buildActivity(DataDepositConfirmSelectDeviceActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        TestSupport.waitFor(() -> !find(root, DataSmartPassSelectDeviceDataWithTargetsItemView.class).isEmpty());
        List<DataSmartPassSelectDeviceDataWithTargetsItemView> devices =
                find(root, DataSmartPassSelectDeviceDataWithTargetsItemView.class);
        assertEquals(1, devices.size());

        // The header click comes first, and ConfirmTargetSelectItemView rows are then polled for,
        // so the rows checked are those the device item shows after that click.
        devices.get(0).findViewById(R.id.header).performClick();
        TestSupport.waitFor(() -> !find(root, ConfirmTargetSelectItemView.class).isEmpty());
        List<ConfirmTargetSelectItemView> rows = find(root, ConfirmTargetSelectItemView.class);
        assertEquals(1, rows.size());
        String count = ((TextView) rows.get(0).findViewById(R.id.text2_2)).getText().toString();
        // contains rather than equals lets the 7 sit inside surrounding label text; the label
        // itself is the failure message.
        assertTrue(count, count.contains("7"));
    }

    /**
     * Depth-first in pre-order: a matching parent is listed before its matching descendants, and
     * nested matches are all kept. Returns an empty list, never null, when nothing matches, which
     * is what the waits poll on.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
