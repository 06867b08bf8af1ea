/*
 * Binds a list of FileItem entries to a RecyclerView, picking one of two row layouts by each
 * item's isVideo flag. Video rows load thumbnailUrl through Glide, and photo rows load the item's
 * url parsed as a Uri. Each holder forwards taps: a thumbnail tap opens the media through
 * MediaOpener, and a download tap calls downloadItem. Both handlers cast the listener to
 * HomeFragment and index that fragment's items list by adapter position, so that list must line up
 * with this adapter's items. The shared context field is filled in onCreateViewHolder and read in
 * onBindViewHolder, which RecyclerView always calls after creation.
 */
package app.preview;

import actions.ItemActionListener;
import actions.MediaOpener;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ash.codechakra.downloader.R;

import com.bumptech.glide.RequestBuilder;

import app.instagram.HomeFragment;
import app.database.FileItem;

import java.util.List;

public class FilePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<FileItem> items;
    public final Activity activity;
    /**
     * Overwritten with the parent's context each time a holder is created, and used as the Glide
     * context when binding; it stays null until the first holder exists.
     */
    public Context context;

    public final ItemActionListener listener;

    public FilePreviewAdapter(List<FileItem> items, Activity activity, ItemActionListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 means video and 0 means photo; onCreateViewHolder and onBindViewHolder both rely
        // on these two values.
        if (items.get(position).isVideo) {     //is video
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            context = parent.getContext();
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_download_preview, parent, false);
            // The activity, not the parent's context, is what the holder later uses to open media
            // and to start downloads.
            holder = new VideoViewHolder(v, listener, activity);
        } else {
            context = parent.getContext();
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_download_photo_preview, parent, false);
            holder = new PhotoViewHolder(v, listener, activity);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The passed position is replaced with the holder's current adapter position before it
        // indexes items.
        position = holder.getAdapterPosition();
        RequestBuilder<Drawable> requestBuilder;
        // The type is recomputed from the same item, so it matches the type the holder was created
        // with and the cast below holds.
        if (getItemViewType(position) == 1) {
            VideoViewHolder holder1 = (VideoViewHolder) holder;
            requestBuilder = com.bumptech.glide.Glide.with(context).load(items.get(position).thumbnailUrl);
            requestBuilder
                    .into(holder1.thumbnail);
        } else {
            // Photo rows have no separate thumbnail; the full image url is loaded into the
            // preview.
            Uri uri = Uri.parse(items.get(position).url);
            PhotoViewHolder holder1 = (PhotoViewHolder) holder;
            requestBuilder = com.bumptech.glide.Glide.with(context).asDrawable().load(uri);
            requestBuilder
                    .into(holder1.thumbnail);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row for a video item: tapping the preview plays the video, and the button downloads it.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public Button downloadButton;
        public final ItemActionListener listener;
        public final Context context;

        public VideoViewHolder(@NonNull View itemView, ItemActionListener listener, Context context) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.video_preview);
            downloadButton = itemView.findViewById(R.id.download_video);

            // One onClick serves both views and dispatches on the tapped view's id.
            thumbnail.setOnClickListener(this);
            downloadButton.setOnClickListener(this);

            this.listener = listener;
            this.context = context;

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_preview:
                    // Reads the url from HomeFragment's own items list at this row's adapter
                    // position, so the listener must be a HomeFragment or the cast throws
                    // ClassCastException.
                    MediaOpener.openVideo(Uri.parse(((HomeFragment) listener).items.get(getAdapterPosition()).url), context);
                    break;
                // Passes the holder's context and row position to the fragment, which performs the
                // download.
                case R.id.download_video:
                    //Download function
                    ((HomeFragment) listener).downloadItem(context, getAdapterPosition());
                    break;
            }
        }
    }


    /**
     * Row for a photo item, wired the same way as the video row but with photo view ids.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public Button downloadButton;
        public ItemActionListener listener;
        public final Context context;

        public PhotoViewHolder(@NonNull View itemView, ItemActionListener listener, Context context) {
            super(itemView);
            this.listener = listener;
            thumbnail = itemView.findViewById(R.id.photo_preview);
            downloadButton = itemView.findViewById(R.id.download_photo);
            this.context = context;

            thumbnail.setOnClickListener(this);
            downloadButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo_preview:
                    // Same lookup as the video row, but the url is opened as an image.
                    MediaOpener.openImage(Uri.parse(((HomeFragment) listener).items.get(getAdapterPosition()).url), context);
                    break;
                // This is the last case, so the missing break lets nothing fall through.
                case R.id.download_photo:
                    //Download function
                    ((HomeFragment) listener).downloadItem(context, getAdapterPosition());
            }
        }
    }
}
