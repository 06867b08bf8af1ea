/*
 * Stateless button handler that only dismisses the dialog it was clicked in, so the single shared
 * INSTANCE can serve any number of dialogs.
 */
package app.instagram;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public static final DialogCancelListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    public DialogCancelListener() {
        super();
    }

    static {
        INSTANCE = new DialogCancelListener();
    }
}
