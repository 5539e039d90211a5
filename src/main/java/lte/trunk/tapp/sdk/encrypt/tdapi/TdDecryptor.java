/*
 * Adapts the decryption path of EncryptServiceManager to the ISecurityProcess interface.
 * initResource registers a Binder callback and creates a shared memory region with business type
 * 1. beginProcessData checks the card state, writes the input into shared memory and, for info
 * types 2 and 3, sends a decode request built from the SecurityInfo. The service reports
 * completion through the callback, which forwards a SecurityResult to the caller, and
 * retriveResultData then reads the output region. releaseResource unregisters the callback and
 * closes the shared file.
 */
package lte.trunk.tapp.sdk.encrypt.tdapi;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.encrypt.ISecCallback;
import lte.trunk.tapp.sdk.encrypt.ISecurityProcess;
import lte.trunk.tapp.sdk.encrypt.SecurityInfo;
import lte.trunk.tapp.sdk.encrypt.SecurityResult;
import lte.trunk.tapp.sdk.encrypt.pub.KeyReqInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.encryptservice.DecryptDataInfo;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;
import lte.trunk.terminal.encryptservice.ICallBackDecrypt;

/**
 * 控网加解密实现类
 */
public class TdDecryptor implements ISecurityProcess
{
    ISecCallback mCallback;
    EncryptServiceManager tdEncrMgr = EncryptServiceManager.getDefault();
    TdDecryptCallBack tdCallBack;
    ShareMemory sm = null;
    private int mEncryptType;
    private SecurityInfo mInfo;

    public TdDecryptor(SecurityInfo info, ISecCallback callback)
    {
        mCallback = callback;
        mInfo = info;
    }

    @Override
    public KeyReqInfo getSecKeyReqInfo(String tun)
    {
        return null;
    }

    @Override
    public int setSecKeyInfo(String key)
    {
        return 0;
    }

    @Override
    public boolean initResource()
    {
        tdCallBack = new TdDecryptCallBack();
        tdEncrMgr.setDecodeCallBacks(tdCallBack, mEncryptType);
        sm = new ShareMemory(tdEncrMgr, mEncryptType);
        // Business type 1, where TdEncryptor passes 0; ShareMemory keeps this value and passes it
        // again when the file is closed.
        sm.createMemFile(1);
        return true;
    }

    @Override
    public boolean beginProcessData(byte[] plainText)
    {
        // Must pass before anything is written: checkIsDecrypt requires card state 2 and an enable
        // flag of 0 or 1.
        if (!checkIsDecrypt()) {
            MyLog.e("TAPP_ENCRYPT", "encrypt card is not ready!!!");
            return false;
        }
        sm.writeBytes(plainText);
        // Only types 2 and 3 send a request; for any other type the data is still written and true
        // is still returned, but no decode is requested.
        if (mInfo.type == 3 || mInfo.type == 2) {
            
            tdEncrMgr.mmsDecodeReq(constructDecyptDataInfo(mInfo));
            
        }
        return true;
    }

    @Override
    public boolean retriveResultData(byte[] readBytes)
    {
        int ret;
        ret = sm.readBytes(readBytes);
        // Any non-negative count, 0 included, counts as success.
        return ret < 0 ? false : true;
    }

    @Override
    public void releaseResource()
    {
        tdEncrMgr.unregisterDeCallBacks(tdCallBack, mEncryptType);
        sm.closeShareMemory();
    }

    @Override
    public boolean isProcessing()
    {
        if (mInfo.type == 3 || mInfo.type == 2) {
            // Any service state other than 0 counts as still processing; TdEncryptor instead
            // treats any state other than 1 as processing.
            return tdEncrMgr.getMmsServiceState() != 0 ? true : false;
        }
        return false;
    }

    @Override
    public Object getServerRescDescriptor()
    {
        return null;
    }

    private class TdDecryptCallBack extends ICallBackDecrypt.Stub
    {

        @Override
        public void actionDecryptRslt(int rslt, int transId, int mediaTpye, int outLength)
                throws RemoteException
        {
            if (mCallback != null) {
                // A decrypt result carries no key, so key length 0 and a null key are passed along
                // with the service's result code, transaction id and media type; outLength is not
                // forwarded.
                SecurityResult reslut = new SecurityResult(rslt, 0, null, transId, mediaTpye);
                mCallback.onResult(reslut);
            }
        }

    }

    private DecryptDataInfo constructDecyptDataInfo(SecurityInfo info)
    {
        DecryptDataInfo tdDecryptDataInfo = new DecryptDataInfo(null);
        // The key array is cloned, so the request does not share the caller's array.
        tdDecryptDataInfo.decryptKey = info.decryptKey.clone();
        tdDecryptDataInfo.keyLen = info.keyLen;
        tdDecryptDataInfo.len1 = info.len1;
        tdDecryptDataInfo.len2 = info.len2;
        tdDecryptDataInfo.len3 = info.len3;
        tdDecryptDataInfo.transId = info.transId;
        tdDecryptDataInfo.type = info.type;
        return tdDecryptDataInfo;
    }
    
    private boolean checkIsDecrypt()
    {
        // getCardStat is called once, but encryptIsEnable can be called twice, because the second
        // comparison calls it again when the first value is not 1.
        if (2 == tdEncrMgr.getCardStat()) {
            
            if (1 == tdEncrMgr.encryptIsEnable()
                    || tdEncrMgr.encryptIsEnable() == 0) {
                MyLog.i("TAPP_ENCRYPT", "checkIsDecrypt Enable");
            }
            else {
                return false;
            }
            
        }
        else {
            MyLog.i("TAPP_ENCRYPT", "checkIsDecrypt disable");
            return false;
        }
        
        return true;
    }
}
