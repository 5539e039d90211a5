/*
 * No-op PocTBCPListener binder stub; subclasses override onPocTBCP to read the event message
 * buffer together with its length.
 */
package lte.trunk.ecomm.media.api.listener;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.media.PocTBCPListener;

/**
 * 被平台调用的监听
 *
 * 平台将设置过此监听的代码作为回调函数存下来，当接口回调发生时调用该函数。
 */
public class PocTBCPCallback extends PocTBCPListener.Stub {

    @Override
    public void onPocTBCP(byte[] eventMsgBuf, int bufLen) throws RemoteException {
        /* subclass implement，保留得空实现 */
    }
}
