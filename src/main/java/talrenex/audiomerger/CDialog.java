/*
 * Keeps at most one non-cancelable progress dialog in a static field: showLoading dismisses any
 * earlier one first, and hideLoading does nothing when none is shown.
 */
package talrenex.audiomerger;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The one modal loading dialog.
 */
public class CDialog {
    private static Dialog loading;

    public static void showLoading(Activity activity) {
        hideLoading();
        loading = new Dialog(activity);
        loading.setCancelable(false);
        loading.setContentView(new ProgressBar(activity));
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
