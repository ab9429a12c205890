package app.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a file into its MediaStore content uri and a uri back into a file path.
 */
public class FileUriHelper {

    /**
     * The file's MediaStore content uri, or its file uri when MediaStore doesn't hold it.
     */
    public static Uri getUriForFile(Context context, File file) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst())
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
        return Uri.fromFile(file);
    }

    /**
     * A content uri's _data path, a file uri's path, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        }
        return null;
    }
}
