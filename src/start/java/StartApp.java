import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import saxyhdvideoplayer.saxyhdvideoplayer.Activities.MainActivity;
import saxyhdvideoplayer.saxyhdvideoplayer.R;

/**
 * The app's start under Robolectric, its host here:
 * mvn -B test -Dtest=StartApp -Dvideos=DIR
 * registers the MediaStore stand-in, indexes the video files under DIR, tells Robolectric's media
 * player their durations, launches MainActivity and lets its loading finish; then prints what the
 * screen shows and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = launch(new File(System.getProperty("videos")));
        System.out.println(String.join("\n", screenText(activity)));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }

    /** The host's part: the MediaStore stand-in holding the videos under the folder, then MainActivity. */
    public static MainActivity launch(File videos) throws InterruptedException {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        store.index(videos);
        try (Cursor cursor = store.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null, null)) {
            while (cursor.moveToNext())
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until it and the background tasks have nothing left to do. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The toolbar's title, then each row's texts. */
    public static List<String> screenText(Activity activity) {
        List<String> lines = new ArrayList<>();
        View shown = activity.findViewById(R.id.flyt_show_frag);
        lines.add("Title: " + ((Toolbar) shown.findViewById(R.id.toolbar)).getTitle());
        ViewGroup list = shown.findViewById(R.id.rv_folders);
        if (list == null)
            list = shown.findViewById(R.id.rv_videos);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            lines.add(String.join(" | ", texts));
        }
        return lines;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
