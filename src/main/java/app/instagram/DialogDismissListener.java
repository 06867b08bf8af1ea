/*
 * Stateless dialog button handler that closes the dialog whose button was pressed, whichever
 * button it was; one shared INSTANCE is enough.
 */
package app.instagram;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public static final DialogDismissListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    public DialogDismissListener() {
        super();
    }

    static {
        INSTANCE = new DialogDismissListener();
    }
}
