/*
 * Builds a two-element read-only list through ImmutableLists; either element being null throws.
 */
package com.lanretix.android.welsavio.connection.talrino;

import java.util.List;

public abstract class ListOfTwo {

  public static List of(Object e1, Object e2) {
	  return ImmutableLists.of(new Object[]{e1, e2});
  }
}
