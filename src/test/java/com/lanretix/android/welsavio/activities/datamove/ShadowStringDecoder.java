package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.commons.StringDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app keeps some strings hidden and their key is not part of this source, so the screens'
 * tests read every hidden string as absent (the font style then finds no font and the default
 * typeface stays). Nothing is decoded.
 */
@Implements(StringDecoder.class)
public class ShadowStringDecoder {

    @Implementation
    protected static String getDecodedString1() {
        return null;
    }

    @Implementation
    protected static String getDecodedString2() {
        return null;
    }

    @Implementation
    protected static String getDecodedString3() {
        return null;
    }

    @Implementation
    protected static String getDecodedString4() {
        return null;
    }

    @Implementation
    protected static String getDecodedString5() {
        return null;
    }
}
