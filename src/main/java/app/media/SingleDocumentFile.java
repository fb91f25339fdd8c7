/*
 * Represents one document URI with no children. Metadata reads go to ArchiveFilter with the stored
 * context and URI, and delete goes through DocumentsContract. Creating documents and listing
 * children are not supported and throw UnsupportedOperationException. Objects built by
 * DocumentFile.fromSingleUri have a null parent.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

class SingleDocumentFile extends DocumentFile {
    private Context context;
    private Uri uri;

    SingleDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        // Both create methods throw, because a single document cannot hold children.
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(this.context.getContentResolver(), this.uri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean exists() {
        return ArchiveFilter.exists(this.context, this.uri);
    }

    @Override
    public boolean isDirectory() {
        return ArchiveFilter.isDirectory(this.context, this.uri);
    }

    @Override
    public long lastModified() {
        return ArchiveFilter.lastModified(this.context, this.uri);
    }

    @Override
    public long length() {
        return ArchiveFilter.length(this.context, this.uri);
    }

    @Override
    public DocumentFile[] listFiles() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getName() {
        return ArchiveFilter.getName(this.context, this.uri);
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }
}
