/*
 * Binder stub whose onPocTBCP ignores the buffer and length it receives.
 */
package lte.trunk.tapp.sdk.media;

import android.os.RemoteException;

/**
 * TBCP回调函数实现
 * 
 * 
 */
public class PocTBCPCallback extends PocTBCPListener.Stub
{
    @Override
    public void onPocTBCP(byte[] buffer, int length) throws RemoteException
    {
    }
}
