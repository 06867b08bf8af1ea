/*
 * A single callback keyed by list position, given the Context to act in.
 */
package actions;

import android.content.Context;

/**
 * Saves the previewed item at a position; HomeFragment implements it.
 */
public interface ItemActionListener {
    void downloadItem(Context context, int position);
}
