package app.media;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Handle for one document with no children. createDirectory, createFile and listFiles throw
 * UnsupportedOperationException, so an inherited findFile throws as well.
 */
class SingleDocumentFile extends DocumentFile {
    private Context context;
    private Uri uri;

    SingleDocumentFile(DocumentFile documentFile, Context context2, Uri uri2) {
        super(documentFile);
        this.context = context2;
        this.uri = uri2;
    }

    @Override
    public DocumentFile createDirectory(String str) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentFile createFile(String str, String str2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean delete() {
        // Any exception from the provider is turned into a false result, so callers cannot tell a
        // failure from a refusal.
        try {
            return DocumentsContract.deleteDocument(this.context.getContentResolver(), this.uri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean exists() {
        // All metadata queries go through ArchiveFilter with the stored context and Uri.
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
