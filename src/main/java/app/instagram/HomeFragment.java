/*
 * Drives the download screen. onCreateView wires the paste, clear and fetch buttons. On first
 * launch it shows an instruction dialog; on later launches it asks for storage permission. A fetch
 * click checks storage permission, rewrites an instagram.com link into its __a=1 form and hands it
 * to MediaLoader on a fresh executor. The parse methods fill the shared items list from the JSON
 * forms of a post, and fetchHtml reads a page as text using the saved cookie. downloadItem,
 * reached through ItemActionListener, picks the video or image path by isVideo. Both paths check
 * the database and the disk before calling startDownload and recording the file.
 */
package app.instagram;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import actions.ItemActionListener;
import app.database.DatabaseHelper;
import app.database.FileItem;
import app.preview.DownloadPaths;
import ash.codechakra.downloader.R;

/**
 * Takes a post link, fetches its JSON form, fills items with one FileItem per image or video,
 * shows them in a list, and downloads a tapped item when the adapter calls
 * downloadItem.
 */
public class HomeFragment extends Fragment implements ItemActionListener {

    public static final int REQUEST_CODE = 0;

    /**
     * Captured from getContext in onCreate and read directly by toasts, DownloadTask, fetchHtml
     * and LoginDialogListener, so it is null until onCreate has run.
     */
    public Context context;
    public EditText urlInput;
    public Button pasteButton, clearButton;
    /**
     * Created once in onCreate and reused for every post. downloadItem indexes it by adapter
     * position, and every parser except parseCarouselGraphql clears it before adding.
     */
    public List<FileItem> items;
    public RecyclerView previewRecycler;
    /**
     * Both hold the raw text from the last fetch click. postUrl goes into each FileItem the
     * parsers build and later into the POST_URL column.
     */
    public String url, postUrl;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
        // Made here rather than in onCreateView, so the list lives as long as the fragment, not as
        // long as its view.
        items = new ArrayList<>();
        context = getContext();

    }

    /**
     * Inflates the layout, binds the widgets to fields, chooses between the first-run instructions
     * and a permission request, and attaches the click handlers; it runs again each time the view
     * is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        urlInput = view.findViewById(R.id.urlEt);
        clearButton = view.findViewById(R.id.ClrReel);
        pasteButton = view.findViewById(R.id.paste_Reel);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        previewRecycler = view.findViewById(R.id.preview_recycler);

        Button fetchButton = view.findViewById(R.id.downloadPdf);

        // The boolean under key "prefs" in the "prefs" file marks first launch. It defaults to
        // true when absent, so a fresh install shows the instructions.
        SharedPreferences preferences = requireActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        boolean firstRun = preferences.getBoolean("prefs", true);
        // On first launch the permission request is not made here; only the instruction dialog
        // appears.
        if (firstRun) {

            View view1 = LayoutInflater.from(requireActivity()).inflate(R.layout.instructions_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme);
            builder.setView(view1);
            builder.setNegativeButton("close", new DialogDismissRefreshListener(HomeFragment.this));
            Dialog dialog = builder.create();
            dialog.show();

            // Reads the part of the activity window not covered by system decorations, so the
            // dialog can be sized against it.
            Rect displayRectangle = new Rect();
            Activity openActivity = requireActivity();
            Window window = openActivity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Height is 80% of the visible frame and width is left as the dialog had it; for
            // example, a 2000-pixel frame gives a 1600-pixel dialog.
            dialog.getWindow().setLayout(lp.width, (int) (displayRectangle.height() * 0.8f));

            // The flag is cleared right after showing, so the instructions appear only once even
            // if the dialog is dismissed without its close button.
            SharedPreferences.Editor editor = requireActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();

            editor.putBoolean("prefs", false);
            editor.apply();
        } else {
            // Every later creation of the view asks again; the request shows nothing when both
            // permissions are already granted.
            requestStoragePermission();
        }


        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                try {
                    String text;
                    // getPrimaryClip is null on an empty clipboard and getText can be null for a
                    // non-text clip. Either case throws NullPointerException, which the catch
                    // turns into the toast.
                    text = myClipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    urlInput.setText(text);
                } catch (Exception e) {
                    Toast.makeText(context, "No link copied!", Toast.LENGTH_SHORT).show();
                    Log.d("clipboard", "onClick: " + e.getCause());
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlInput.setText("");
            }
        });

        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The raw field text is stored in both fields. postUrl keeps the link as typed,
                // while the JSON link below is built from url.
                url = urlInput.getText().toString();
                postUrl = url;
                Log.d("link", "onClick: " + url);

                // check if permission is granted for reading storage
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Without both read and write permission the fetch is dropped after asking
                    // again, so the user must tap fetch once more after granting.
                    Toast.makeText(context, "Please grant permission to storage!", Toast.LENGTH_LONG).show();
                    requestStoragePermission();
                    return;
                }

                // Empty text is rejected first. Then the instagram.com prefix may appear anywhere
                // in the text, so a link with words around it still passes this check.
                if (!url.isEmpty()) {
                    if (url.contains("https://www.instagram.com/")) {
                        // replace any query with the JSON flag
                        int queryStart = url.indexOf("?");
                        String link = (queryStart >= 0 ? url.substring(0, queryStart + 1) : url + "?") + "__a=1";

                        Log.d("TAG", "onClick: link " + link);

                        // A new single-thread executor per click runs the network call off the
                        // main thread and ends its thread after it; MediaLoader posts the parsing
                        // and the list back through the main-looper handler.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());

                        executor.execute(new MediaLoader(HomeFragment.this, link, handler));
                        executor.shutdown();
                    } else {
                        Toast.makeText(context, "Enter a valid url", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "Url can't be empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    public String pageContent = "";

    @Override
    public void downloadItem(Context context, int position) {
        // position comes from the adapter and must index into items; an out-of-range value throws
        // IndexOutOfBoundsException.
        FileItem item = items.get(position);

        if (item.isVideo) {
            //means it is a video
            downloadVideo(item, context);
        }
        else {
            //this is a image
            downloadImage(item, context);
        }
    }

    /**
     * Handles four cases from two checks: whether the database knows the video path, and whether
     * the file is on disk. New and absent downloads the video, then the thumbnail. New but
     * present, or known and present, fetch only a missing thumbnail. Known but absent downloads
     * the video again without its thumbnail. A database row is inserted only in the two new cases.
     */
    public void downloadVideo(FileItem item, Context context) {
        // video download code start here
        String video_link = item.url;

        // Names come from the last path segment, which excludes the query; for example,
        // ".../v/abc.mp4?x=1" is saved as "abc.mp4".
        String video_name = Uri.parse(video_link).getLastPathSegment();

        String video_path = DownloadPaths.downloadsDir + Uri.parse(video_link).getLastPathSegment();

        // thumbnailUrl must be non-null here; each parser in this class sets it for every video
        // item.
        String thumb_path = DownloadPaths.thumbnailsDir + Uri.parse(item.thumbnailUrl).getLastPathSegment();

        String p_url = item.postUrl;

        String msg = "File already exists!";

        DatabaseHelper db = new DatabaseHelper(context);
        // Used only to delay the thumbnail fetch on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        if (!db.containsPath(video_path)) {
            //not present in database
            File f = new File(video_path);
            if (!f.exists()) {
                Snackbar.make(previewRecycler, "Download started", Snackbar.LENGTH_SHORT).show();
                startDownload(video_link, DownloadPaths.downloadsDir, video_name);
                // The thumbnail fetch starts one second after the video. The existence check runs
                // when the delay ends, not when it was scheduled.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // fetch the thumbnail once the video download is under way
                        if (!(new File(thumb_path).exists())) {
                            startDownload(item.thumbnailUrl, DownloadPaths.thumbnailsDir,
                                    Uri.parse(item.thumbnailUrl).getLastPathSegment());
                        }
                    }
                }, 1000);
                msg = "Download Completed!";
            } else {
                if (!(new File(thumb_path).exists())) {
                    //download thumb
                    String thumb_name = Uri.parse(item.thumbnailUrl).getLastPathSegment();
                    startDownload(item.thumbnailUrl, DownloadPaths.thumbnailsDir, thumb_name);
                }
            }
            Snackbar.make(previewRecycler, msg, Snackbar.LENGTH_SHORT).show();
            // The row stores the local video path, the post link and the local thumbnail path. The
            // same video_path string is what containsPath is asked about on the next tap.
            SQLiteDatabase dp = db.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("paths", video_path);
            contentValues.put("POST_URL", p_url);
            contentValues.put("thumbnail_path", thumb_path);

            dp.insert("URLS", null, contentValues);
            // Closed after its single insert, since a new helper is made on every call.
            dp.close();
            Log.d("database", "data was successfully inserted");
        } else {
            //already present so get link from there
            File f = new File(video_path);
            if (f.exists()) {
                // Known and on disk: only a thumbnail missing from disk is fetched, and the shared
                // message reports that the file exists.
                if (!(new File(thumb_path).exists())) {
                    //download thumb
                    String thumb_name = Uri.parse(item.thumbnailUrl).getLastPathSegment();
                    startDownload(item.thumbnailUrl, DownloadPaths.thumbnailsDir, thumb_name);
                }
            } else {
                //Same link was saved but not there in storage so download again
                Snackbar.make(previewRecycler, "Download started", Snackbar.LENGTH_SHORT).show();

                startDownload(video_link, DownloadPaths.downloadsDir, video_name);
                msg = "Download completed";
            }
            Snackbar.make(previewRecycler, msg, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Same database and disk checks as downloadVideo, but with no thumbnail step. The folder is
     * the EXTERNAL_STORAGE environment variable plus the standard Downloads folder name. For
     * example, if the variable is /sdcard, the folder is "/sdcard/Download/".
     */
    public void downloadImage(FileItem item, Context context) {

        String image_dir_name = Environment.DIRECTORY_DOWNLOADS;
        // The trailing slash is needed because DownloadTask joins directory and file name
        // directly.
        String filePath = System.getenv("EXTERNAL_STORAGE") + "/" + image_dir_name + "/";
        String image_link = item.url;

        String image_name = Uri.parse(image_link).getLastPathSegment();

        String image_path = filePath + Uri.parse(image_link).getLastPathSegment();
        String p_url = item.postUrl;
        String msg = "File exists already!";

        DatabaseHelper db = new DatabaseHelper(context);

        // For a new path the row is inserted whether or not the file already exists on disk.
        if (!db.containsPath(image_path)) {
            //not present in database
            File f = new File(image_path);
            if (!f.exists()) {
                Snackbar.make(previewRecycler, "Download started!", Snackbar.LENGTH_SHORT).show();
                startDownload(image_link, filePath, image_name);

                msg = "Download completed!";
            }
            Snackbar.make(previewRecycler, msg, Snackbar.LENGTH_SHORT).show();

            SQLiteDatabase dp = db.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("paths", image_path);
            contentValues.put("POST_URL", p_url);
            // Unlike videos, this stores the remote thumbnailUrl, which the parsers set to null
            // for images.
            contentValues.put("thumbnail_path", item.thumbnailUrl);
            dp.insert("URLS", null, contentValues);
            dp.close();
            Log.d("database", "data was successfully inserted");

        } else {
            File f = new File(image_path);
            // A recorded path whose file was removed is downloaded again, and no second row is
            // added since one already exists.
            if (f.exists()) {
                msg = "File exists already!";
            } else {
                //Same link was saved but not there in storage so download again
                Snackbar.make(previewRecycler, "Download started!", Snackbar.LENGTH_SHORT).show();
                startDownload(image_link, filePath, image_name);
                msg = "Download completed!";
            }
            Snackbar.make(previewRecycler, msg, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests both storage permissions in one Dexter check. If either is refused, an explaining
     * dialog appears with DialogOkListener on ok and DialogCancelListener on cancel; if both are
     * granted, nothing is shown.
     */
    public final void requestStoragePermission() {

        Dexter.withContext(getContext())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                if (!report.areAllPermissionsGranted()) {
                    // Built with the context field, so onCreate must have run before this is
                    // called.
                    new AlertDialog.Builder(context)
                            .setTitle("Storage Permission")
                            .setMessage("To store downloaded files app needs to access storage. Please grant permission")
                            .setPositiveButton("ok", new DialogOkListener(HomeFragment.this))
                            .setNegativeButton("cancel", DialogCancelListener.INSTANCE)
                            .create()
                            .show();
                }

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing the token lets the request go on to the system prompt without a
                // custom rationale.
                token.continuePermissionRequest();
            }
        }).check();


    }

    /**
     * Every call makes its own executor, ended once its task is done, so several downloads run side
     * by side; the main-looper handler is what DownloadTask posts to when it finishes.
     */
    public final void startDownload(String url, String directory_path, String fname) {

        // Only execute is used, so the task starts at once, as on a plain single-thread executor.
        ExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // The fragment is passed so DownloadTask can take its context field.
        scheduledExecutorService.execute(new DownloadTask(HomeFragment.this, url, directory_path, fname, handler));
        scheduledExecutorService.shutdown();
    }


    /**
     * Reads a single-media post in the graphql shape. A __typename of "GraphImage" gives one image
     * item from display_url. Any other type is taken as a video: the file comes from video_url and
     * the thumbnail from display_url.
     */
    public void parseGraphqlMedia(JSONObject shortcode_media) {
        if (items != null) {
            items.clear();
        }
        try {
            String vid_link, thumb_link;
            if (shortcode_media.getString("__typename").equals("GraphImage")) {
                vid_link = shortcode_media.getString("display_url");
                items.add(new FileItem(vid_link, false, null, postUrl));
            } else {
                vid_link = shortcode_media.getString("video_url");
                thumb_link = shortcode_media.getString("display_url");
                items.add(new FileItem(vid_link, true, thumb_link, postUrl));
            }
        } catch (Exception e) {
            // Any missing key lands here. The list stays cleared, and the toast needs a looper
            // thread, so this must run on the main thread.
            e.printStackTrace();
            Toast.makeText(context, "Could not read this post!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads only index 0 of the array. media_type 1 gives an image from the first image_versions2
     * candidate. Any other value gives a video: the file is the first video_versions entry and the
     * thumbnail is the first image candidate.
     */
    public final void parseSingleMedia(JSONArray carousel_media) {
        if (items != null) {
            items.clear();
        }
        try {
            // Each element is re-parsed from its string form into its own JSONObject before fields
            // are read.
            JSONObject mediaObject = new JSONObject(carousel_media.get(0).toString());
            Log.d("item", "onCreate: MEDIA TYPE " + mediaObject.getInt("media_type"));
            if (mediaObject.getInt("media_type") == 1) {
                //is a image
                JSONObject imageObject = mediaObject.getJSONObject("image_versions2");
                JSONArray imageCandidates = imageObject.getJSONArray("candidates");
                // The first candidate is taken whatever its size; an empty candidates array throws
                // JSONException.
                String url = new JSONObject(imageCandidates.get(0).toString()).getString("url");
                items.add(new FileItem(url, false, null, postUrl));

            } else {
                //is a video
                JSONObject imageObject = mediaObject.getJSONObject("image_versions2");
                JSONArray imageCandidates = imageObject.getJSONArray("candidates");
                String thumbUrl = new JSONObject(imageCandidates.get(0).toString()).getString("url");
                JSONArray videoVersions = mediaObject.getJSONArray("video_versions");
                String url = new JSONObject(videoVersions.get(0).toString()).getString("url");
                items.add(new FileItem(url, true, thumbUrl, postUrl));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Could not read this post!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Walks carousel_media inside the first array entry, making one item per child by the same
     * media_type rule as parseSingleMedia.
     */
    public void parseCarouselMedia(JSONArray carousel_media) {
        if (items != null) {
            items.clear();
        }
        try {
            JSONObject obj0 = new JSONObject(carousel_media.get(0).toString());
            int count = obj0.getInt("carousel_media_count");
            JSONArray car_array = obj0.getJSONArray("carousel_media");

            // The loop is bounded by carousel_media_count, not by the array length. For example, a
            // count of 3 with two children adds two items, then get throws at index 2.
            for (int i = 0; i < count; i++) {
                JSONObject obji = new JSONObject(car_array.get(i).toString());
                if (obji.getInt("media_type") == 1) {
                    JSONObject imageObj = obji.getJSONObject("image_versions2");
                    JSONArray candidates = imageObj.getJSONArray("candidates");
                    String url = new JSONObject(candidates.get(0).toString()).getString("url");
                    items.add(new FileItem(url, false, null, postUrl));
                } else {
                    JSONObject imageObj = obji.getJSONObject("image_versions2");
                    JSONObject candidate = new JSONObject(imageObj.getJSONArray("candidates").get(0).toString());
                    JSONArray video_array = obji.getJSONArray("video_versions");
                    String thumb_link = candidate.getString("url");
                    String vid_link = new JSONObject(video_array.get(0).toString()).getString("url");
                    items.add(new FileItem(vid_link, true, thumb_link, postUrl));
                }
            }
        } catch (JSONException e) {
            // Only logged, so items keeps whatever was added before the failing child, and no
            // toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Adds one item per edge under edge_sidecar_to_children, typing each node by __typename as
     * parseGraphqlMedia does. It does not clear items first, so it appends to what the list
     * already holds.
     */
    public void parseCarouselGraphql(JSONObject shortcode_media) {
        try {
            JSONObject edge_sidecar_to_children;
            JSONArray edges;
            String type;
            edge_sidecar_to_children = shortcode_media.getJSONObject("edge_sidecar_to_children");
            edges = edge_sidecar_to_children.getJSONArray("edges");
            for (int i = 0; i < edges.length(); i++) {
                JSONObject jsonObject = edges.getJSONObject(i);
                type = jsonObject.getJSONObject("node").getString("__typename");
                if (type.equals("GraphImage")) {//image node, no video
                    String link = jsonObject.getJSONObject("node").getString("display_url");
                    items.add(new FileItem(link, false, null, postUrl));
                    Log.d("TAG", "getCarouselGraphql: display_url " + link);
                } else {
                    String thumb = jsonObject.getJSONObject("node").getString("display_url");
                    String link = jsonObject.getJSONObject("node").getString("video_url");
                    items.add(new FileItem(link, true, thumb, postUrl));
                    Log.d("TAG", "getCarouselGraphql: thumb " + thumb);
                    Log.d("TAG", "getCarouselGraphql: video " + link);
                }
            }
        } catch (JSONException e) {
            // A failure only logs, leaving the items read before it in the list.
            Log.d("TAG", "getCarouselGraphql: " + e.getMessage());
        }
    }

    /**
     * Sends a blocking GET, so it must run off the main thread. It returns the body with each line
     * ending in a newline, the text "404" for a 404 status, or whatever was read before a
     * malformed URL or I/O error; that is empty when the failure comes before reading.
     */
    public static String fetchHtml(HomeFragment fragment, String link) {
        BufferedReader bufferedReader;
        HttpURLConnection httpURLConnection = null;
        StringBuilder htmlContent = new StringBuilder();

        // Use the WebView's default user agent
        String userAgent = WebSettings.getDefaultUserAgent(fragment.getContext());
        try {
            URL url = new URL(link);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("User-Agent", userAgent);
            httpURLConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            httpURLConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

            // The cookie string is read from key cookie_id in the "cookie" preferences file and
            // sent only when present.
            SharedPreferences preferences = fragment.context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
            String cookie = preferences.getString("cookie_id", null);
            if (cookie != null) {
                httpURLConnection.setRequestProperty("Cookie", cookie);
            }

            // A missing page is reported by its status code
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == 404) {
                return String.valueOf(responseCode);
            }

            // Other error statuses reach this call, where getInputStream throws IOException, so
            // the method returns an empty string for them.
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                htmlContent.append(line).append("\n");
            }

            bufferedReader.close();
        } catch (MalformedURLException e) {
            Log.d("Exception", "getHtmlContent: Malformed URL: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Exception", "getHtmlContent: IOException URL: " + e.getMessage());
        } finally {
            // Also closes the response stream when reading it failed.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return htmlContent.toString();
    }

    /**
     * The retry after the instructions or the storage dialog: asks for storage permission again.
     */
    public void refresh() {
        requestStoragePermission();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
