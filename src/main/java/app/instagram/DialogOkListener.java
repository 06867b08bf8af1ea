/*
 * Dialog button handler that only calls refresh on the given HomeFragment; it does not dismiss the
 * dialog itself.
 */
package app.instagram;

import android.content.DialogInterface;

public final class DialogOkListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.refresh();
    }

    public DialogOkListener(HomeFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
