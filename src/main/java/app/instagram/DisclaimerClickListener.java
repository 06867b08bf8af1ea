package app.instagram;

import android.app.AlertDialog;
import android.view.View;

import ash.codechakra.downloader.R;

public final class DisclaimerClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public final void onClick(View it) {
        // Uses the platform AlertDialog with fragment.requireActivity() as context. Its only button just
        // dismisses the dialog.
        new AlertDialog.Builder(fragment.requireActivity()).setMessage(fragment.getString(R.string.disclaimer_policy)).setTitle(fragment.getString(R.string.disclaimer)).setNegativeButton("close", DismissClickListener.INSTANCE).show();
    }

    public DisclaimerClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
