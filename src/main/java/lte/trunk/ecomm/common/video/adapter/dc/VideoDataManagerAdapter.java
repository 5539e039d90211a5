/*
 * Keeps a cached copy of the runtime SRTP encryption switch held by DataManager. The class
 * initializer loads the value and registers an observer that reloads it whenever that URI changes.
 * setSrtpEncryptEnable writes only to DataManager and does not touch the cached flag, which
 * changes only through refreshSrtpEncryptEnable.
 */
package lte.trunk.ecomm.common.video.adapter.dc;

import java.util.Set;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Configuration unified stored and read.
 */
public class VideoDataManagerAdapter
{

    /**
     * TAG
     */
    private static final String TAG = "Video_DataManager";

    /**
     * URI_SRTP_ENCRYPT_SWITCH
     */
    private static final String URI_SRTP_ENCRYPT_SWITCH;

    /**
     * srtp encrypt Switch
     */
    private static boolean srtpEncryptEnable = false;

    /**
     * The URI must be assigned before the first refresh and before the observer is built, because
     * both read it.
     */
    static
    {
        URI_SRTP_ENCRYPT_SWITCH = DataManager.getUriFor("runtime", "SRTP_ENCRYPT_SWITCH");
        refreshSrtpEncryptEnable();
        DataObserver dataObserver = new DataObserver()
        {
            public void onDataChanged(Set<String> uris)
            {
                for (String uri : uris)
                {
                    // A change set may hold other URIs, so only this switch triggers a reload from
                    // DataManager.
                    if (URI_SRTP_ENCRYPT_SWITCH.equals(uri))
                    {
                        refreshSrtpEncryptEnable();
                    }
                }
            }
        };
        dataObserver.addUri(URI_SRTP_ENCRYPT_SWITCH);
        DataManager.getDefaultManager().addDataObserver(dataObserver);
    }

    private static void refreshSrtpEncryptEnable()
    {
        // If DataManager has no stored value, the switch defaults to false.
        srtpEncryptEnable = DataManager.getDefaultManager().getBoolean(URI_SRTP_ENCRYPT_SWITCH, false);
        MyLog.i(TAG, "refreshSrtpEncryptEnable: " + srtpEncryptEnable);
    }

    /**
     * Set srtp encrypt switch
     * @param isEnable isEnable
     */
    public static void setSrtpEncryptEnable(boolean isEnable)
    {
        boolean result = DataManager.getDefaultManager().setBoolean(URI_SRTP_ENCRYPT_SWITCH, isEnable);
        MyLog.i(TAG, "setSrtpEncryptEnable result: " + result);
    }

    /**
     * get srtp encrypt switch
     * @return boolean
     */
    public static boolean isSrtpEncryptEnable()
    {
        // Returns the cached flag without querying DataManager, so it reflects the last load or
        // observer refresh.
        return srtpEncryptEnable;
    }

}
