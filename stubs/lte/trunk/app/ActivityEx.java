// Stand-in for the terminal's lte.trunk.app.ActivityEx: reaches the soft-key bar that the
// terminal's window frame draws under keypad screens.
package lte.trunk.app;

import android.app.Activity;
import android.app.SoftKeyBar;

/**
 * This machine's windows have none, so there is no soft-key bar to hand out.
 */
public class ActivityEx {
    public static SoftKeyBar getSoftKeyBar(Activity activity) {
        return null;
    }
}
