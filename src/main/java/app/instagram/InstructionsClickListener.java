/*
 * Click handler whose target type depends on kind. Kind 0 dismisses an AlertDialog, and any other
 * kind treats the target as a SettingsFragment and opens an instructions dialog over its activity.
 */
package app.instagram;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ash.codechakra.downloader.R;

public final class InstructionsClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public InstructionsClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:{
                final AlertDialog dialog = (AlertDialog) target;
                dialog.dismiss();
            }
            break;
            default: {
                final SettingsFragment fragment = (SettingsFragment) target;
                Activity activity = fragment.requireActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                // The instructions layout is inflated with no parent, so the dialog supplies its
                // own container.
                builder.setView(LayoutInflater.from(activity).inflate(R.layout.instructions_layout, null));
                builder.setNegativeButton("close", DismissClickListener.INSTANCE);
                Dialog dialog = builder.create();
                dialog.show();
                // Limit the dialog height to 80% of the visible window area.
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // With a visible frame 2000 px tall the height becomes 1600; the width keeps the
                // window's current layout width.
                dialog.getWindow().setLayout(dialog.getWindow().getAttributes().width, (int) (rect.height() * 0.8F));
            }
            break;
        }
    }
}
