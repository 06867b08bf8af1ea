/*
 * On click, blanks the settings screen's profile picture and username and removes every WebView
 * cookie. It then clears the stored cookie_id, confirms with a snackbar and hides the logout
 * button.
 */
package app.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;

import com.google.android.material.snackbar.Snackbar;

public final class LogoutClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public final void onClick(View it) {
        fragment.profilePicImage.setImageDrawable(null);
        fragment.usernameText.setText("");
        CookieManager cookieManager = CookieManager.getInstance();
        // With a null callback no completion notice arrives, and the removal is not waited for.
        cookieManager.removeAllCookies(null);
        SharedPreferences.Editor editor = fragment.requireActivity().getSharedPreferences("cookie", Context.MODE_PRIVATE).edit();
        // Null is the logged-out value, because MediaLoader reads cookie_id with a null default
        // and then takes its no-cookie path.
        editor.putString("cookie_id", null);
        editor.apply();
        Snackbar.make(it, "Successfully loged Out !", Snackbar.LENGTH_SHORT).show();
        fragment.logoutButton.setVisibility(View.GONE);
    }

    public LogoutClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
