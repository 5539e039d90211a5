/*
 * Boots the host, opens PersonalInfoActivity through Robolectric's full create-start-resume setup,
 * and lets queued work run. It then checks that the department view shows the department hint
 * string. View and string ids are looked up by name through ResourceUtil, not through generated R
 * fields.
 */
package lte.trunk.terminal.contacts.userprofile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 12: the personal-info screen shows the user's profile, with the hints where a field is
 * missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class PersonalInfoActivityTest
{
    /**
     * A static initializer sets the properties when the class loads, so they are in place before
     * the test boots the host.
     */
    static
    {
        // a public terminal: the touch-screen layout
        System.setProperty("tapp.manufacturer", "Google");
        System.setProperty("tapp.model", "Pixel");
    }

    @Test
    public void showsTheProfileScreen()
    {
        Host.boot();
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        Host.idle();
        TextView department = (TextView) activity.findViewById(ResourceUtil.getId(activity, "department_name"));
        // Both sides are resolved against the same activity, so the check compares displayed text
        // with the hint resource, whatever its wording.
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "contacts_department_hint")),
                department.getText().toString());
    }
}
