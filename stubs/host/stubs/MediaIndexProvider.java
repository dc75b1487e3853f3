/*
 * Stand-in for Android's media index (MediaStore's video table), which Robolectric, the host here,
 * lacks. The start and the tests register it for the "media" authority. It keeps its rows in
 * SQLite and answers query (projection, selection, arguments, order), insert, update and delete.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Locale;

public class MediaIndexProvider extends ContentProvider {

    private static final String TABLE = "video";
    private SQLiteDatabase database;

    /**
     * Registers a new, empty media index for the "media" authority.
     */
    public static MediaIndexProvider register() {
        return Robolectric.setupContentProvider(MediaIndexProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * A row for the video file: path, name, title (the name without extension), size, date added
     * (the file's last change) and the MIME type from its extension; null when the extension is
     * no video's.
     */
    public static ContentValues rowFor(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null : mimeType(name.substring(dot + 1).toLowerCase(Locale.US));
        if (mimeType == null) {
            return null;
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.TITLE, name.substring(0, dot));
        row.put(MediaStore.Video.Media.SIZE, file.length());
        row.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        return row;
    }

    private static String mimeType(String extension) {
        switch (extension) {
            case "mp4": case "m4v": return "video/mp4";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "avi": return "video/x-msvideo";
            case "mov": return "video/quicktime";
            case "3gp": return "video/3gpp";
            case "mpg": case "mpeg": return "video/mpeg";
            case "wmv": return "video/x-ms-wmv";
            case "flv": return "video/x-flv";
            default: return null;
        }
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_data TEXT, _display_name TEXT, title TEXT, _size INTEGER, date_added INTEGER, "
                + "mime_type TEXT, resolution TEXT, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database.insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
