/*
 * The start under Robolectric, the host here (see README): fills the media index stand-in with a
 * row for each video file under the folder given as -Dvideos, grants storage access as a user
 * would, launches the launcher activity, lets its scan finish and prints what the main screen
 * shows.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eltemex.artsapps.hdvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws IOException {
        File folder = new File(System.getProperty("videos", ".")).getAbsoluteFile();
        MediaIndexProvider.register();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder.toPath())) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            ContentValues row = MediaIndexProvider.rowFor(file.toFile());
            if (row != null) {
                RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The scan's background step runs in turn with the main loop, so it is done on idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends AppCompatActivity> launcher;
        try {
            launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        AppCompatActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder("\n== " + activity.getSupportActionBar().getTitle() + " ==\n");
        ViewGroup rows = activity.findViewById(R.id.rv_folders);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            screen.append(((TextView) row.findViewById(R.id.tv_folder_name)).getText()).append("  (")
                    .append(((TextView) row.findViewById(R.id.tv_total_videos)).getText()).append(")\n");
        }
        System.out.println(screen);
    }
}
