package app.instagram;

import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

/**
 * Clears FLAG_ALT_FOCUSABLE_IM on the dialog's window each time it shows. The fragment argument
 * is unused.
 */
public class FlagClearingShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public FlagClearingShowListener(HomeFragment fragment, AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    public void onShow(DialogInterface unused) {
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
