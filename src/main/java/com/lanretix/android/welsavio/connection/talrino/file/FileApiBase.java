/*
 * Empty abstract base class that declares no fields or methods of its own.
 */
package com.lanretix.android.welsavio.connection.talrino.file;

public abstract class FileApiBase {
}
