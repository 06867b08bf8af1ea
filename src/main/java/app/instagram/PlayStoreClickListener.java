/*
 * Opens the store details page for a fixed app id through a market: URI. If startActivity throws,
 * for example because no activity handles that URI, a short toast is shown instead.
 */
package app.instagram;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

public final class PlayStoreClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public final void onClick(View it) {
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")));
        } catch (Exception e) {
            Toast.makeText(fragment.requireContext(), "play store not installed", Toast.LENGTH_SHORT).show();
        }
    }

    public PlayStoreClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
