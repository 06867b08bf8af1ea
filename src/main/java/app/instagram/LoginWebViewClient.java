/*
 * WebView client for MediaLoader's follow popup; it ignores the fragment and adds nothing to the
 * default page-finished handling.
 */
package app.instagram;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginWebViewClient extends WebViewClient {
    public LoginWebViewClient(HomeFragment fragment) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }


}
