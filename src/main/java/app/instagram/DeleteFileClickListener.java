/*
 * Handles the confirm button of a delete dialog for one entry of the downloads list. It removes
 * the file at that entry's path, then the matching database row, the list entry and the adapter
 * row, and always closes the dialog at the end. The entry is looked up by the position fixed when
 * the listener was made.
 */
package app.instagram;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.database.DatabaseHelper;

import java.io.File;

public final class DeleteFileClickListener implements View.OnClickListener {
    public final DownloadsFragment fragment;
    public final int position;
    public final Context context;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        File file = new File(fragment.downloads.get(position).path);
        if (file.exists()) {
            DatabaseHelper helper = new DatabaseHelper(context);
            if (file.delete()) {
                // The path is read again before the list entry is removed; swapping these two
                // lines would pass the next entry's path to the database, or throw on the last
                // entry.
                helper.deleteItem(fragment.downloads.get(position).path);
                fragment.downloads.remove(position);
                fragment.adapter.notifyItemRemoved(position);
                Toast.makeText(context, "File deleted successfully !", Toast.LENGTH_SHORT).show();
            } else {
                // When deletion fails nothing is removed, so the list, adapter and database stay
                // as they were; the dialog still closes below.
                Toast.makeText(context, "Could not delete file!", Toast.LENGTH_SHORT).show();
            }
            helper.close();
        } else {
            // The file is already gone, so only the stored entry is removed.
            DatabaseHelper helper = new DatabaseHelper(context);
            helper.deleteItem(fragment.downloads.get(position).path);
            fragment.downloads.remove(position);
            fragment.adapter.notifyItemRemoved(position);
            helper.close();
            Toast.makeText(context, "File deleted successfully !", Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    public DeleteFileClickListener(DownloadsFragment fragment, int position, Context context, AlertDialog dialog) {
        super();
        this.fragment = fragment;
        this.position = position;
        this.context = context;
        this.dialog = dialog;
    }
}
