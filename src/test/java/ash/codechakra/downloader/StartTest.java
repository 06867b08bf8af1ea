/*
 * Robolectric tests of MainActivity's start-up: the pager opens on the home page between settings
 * and downloads, a first run shows the instructions and then the storage permission flow, and the
 * settings page shows its entries and the login state. Each test drives the activity inherited
 * from AppTestBase and rebuilds it where a fresh start is needed. Dialogs, pages and preferences
 * are reached through that base's helpers.
 */
package ash.codechakra.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import app.instagram.DownloadsFragment;
import app.instagram.HomeFragment;
import app.instagram.SettingsFragment;
import app.preview.DownloadPaths;
import ash.codechakra.downloader.activities.MainActivity;

public class StartTest extends AppTestBase {

    /**
     * True only when the current dialog is showing and exactly one view in its window carries the
     * instructions string. findViewsWithText matches case-insensitively on containment, so a
     * second matching view also fails the check.
     */
    private boolean showsInstructions() {
        ArrayList<View> found = new ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.instructions), View.FIND_VIEWS_WITH_TEXT);
        return dialog().isShowing() && found.size() == 1;
    }

    @Test
    public void startsOnHomeWithThreePages() {
        // Item 1 of the three pages is home, so the activity opens in the middle, with settings at
        // 0 and downloads at 2.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.view_pager)).getCurrentItem());
        // FragmentStateAdapter tags each fragment "f" plus its item id, which by default is the
        // position, so "f1" is the fragment at item 1.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("f1") instanceof HomeFragment);
        assertTrue(new File(DownloadPaths.thumbnailsDir).isDirectory());
        SettingsFragment settings = page(0);
        assertEquals(DownloadPaths.downloadsDir, MainActivity.downloadsPath);
        assertEquals("Download location: " + DOWNLOADS, text(settings.getView(), R.id.SetLocation));
        assertTrue(page(2) instanceof DownloadsFragment);
    }

    @Test
    public void firstRunShowsInstructionsThenAsksForStorage() {
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        // Seeds a true boolean under "prefs" before the rebuild below, so the new activity reads
        // it during setup.
        prefs("prefs").edit().putBoolean("prefs", true).commit();
        // Rebuilt so that setup runs again with the denied permission and the seeded preference.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(showsInstructions());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Refusing the first prompt must bring up the Storage Permission dialog, whose positive
        // button leads to a second prompt.
        answerStoragePrompt(false);
        assertEquals("Storage Permission", title(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answerStoragePrompt(true);
        // Only the key's presence is checked, not its value.
        assertTrue(prefs("prefs").contains("prefs"));
        // a later start asks at once
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        answerStoragePrompt(true);
    }

    @Test
    public void settingsShowTheLoginAndTheirEntries() throws Exception {
        View view = ((SettingsFragment) page(0)).getView();
        assertEquals("Logged out", text(view, R.id.manage_acc));
        view.findViewById(R.id.disclaimer).performClick();
        assertEquals("Disclaimer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        view.findViewById(R.id.rate_on_play).performClick();
        // getNextStartedActivity takes the earliest intent recorded by the activity's shadow,
        // which must be the market URI for the app id.
        assertEquals("market://details?id=com.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
        view.findViewById(R.id.howtodownload).performClick();
        idle();
        assertTrue(showsInstructions());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        logIn(page(1), "alice");
        // Settings is selected again before its views are read, as after the logout below.
        page(0);
        assertEquals("Logged in", text(view, R.id.manage_acc));
        assertEquals("alice", text(view, R.id.username_text));
        view.findViewById(R.id.logout_button).performClick();
        assertEquals("Successfully loged Out !", snackbar());
        // Logging out must clear cookie_id from the cookie preferences, not just change the views.
        assertNull(prefs("cookie").getString("cookie_id", null));
        assertEquals(View.GONE, view.findViewById(R.id.logout_button).getVisibility());
        // A round trip to home and back must still leave settings reporting the logged-out state.
        page(1);
        page(0);
        assertEquals("Logged out", text(view, R.id.manage_acc));
    }
}
