/*
 * Stand-in for the Picasso image loader, with the members the app calls: get() is its one instance,
 * load(int) and load(Uri) give a request whose into(ImageView) loads into the view, and
 * cancelRequest(ImageView) cancels a pending load. A video file's picture is a frame of it, taken
 * off the main thread through the platform's MediaMetadataRetriever: Picasso itself decodes images
 * only, so it shows no picture of a video file.
 */
package com.squareup.picasso;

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

public class Picasso {
    private static Picasso instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, Future<?>> pending = new WeakHashMap<>();

    public static synchronized Picasso get() {
        if (instance == null)
            instance = new Picasso();
        return instance;
    }

    /** Cancels a pending load into the view. */
    public void cancelRequest(ImageView view) {
        Future<?> load = pending.remove(view);
        if (load != null)
            load.cancel(true);
    }

    public RequestCreator load(int resId) {
        return new RequestCreator(resId, null);
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(0, uri);
    }

    public class RequestCreator {
        private final int resId;
        private final Uri uri;

        RequestCreator(int resId, Uri uri) {
            this.resId = resId;
            this.uri = uri;
        }

        /** A resource loads at once; a uri's frame is decoded in the background. A null uri or a
         * failed decode leaves the view as it is. */
        public void into(final ImageView view) {
            cancelRequest(view);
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
