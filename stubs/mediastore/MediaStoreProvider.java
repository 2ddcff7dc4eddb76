/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks. The
 * tests and the start example register it; the app itself never names it. One SQLite table holds
 * every file, as the real provider's does, and the video and audio URIs are views of it by media
 * type: inserts derive bucket id and name from the file's folder and, as the real provider's
 * unique path does, give null for a path that already has a row; queries take projection,
 * selection, arguments and sort order, deletes take a selection, and getType answers a row's
 * mime type.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                + " duration INTEGER, mime_type TEXT, media_type INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER, _size INTEGER,"
                + " artist TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER,"
                + " is_music INTEGER)");
        return true;
    }

    /** The media type that a URI's collection holds, or null for the files collection. */
    private static Integer mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        switch (segments.get(1)) {
            case "video":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case "audio":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case "file":
                return null;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The rows a URI names: its collection, narrowed to one row when it ends in an id. */
    private static SQLiteQueryBuilder rows(Uri uri) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        Integer type = mediaType(uri);
        builder.appendWhere("1");
        if (type != null) {
            builder.appendWhere(" AND media_type=" + type);
        }
        String last = uri.getLastPathSegment();
        if (last.matches("\\d+")) {
            builder.appendWhere(" AND _id=" + last);
        }
        return builder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return rows(uri).query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        File folder = file.getParentFile();
        row.put("bucket_id", folder.getPath().toLowerCase().hashCode());
        row.put("bucket_display_name", folder.getName());
        Integer type = mediaType(uri);
        if (type != null) {
            row.put("media_type", type);
        }
        if (!row.containsKey("title")) {
            String name = file.getName();
            row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        long now = System.currentTimeMillis();
        if (!row.containsKey("datetaken")) {
            row.put("datetaken", now);
        }
        row.put("date_added", now / 1000);
        long id = db.insert("files", null, row);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return rows(uri).delete(db, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app updates no media rows");
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
