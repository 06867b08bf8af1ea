/*
 * Dialog button listener whose click only closes the dialog it belongs to.
 */
package app.instagram;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    public DismissListener(HomeFragment homeFragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
