/*
 * Sets up the three-page pager and shows the middle page first. The thumbnail folder is created
 * before any page can start a download.
 */
package ash.codechakra.downloader.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;

import app.preview.DownloadPaths;
import app.preview.PreviewPagerAdapter;
import ash.codechakra.downloader.R;

/**
 * The start: settings, home and downloads pages, opened on home.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Copied once from DownloadPaths when the class is initialised.
     */
    public static String downloadsPath = DownloadPaths.downloadsDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // DownloadTask writes video thumbnails here and creates no folder itself.
        new File(DownloadPaths.thumbnailsDir).mkdirs();
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new PreviewPagerAdapter(getSupportFragmentManager(), getLifecycle()));
        // Page 1 is home; false skips the scroll animation, so the pager opens on it directly.
        viewPager.setCurrentItem(1, false);
    }
}
