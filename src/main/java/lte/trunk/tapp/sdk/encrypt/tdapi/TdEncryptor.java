/*
 * Adapts the encryption path of EncryptServiceManager to ISecurityProcess in the same way as
 * TdDecryptor, but with business type 0. initResource registers an encode callback under the fixed
 * type 3 and maps a shared memory region for the info type. beginProcessData checks that the card
 * is ready and encryption is enabled, writes the plaintext into shared memory and, for info types
 * 2 and 3, sends an encode request. The service answers through the callback, which forwards the
 * result, including any key it returns, to the caller, who then reads the output with
 * retriveResultData. releaseResource unregisters the type 3 callback and closes the shared file.
 */
package lte.trunk.tapp.sdk.encrypt.tdapi;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.encrypt.ISecCallback;
import lte.trunk.tapp.sdk.encrypt.ISecurityProcess;
import lte.trunk.tapp.sdk.encrypt.SecurityInfo;
import lte.trunk.tapp.sdk.encrypt.SecurityResult;
import lte.trunk.tapp.sdk.encrypt.pub.KeyReqInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.encryptservice.EncryptDataInfo;
import lte.trunk.terminal.encryptservice.EncryptRslt;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;
import lte.trunk.terminal.encryptservice.ICallBackEncrypt;

/**
 * 控网加密实现类
 */
public class TdEncryptor implements ISecurityProcess
{
    ISecCallback mCallback;
    TdEncryptCallBack tdCallBack;
    ShareMemory sm = null;
    private int mEncryptType;
    private EncryptServiceManager tdEncrMgr;
    private SecurityInfo mInfo;

    public  TdEncryptor(SecurityInfo info, ISecCallback callback)
    {
        mInfo = info;
        // Passed on to ShareMemory, which turns 2 into 3, so for types 2 and 3 the shared memory
        // type equals the fixed callback type 3.
        mEncryptType = info.type;
        mCallback = callback;
        tdEncrMgr = EncryptServiceManager.getDefault();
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

    /**
     * Copies the lengths, media type, transaction id, type and tun; unlike the decrypt request, no
     * key is set.
     */
    private EncryptDataInfo constructEncyptDataInfo(SecurityInfo info){
        EncryptDataInfo tdDataInfo = new EncryptDataInfo(null);
        tdDataInfo.len1 = info.len1;
        tdDataInfo.len2 = info.len2;
        tdDataInfo.len3 = info.len3;
        tdDataInfo.mediaType = info.mediaType;
        tdDataInfo.transId = info.transId;
        tdDataInfo.type = info.type;
        tdDataInfo.tun = info.tun;
        return tdDataInfo;
    }
    
    private boolean checkIsEncrypt()
    {
        // Stricter than checkIsDecrypt: here the enable flag must be exactly 1, while decryption
        // also accepts 0.
        if (2 == tdEncrMgr.getCardStat()) {
            
            if (1 == tdEncrMgr.encryptIsEnable()) {
                MyLog.i("TAPP_ENCRYPT", "checkIsEncrypt Enable.");
            }
            else {
                return false;
            }
            
        }
        else {
            MyLog.w("TAPP_ENCRYPT", "checkIsEncrypt disable.");
            return false;
        }
        return true;
    }
    
    @Override
    public boolean initResource()
    {
        tdCallBack = new TdEncryptCallBack();
        MyLog.i("TAPP_ENCRYPT", "initResource, mms reg callback");
        tdEncrMgr.setEncodeCallBacks(tdCallBack, 3);
        sm = new ShareMemory(tdEncrMgr, mEncryptType);
        // Business type 0; closeShareMemory later releases the file with this same value.
        sm.createMemFile(0);
        return true;
    }

    @Override
    public boolean beginProcessData(byte[] plainText)
    {
        if (!checkIsEncrypt()) {
            MyLog.e("TAPP_ENCRYPT", "encrypt card is not ready!!!");
            return false;
        }
        MyLog.i("TAPP_ENCRYPT", "start sharememory writeBytes");
        MyLog.i("TAPP_ENCRYPT", "encrypt data is : "+plainText);
        sm.writeBytes(plainText);
        MyLog.i("TAPP_ENCRYPT", "sharememory writeBytes success");
        
        if (mInfo.type == 3 || mInfo.type == 2) {
            // 基础参数
            
            EncryptDataInfo dataInfo = constructEncyptDataInfo(mInfo);
            MyLog.i("TAPP_ENCRYPT", "dataInfo.toString:"+dataInfo.toString());
            
            // A second EncryptDataInfo is built from mInfo for the request, with the same field
            // values as the one logged above. The result code is only logged, so beginProcessData
            // returns true whatever the service answers.
            int reqResult = tdEncrMgr.mmsEncodeReq(constructEncyptDataInfo(mInfo));
            MyLog.i("TAPP_ENCRYPT", "beginProcessData tdEncrMgr.mmsEncodeReq result="+reqResult);
        }
        return true;
    }

    @Override
    public boolean retriveResultData(byte[] readBytes)
    {
        int ret;
        ret = sm.readBytes(readBytes);
        
        MyLog.i("TAPP_ENCRYPT", "retriveResultData sm.readBytes ret = "+ret);
        MyLog.i("TAPP_ENCRYPT", "encrypt result:"+readBytes);
        // A read of 0 bytes still succeeds; only -1 from ShareMemory, meaning no mapping, a read
        // error or end of stream, returns false.
        if(ret < 0)
        {
            MyLog.e("TAPP_ENCRYPT", "ret < 0");
            return false;
        }
        return true;
        
    }

    @Override
    public void releaseResource()
    {
        tdEncrMgr.unregisterEnCallBacks(tdCallBack, 3);
        sm.closeShareMemory();
    }

    @Override
    public boolean isProcessing()
    {
        if (mInfo.type == 3 || mInfo.type == 2 ) {
            MyLog.i("TAPP_ENCRYPT", "ServicesState : " +tdEncrMgr.getMmsServiceState());
            // Here only state 1 means idle; any other value, 0 included, is reported as
            // processing.
            return tdEncrMgr.getMmsServiceState() != 1 ? true : false;
        }
        return false;
    }

    @Override
    public Object getServerRescDescriptor()
    {
        return null;
    }

    private class TdEncryptCallBack extends ICallBackEncrypt.Stub
    {

        @Override
        public void actionEncryptRslt(EncryptRslt tdRslt, int outLength)
                throws RemoteException
        {
            
            MyLog.i("TAPP_ENCRYPT", "TdEncryptor, TdEncryptCallBack actionEncryptRslt enter");
            // Unlike the decrypt callback, this result passes on the key length and key from the
            // service; outLength is dropped. When the service calls in from another process, this
            // method runs on a Binder thread, not on the caller's thread.
            SecurityResult tappResult = new SecurityResult(tdRslt.reslut,tdRslt.keyLen,tdRslt.decryptKey,tdRslt.transId,tdRslt.mediaType);
            
            if (mCallback != null) {
                MyLog.i("TAPP_ENCRYPT", "start ISecCallback onResult");
                mCallback.onResult(tappResult);
            }
        }
    }
}
