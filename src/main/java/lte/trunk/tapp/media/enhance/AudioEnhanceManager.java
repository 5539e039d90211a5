/*
 * Process-wide singleton whose class initialization loads the native library "enhance" and runs
 * native_init once, before getInstance can return.
 */
package lte.trunk.tapp.media.enhance;

public class AudioEnhanceManager
{
    private static AudioEnhanceManager instance = null;

    private static final String TAG = "AudioEnhanceManager";

    static
    {
        System.loadLibrary("enhance");
        native_init();
    }

    public static AudioEnhanceManager getInstance()
    {
        // Locking on the class object makes the null check and the creation atomic, so concurrent
        // first calls share one instance.
        synchronized (AudioEnhanceManager.class)
        {
            if(null == instance)
            {
                instance = new AudioEnhanceManager();
            }
            return instance;
        }
    }

    private static final native void native_init();

}
