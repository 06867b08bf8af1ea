/*
 * Dismiss listener that ignores its fragment argument and does nothing when the dialog is
 * dismissed.
 */
package app.instagram;

import android.content.DialogInterface;

public class EmptyDismissListener implements DialogInterface.OnDismissListener
{ public EmptyDismissListener(HomeFragment fragment) {
}

    public void onDismiss(DialogInterface unused) {
    }
}
