/*
 * Declares an empty abstract base class with no state or methods.
 */
package com.lanretix.android.welsavio.preferences;

public abstract class AbstractPreferences {
}
