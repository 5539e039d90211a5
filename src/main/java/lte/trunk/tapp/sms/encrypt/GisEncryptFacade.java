/*
 * Runs GIS encryption and decryption through the encryption service manager and turns its
 * asynchronous callback into a blocking call. Each public method creates a fresh instance as the
 * callback, puts a new zero-permit semaphore in the static lock, registers the callback for media
 * type 5 and sends the request with transaction id 1. It then waits up to 300 seconds for a
 * permit. actionGisEncryptRslt stores the returned bytes in the static gisEncryptMessage and
 * releases the permit only on result 0, and the callback is unregistered in a finally block.
 * Because lock and gisEncryptMessage are static and replaced on every call, calls must not
 * overlap.
 */
package lte.trunk.tapp.sms.encrypt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sms.utils.StringUtils;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;
import lte.trunk.terminal.encryptservice.ICallBackGisEncrypt;

/**
 * <p>gis加密类</p>
 * 
 */
public class GisEncryptFacade extends ICallBackGisEncrypt.Stub
{
    private static final String TAG = "GisEncryptFacade";

    /**
     * Used with TimeUnit.SECONDS, so each request waits up to five minutes.
     */
    private static final int WAIT_CALLBACK_TIME = 300;

    private static final int GIS_ENCRYPT_REQ = 0;

    private static final int GIS_DECRYPT_REQ = 1;
    
    /**
     * Shared by the waiting caller and the callback. Each call replaces it before sending its
     * request, so a release only reaches the latest caller.
     */
    private static Semaphore lock = null;

    private static final int GIS_TPYE = 5;
    
    /**
     * Written by the callback and read by the waiter once it holds the permit; it is cleared on
     * timeout.
     */
    private static byte[] gisEncryptMessage = null;

    /**
     * 回调接口，在此接口保存加解密后的文本<br/>
     * @param rslt 返回结果：0表示成功，其他表示失败<br/>
     * @param transId 事务标识<br/>
     * @param mediaType 媒体类型，SMS/X/GIS/...<br/>
     * @param OutGisMessage 加解密完成后的文本<br/>
     * @param OutGisMessageLength 加解密后文本字节长度<br/>
     * @see ICallBackGisEncrypt.Stub#actionGisEncryptRslt(int, int, int, byte[], int)
     */
    public void actionGisEncryptRslt(final int rslt, final int transId, final int mediaType,
        final byte[] OutGisMessage, final int OutGisMessageLength)
    {
        MyLog.i(TAG, "actionGisEncryptRslt rslt=" + Utils.toSafeText(String.valueOf(rslt))
            + ", OutGisMessage = " + Utils.toSafeText(OutGisMessage.toString()) + "OutGisMessageLength ="
            + OutGisMessageLength);

        // The output is stored even when rslt is not 0, but without a release the waiter ignores
        // it. A non-zero result therefore shows up only as a wait of the full 300 seconds followed
        // by an error.
        gisEncryptMessage = OutGisMessage.clone();

        if (rslt == 0)
        {
            lock.release();
        }
    }

    public static EncryptResponse encryptGis(final byte[] inputByte, final EncryptServiceManager em)
        throws IOException, InterruptedException
    {
        MyLog.i(TAG, "encryptGis start!");
        ArrayList<Byte> alEncBytes = new ArrayList<Byte>();
        int transID = 1;
        EncryptResponse er = new EncryptResponse();
        GisEncryptFacade gisEncodeCallBacks = new GisEncryptFacade();
        // The semaphore must exist and the callback must be registered before the request is sent,
        // so a callback that arrives at once finds a permit to release.
        lock = new Semaphore(0);
        em.setGISEnDecodeCallBacks(gisEncodeCallBacks, GIS_TPYE);
        try
        {

            em.GISEnDecodeReq(transID, GIS_ENCRYPT_REQ, inputByte, inputByte.length);
            // This is true only if the callback reported result 0 within the wait. The permit
            // hand-off orders the callback's write of gisEncryptMessage before the read below.
            boolean isEncryptOK = lock.tryAcquire(WAIT_CALLBACK_TIME, TimeUnit.SECONDS);
            MyLog.i(TAG, "encryptGis isEncryptOK? = " + isEncryptOK);
            if (isEncryptOK)
            {
                // Boxes the bytes into a list and back into a new array, so retBytes gets its own
                // copy.
                for (byte b : gisEncryptMessage)
                {
                    alEncBytes.add(b);
                }
                MyLog.i(TAG, "encryptGis alEncBytes is: " + Utils.toSafeText(alEncBytes.toString()));
                er.retBytes = new byte[alEncBytes.size()];
                for (int i = 0; i < alEncBytes.size(); i++)
                {
                    er.retBytes[i] = alEncBytes.get(i);
                }
                er.encryptResult = EncryptInfo.ENCRYPT_RESULT_OK;
            }
            else
            {
                // On timeout the result is ERROR and retBytes holds a copy of the unencrypted
                // input.
                er.encryptResult = EncryptInfo.ENCRYPT_RESULT_ERROR;
                er.retBytes = new byte[inputByte.length];
                er.retBytes = inputByte.clone();
                gisEncryptMessage = null;
            }
        }
        finally
        {
            em.unregisterGISEnDeCallBacks(gisEncodeCallBacks, GIS_TPYE);
        }
        return er;
    }

