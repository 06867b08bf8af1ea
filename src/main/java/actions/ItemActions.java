/*
 * A single callback keyed by list position, given the Context to act in.
 */
package actions;

import android.content.Context;

/**
 * Shares the saved download at a position; DownloadsFragment implements it.
 */
public interface ItemActions {
    void shareFile(Context context, int position);
}
