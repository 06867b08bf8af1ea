/*
 * Dialog click handler that opens a second dialog holding a WebView on the Instagram login page,
 * sized to 80% of the visible activity height. The WebView runs JavaScript with DOM storage and
 * uses a CookieWebViewClient built from the fragment and the view. The new dialog gets its own
 * dismiss, close-button and on-show listeners. Everything reads the fragment's context field and
 * activity, so the fragment must be attached.
 */
package app.instagram;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import ash.codechakra.downloader.R;

public class LoginDialogListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;

    public LoginDialogListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new dialog and WebView are inflated on every click.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
        LayoutInflater inflater = LayoutInflater.from(fragment.context);
        View loginView = inflater.inflate(R.layout.pop_login, null);
        WebView webView = loginView.findViewById(R.id.webview_login);

        // Enable JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new CookieWebViewClient(fragment, webView));

        // Load the Instagram login page
        webView.loadUrl("https://www.instagram.com/accounts/login/");
        builder.setOnDismissListener(new EmptyDismissListener(fragment));
        builder.setView(loginView).setNegativeButton("close", DismissClickListener.INSTANCE);
        AlertDialog withCookieDialog = builder.create();
        // Set on the built dialog before show, so it fires for this showing.
        withCookieDialog.setOnShowListener(new WindowFlagShowListener(fragment, withCookieDialog));

        withCookieDialog.show();

        Rect displayRectangle = new Rect();
        Window activityWindow = fragment.requireActivity().getWindow();
        activityWindow.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // Set The Layout Params
        WindowManager.LayoutParams lp = withCookieDialog.getWindow().getAttributes();
        // For example, an 1800-pixel visible frame gives a height of 1440, while the width stays
        // as in the dialog's current attributes.
        int height = (int) (displayRectangle.height() * 0.8f);
        withCookieDialog.getWindow().setLayout(lp.width, height);
    }
}
