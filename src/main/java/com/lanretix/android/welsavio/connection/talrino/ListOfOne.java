/*
 * Builds a one-element read-only list through ImmutableLists; a null element throws.
 */
package com.lanretix.android.welsavio.connection.talrino;

import java.util.List;

public abstract class ListOfOne {
  public static List of(Object element) {
	  return ImmutableLists.of(new Object[]{element});
  }
}
