// Stand-in for the phone's media store (the system's MediaStore provider, authority "media"), a part
// of the device that Robolectric does not have: images put into MediaStore.Images are kept as files
// in the shared Pictures folder, with a row that can be queried, and are read and written by Uri.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Rows of images: _id, display name, MIME type, orientation and the file path (DATA). An insert
 * takes the file name from the display name (or from DATA when given) and, as the phone does,
 * adds " (n)" when that name is taken. Register it under MediaStore.AUTHORITY.
 */
public class MediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA};
    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String data = values.getAsString(MediaStore.Images.Media.DATA);
        String name = values.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        File file;
        if (data != null) {
            file = new File(data);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String base = name == null ? "IMG_" + (rows.size() + 1) : new File(name).getName();
            file = new File(dir, base);
            int dot = base.lastIndexOf('.');
            for (int n = 1; file.exists(); n++) {
                file = new File(dir, dot < 0 ? base + " (" + n + ")" : base.substring(0, dot) + " (" + n + ")" + base.substring(dot));
            }
        }
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        long id = rows.size() + 1;
        rows.add(new Object[]{id, file.getName(), values.getAsString(MediaStore.Images.Media.MIME_TYPE), 0,
                file.getPath()});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<Object[]> found = rows;
        if (!"media".equals(uri.getLastPathSegment())) {
            Object[] row = row(uri);
            found = row == null ? new ArrayList<Object[]>() : Collections.singletonList(row);
        }
        for (Object[] r : found) {
            Object[] out = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int c = Arrays.asList(COLUMNS).indexOf(columns[i]);
                out[i] = c < 0 ? null : r[c];
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] row = row(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File((String) row[4]), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        Object[] row = row(uri);
        return row == null ? null : (String) row[2];
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /** The row of an item Uri (…/media/ID), or null if there is none. */
    private Object[] row(Uri uri) {
        try {
            long id = ContentUris.parseId(uri);
            return id >= 1 && id <= rows.size() ? rows.get((int) id - 1) : null;
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return null;
        }
    }
}
