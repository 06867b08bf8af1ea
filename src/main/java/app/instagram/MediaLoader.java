/*
 * Calls HomeFragment.fetchHtml for url on the running thread and keeps the result in
 * fragment.pageContent. It then posts the view work to handler, which either fills fragment.items
 * and binds them to previewRecycler or shows a dialog. The stored "cookie_id" picks the reading
 * path: with a cookie the body is read as an items array, and without one as
 * graphql.shortcode_media. A body holding the login title, or equal to "404", skips parsing. A
 * "404" with a cookie offers a follow popup that loads fragment.url in a WebView; any other such
 * body brings up a login prompt.
 */
package app.instagram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.preview.FilePreviewAdapter;

import ash.codechakra.downloader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaLoader implements Runnable {
    public final HomeFragment fragment;
    public final String url;
    public final Handler handler;

    /**
     * handler receives the view block, and url is what gets fetched; the follow popup later loads
     * fragment.url instead.
     */
    public MediaLoader(HomeFragment homeFragment, String url, Handler handler) {
        this.fragment = homeFragment;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Stored on the fragment before posting, so the posted block reads the result through
        // fragment.pageContent.
        fragment.pageContent = HomeFragment.fetchHtml(fragment, url);
        // The posted block touches views, so handler has to deliver it to the thread that owns
        // them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both conditions must hold for parsing; for example, a body of exactly "404" goes
                // to the dialog branch below.
                if (!fragment.pageContent.contains("Login \u2022 Instagram") && !fragment.pageContent.equals("404")) {
                    // With a stored cookie the response is read as an object with an "items"
                    // array. Without one it is read as graphql.shortcode_media.
                    // parseCarouselGraphql adds to the list without clearing it.
                    fragment.items.clear();
                    // This is the key CookieWebViewClient writes and LogoutClickListener sets to
                    // null; a null value selects the graphql path.
                    String cookieString = fragment.context.getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("cookie_id", null);
                    if (cookieString != null) {
                        try {
                            JSONArray items = new JSONObject(fragment.pageContent).getJSONArray("items");
                            // Only the first element's media_type decides. A value of 8 sends the
                            // whole array to parseCarouselMedia, and any other value goes to
                            // parseSingleMedia. An empty array makes get(0) throw JSONException,
                            // which the catch handles.
                            if (new JSONObject(items.get(0).toString()).getInt("media_type") == 8) {
                                fragment.parseCarouselMedia(items);
                            } else {
                                fragment.parseSingleMedia(items);
                            }
                        } catch (JSONException e) {
                            // A parse failure is printed and shown. The adapter below is still
                            // built from whatever fragment.items holds.
                            e.printStackTrace();
                            Toast.makeText(fragment.context, "Could not read this post!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            JSONObject shortcodeMedia = new JSONObject(fragment.pageContent).getJSONObject("graphql")
                                    .getJSONObject("shortcode_media");
                            // A missing __typename also throws into the catch. "GraphSidecar" goes
                            // to parseCarouselGraphql and anything else to parseGraphqlMedia.
                            if (shortcodeMedia.getString("__typename").equals("GraphSidecar")) {
                                fragment.parseCarouselGraphql(shortcodeMedia);
                            } else {
                                fragment.parseGraphqlMedia(shortcodeMedia);
                            }
                        } catch (JSONException e) {
                            // unexpected page content leaves the item list empty
                            Toast.makeText(fragment.context, "Could not read this post!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // download media list
                    FilePreviewAdapter filePreviewAdapter = new FilePreviewAdapter(
                            fragment.items,
                            fragment.requireActivity(),
                            fragment
                    );
                    // A new layout manager and adapter are installed on every parsing run, even
                    // when items ended up empty, so any earlier preview list is replaced.
                    fragment.previewRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                    fragment.previewRecycler.setAdapter(filePreviewAdapter);
                } else {
                    // The follow dialog needs both a stored cookie and a body of exactly "404". A
                    // login-page body, or "404" with no cookie, falls through to the login prompt.
                    if (fragment.context.getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("cookie_id", null) != null && fragment.pageContent.equals("404")) {
                        AlertDialog.Builder pvtAccountDialog = new AlertDialog.Builder(fragment.context);
                        pvtAccountDialog
                                .setMessage(fragment.getString(R.string.follow_reason))
                                .setTitle(fragment.getString(R.string.pvt_account))
                                .setPositiveButton("Proceed to follow", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reads fragment.url when the button is clicked, not this
                                        // loader's url field.
                                        String url = fragment.url;
                                        AlertDialog.Builder webViewDialog = new AlertDialog.Builder(fragment.context);
                                        LayoutInflater li = LayoutInflater.from(fragment.context);
                                        @SuppressLint("InflateParams")
                                        View promptsView = li.inflate(R.layout.pop_login, null);
                                        WebView webView = promptsView.findViewById(R.id.webview_login);
                                        WebSettings settings = webView.getSettings();
                                        // JavaScript and DOM storage are switched on before
                                        // loadUrl, so the page loads with both available.
                                        settings.setJavaScriptEnabled(true);
                                        settings.setDomStorageEnabled(true);
                                        webView.setWebViewClient(new LoginWebViewClient(fragment));
                                        webView.loadUrl(url);
                                        webViewDialog.setView(promptsView);
                                        webViewDialog.setNegativeButton("close", DismissClickListener.INSTANCE);
                                        final AlertDialog webAlert = webViewDialog.create();

                                        // The listener is set before show() so that it also fires
                                        // for this first showing.
                                        webAlert.setOnShowListener(new FlagClearingShowListener(fragment, webAlert));
                                        webAlert.show();
                                        Rect displayRectangle = new Rect();
                                        Window window = fragment.requireActivity().getWindow();
                                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                        // Keeps the current width and sets the height to 80% of
                                        // the activity window's visible frame, truncated. A 2000
                                        // px frame gives 1600, and 1999 gives 1599 (1599.2 cast to
                                        // int).
                                        webAlert.getWindow().setLayout(webAlert.getWindow().getAttributes().width, (int) (displayRectangle.height() * 0.8f));

                                    }
                                })
                                .setNegativeButton("close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog privateAccountAlert = pvtAccountDialog.create();
                        privateAccountAlert.show();
                    } else {
                        AlertDialog.Builder loginPopup = new AlertDialog.Builder(fragment.context);
                        loginPopup.setPositiveButton("Proceed to Login", new LoginDialogListener(fragment))
                                .setNegativeButton("close", new DismissListener(fragment))
                                .setTitle("Login required")
                                .setMessage(fragment.getString(R.string.instagram_login_policy))
                                .create()
                                .show();
                    }
                }
                // Logs the full fetched body on every path, after any adapter or dialog work.
                Log.d("data_val", "run: " + fragment.pageContent);
            }
        });
    }
}
