/*
 * Tests of the home page: pasting and clearing the link, the checks before a fetch, parsing the
 * two answer shapes InstagramServer gives logged out and logged in, the login and private-account
 * dialogs, opening previews, and saving files with their URLS rows. Most tests go through fetch,
 * which types a link and waits for either the preview list or a dialog.
 */
package ash.codechakra.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.database.DatabaseHelper;
import app.database.FileItem;
import app.instagram.DownloadRunnable;
import app.instagram.HomeFragment;

public class FetchTest extends AppTestBase {

    /**
     * Renders the fetched items as one line for comparison. Each url loses BASE and the next six
     * characters, and a video adds "+" and its thumbnail cut the same way; for example, BASE +
     * "media/PHOTO1_0.jpg" becomes "PHOTO1_0.jpg".
     */
    private static String items(HomeFragment home) {
        StringBuilder out = new StringBuilder();
        for (FileItem item : home.items) {
            out.append(item.url.substring(BASE.length() + 6)).append(item.isVideo ? "+" + item.thumbnailUrl.substring(BASE.length() + 6) : "").append(" ");
        }
        return out.toString().trim();
    }

    /**
     * Carousel items alternate photo and video, and each video carries its thumbnail.
     */
    private static final String CAROUSEL = "CAROUSEL1_0.jpg CAROUSEL1_1.mp4+CAROUSEL1_1_thumb.jpg CAROUSEL1_2.jpg CAROUSEL1_3.mp4+CAROUSEL1_3_thumb.jpg";

