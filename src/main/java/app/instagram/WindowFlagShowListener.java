package app.instagram;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Clears flag 131072 on the dialog's window each time it shows. The fragment argument is unused.
 */
public class WindowFlagShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public WindowFlagShowListener(HomeFragment fragment, AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    public void onShow(DialogInterface unused) {
        dialog.getWindow().clearFlags(131072);
    }
}
