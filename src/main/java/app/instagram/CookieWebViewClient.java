/*
 * Saves the WebView's cookies for a finished page, then reads the signed-in viewer's username and
 * profile picture URL from that page on a background thread. onPageFinished writes the cookie
 * string to the "cookie" preferences under "cookie_id". MediaLoader checks that key to choose its
 * parsing path, and LogoutClickListener clears it. The page URL then goes to
 * HomeFragment.fetchHtml, the window._sharedData JSON is cut out of the returned text, and the
 * config.viewer fields are saved to "username_profile_pic".
 */
package app.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CookieWebViewClient extends WebViewClient {
    public final HomeFragment fragment;
    public final WebView webView;

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String CookieValue;
        // Nothing is stored for the first page in the WebView's history; saving starts only once
        // there is an earlier entry to go back to.
        if (webView.canGoBack()) {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieValue = cookieManager.getCookie(url);

            SharedPreferences.Editor editor = fragment.context.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit();
            editor.putString("cookie_id", CookieValue);
            editor.apply();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String pageContent = HomeFragment.fetchHtml(fragment, url);
                    // Group 2 is the text between "window._sharedData = " and the first
                    // ";</script>" after it, e.g. "window._sharedData = {"a":1};</script>" gives
                    // {"a":1}. Without DOTALL the JSON must sit on one line.
                    final String regEx="(window._sharedData = )(.+?)(;</script>)";
                    String json="";
                    Pattern ptr=Pattern.compile(regEx);
                    Matcher m=ptr.matcher(pageContent);
                    // When several matches occur, the last one wins.
                    while(m.find())
                    {
                        json=m.group(2);
                    }
                    if(json!=null){
                        // A missing key anywhere along config, viewer, username or profile_pic_url
                        // throws JSONException, so nothing is saved unless all of them are
                        // present.
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            JSONObject config = jsonObj.getJSONObject("config");
                            JSONObject viewer = config.getJSONObject("viewer");
                            String username = viewer.getString("username");
                            String profile_pic = viewer.getString("profile_pic_url");
                            SharedPreferences.Editor SP = fragment.context.getSharedPreferences("username_profile_pic", Context.MODE_PRIVATE).edit();
                            SP.putString("username", username);
                            SP.putString("profile_pic", profile_pic);
                            SP.apply();
                        }catch (JSONException e){
                            Log.d("json", "userValue: error "+e.getMessage());
                        }
                    }
                }
            });
            thread.start();
            // Logged as soon as the thread starts, while the profile save may still be running.
            Log.d("biscuit", "Cookies stored");
        }
    }

    public CookieWebViewClient(HomeFragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }
}
