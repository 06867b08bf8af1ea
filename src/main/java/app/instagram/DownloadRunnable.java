/*
 * Runnable whose job is picked by kind, with its three Object fields cast to the types that kind
 * needs. Kind 0 takes a HomeFragment, a file path and a FileItem, and starts the download again
 * from the item's url into DownloadPaths.downloadsDir when no file exists at that path.
 */
package app.instagram;

import android.net.Uri;

import app.database.FileItem;
import app.preview.DownloadPaths;

import java.io.File;

public final class DownloadRunnable implements Runnable {
    public final Object target;
    public final Object path;
    public final Object item;
    public final int kind;

    public DownloadRunnable(Object target, Object path, Object item, int kind) {
        this.kind = kind;
        this.target = target;
        this.path = path;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (kind){
            case 0:{
                final HomeFragment fragment = (HomeFragment) target;
                final String filePath = (String) path;
                final FileItem fileItem = (FileItem) item;
                // Download the file again when it is not on disk.
                if (!new File(filePath).exists()) {
                    String url = fileItem.url;
                    fragment.startDownload(url, DownloadPaths.downloadsDir, Uri.parse(url).getLastPathSegment());
                }
            }
            break;
            default:
                // Any kind other than 0 throws, so every caller must pass 0.
                throw new NullPointerException();
        }

    }

}
