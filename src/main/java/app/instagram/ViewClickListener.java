package app.instagram;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Kind decides what target must be: 0 expects an AlertDialog to dismiss; no other kind is made.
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
        }
    }
}
