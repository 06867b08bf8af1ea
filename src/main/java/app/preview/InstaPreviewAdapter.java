/*
 * Shows downloaded InstaItem files in a RecyclerView that uses a single row layout. Binding loads
 * a Glide image into each row: the stored thumbnail when the path contains ".mp4", otherwise the
 * file path itself. It also shows a play icon only for videos, the path's last segment as the file
 * name, and the file's last-modified time. The holder handles five tap targets. Every handler
 * casts the listener to DownloadsFragment and reads the row from that fragment's downloads list by
 * adapter position, so that list must stay aligned with this adapter's items.
 */
package app.preview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import ash.codechakra.downloader.R;

import actions.ItemActions;
import actions.MediaOpener;
import app.instagram.MenuItemActionListener;
import app.instagram.DownloadsFragment;
import app.database.InstaItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Declared with the raw adapter type, so binding must cast the holder to InstaViewHolder itself.
 */
public class InstaPreviewAdapter extends RecyclerView.Adapter {

    public final List<InstaItem> items;
    public final Activity activity;
    /**
     * One formatter is reused for every row, giving day/month/year with 24-hour time; the fixed
     * en-IN locale keeps the output the same whatever the device locale is.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en", "IN"));

    public final ItemActions listener;

    public InstaPreviewAdapter(List<InstaItem> items, Activity activity, ItemActions listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from the activity rather than the parent's context; the activity is also handed
        // to the holder as its Context.
        View v = LayoutInflater.from(activity).inflate(R.layout.insta_preview_item, parent, false);
        return new InstaViewHolder(v, listener, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InstaViewHolder viewHolder = (InstaViewHolder) holder;
        // The last path segment becomes the displayed name, e.g. "/storage/Download/clip.mp4"
        // shows as "clip.mp4".
        String fileName = Uri.parse(items.get(viewHolder.getAdapterPosition()).path).getLastPathSegment();
        // videos show their thumbnail and a play icon
        if (items.get(viewHolder.getAdapterPosition()).path.contains(".mp4")) {
            // Matching uses contains, so ".mp4" anywhere in the path counts; the video's separate
            // thumbnail is shown with the play icon.
            com.bumptech.glide.Glide.with(activity).load(items.get(viewHolder.getAdapterPosition()).thumbnail).into(viewHolder.thumbnail);
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            // Non-videos load the file path directly as the image, and the play icon is removed
            // from layout.
            com.bumptech.glide.Glide.with(activity).load(items.get(viewHolder.getAdapterPosition()).path).into(viewHolder.thumbnail);
            viewHolder.playIcon.setVisibility(View.GONE);
        }
        File file = new File(items.get(viewHolder.getAdapterPosition()).path);
        // File.lastModified() returns 0 when the file is missing or unreadable, so such rows show
        // the epoch time in the default time zone.
        Date date = new Date(file.lastModified());
        String datum = dateFormat.format(date);
        viewHolder.dateText.setText(datum);
        viewHolder.filenameText.setText(fileName);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views and is the click listener for all five tappable ones.
     */
    public static class InstaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnail;
        public TextView filenameText;
        public TextView dateText;
        public ImageView playIcon;
        public ImageButton menuButton;
        public ImageButton shareButton;
        public final Context context;
        public ImageButton copyButton;
        public ImageButton instaButton;

        public ItemActions listener;


        public InstaViewHolder(@NonNull View itemView, ItemActions listener, Activity activity) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.rcImage);
            filenameText = itemView.findViewById(R.id.rcFilename);
            dateText = itemView.findViewById(R.id.FileModifieddate);
            playIcon = itemView.findViewById(R.id.play_button_image);
            menuButton = itemView.findViewById(R.id.recMenu);
            shareButton = itemView.findViewById(R.id.rcShare);
            copyButton = itemView.findViewById(R.id.rcCopy);
            instaButton = itemView.findViewById(R.id.icInsta);
            context = activity;
            this.listener = listener;

            thumbnail.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);
            instaButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Each case reads the row afresh via getAdapterPosition() at tap time, so later
            // inserts or removals are reflected.
            switch (v.getId()) {
                case R.id.rcImage: {
                    String path = ((DownloadsFragment) listener).downloads.get(getAdapterPosition()).path;
                    Uri uri = Uri.parse(path);
                    // Here only a path ending in ".mp4" opens as a video; any other path opens as
                    // an image.
                    if (path.endsWith(".mp4")) {
                        MediaOpener.openVideo(uri, context);
                        break;
                    }
                    MediaOpener.openImage(uri, context);
                    break;
                }
                // Sharing is handed to the fragment with the row position.
                case R.id.rcShare:
                    ((DownloadsFragment) listener).shareFile(context, getAdapterPosition());
                    break;
                // Copies the item's source url, not its local path, to the clipboard as plain text
                // with the label "label".
                case R.id.rcCopy: {
                    DownloadsFragment fragment = (DownloadsFragment) listener;
                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("label", fragment.downloads.get(getAdapterPosition()).url));
                    Toast.makeText(context, "URL copied to clipboard", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The popup menu's handler gets the fragment, the position captured at this tap,
                // and the local file's Uri, so menu actions act on the row that was tapped.
                case R.id.recMenu: {
                    DownloadsFragment fragment = (DownloadsFragment) listener;
                    int position = getAdapterPosition();
                    PopupMenu popupMenu = new PopupMenu(context, v);
                    popupMenu.getMenuInflater().inflate(R.menu.popupmenu, popupMenu.getMenu());
                    Uri uri = Uri.parse(fragment.downloads.get(position).path);
                    popupMenu.setOnMenuItemClickListener(new MenuItemActionListener(fragment, position, uri, context));
                    popupMenu.show();
                    break;
                }
                // Opens the item's source url with any app that handles ACTION_VIEW; NEW_TASK lets
                // the start succeed from a plain Context.
                case R.id.icInsta: {
                    DownloadsFragment fragment = (DownloadsFragment) listener;
                    int position = getAdapterPosition();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.downloads.get(position).url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // Any exception from building or starting the intent, such as no matching
                        // app, is reduced to this toast.
                        Toast.makeText(context, "Couldn't find an app to open!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }


        }
    }

}
