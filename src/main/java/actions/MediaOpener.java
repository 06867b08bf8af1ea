/*
 * Static helpers that build an ACTION_VIEW intent with a MIME wildcard and start it from the given
 * context, so the system picks the viewing app.
 */
package actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a photo or a video in whichever app views that type.
 */
public final class MediaOpener {

    public static void openImage(Uri uri, Context context) {
        open(uri, "image/*", context);
    }

    public static void openVideo(Uri uri, Context context) {
        open(uri, "video/*", context);
    }

    private static void open(Uri uri, String type, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set together, because setting one alone clears the other.
        intent.setDataAndType(uri, type);
        context.startActivity(intent);
    }
}
