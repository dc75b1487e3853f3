package com.eltemex.artsapps.hdvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * Lets the main loop run the given time on, as a waiting user would.
     */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A finger down on the list's row at position, held for holdMillis, then up.
     */
    static void touch(RecyclerView list, int position, int holdMillis) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        wait(holdMillis);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        wait(1000);
    }

    static void tap(RecyclerView list, int position) {
        touch(list, position, 50);
    }

    static void longPress(RecyclerView list, int position) {
        touch(list, position, 1000);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The texts of the given views in each row of the list.
     */
    static List<String> rows(RecyclerView list, int... textViews) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textViews) {
                row.append(row.length() == 0 ? "" : " | ")
                        .append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
