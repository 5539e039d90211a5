package lte.trunk.ecomm.callservice.logic.binder;

import android.os.IBinder;

/**
 * 
 * These class is used to deal with the death of the other side of the binder.
 * It can call back to inform the other side of death.
 */
public class ClientDeathRecipient implements IBinder.DeathRecipient
{
    /**
     * Kept so the callback is told which binder died; one callback can serve several recipients.
     */
    private IBinder mBinder = null;
    private BinderRecipientCallBack mCallBack = null;

    /**
     * This is the constructor of the ClientDeathRecipient.
     * @param binder The binder it needs to sleuth.
     * @param callBack The BinderRecipientCallBack.
     */
    public ClientDeathRecipient(IBinder binder, BinderRecipientCallBack callBack)
    {
        mBinder = binder;
        mCallBack = callBack;
    }

    /**
     * Does nothing when no callback was given.
     */
    public void binderDied()
    {
        if (null != mCallBack)
        {
            mCallBack.binderDied(mBinder);
        }

    }

    public interface BinderRecipientCallBack
    {
        /**
         * 
         * @param binder binder
         */
        void binderDied(IBinder binder);
    }

}
