/*
 * Tests of the downloads page, each starting from a saved photo and video of a carousel post. They
 * cover the rows it lists, the actions on a row, renaming, deleting, and dropping rows whose file
 * is gone. Rows are read back through their view holders after scrolling, and effects are checked
 * at three levels: the file on storage, the URLS table and the fragment's list.
 */
package ash.codechakra.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseHelper;
import app.instagram.DownloadsFragment;

public class DownloadsTest extends AppTestBase {
    /** Saves a photo and a video, then opens the downloads page. */
    private DownloadsFragment saveTwo() throws Exception {
        savePhotoAndVideo();
        // The downloads page is at index 2; the extra frame lays out its rows.
        DownloadsFragment downloads = page(2);
        frame();
        return downloads;
    }

    private static View row(DownloadsFragment downloads, int position) {
        // Scrolling plus a frame make sure the row has a view holder before it is looked up.
        downloads.recyclerView.scrollToPosition(position);
        frame();
        return downloads.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsEachSavedFile() throws Exception {
        DownloadsFragment downloads = saveTwo();
        assertEquals(2, downloads.recyclerView.getAdapter().getItemCount());
        assertEquals("CAROUSEL1_0.jpg", text(row(downloads, 0), R.id.rcFilename));
        // A photo row hides the play icon, and a video row shows it.
        assertEquals(View.GONE, row(downloads, 0).findViewById(R.id.play_button_image).getVisibility());
        // The expected date uses the file's last-modified time in the adapter's own format, so the
        // check does not depend on locale.
        assertEquals(downloads.adapter.dateFormat.format(PHOTO.lastModified()), text(row(downloads, 0), R.id.FileModifieddate));
        assertEquals("CAROUSEL1_1.mp4", text(row(downloads, 1), R.id.rcFilename));
        assertEquals(View.VISIBLE, row(downloads, 1).findViewById(R.id.play_button_image).getVisibility());
        // A video row carries the saved thumbnail's full path.
        assertEquals(DOWNLOADS + "InstaDownloaderThumbnails/CAROUSEL1_1_thumb.jpg", downloads.downloads.get(1).thumbnail);
        // a video row's holder reused for a photo hides the play icon
        RecyclerView.ViewHolder holder = downloads.recyclerView.findViewHolderForAdapterPosition(1);
        downloads.downloads.set(1, downloads.downloads.get(0));
        // bindViewHolder is called directly, so the same holder is rebound in place.
        downloads.adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.play_button_image).getVisibility());
    }

    /** The device's media store, as far as shareFile asks it: an id per file path. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Ids are list positions plus one, so the first inserted path gets id 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // Answers only a lookup by the path in args[0]; an unknown path gives an empty cursor.
            if (paths.contains(args[0])) cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            // Returns the given uri with the new id appended; for example, the first file ends in
            // /1.
            return ContentUris.withAppendedId(uri, paths.size());
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void rowActions() throws Exception {
        // Registered under the "media" authority, so MediaStore content uris resolve to it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        DownloadsFragment downloads = saveTwo();
        row(downloads, 0).findViewById(R.id.rcImage).performClick();
        assertEquals("image/*", shadowOf(activity).getNextStartedActivity().getType());
        row(downloads, 1).findViewById(R.id.rcImage).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", open.getType());
        // The data is the plain file path, not a content uri.
        assertEquals(VIDEO.getPath(), open.getDataString());
        // Shared twice: the first share inserts the photo and gets id 1, and the second finds the
        // same path and gets id 1 again instead of adding a new entry.
        for (int i = 0; i < 2; i++) {
            row(downloads, 0).findViewById(R.id.rcShare).performClick();
            // The started activity is a chooser, and the send intent sits in its EXTRA_INTENT.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", send.getType());
            assertEquals("content://media/external/file/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        }
        row(downloads, 0).findViewById(R.id.rcCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the post link on the clipboard, not the file path.
        assertEquals(BASE + "p/CAROUSEL1/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("URL copied to clipboard", ShadowToast.getTextOfLatestToast());
        row(downloads, 0).findViewById(R.id.icInsta).performClick();
        // The Instagram icon opens the post link.
        assertEquals(BASE + "p/CAROUSEL1/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Picks an entry of the row's menu and returns the dialog it opens. */
    private View menu(DownloadsFragment downloads, int position, int entry) {
        row(downloads, position).findViewById(R.id.recMenu).performClick();
        idle();
        // The menu is a popup whose content is a ListView; the tests below use entry 0 for rename
        // and entry 1 for delete.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A null view and id 0 are enough to run the list's item click listener for that position.
        list.performItemClick(null, entry, 0);
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void renameKeepsTheExtensionAndWantsAName() throws Exception {
        DownloadsFragment downloads = saveTwo();
        View dialog = menu(downloads, 0, 0);
        // An empty name is refused with a toast and nothing is renamed.
        dialog.findViewById(R.id.rename_button).performClick();
        assertEquals("please enter file name!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.rename_input)).setText("cat");
        dialog.findViewById(R.id.rename_button).performClick();
        // Only the base name is typed; the old .jpg extension is kept.
        assertTrue(new File(DOWNLOADS + "cat.jpg").exists() && !PHOTO.exists());
        // The URLS row now holds the new path.
        assertTrue(new DatabaseHelper(activity).containsPath(DOWNLOADS + "cat.jpg"));
        assertEquals("cat.jpg", text(row(downloads, 0), R.id.rcFilename));
        // Cancel closes this dialog before the next menu opens a new one.
        dialog.findViewById(R.id.cancel_button).performClick();
        dialog = menu(downloads, 1, 0);
        ((EditText) dialog.findViewById(R.id.rename_input)).setText("clip");
        dialog.findViewById(R.id.rename_button).performClick();
        // The video keeps .mp4, and the fragment's list holds the new full path.
        assertEquals(DOWNLOADS + "clip.mp4", downloads.downloads.get(1).path);
        assertTrue(new File(DOWNLOADS + "clip.mp4").exists());
    }

    @Test
    public void deleteRemovesFileRowAndEntryEvenWhenTheFileIsGone() throws Exception {
        DownloadsFragment downloads = saveTwo();
        menu(downloads, 0, 1).findViewById(R.id.delete_button).performClick();
        assertFalse(PHOTO.exists());
        assertEquals(1, downloads.recyclerView.getAdapter().getItemCount());
        // The remaining video moves up to position 0.
        assertEquals("CAROUSEL1_1.mp4", text(row(downloads, 0), R.id.rcFilename));
        // The file is removed outside the app, so the second delete finds nothing on storage yet
        // still reports success and clears both the row and the table entry.
        assertTrue(VIDEO.delete());
        menu(downloads, 0, 1).findViewById(R.id.delete_button).performClick();
        assertEquals("File deleted successfully !", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DatabaseHelper(activity).getAllItems().size());
        assertEquals(0, downloads.downloads.size());
    }

    @Test
    public void resumeDropsRowsWhoseFileIsGone() throws Exception {
        DownloadsFragment downloads = saveTwo();
        assertTrue(PHOTO.delete());
        // Pausing and resuming makes the page check each row's file: the photo's row and URLS
        // entry are dropped, and the video stays.
        controller.pause().resume();
        idle();
        assertEquals(1, downloads.downloads.size());
        assertEquals(VIDEO.getPath(), new DatabaseHelper(activity).getAllItems().get(0).path);
    }
}
