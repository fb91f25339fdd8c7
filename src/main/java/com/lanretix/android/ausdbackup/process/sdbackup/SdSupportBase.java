/*
 * Abstract class with no members, so it declares no behavior.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

public abstract class SdSupportBase {
}
