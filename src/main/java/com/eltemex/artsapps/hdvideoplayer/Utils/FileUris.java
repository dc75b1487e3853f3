package com.eltemex.artsapps.hdvideoplayer.Utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Uris of video files for the player, and media scanner requests.
 */
public class FileUris {

    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * Asks the media scanner to (re)index the file.
     */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
