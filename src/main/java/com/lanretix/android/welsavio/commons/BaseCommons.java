/*
 * Empty abstract class: it declares no members and cannot be instantiated directly.
 */
package com.lanretix.android.welsavio.commons;

public abstract class BaseCommons {
}
