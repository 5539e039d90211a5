/*
 * Decides whether KDC card encryption can be used by running four checks in order: a device
 * feature flag, the encrypt service manager, the card's ready state and its authentication state.
 * The first failing check returns false and, except for the feature flag, logs the reason. One
 * lazily created instance is shared through getInstance.
 */
package lte.trunk.tapp.platform.sip.encrypt;

import lte.trunk.tapp.platform.appdal.DalDevice;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;

/**
 * KDC加密接口实现类
 *
 */
public class KdcEncryptAdapter implements IKdcEncryptAdapter
{
    public static final String TAG = "KdcEncrypt";

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static IKdcEncryptAdapter mAdapter = null;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test keeps two threads that both saw null from building two instances.
     */
    public static IKdcEncryptAdapter getInstance()
    {
        if (null == mAdapter)
        {
            synchronized (KdcEncryptAdapter.class)
            {
                if (null == mAdapter)
                {
                    mAdapter = new KdcEncryptAdapter();
                }
            }
        }

        return mAdapter;
    }

    private KdcEncryptAdapter()
    {
        MyLog.i(TAG, "KDC " + "KdcEncryptAdapter is created");
    }

    @Override
    public boolean isAvailable()
    {
        // When the feature is absent, the method returns before the encrypt service is touched,
        // and nothing is logged.
        if (!DalDevice.getInstance().hasFeature("tapp.platform.support.kdcEncrypt"))
        {
            return false;
        }

        EncryptServiceManager encryptManager = EncryptServiceManager.getDefault();
        if (null == encryptManager)
        {
            MyLog.i(TAG, "KDC encryptManager is null, return");
            return false;
        }

        int cardReady = encryptManager.isCardReady();
        // Only 0 counts as ready; any other value is logged and rejected before the auth state is
        // read.
        if (0 != cardReady)
        {
            MyLog.i(TAG, "KDC encrypt card is not ready, readyState=" + cardReady);
            return false;
        }

        // 2: card authentication passed
        int cardStat = encryptManager.getCardAuthStat();
        if (2 != cardStat)
        {
            MyLog.i(TAG, "KDC encrypt card is not normal, authenticationStat=" + cardStat);
            return false;
        }

        return true;
    }
}
