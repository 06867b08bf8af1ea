/*
 * Builds two absolute directory paths from the EXTERNAL_STORAGE environment variable and the
 * public Downloads folder name; the thumbnails path nests inside the downloads path.
 */
package app.preview;

import android.os.Environment;

public class DownloadPaths {
    public static final String downloadsDir = System.getenv("EXTERNAL_STORAGE") + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
    public static final String thumbnailsDir = System.getenv("EXTERNAL_STORAGE") + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaDownloaderThumbnails/";
}
