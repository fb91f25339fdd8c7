/*
 * Wraps one object in a one-element array and returns ImmutableLists.of applied to it.
 */
package app.backup.modules;

import java.util.List;

import com.lanretix.android.welsavio.connection.talrino.ImmutableLists;

public abstract class SingleItemListHelper {
    public static List toList(Object obj) {
        return ImmutableLists.of(new Object[]{obj});
    }
}
