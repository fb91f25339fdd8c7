/*
 * Empty abstract class that declares no fields or methods.
 */
package com.lanretix.android.welsavio.provider;

public abstract class FileProviderConfig {
}
