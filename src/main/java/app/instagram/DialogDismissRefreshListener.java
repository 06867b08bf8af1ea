/*
 * Dialog button handler that first closes its dialog and then asks the given HomeFragment to
 * refresh, whichever button was pressed.
 */
package app.instagram;

import android.content.DialogInterface;

public final class DialogDismissRefreshListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.fragment.refresh();
    }

    public DialogDismissRefreshListener(HomeFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
