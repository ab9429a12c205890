/*
 * Stand-in for the image loading library that the app's build renamed to c.d.a.u: u.a() is its one
 * instance, a(int) and a(Uri) give a request whose a(ImageView) loads into the view, and
 * a(ImageView) cancels a pending load. A video file's picture is a frame of it, taken off the main
 * thread through the platform's MediaMetadataRetriever.
 */
package c.d.a;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class u {
    private static u instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, Future<?>> pending = new WeakHashMap<>();

    public static synchronized u a() {
        if (instance == null)
            instance = new u();
        return instance;
    }

    /** Cancels a pending load into the view. */
    public void a(ImageView view) {
        Future<?> load = pending.remove(view);
        if (load != null)
            load.cancel(true);
    }

    public Request a(int resId) {
        return new Request(resId, null);
    }

    public Request a(Uri uri) {
        return new Request(0, uri);
    }

    public class Request {
        private final int resId;
        private final Uri uri;

        Request(int resId, Uri uri) {
            this.resId = resId;
            this.uri = uri;
        }

        /** A resource loads at once; a uri's frame is decoded in the background. A null uri or a
         * failed decode leaves the view as it is. */
        public void a(final ImageView view) {
            u.this.a(view);
            if (uri == null) {
                if (resId != 0)
                    view.setImageResource(resId);
                return;
            }
            final Future<?>[] load = new Future<?>[1];
            load[0] = executor.submit(() -> {
                Bitmap frame = frameOf(uri);
                if (frame != null)
                    mainHandler.post(() -> {
                        // Only the latest load into the view may show its frame.
                        if (pending.get(view) == load[0]) {
                            pending.remove(view);
                            view.setImageBitmap(frame);
                        }
                    });
            });
            pending.put(view, load[0]);
        }
    }

    private static Bitmap frameOf(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
