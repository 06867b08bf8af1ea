package app.instagram;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Kind decides what target must be: 0 expects an AlertDialog to dismiss; any other value casts
 * target to d_2 and hands it to d_2.a with the clicked view.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ViewClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                final AlertDialog dialog = (AlertDialog) target;
                dialog.dismiss();
            }
            break;
            default: {
                final com.google.android.exoplayer2.ui.d_2 controller = (com.google.android.exoplayer2.ui.d_2) target;
                com.google.android.exoplayer2.ui.d_2.a(controller, view);
            }
            break;
        }
    }
}
