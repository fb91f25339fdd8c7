/*
 * Wraps a tree-based document URI and answers the DocumentFile operations through the provider:
 * metadata calls go to ArchiveFilter, while create, delete and listing call DocumentsContract
 * directly. Every child it builds gets this instance as parent and shares its Context, so the
 * handles form a chain that follows the provider's hierarchy. Failures come back as null, false, 0
 * or an empty array rather than as exceptions.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle for a document inside a granted tree: it can list its children and create new ones.
 * Provider failures give null, false or an empty list.
 */
class TreeDocumentFile extends DocumentFile {
    private final Context context;
    private final Uri uri;

    TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    /**
     * Both createDirectory and createFile land here; a null result URI or any exception from the
     * provider yields null.
     */
    private DocumentFile create(String mimeType, String displayName) {
        try {
            Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, displayName);
            return created == null ? null : new TreeDocumentFile(this, context, created);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        return create(DocumentsContract.Document.MIME_TYPE_DIR, displayName);
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        return create(mimeType, displayName);
    }

    @Override
    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean exists() {
        return ArchiveFilter.exists(context, uri);
    }

    @Override
    public boolean isDirectory() {
        return ArchiveFilter.isDirectory(context, uri);
    }

    @Override
    public long lastModified() {
        return ArchiveFilter.lastModified(context, uri);
    }

    @Override
    public long length() {
        return ArchiveFilter.length(context, uri);
    }

    @Override
    public DocumentFile[] listFiles() {
        // The document id is read from this handle's own URI, so listing starts from this node
        // rather than from the tree root.
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        List<DocumentFile> result = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(children,
                new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Each child URI is built on this handle's tree URI so it stays under the same
                // granted tree; the cursor's only column is the child's document id.
                Uri child = DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0));
                result.add(new TreeDocumentFile(this, context, child));
            }
        } catch (Exception e) {
            // a provider that fails lists nothing
        }
        // Children read before a failure are still returned, since result is filled row by row.
        return result.toArray(new DocumentFile[0]);
    }

    @Override
    public String getName() {
        return ArchiveFilter.getName(context, uri);
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
