/*
 * Stand-in for the system's external storage documents provider, which answers the SD card's
 * document tree on a phone: a plain ContentProvider over the files under root, registered by the
 * tests at the authority com.android.externalstorage.documents. It answers what DocumentFile asks
 * of a tree: a document's or a folder's children's rows, the create and delete calls, and opening
 * a document's file. Robolectric hands query to the five-argument form, which
 * android.provider.DocumentsProvider refuses, so this reads DocumentsContract's URIs itself.
 */
package com.rentalor.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CardDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT_ID = "card:";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};
    public static File root;

    /**
     * The tree of the whole card, as the system's folder picker grants it.
     */
    public static Uri treeUri() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT_ID);
    }

    private static File file(Uri uri) {
        return new File(root, DocumentsContract.getDocumentId(uri).substring(ROOT_ID.length()));
    }

    private static String id(File file) {
        return ROOT_ID + file.getAbsolutePath().substring(root.getAbsolutePath().length()).replaceFirst("^/", "");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File file = file(uri);
        File[] rows = uri.getPath().endsWith("/children") ? file.listFiles() : new File[]{file};
        for (File row : rows) {
            boolean dir = row.isDirectory();
            MatrixCursor.RowBuilder builder = cursor.newRow();
            builder.add(Document.COLUMN_DOCUMENT_ID, id(row));
            builder.add(Document.COLUMN_DISPLAY_NAME, row.getName());
            // Files are always application/octet-stream here, while the system provider gives a
            // type from the extension, such as text/plain for .txt.
            builder.add(Document.COLUMN_MIME_TYPE, dir ? Document.MIME_TYPE_DIR : "application/octet-stream");
            builder.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE
                    | (dir ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE));
            builder.add(Document.COLUMN_SIZE, row.length());
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        File file = file(uri);
        Bundle out = new Bundle();
        try {
            if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
                FileUtils.forceDelete(file);
            } else if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
                File child = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                boolean created = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                        ? child.mkdir() : child.createNewFile();
                if (!created) {
                    throw new IOException("Could not create " + child);
                }
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, id(child)));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
