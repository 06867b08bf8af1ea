/*
 * Settings screen that shows the download folder and the login state and profile of the stored
 * account. It also links to the disclaimer, logout, store rating and download instructions. The
 * user counts as logged in when the "cookie" preferences hold a cookie_id, and the name and
 * picture come from the "username_profile_pic" preferences. onCreateView binds the view fields and
 * attaches the click listeners, and onResume calls updateLoginState again each time the screen
 * returns, so preference changes made while it was hidden show up.
 */
package app.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ash.codechakra.downloader.R;
import ash.codechakra.downloader.activities.MainActivity;

public class SettingsFragment extends Fragment {

    public ImageView profilePicImage;
    public Button logoutButton;
    public TextView usernameText, downloadLocationText, rateOnPlayText,
            manageAccountText, disclaimerText, howToDownloadText;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is non-null here because onCreateView has already run, and updateLoginState
        // needs the view fields it bound.
        updateLoginState(getView());
    }

    /**
     * Only sets the logged-in look: the logout button is shown, and, where stored, the name and
     * the picture that Glide loads from its stored string. The logged-out branch changes just the
     * status text and leaves the button and profile views as they are.
     */
    public final void updateLoginState(View view) {
        String username;
        String profilePic;
        if (getCookieId() != null) {
            SharedPreferences sharedPreferences = requireContext()
                    .getSharedPreferences("username_profile_pic", Context.MODE_PRIVATE);
            username = sharedPreferences.getString("username", null);
            profilePic = sharedPreferences.getString("profile_pic", null);
            logoutButton.setVisibility(View.VISIBLE);
            manageAccountText.setText(R.string.logged_in);
            if (username != null) usernameText.setText(username);
            if (profilePic != null) {
                com.bumptech.glide.Glide.with(view.getContext())
                        .load(profilePic)
                        .into(profilePicImage);
            }
        } else manageAccountText.setText(R.string.logged_out);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        logoutButton = view.findViewById(R.id.logout_button);
        disclaimerText = view.findViewById(R.id.disclaimer);
        downloadLocationText = view.findViewById(R.id.SetLocation);
        howToDownloadText = view.findViewById(R.id.howtodownload);
        usernameText = view.findViewById(R.id.username_text);
        manageAccountText = view.findViewById(R.id.manage_acc);
        profilePicImage = view.findViewById(R.id.profile_pic_image);
        rateOnPlayText = view.findViewById(R.id.rate_on_play);

        String currentLocation = "Download location: " + MainActivity.downloadsPath;
        downloadLocationText.setText(currentLocation);

        if (getCookieId() != null) {
            updateLoginState(view);
        }

        disclaimerText.setOnClickListener(new DisclaimerClickListener(this));
        logoutButton.setOnClickListener(new LogoutClickListener(this));
        rateOnPlayText.setOnClickListener(new PlayStoreClickListener(this));
        // Kind 1 makes InstructionsClickListener treat this fragment as its target and open the
        // instructions dialog.
        howToDownloadText.setOnClickListener(new InstructionsClickListener(this,1));
        return view;
    }

    /**
     * Returns null when no cookie_id is stored, which the callers here read as logged out.
     */
    public final String getCookieId() {
        SharedPreferences preferences = requireActivity().getSharedPreferences("cookie",
                Context.MODE_PRIVATE);
        return preferences.getString("cookie_id", null);
    }
}
