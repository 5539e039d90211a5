package lte.trunk.terminal.contacts;

import android.app.Activity;

/**
 * Base of the contacts app activities.
 */
public class BaseActivity extends Activity {
}
