/*
 * Declares an empty abstract type, with no fields or methods, for subclasses to extend.
 */
package app.contacts;

public abstract class UploadStatus {
}
