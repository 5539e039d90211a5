/*
 * Checks how the cache keeps string entries: an entry put with a lifetime of 86400 is read back,
 * one put with -1 and a key never put both read as null. It also checks that entries belong to the
 * directory chosen through setUseCachePath, since switching it off hides the entry and switching
 * it back finds it again.
 */
package lte.trunk.tapp.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest
{
    @Test
    public void entryIsKeptForItsTimeInTheChosenDirectoryOnly()
    {
        Context context = RuntimeEnvironment.getApplication();
        ACache.setUseCachePath(true);
        ACache cache = ACache.get(context);
        cache.put("1001userName", "Alice", 86400);
        cache.put("1002userName", "Bob", -1);

        assertEquals("Alice", cache.getAsString("1001userName"));
        assertNull("an expired entry is gone", cache.getAsString("1002userName"));
        assertNull(cache.getAsString("1003userName"));

        // ACache.get is called anew after each switch so that the lookup goes through the
        // directory now chosen, not the instance made before.
        ACache.setUseCachePath(false);
        assertNull(ACache.get(context).getAsString("1001userName"));
        ACache.setUseCachePath(true);
        assertEquals("Alice", ACache.get(context).getAsString("1001userName"));
    }
}
