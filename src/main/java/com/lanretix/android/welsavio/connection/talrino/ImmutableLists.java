/*
 * Copies an array into a read-only list and rejects null elements; ListOfOne and ListOfTwo both
 * build their lists through it.
 */
package com.lanretix.android.welsavio.connection.talrino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
  public static List of(Object[] elements) {
    ArrayList list = new ArrayList(elements.length);
    for (Object e : elements) {
        // A null element throws NullPointerException partway through the loop, so no list is
        // returned at all.
        Objects.requireNonNull(e);
        list.add(e);
    }
    // The returned view wraps a private ArrayList, so later writes to the caller's array do not
    // show in the list.
    return Collections.unmodifiableList(list);
  }
}
