/*
 * Runs the whole app once under Robolectric against InstagramServer and dumps what each page
 * shows, for looking at rather than for asserting. It visits home, then settings, then downloads,
 * letting the main looper settle after each switch. A dialog that has come up is printed and
 * dismissed before the page's screenshot is taken.
 */
package ash.codechakra.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import ash.codechakra.downloader.activities.MainActivity;
import stub.InstagramServer;

/**
 * Starts the app the way the README says: Robolectric plays the Android host, the stand-in server
 * plays Instagram. Prints each page's views and texts, and writes a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        InstagramServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        for (int page : new int[]{1, 0, 2}) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== page " + page);
            View root = activity.getWindow().getDecorView();
            print(root, "");
            // getLatestDialog keeps returning the last dialog ever shown, so isShowing tells
            // whether it is still up on this page.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog over page " + page);
                print(dialog.getWindow().getDecorView(), "");
                dialog.dismiss();
                shadowOf(Looper.getMainLooper()).idle();
            }
            screenshot(root, "target/screen-page" + page + ".png");
        }
    }

    private static void print(View view, String indent) {
        // Hidden views and everything below them are skipped.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) return;
        // Only ids whose top byte is 0x7f are looked up by name. Other ids print none; for example
        // NO_ID, which is -1, shifts to 0xff.
        String id = (view.getId() >>> 24) != 0x7f ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither an id nor text is not printed, but its children still are, one
        // indent deeper.
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static void screenshot(View root, String file) {
        // Any failure, such as a zero-sized root or a missing target folder, is printed and the
        // run goes on.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ARGB_8888 keeps full colour and alpha; PNG is lossless, so the quality of 100 has no
            // effect.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("== wrote " + file);
        } catch (Throwable e) {
            System.out.println("== no screenshot: " + e);
        }
    }
}
