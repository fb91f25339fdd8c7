/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.lanretix.android.welsavio.preferences;

public abstract class PreferenceBase {
    
}