    @Test
    public void pasteAndClearTheLink() {
        HomeFragment home = page(1);
        activity.findViewById(R.id.paste_Reel).performClick();
        // With an empty clipboard, paste only shows a toast.
        assertEquals("No link copied!", ShadowToast.getTextOfLatestToast());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("l", BASE + "p/PHOTO1/"));
        activity.findViewById(R.id.paste_Reel).performClick();
        assertEquals(BASE + "p/PHOTO1/", home.urlInput.getText().toString());
        activity.findViewById(R.id.ClrReel).performClick();
        assertEquals("", home.urlInput.getText().toString());
    }

    @Test
    public void fetchChecksTheLinkFirst() throws Exception {
        HomeFragment home = page(1);
        // The checks run in order: empty link, then a link the app does not accept (here one on
        // example.com), then storage permission. Each one stops the fetch with its own toast.
        home.urlInput.setText("");
        activity.findViewById(R.id.downloadPdf).performClick();
        assertEquals("Url can't be empty!", ShadowToast.getTextOfLatestToast());
        home.urlInput.setText("https://example.com/p/PHOTO1/");
        activity.findViewById(R.id.downloadPdf).performClick();
        assertEquals("Enter a valid url", ShadowToast.getTextOfLatestToast());
        // Taking away only the write permission is enough to stop the fetch.
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.urlInput.setText(BASE + "p/PHOTO1/");
        activity.findViewById(R.id.downloadPdf).performClick();
        assertEquals("Please grant permission to storage!", ShadowToast.getTextOfLatestToast());
        // No preview list was set, so nothing was fetched.
        assertEquals(null, home.previewRecycler.getAdapter());
        // Refusing Dexter's prompt brings up the Storage Permission dialog.
        answerStoragePrompt(false);
        assertEquals("Storage Permission", title(dialog()));
    }

    @Test
    public void fetchListsEveryItemInBothShapes() throws Exception {
        // logged out: the graphql shape
        assertEquals("PHOTO1_0.jpg", items(fetch(BASE + "p/PHOTO1/")));
        assertEquals("VIDEO1_0.mp4+VIDEO1_0_thumb.jpg", items(fetch(BASE + "p/VIDEO1/")));
        // A query string does not change the items, and each item keeps the link as typed in
        // postUrl.
        HomeFragment home = fetch(BASE + "p/CAROUSEL1/?utm_source=share");
        assertEquals(CAROUSEL, items(home));
        assertEquals(4, home.previewRecycler.getAdapter().getItemCount());
        assertEquals(BASE + "p/CAROUSEL1/?utm_source=share", home.items.get(0).postUrl);
        // logged in: the items shape
        logIn(home, "alice");
        // After login the same posts come back in the items shape and must give the same lines.
        assertEquals("PHOTO1_0.jpg", items(fetch(BASE + "p/PHOTO1/")));
        assertEquals(CAROUSEL, items(fetch(BASE + "p/CAROUSEL1/")));
        assertEquals("VIDEO1_0.mp4+VIDEO1_0_thumb.jpg", items(fetch(BASE + "p/VIDEO1/")));
    }

    @Test
    public void parseRulesOnBrokenAnswers() throws Exception {
        HomeFragment home = page(1);
        // A minimal photo in the items shape: media type 1 with one image candidate.
        String photo = "{\"media_type\":1,\"image_versions2\":{\"candidates\":[{\"url\":\"" + BASE + "media/a.jpg\"}]}}";
        // a count past the array keeps the items read before the error
        home.parseCarouselMedia(new JSONArray("[{\"media_type\":8,\"carousel_media_count\":3,\"carousel_media\":[" + photo + "," + photo + "]}]"));
        // Two photos are read, then the third index fails.
        assertEquals(2, home.items.size());
        // A GraphVideo without a video url adds nothing, and the items of the previous call are
        // gone, so parsing starts from an empty list.
        home.parseGraphqlMedia(new JSONObject("{\"__typename\":\"GraphVideo\",\"display_url\":\"x\"}"));
        assertEquals(0, home.items.size());
        // An empty array also leaves the list empty.
        home.parseSingleMedia(new JSONArray("[]"));
        assertEquals(0, home.items.size());
        // an answer that is no JSON lists nothing, not the last post's items
        fetch(BASE + "p/PHOTO1/");
        // BASE itself is the link whose answer is not JSON; the list is still set, with 0 rows.
        assertEquals(0, fetch(BASE).previewRecycler.getAdapter().getItemCount());
    }

    @Test
    public void loginAndPrivateAccounts() throws Exception {
        // Logged out, a private post and a missing post both ask for login.
        fetch(BASE + "p/SECRET1/");
        assertEquals("Login required", title(dialog()));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        fetch(BASE + "p/NOSUCH/");
        assertEquals("Login required", title(dialog()));
        // The positive button opens the WebView login dialog.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        logInOnTheWebView("alice");
        // Login stores the session cookie, the user name and the profile picture url, across two
        // preference files.
        assertEquals("sessionid=alice", prefs("cookie").getString("cookie_id", null));
        assertEquals("alice", prefs("username_profile_pic").getString("username", null));
        assertEquals(BASE + "media/alice_pic.jpg", prefs("username_profile_pic").getString("profile_pic", null));
        // Logged in, the private post gets the private-account dialog instead.
        fetch(BASE + "p/SECRET1/");
        assertEquals(activity.getString(R.string.pvt_account), title(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Its positive button loads the post itself in the WebView.
        assertEquals(BASE + "p/SECRET1/", shadowOf((WebView) dialog().findViewById(R.id.webview_login)).getLastLoadedUrl());
    }

    @Test
    public void openAPreview() throws Exception {
        HomeFragment home = fetch(BASE + "p/CAROUSEL1/");
        // Tapping a preview opens the remote media url, not a saved file.
        tap(home.previewRecycler, 0, R.id.photo_preview);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(BASE + "media/CAROUSEL1_0.jpg", intent.getDataString());
        tap(home.previewRecycler, 1, R.id.video_preview);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", intent.getType());
        assertEquals(BASE + "media/CAROUSEL1_1.mp4", intent.getDataString());
    }

    @Test
    public void saveAPhotoAndAVideo() throws Exception {
        HomeFragment home = savePhotoAndVideo();
        DatabaseHelper db = new DatabaseHelper(activity);
        // Both files have URLS rows, keyed by their full path.
        assertTrue(db.containsPath(PHOTO.getPath()) && db.containsPath(VIDEO.getPath()));
        // Saving the photo again only shows a snackbar and adds no row, so the count stays at 2.
        tap(home.previewRecycler, 0, R.id.download_photo);
        assertEquals("File exists already!", snackbar());
        assertEquals(2, db.getAllItems().size());
    }

    @Test
    public void aFailedSaveSaysSo() throws Exception {
        HomeFragment home = fetch(BASE + "p/PHOTO1/");
        // The item is swapped for one whose url is under gone/ instead of media/.
        home.items.set(0, new FileItem(BASE + "gone/PHOTO1_0.jpg", false, null, BASE + "p/PHOTO1/"));
        tap(home.previewRecycler, 0, R.id.download_photo);
        // The failure toast comes from background work, so the test waits for it.
        waitFor(() -> "Download failed!".equals(ShadowToast.getTextOfLatestToast()));
        // No partial file is left behind.
        assertFalse(new File(DOWNLOADS + "PHOTO1_0.jpg").exists());
    }

    @Test
    public void urlsRulesFetchWhatIsGoneAndRecordOnce() throws Exception {
        HomeFragment home = savePhotoAndVideo();
        // recorded, then deleted from storage: fetched again
        assertTrue(PHOTO.delete() && VIDEO.delete());
        tap(home.previewRecycler, 0, R.id.download_photo);
        tap(home.previewRecycler, 1, R.id.download_video);
        waitFor(() -> PHOTO.length() > 0 && VIDEO.length() > 0);
        // recorded and present: only a missing thumbnail is fetched
        assertTrue(THUMB.delete());
        tap(home.previewRecycler, 1, R.id.download_video);
        waitFor(THUMB::exists);
        // present but not recorded: a row, no download
        new DatabaseHelper(activity).deleteItem(PHOTO.getPath());
        tap(home.previewRecycler, 0, R.id.download_photo);
        assertEquals("File exists already!", snackbar());
        // The present photo gets its row back, bringing the count to 2 again, but no download
        // runs.
        assertEquals(2, new DatabaseHelper(activity).getAllItems().size());
    }

    @Test
    public void downloadRunnableFetchesAMissingFileAgain() throws Exception {
        HomeFragment home = page(1);
        String path = DOWNLOADS + "PHOTO1_0.jpg";
        // run() is called on the test thread, outside the fragment's click path; the file still
        // appears only later, so the test waits for it.
        new DownloadRunnable(home, path, new FileItem(BASE + "media/PHOTO1_0.jpg", false, null, BASE + "p/PHOTO1/"), 0).run();
        waitFor(() -> new File(path).length() > 0);
    }
}
