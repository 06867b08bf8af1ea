/*
 * Supplies ViewPager2 with its fragment pages, creating a fresh fragment each time the pager asks
 * for a position, while FragmentStateAdapter keeps and restores their state.
 */
package app.preview;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.instagram.DownloadsFragment;
import app.instagram.HomeFragment;
import app.instagram.SettingsFragment;

/**
 * Three pages in fixed order: 0 is SettingsFragment, 1 is HomeFragment and 2 is DownloadsFragment.
 */
public class PreviewPagerAdapter extends FragmentStateAdapter {

    public PreviewPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position){
            case 0:
                return new SettingsFragment();
            case 1:
                return new HomeFragment();
            case 2:
                return new DownloadsFragment();
            default:
                // Reached only for positions outside 0 to 2, which the pager does not request
                // while getItemCount() returns 3.
                return null;
        }
    }

    @Override
    public int getItemCount() {
        // This count must match the number of cases in createFragment.
        return 3;
    }
}
