package com.eltemex.artsapps.hdvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import stubs.MediaIndexProvider;

/**
 * What the device gives the app in the tests: a media index with video files, storage access,
 * and background tasks that run on the main loop's turn.
 */
final class Host {

    private Host() {
    }

    static void start() {
        MediaIndexProvider.register();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Makes a video file of the given size in dir and adds its row to the media index.
     */
    static File video(File dir, String name, long size, String... extra) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.setLength(size);
        }
        ContentValues row = MediaIndexProvider.rowFor(file);
        for (int i = 0; i + 1 < extra.length; i += 2) {
            row.put(extra[i], extra[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
