/*
 * Plain holder mirroring one URLS row; path is the value DatabaseHelper matches on, and url is the
 * post link.
 */
package app.database;

/**
 * One saved download: the file's path, the post link and the thumbnail path.
 */
public class InstaItem {
    public String path;
    public String url;
    public String thumbnail;

    public InstaItem(String path, String url, String thumbnail) {
        this.path = path;
        this.url = url;
        this.thumbnail = thumbnail;
    }
}
