/*
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: an SQLite
 * table of videos with the columns the app reads, queried and deleted through
 * MediaStore.Video.Media.EXTERNAL_CONTENT_URI, and filled by index(File) from the video files
 * under a folder. Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore.Video.VideoColumns;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "video";
    private static final Map<String, String> MIME_TYPES = Map.of(
            "mp4", "video/mp4", "m4v", "video/x-m4v", "3gp", "video/3gpp", "mov", "video/quicktime",
            "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/x-msvideo");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + VideoColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + VideoColumns.DISPLAY_NAME + " TEXT, " + VideoColumns.TITLE + " TEXT, "
                        + VideoColumns.DATE_ADDED + " INTEGER, " + VideoColumns.DURATION + " INTEGER, "
                        + VideoColumns.RESOLUTION + " TEXT, " + VideoColumns.SIZE + " INTEGER, "
                        + VideoColumns.DATA + " TEXT UNIQUE, " + VideoColumns.MIME_TYPE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An item uri (one that ends in an id) asks for that row alone.
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = DatabaseUtils.concatenateWhere(selection, VideoColumns._ID + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Deletes one video by its id uri, and its file, as Android's provider does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Selection and selectionArgs are ignored in this stub, and a collection uri throws in
        // parseId, unlike Android's provider, which deletes every row the selection matches on a
        // collection uri.
        String[] id = {String.valueOf(ContentUris.parseId(uri))};
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor cursor = db.query(TABLE, new String[]{VideoColumns.DATA}, VideoColumns._ID + " = ?", id, null, null, null)) {
            if (!cursor.moveToFirst())
                return 0;
            new File(cursor.getString(0)).delete();
        }
        return db.delete(TABLE, VideoColumns._ID + " = ?", id);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting always throws in this stub, unlike Android's MediaStore, which adds a row and
        // returns its item uri.
        throw new UnsupportedOperationException("videos are added by index(File)");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating always throws in this stub, unlike Android's MediaStore, which changes the
        // matching rows and returns how many changed.
        throw new UnsupportedOperationException("videos are added by index(File)");
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets null here, unlike Android's provider, which returns a MIME type for its
        // video uris.
        return null;
    }

    /** Adds every video file under the folder, recursively; returns how many were added. */
    public int index(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return 0;
        int count = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                count += index(file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mimeType = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.US));
            if (mimeType == null)
                continue;
            long[] header = readMp4Header(file);
            ContentValues values = new ContentValues();
            values.put(VideoColumns.DATA, file.getAbsolutePath());
            values.put(VideoColumns.DISPLAY_NAME, name);
            values.put(VideoColumns.TITLE, name.substring(0, dot));
            values.put(VideoColumns.SIZE, file.length());
            values.put(VideoColumns.DATE_ADDED, file.lastModified() / 1000);
            values.put(VideoColumns.MIME_TYPE, mimeType);
            values.put(VideoColumns.DURATION, header[0]);
            values.put(VideoColumns.RESOLUTION, header[1] > 0 ? header[1] + "x" + header[2] : "");
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            count++;
        }
        return count;
    }

    /** {duration in ms, width, height} from an MP4 file's mvhd and first sized tkhd box; 0 where missing. */
    static long[] readMp4Header(File file) {
        long[] header = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            readBoxes(in, 0, in.length(), header);
        } catch (IOException e) {
            // Not an MP4 file, or a cut one: what was read stays.
        }
        return header;
    }

    private static void readBoxes(RandomAccessFile in, long start, long end, long[] header) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            in.seek(position);
            long size = in.readInt() & 0xFFFFFFFFL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, StandardCharsets.US_ASCII);
            long body = position + 8;
            if (size == 1) {
                size = in.readLong();
                body += 8;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < body - position)
                return;
            if (name.equals("moov") || name.equals("trak")) {
                readBoxes(in, body, position + size, header);
            } else if (name.equals("mvhd")) {
                boolean wide = in.readInt() >>> 24 == 1;
                in.skipBytes(wide ? 16 : 8);
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = wide ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                if (timescale > 0)
                    header[0] = duration * 1000 / timescale;
            } else if (name.equals("tkhd") && header[1] == 0) {
                // Width and height end the box, as 16.16 fixed-point numbers.
                in.seek(position + size - 8);
                header[1] = (in.readInt() & 0xFFFFFFFFL) >> 16;
                header[2] = (in.readInt() & 0xFFFFFFFFL) >> 16;
            }
            position += size;
        }
    }
}
