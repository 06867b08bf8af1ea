package app.instagram;

import android.content.Context;
import android.net.Uri;

import androidx.appcompat.widget.w0_2;

/**
 * Carries the fragment, list position, uri and context needed for a menu action on one download.
 */
public final class MenuItemActionListener implements w0_2.a_2 {
    public final DownloadsFragment fragment;
    public final int position;
    public final Uri uri;
    public final Context context;

    public MenuItemActionListener(DownloadsFragment fragment, int position, Uri uri, Context context) {
        super();
        this.fragment = fragment;
        this.position = position;
        this.uri = uri;
        this.context = context;
    }
}
