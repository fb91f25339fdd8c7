/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lanretix.android.welsavio.connection.talrino;

public abstract class ArchiveFilter {
}
