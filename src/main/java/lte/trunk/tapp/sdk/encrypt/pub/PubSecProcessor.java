/*
 * Base security processor that ties an ISecurityProcess user to the remote encrypt service.
 * initResource must run first: it registers pubCallback and parses the service's reply into a
 * local-socket address and a task id. beginProcessData and retriveResultData each open a new
 * TAppLocalSocket to that address to send or receive bytes, and releaseResource frees the task.
 * Service results reach the caller's ISecCallback through pubCallback. The key-exchange and status
 * methods are defaults that subclasses such as MediaSecProcessor override.
 */
package lte.trunk.tapp.sdk.encrypt.pub;

import android.os.RemoteException;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.encrypt.ISecCallback;
import lte.trunk.tapp.sdk.encrypt.ISecurityProcess;
import lte.trunk.tapp.sdk.encrypt.SecurityInfo;
import lte.trunk.tapp.sdk.encrypt.SecurityResult;
import lte.trunk.tapp.sdk.log.MyLog;

public class PubSecProcessor implements ISecurityProcess
{
    private static final String TAG = "TAPP_ENCRYPT";
    protected SecurityInfo mInfo;
    protected ISecCallback callback;
    protected String mSecTaskId;
    protected String mServerSocketAddress;
    /**
     * Forwards each service result to the caller's callback, and drops it when no callback was
     * given.
     */
    protected IPubSecCallback pubCallback = new IPubSecCallback.Stub()
    {
        @Override
        public void onResult(SecurityResult result) throws RemoteException
        {
        	MyLog.i(TAG, "PubSecProcessor, IPubSecCallback onResult enter, reslut="+result.reslut+", keyLen="+result.keyLen);
            if(null != callback)
                callback.onResult(result);
        }
    };
    
    public PubSecProcessor(SecurityInfo info, ISecCallback callback)
    {
        MyLog.i(TAG, "PubSecProcessor enter");
        mInfo = info;
        this.callback = callback;
    }
    
    @Override
    public boolean initResource()
    {
        // The service answers "<serverSocketAddress>|<secTaskId>"
        String retStr = EncryptManager.getDefault().initEncryptEnviroment(mInfo, pubCallback);
        MyLog.i(TAG, "PubSecProcessor initResourse retStr:"+retStr);
        if(!TextUtils.isEmpty(retStr))
        {
            // split takes a regex, so the pipe must be escaped to be matched literally; for
            // example, "addr|7" gives address "addr" and task id "7".
            String[] splitStr = retStr.split("\\|");
            MyLog.i(TAG, "PubSecProcessor splitStr:"+splitStr);
            // Any other piece count, such as "a|b|c", leaves both fields unchanged, and the
            // emptiness check below then decides the result.
            if(splitStr.length == 2)
            {
                mServerSocketAddress = splitStr[0];
                mSecTaskId = splitStr[1];
            }
            MyLog.i(TAG, "PubSecProcessor mServerSocketAddress:"+mServerSocketAddress+"; mSecTaskId:"+mSecTaskId);
            if(!TextUtils.isEmpty(mServerSocketAddress) && !TextUtils.isEmpty(mSecTaskId))
                return true;
        }

        return false;
    }
    
    @Override
    public boolean beginProcessData(byte[] orginalText)
    {
        // A new connection is opened and closed for each call, so no socket state carries over
        // between calls.
        TAppLocalSocket myLocalSocket = new TAppLocalSocket();
        MyLog.i(TAG, "sendPackets mServerSocketAddress:"+mServerSocketAddress);
        myLocalSocket.createConnect(mServerSocketAddress);
        MyLog.i(TAG, "PubSecProcessor beginProcessData sendPackets is:"+orginalText);
        myLocalSocket.sendPackets(orginalText);
        myLocalSocket.closeConnection();
        // Starts the service-side task only after the bytes have been sent and the connection
        // closed.
        EncryptManager.getDefault().startSecTask(mSecTaskId);
        return true;
    }
    
    @Override
    public boolean retriveResultData(byte[] readBytes)
    {
        MyLog.i(TAG, "PubSecProcessor retriveResultData enter");
        if(null == readBytes){
            MyLog.e(TAG, "retriveResultData null == readBytes");
            return false;
        }
        TAppLocalSocket myLocalSocket = new TAppLocalSocket();
        MyLog.i(TAG, "rcvPackets mServerSocketAddress:"+mServerSocketAddress);
        myLocalSocket.createConnect(mServerSocketAddress);
        // Fills the caller's buffer in place; the count tells how many bytes are valid.
        int readBytesCount = myLocalSocket.rcvPackets(readBytes);
        MyLog.i(TAG, "PubSecProcessor beginProcessData rcvPackets is:"+readBytes);
        MyLog.i(TAG, "PubSecProcessor beginProcessData readBytesCount is:"+readBytesCount);
        if(readBytesCount <= 0){
            MyLog.e(TAG, "retriveResultData readBytesCount <=0");
            return false;
        }
        myLocalSocket.closeConnection();
        return true;
    }
    
    @Override
    public void releaseResource()
    {
        // Uses the task id from initResource; it is null if that never succeeded.
        EncryptManager.getDefault().releaseEncryptResource(mSecTaskId);
    }
    
    @Override
    public boolean isProcessing()
    {
        // Defaults return false, null or 0; MediaSecProcessor overrides the key methods and the
        // server descriptor.
        return false;
    }
    
    @Override
    public KeyReqInfo getSecKeyReqInfo(String callId)
    {
        return null;
    }
    
    @Override
    public int setSecKeyInfo(String keyRspInfo)
    {
        return 0;
    }
    
    @Override
    public Object getServerRescDescriptor()
    {
        return null;
    }
}
