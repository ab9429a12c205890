/*
 * Binds Video records to rows that show title, duration, resolution and a thumbnail, with the same
 * position-keyed selection highlight as the folder list. Each bind turns the video's file path
 * into a Uri and starts a ThumbnailLoadTask. That task resolves the Uri back to a file path off
 * the main thread and hands it to Picasso for the row's ImageView. A holder keeps one current
 * task: rebinding cancels the previous one, and recycling cancels Picasso's pending request and
 * shows a placeholder drawable.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.models.Video;
import app.utils.FileUriHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import saxyhdvideoplayer.saxyhdvideoplayer.R;

public class VideoAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<Video> videos;
    public SparseBooleanArray selectedItems = new SparseBooleanArray();

    public VideoAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        final Video video = videos.get(position);

        videoHolder.titleView.setText(video.title);
        videoHolder.durationView.setText(video.getDuration());
        videoHolder.resolutionView.setText(video.getResolution());

        Uri videoUri = FileUriHelper.getUriForFile(context, new File(video.path));

        ThumbnailParams thumbnailParams = new ThumbnailParams();
        thumbnailParams.uri = videoUri;
        thumbnailParams.target = videoHolder.thumbView;

        // An AsyncTask instance can execute only once, so every bind needs a fresh task.
        // Cancelling the old one stops a slow earlier load from drawing another video's thumbnail
        // into this reused row.
        if (videoHolder.thumbTask == null)
            videoHolder.thumbTask = new ThumbnailLoadTask();
        else {
            videoHolder.thumbTask.cancel(true);
            videoHolder.thumbTask = new ThumbnailLoadTask();
        }


        videoHolder.thumbTask.execute(thumbnailParams);

        if (selectedItems.get(position, false))
            videoHolder.layout.setBackgroundResource(R.drawable.selected_item);
        else
            videoHolder.layout.setBackgroundResource(R.color.colorWhite);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public TextView titleView;
        public TextView durationView;
        public TextView resolutionView;
        public ImageView thumbView;
        /**
         * The task most recently started for this row, or null before the first bind.
         */
        public ThumbnailLoadTask thumbTask;

        public VideoViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.video_item_layout);
            titleView = itemView.findViewById(R.id.tv_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            resolutionView = itemView.findViewById(R.id.tv_resolution);
            thumbView = itemView.findViewById(R.id.iv_video_thumb);
            // Clipping to the outline, available from API 21, trims the thumbnail to the view's
            // outline shape.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                thumbView.setClipToOutline(true);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        super.onViewRecycled(videoHolder);
        // Stops any load still aimed at this ImageView before the holder is reused, then fills the
        // view with the placeholder until the next bind.
        Picasso.get().cancelRequest(videoHolder.thumbView);
        Picasso.get().load(R.drawable.rounded_thumb).into(videoHolder.thumbView);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++)
            positions.add(selectedItems.keyAt(i));
        return positions;
    }

    public class ThumbnailLoadTask extends AsyncTask<ThumbnailParams, Void, ThumbnailParams> {
        @Override
        public ThumbnailParams doInBackground(ThumbnailParams... params) {
            ThumbnailParams thumbnailParams = params[0];
            thumbnailParams.path = FileUriHelper.getPathFromUri(context, thumbnailParams.uri);
            return thumbnailParams;
        }

        @Override
        public void onPostExecute(ThumbnailParams params) {
            // This check stops a result that arrives after cancel from drawing into a row that has
            // since been rebound.
            if (!isCancelled()) {
                Uri uri = null;
                // If the path is null, building the File throws; the exception is printed and uri
                // stays null, and that null is still passed to Picasso.
                try {
                    uri = Uri.fromFile(new File(params.path));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                Picasso.get().load(uri).into(params.target);
            }
        }
    }

    /**
     * Carries one thumbnail request through the task: uri and target are set before execute, and
     * path is filled in during the background step.
     */
    public class ThumbnailParams {
        public Uri uri;
        public ImageView target;
        public String path;
    }
}
