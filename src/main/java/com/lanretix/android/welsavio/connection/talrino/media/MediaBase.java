/*
 * Empty abstract base type; it declares no fields or methods.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

public abstract class MediaBase {
}
