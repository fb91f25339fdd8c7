/*
 * Gives one file-like API over Storage Access Framework document URIs, with each subclass deciding
 * how to create, delete, list and describe documents. The two factories build root objects with a
 * null parent, so getParentFile returns null for them. findFile is built only from listFiles and
 * getName, so it works for any subclass that lists children.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {
    private final DocumentFile parent;

    DocumentFile(DocumentFile parent) {
        this.parent = parent;
    }

    public static DocumentFile fromSingleUri(Context context, Uri uri) {
        return new SingleDocumentFile(null, context, uri);
    }

    public static DocumentFile fromTreeUri(Context context, Uri uri) {
        // Converts the tree URI into the document URI of the tree's root through
        // DocumentsContract, and wraps that in a TreeDocumentFile.
        return new TreeDocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)));
    }

    public abstract DocumentFile createDirectory(String displayName);

    public abstract DocumentFile createFile(String mimeType, String displayName);

    public abstract boolean delete();

    public abstract boolean exists();

    /**
     * Returns the first child whose name exactly equals displayName, or null if none does. A null displayName
     * throws NullPointerException.
     */
    public DocumentFile findFile(String displayName) {
        // Each search calls listFiles afresh. SingleDocumentFile.listFiles throws
        // UnsupportedOperationException, so findFile throws the same for those objects.
        for (DocumentFile documentFile: listFiles()) {
            if (displayName.equals(documentFile.getName())) {
                return documentFile;
            }
        }
        return null;
    }

    public abstract boolean isDirectory();

    public abstract long lastModified();

    public abstract long length();

    public abstract DocumentFile[] listFiles();

    public abstract String getName();

    public DocumentFile getParentFile() {
        return this.parent;
    }

    public abstract Uri getUri();
}
