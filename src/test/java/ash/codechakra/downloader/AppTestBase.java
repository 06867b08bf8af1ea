/*
 * Base for app tests. Before each test it starts InstagramServer, empties external storage, grants
 * storage permission, writes the first-run flag and builds MainActivity through its lifecycle.
 * Helpers then drive the UI the way a user would, and wait for background work by pumping the main
 * looper. Tests share the fixed paths of a carousel post's photo, video and video thumbnail, which
 * savePhotoAndVideo produces.
 */
package ash.codechakra.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.karumi.dexter.DexterActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.instagram.HomeFragment;
import app.instagram.LoginDialogListener;
import ash.codechakra.downloader.activities.MainActivity;
import stub.InstagramServer;

/**
 * Starts the app as MainActivity joins it, with the stand-in server playing Instagram and storage
 * granted; helpers wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String BASE = InstagramServer.BASE;
    /**
     * Built from the EXTERNAL_STORAGE environment variable; if it is unset, this becomes
     * "null/Download/".
     */
    protected static final String DOWNLOADS = System.getenv("EXTERNAL_STORAGE") + "/Download/";
    protected static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    protected static final File PHOTO = new File(DOWNLOADS + "CAROUSEL1_0.jpg");
    protected static final File VIDEO = new File(DOWNLOADS + "CAROUSEL1_1.mp4");
    /**
     * The video CAROUSEL1_1.mp4 gets CAROUSEL1_1_thumb.jpg inside the InstaDownloaderThumbnails
     * subfolder.
     */
    protected static final File THUMB = new File(DOWNLOADS + "InstaDownloaderThumbnails/CAROUSEL1_1_thumb.jpg");
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        InstagramServer.start();
        // Runs before the activity starts, so no file from an earlier test can be found. It also
        // removes the storage folder itself, and MainActivity's mkdirs then recreates the folders
        // it needs.
        deleteTree(new File(System.getenv("EXTERNAL_STORAGE")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // commit writes synchronously, so the value is stored before the activity below is built.
        prefs("prefs").edit().putBoolean("prefs", firstRun()).commit();
        // setup runs create, start, post-create, resume and visible, so the pager and its first
        // page exist afterwards.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Subclasses return true to store true under the "prefs" key before the activity starts.
     */
    protected boolean firstRun() {
        return false;
    }

    /**
     * Depth first: children are deleted before their folder, since File.delete fails on a
     * non-empty folder. listFiles is null for a plain file or a missing path, which ends the
     * recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static void idle() {
        // Runs only tasks already due on the main looper; unlike frame and waitFor, it does not
        // move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a frame pass, so new views are laid out. */
    protected static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 10 ms real sleep plus 100 ms of looper time, so about 3 s of wall
        // time and 30 s of looper time before giving up. The sleep lets background threads finish,
        // and idleFor runs the callbacks they posted.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T page(int index) {
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(index, false);
        idle();
        // The lookup relies on pages being tagged "f" plus their position, as ViewPager2's
        // FragmentStateAdapter does with default item ids. Switching to the page first makes sure
        // its fragment was created.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("f" + index);
    }

    /** Types the link, taps download and waits for the preview list or a dialog. */
    protected HomeFragment fetch(String link) throws InterruptedException {
        HomeFragment home = page(1);
        // The latest dialog before the click; a different one afterwards means the fetch ended in
        // a dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // Clearing the adapter lets the wait below tell a fresh result from the previous fetch's
        // list.
        home.previewRecycler.setAdapter(null);
        home.urlInput.setText(link);
        activity.findViewById(R.id.downloadPdf).performClick();
        waitFor(() -> home.previewRecycler.getAdapter() != null || ShadowDialog.getLatestDialog() != before);
        return home;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String title(AlertDialog dialog) {
        // alertTitle is the title view of AppCompat's AlertDialog.
        return text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle);
    }

    /** Plays the WebView's part of a login: the form post, the session cookie and the redirect to "/". */
    protected void logIn(HomeFragment home, String user) throws Exception {
        // Skips the Login required dialog by calling its listener directly, with a null dialog and
        // button 0.
        new LoginDialogListener(home).onClick(null, 0);
        idle();
        logInOnTheWebView(user);
    }

    protected void logInOnTheWebView(String user) throws Exception {
        WebView web = dialog().findViewById(R.id.webview_login);
        // The dialog's WebView must already be on the login page.
        assertEquals(BASE + "accounts/login/", shadowOf(web).getLastLoadedUrl());
        HttpURLConnection post = (HttpURLConnection) new URL(BASE + "accounts/login/").openConnection();
        // Redirects are not followed, so Set-Cookie is read from the login answer itself and not
        // from the page it points to.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // setDoOutput together with getOutputStream makes this a POST; reading the header below
        // sends it.
        post.getOutputStream().write(("username=" + user + "&password=x").getBytes());
        // Puts the server's cookie into CookieManager for BASE, as the WebView would after a form
        // post.
        CookieManager.getInstance().setCookie(BASE, post.getHeaderField("Set-Cookie"));
        // The history then holds the login page followed by BASE, and onPageFinished is called by
        // hand, since nothing is loaded for real.
        shadowOf(web).pushEntryToHistory(BASE + "accounts/login/");
        shadowOf(web).pushEntryToHistory(BASE);
        web.getWebViewClient().onPageFinished(web, BASE);
        // The app is done once it has stored the profile picture; only then is the dialog closed.
        waitFor(() -> prefs("username_profile_pic").contains("profile_pic"));
        dialog().dismiss();
    }

    /** Plays the system's storage prompt that Dexter's activity asks: grants or refuses both. */
    protected void answerStoragePrompt(boolean grant) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Dexter asks through its own activity, so the prompt shows up as a started activity and
        // not as a dialog.
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Request code 0 and the two permissions in STORAGE order, both given the same answer.
        dexter.onRequestPermissionsResult(0, STORAGE, new int[]{answer, answer});
        idle();
    }

    /** The text of the snackbar that shows now. */
    protected String snackbar() {
        // Lets 300 ms of looper time pass so that a snackbar posted by the last step has been
        // added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // null when no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }

    /** Taps a view of the row at a position, scrolled into sight. */
    protected static void tap(RecyclerView list, int position, int id) {
        // The row may be off screen and have no view holder; scrolling plus a frame lays it out.
        list.scrollToPosition(position);
        frame();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    /** Saves a photo and a video of a post from the home page, and waits for their files. */
    protected HomeFragment savePhotoAndVideo() throws InterruptedException {
        HomeFragment home = fetch(BASE + "p/CAROUSEL1/");
        // Row 0 is the carousel's photo and row 1 its video.
        tap(home.previewRecycler, 0, R.id.download_photo);
        tap(home.previewRecycler, 1, R.id.download_video);
        // The thumbnail is awaited too, since the video save writes it as a separate file.
        waitFor(() -> PHOTO.length() > 0 && VIDEO.length() > 0 && THUMB.length() > 0);
        return home;
    }
}
