/*
 * Renames a downloaded file to a name the user typed, keeping its .jpg or .mp4 extension. It then
 * updates the database row, the list entry's path and the adapter row for that position, and
 * reports errors and empty input with a toast.
 */
package app.instagram;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.database.DatabaseHelper;
import app.database.InstaItem;

import java.io.File;

public final class RenameFileClickListener implements View.OnClickListener {
    public final DownloadsFragment fragment;
    public final EditText nameInput;
    public final String filePath;
    public final String folder;
    public final File file;
    public final Context context;
    public final int position;

    @Override
    public final void onClick(View view) {
        String newName = nameInput.getText().toString();
        String message;
        // Only a zero-length name is refused; a name of spaces passes, and typing "cat.jpg" yields
        // "cat.jpg.jpg" because the extension is always appended.
        if (!newName.isEmpty()) {
            InstaItem item;
            if (filePath.contains(".jpg")) {
                // The new path is folder + newName + extension, e.g. "/dl/" + "cat" gives
                // "/dl/cat.jpg". folder must therefore end with a separator to stay in that
                // directory.
                if (file.renameTo(new File(folder + newName + ".jpg"))) {
                    DatabaseHelper helper = new DatabaseHelper(context);
                    // The database update gets the entry while its path field still holds the old
                    // path; the in-memory path is changed only afterwards.
                    helper.updatePath(fragment.downloads.get(position), folder + newName + ".jpg");
                    helper.close();
                    item = fragment.downloads.get(position);
                    item.path = folder + newName + ".jpg";
                    fragment.adapter.notifyItemChanged(position);
                    return;
                }
            } else {
                if (!filePath.contains(".mp4")) {
                    // A path containing neither ".jpg" nor ".mp4" returns here with no rename and
                    // no toast.
                    return;
                }
                if (file.renameTo(new File(folder + newName + ".mp4"))) {
                    DatabaseHelper helper = new DatabaseHelper(context);
                    helper.updatePath(fragment.downloads.get(position), folder + newName + ".mp4");
                    helper.close();
                    item = fragment.downloads.get(position);
                    item.path = folder + newName + ".mp4";
                    fragment.adapter.notifyItemChanged(position);
                    return;
                }
            }
            // Reached only when renameTo returned false; the list, database and adapter are left
            // untouched.
            message = "Could not rename file!";
        } else {
            message = "please enter file name!";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public RenameFileClickListener(DownloadsFragment fragment, EditText nameInput, String filePath, String folder, File file, Context context, int position) {
        super();
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.filePath = filePath;
        this.folder = folder;
        this.file = file;
        this.context = context;
        this.position = position;
    }
}
