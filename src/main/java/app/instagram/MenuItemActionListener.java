/*
 * Handles the popup menu of one downloads entry by building either a rename dialog or a delete
 * dialog for the entry at the stored position. The dialog's buttons are wired to
 * RenameFileClickListener or DeleteFileClickListener, which change the fragment's list and
 * adapter, and its cancel button closes the dialog.
 */
package app.instagram;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import java.io.File;

import ash.codechakra.downloader.R;

public final class MenuItemActionListener implements PopupMenu.OnMenuItemClickListener {
    public final DownloadsFragment fragment;
    public final int position;
    public final Uri uri;
    public final Context context;

    public MenuItemActionListener(DownloadsFragment fragment, int position, Uri uri, Context context) {
        super();
        this.fragment = fragment;
        this.position = position;
        this.uri = uri;
        this.context = context;
    }

    /**
     * Rename asks for a new name and delete asks to confirm, each in its own dialog.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String path = fragment.downloads.get(position).path;
        File file = new File(path);
        // Any menu id other than rename leads to the delete dialog.
        boolean rename = item.getItemId() == R.id.rename;
        View view = LayoutInflater.from(context).inflate(rename ? R.layout.rename_dialog : R.layout.delete_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        if (rename) {
            EditText nameInput = view.findViewById(R.id.rename_input);
            // The folder passed is the parent path plus a separator, e.g. "/dl/cat.jpg" gives
            // "/dl/". No dialog is passed here, so this dialog stays open after a rename until
            // cancel is pressed.
            view.findViewById(R.id.rename_button).setOnClickListener(new RenameFileClickListener(fragment, nameInput, path, file.getParent() + File.separator, file, context, position));
        } else {
            view.findViewById(R.id.delete_button).setOnClickListener(new DeleteFileClickListener(fragment, position, context, dialog));
        }
        view.findViewById(R.id.cancel_button).setOnClickListener(new ViewClickListener(dialog, 0));
        dialog.show();
        return true;
    }
}
