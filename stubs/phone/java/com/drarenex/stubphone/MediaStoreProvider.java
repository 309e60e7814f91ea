/*
 * Stand-in for the device's media store (authority media), part of the phone in stubs/phone: the phone's own
 * ringtones, content://media/internal/audio/media/1 and on. It answers the queries for a ringtone's _id and title
 * (the title that Ringtone.getTitle shows) and opens a ringtone's sound, a short WAV tone, for the media player.
 * Not part of the app.
 */
package com.drarenex.stubphone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class MediaStoreProvider extends ContentProvider {
    static final Uri RINGTONES = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    /** The ringtones' titles, the first one with _id 1. */
    private static final String[] TITLES = {"Daybreak", "Marimba"};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The ringtone of the URI's id, or all of them; the columns _id and title. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int id = 1; id <= TITLES.length; id++) {
            if (!uri.getPath().equals(RINGTONES.getPath()) && !uri.getLastPathSegment().equals(String.valueOf(id))) continue;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(MediaStore.Audio.Media._ID) ? id : columns[i].equals(MediaStore.Audio.Media.TITLE) ? TITLES[id - 1] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The ringtone's sound: a two-second tone, each ringtone its own pitch. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (query(uri, null, null, null, null).getCount() != 1) throw new FileNotFoundException(uri.toString());
        try {
            File sound = File.createTempFile("ringtone", ".wav");
            sound.deleteOnExit();
            Files.write(sound.toPath(), Device.tone(440 + 110 * Integer.parseInt(uri.getLastPathSegment()), 2000));
            return ParcelFileDescriptor.open(sound, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        return "audio/x-wav";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
