/*
 * A ContentProvider that answers every query with one shared cursor whose single column is
 * MediaStore's DATA path, so tests can add gallery rows to it directly. Its call method turns the
 * given argument into a file Uri under EXTRA_STREAM, and its write methods change nothing.
 */
package cn.zalvemex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/** The device's MediaStore: the gallery's images, and the file scan a camera intent asks for. */
public class TestMediaStore extends ContentProvider {
    /**
     * Public and shared by all queries: a row added here shows up in every later query, whatever
     * the uri, projection, selection or order.
     */
    public final MatrixCursor images = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return images;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // The method name is ignored and arg is taken as a file path; Uri.fromFile turns it into a
        // file: uri.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports the same type, whatever it points at.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
