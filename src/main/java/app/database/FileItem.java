/*
 * Plain holder for one media entry of a post. For a photo the thumbnail url may be null, and
 * postUrl keeps the link as typed, query string included.
 */
package app.database;

/**
 * One photo or video found in a post: its media url, and for a video the thumbnail url.
 */
public class FileItem {
    public String url;
    public boolean isVideo;
    public String thumbnailUrl;
    public String postUrl;

    public FileItem(String url, boolean isVideo, String thumbnailUrl, String postUrl) {
        this.url = url;
        this.isVideo = isVideo;
        this.thumbnailUrl = thumbnailUrl;
        this.postUrl = postUrl;
    }
}
