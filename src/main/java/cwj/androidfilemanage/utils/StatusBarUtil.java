/*
 * Makes the status bar a transparent overlay on the activity's content and picks the shade of its
 * icons.
 */
package cwj.androidfilemanage.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers.
 */
public class StatusBarUtil {

    /**
     * Makes the status bar transparent over the activity's content, with light (white) icons when
     * lightIcons is true (for dark content such as a camera preview) and dark icons otherwise (for
     * light content).
     */
    public static void b(Activity activity, boolean lightIcons) {
        // Does nothing before Lollipop, where setStatusBarColor does not exist.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag would override the colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window must draw the bar background itself for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // Adds to the existing flags; the two layout flags let the content extend under the bar.
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The light status bar flag, which gives dark icons, exists only from Marshmallow on;
        // below that the icons stay as the system draws them, whatever lightIcons says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightIcons) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }
}