    public static EncryptResponse decryptGis(final ELbsMsg msg, final EncryptServiceManager em)
        throws IOException, InterruptedException
    {
        MyLog.i(TAG, "decryptGis start!");
        ArrayList<Byte> alEncBytes = new ArrayList<Byte>();
        int transID = 1;
        EncryptResponse er = new EncryptResponse();
        GisEncryptFacade gisEncodeCallBacks = new GisEncryptFacade();
        lock = new Semaphore(0);
        em.setGISEnDecodeCallBacks(gisEncodeCallBacks, GIS_TPYE);
        try
        {
            // With no text, the response is returned as created, with encryptResult -1 and
            // retBytes null.
            if (msg.getMsgText() == null)
            {
                return er;
            }
            // The received text is hex, so it is decoded to bytes before the request; on success,
            // the plaintext is hex-encoded back into the message.
            byte[] inputByte = StringUtils.hexStringToByte(msg.getMsgText());
            MyLog.i(TAG, "decryptGis msg.getEncBytes orgEncBytes=" + Utils.toSafeText(inputByte.toString()));

            em.GISEnDecodeReq(transID, GIS_DECRYPT_REQ, inputByte, inputByte.length);
            boolean isDecryptOK = lock.tryAcquire(WAIT_CALLBACK_TIME, TimeUnit.SECONDS);
            MyLog.i(TAG, "decryptGis isDecryptOK? = " + isDecryptOK);
            if (isDecryptOK)
            {
                for (byte b : gisEncryptMessage)
                {
                    alEncBytes.add(b);
                }
                MyLog.i(TAG, "decryptGis alEncBytes is:" + Utils.toSafeText(alEncBytes.toString()));
                er.retBytes = new byte[alEncBytes.size()];
                for (int i = 0; i < alEncBytes.size(); i++)
                {
                    er.retBytes[i] = alEncBytes.get(i);
                }
                // The message text is overwritten in place, so the caller sees the result through
                // msg as well as through the response.
                msg.setMsgText((StringUtils.bytesToHexString(er.retBytes)));
                MyLog.i(TAG, "alEncBytes getMsgText...");
                er.encryptResult = EncryptInfo.ENCRYPT_RESULT_OK;
                return er;
            }
            else
            {
                // On timeout the method returns null after the finally block, and the response
                // filled in here is not handed back.
                er.encryptResult = EncryptInfo.ENCRYPT_RESULT_ERROR;
                er.retBytes = new byte[inputByte.length];
                er.retBytes = inputByte.clone();
                gisEncryptMessage = null;
            }
        }
        finally
        {
            em.unregisterGISEnDeCallBacks(gisEncodeCallBacks, GIS_TPYE);
        }
        return null;
    }

    /**
     * 解密接收的紧急GIS文本，文本存储在ESmsMsg的EncBytes变量中
     * @param msg 短信消息<br/>
     * @param em 加密接口对象<br/>
     * @return 解密结果和明文<br/>
     * @throws IOException IO异常<br/>
     * @throws InterruptedException 等待回调时被中断<br/>
     * @see EncryptServiceManager#GISEnDecodeReq(int, int, byte[], int);
     */
    public static EncryptResponse decryptEmgGis(final ESmsMsg msg, final EncryptServiceManager em)
        throws IOException, InterruptedException
    {
        MyLog.i(TAG, "decryptEmgGis start!");
        ArrayList<Byte> alEncBytes = new ArrayList<Byte>();
        int transID = 1;
        EncryptResponse er = new EncryptResponse();
        GisEncryptFacade gisEncodeCallBacks = new GisEncryptFacade();
        lock = new Semaphore(0);
        em.setGISEnDecodeCallBacks(gisEncodeCallBacks, GIS_TPYE);
        try
        {
            // Unlike decryptGis, the input is the raw bytes from getEncBytes with no hex decoding,
            // though the decrypted result is still written back as hex text.
            if (msg.getEncBytes() == null)
            {
                return er;
            }
            byte[] inputByte = msg.getEncBytes();
            MyLog.i(TAG, "decryptEmgGis msg.getEncBytes orgEncBytes=" + Utils.toSafeText(inputByte.toString()));

            em.GISEnDecodeReq(transID, GIS_DECRYPT_REQ, inputByte, inputByte.length);
            boolean isDecryptOK = lock.tryAcquire(WAIT_CALLBACK_TIME, TimeUnit.SECONDS);
            MyLog.i(TAG, "decryptEmgGis isDecryptOK? = " + isDecryptOK);
            if (isDecryptOK)
            {
                for (byte b : gisEncryptMessage)
                {
                    alEncBytes.add(b);
                }
                MyLog.i(TAG, "decryptEmgGis alEncBytes is:" + Utils.toSafeText(alEncBytes.toString()));
                er.retBytes = new byte[alEncBytes.size()];
                for (int i = 0; i < alEncBytes.size(); i++)
                {
                    er.retBytes[i] = alEncBytes.get(i);
                }
                msg.setMsgText((StringUtils.bytesToHexString(er.retBytes)));
                MyLog.i(TAG, "decryptEmgGis getMsgText = " + Utils.toSafeText(msg.getMsgText()));
                er.encryptResult = EncryptInfo.ENCRYPT_RESULT_OK;
                return er;
            }
            else
            {
                // As in decryptGis, a timeout ends in a null return after the callback is
                // unregistered.
                er.encryptResult = EncryptInfo.ENCRYPT_RESULT_ERROR;
                er.retBytes = new byte[inputByte.length];
                er.retBytes = inputByte.clone();
                gisEncryptMessage = null;
            }
        }
        finally
        {
            em.unregisterGISEnDeCallBacks(gisEncodeCallBacks, GIS_TPYE);
        }
        return null;
    }
}
