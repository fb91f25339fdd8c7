/*
 * Empty abstract base class with no members of its own.
 */
package com.lanretix.android.welsavio.connection.talrino.file;

public abstract class FileEntryBase {
}
