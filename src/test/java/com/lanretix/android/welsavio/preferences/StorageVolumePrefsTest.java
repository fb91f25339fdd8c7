/*
 * Checks that tree URIs saved through the storage volume prefs are read back by the volume id
 * taken from the URI's document id, which is the part before the colon. A tree on the primary
 * volume is found under the empty id.
 */
package com.lanretix.android.welsavio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageVolumePrefsTest {

    @Test
    public void aTreeUriIsStoredUnderItsVolumeId() {
        // %3A is the encoded colon, so this tree's document id is 1234-ABCD:Backup and its volume
        // id is 1234-ABCD.
        Uri sdCard = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3ABackup");
        Uri primary = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        StorageVolumePrefs.create(RuntimeEnvironment.getApplication()).saveUri(sdCard);
        StorageVolumePrefs.create(RuntimeEnvironment.getApplication()).saveUri(primary);

        StorageVolumePrefs prefs = StorageVolumePrefs.create(RuntimeEnvironment.getApplication());
        assertEquals(sdCard, prefs.getUri("1234-ABCD"));
        // An empty volume id means the primary volume.
        assertEquals(primary, prefs.getUri(""));
        // A volume with nothing saved reads as null.
        assertNull(prefs.getUri("5678-EFGH"));
    }
}
