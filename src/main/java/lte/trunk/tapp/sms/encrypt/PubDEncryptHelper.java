/*
 * Encrypts outgoing short messages and decrypts stored ones through an ISecurityProcess that
 * SecurityManager creates, with this object registered as its ISecCallback. Each text, subject or
 * file is cut into blocks with EncryptUtil.spliteBytesBlock. For each block, beginProcessData
 * starts the work, and the caller blocks on the static semaphore lock until onResult stores the
 * result and releases a permit. retriveResultData then copies out that block's output. The static
 * dencKey and securityResult carry the latest callback's key and status to the waiting method; the
 * constructor runs initResource first, and decryption outcomes reach the message store through
 * TmoSmsmmsProcessor and a PendingIntent.
 */
package lte.trunk.tapp.sms.encrypt;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.encrypt.ISecCallback;
import lte.trunk.tapp.sdk.encrypt.ISecurityProcess;
import lte.trunk.tapp.sdk.encrypt.SecurityInfo;
import lte.trunk.tapp.sdk.encrypt.SecurityManager;
import lte.trunk.tapp.sdk.encrypt.SecurityResult;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;
import lte.trunk.tapp.sms.utils.StringUtils;

//公共区短信加密处理
public class PubDEncryptHelper implements ISecCallback
{
    /**
     * Key from the most recent onResult, shared by all instances because it is static; the encrypt
     * paths hand out clones of it as the message key.
     */
    private static byte[] dencKey = null;

    private static final String TAG = "PubDEncryptHelper";

    /**
     * Zero-permit semaphore that is recreated before each text or file operation. onResult
     * releases one permit per finished block, and the worker waits up to 1200 seconds for it.
     * Being static, it is shared by all instances.
     */
    private static Semaphore lock;

    private SecurityManager mSecurityManager;

    private SecurityInfo mSecurityInfo;

    /**
     * Last result delivered to onResult. After a successful wait, the worker checks reslut == 0
     * and then overwrites reslut with 0xFF, so the same result cannot pass the check again for the
     * next block.
     */
    private static SecurityResult securityResult;

    private ISecurityProcess process;

    /**
     * Processor type passed to createSecProcessor; when it is 0, onResult refuses a result that
     * carries no decrypt key.
     */
    private int secType;

    /**
     * Set from initResource in the constructor; processSmsData and processDecryptSmsData both
     * refuse to work while it is false.
     */
    private boolean isInitSuccess = false;

    /**
     * Block size passed to spliteBytesBlock and catBytesBlock for every text and file.
     */
    private static final int MAX_LENGTH = 4194303;

    @Override
    public void onResult(SecurityResult encryptRslt) {
        MyLog.i(TAG, "PubEncryptHelper, onResult success");
        if (encryptRslt == null)
        {
            MyLog.w(TAG, "ISecCallback onResult encryptRslt is null.");
            return;
        }
        if (0 == secType && encryptRslt.decryptKey == null)
        {
            MyLog.e(TAG, "ISecCallback decryptKey is null");
            return;
        }
        MyLog.i(TAG, "ISecCallback reslut=" + Utils.toSafeText(String.valueOf(encryptRslt.reslut)) + ", dencKey = "
                + Utils.toSafeText(encryptRslt.decryptKey.toString()) + ", dencKeylen ="
                + Utils.toSafeText(String.valueOf(encryptRslt.keyLen)));
        // dencKey gets keyLen bytes, and the loop copies at most decryptKey.length of them. With
        // keyLen 16 and an 8-byte decryptKey, the last 8 bytes stay zero; a 20-byte decryptKey is
        // cut to 16.
        dencKey = new byte[encryptRslt.keyLen];

        for (int i = 0; i < encryptRslt.keyLen && i < encryptRslt.decryptKey.length; i++)
        {
            dencKey[i] = encryptRslt.decryptKey[i];
        }
        // The result is stored before the release so that the woken worker reads this block's
        // status rather than an older one.
        securityResult = encryptRslt;
        lock.release();
    }

    /**
     * 创建加解密处理器并初始化资源
     * @param type id of process
     * @param securityInfo security parameters
     */
    public PubDEncryptHelper(int type, SecurityInfo securityInfo)
    {
        this.secType = type;
        mSecurityManager = new SecurityManager();
        mSecurityInfo = securityInfo;
        // This instance is registered as the callback, so every block the processor finishes comes
        // back through onResult. If createSecProcessor returns null, initResource is skipped and
        // isInitSuccess stays false; checkIsEncrypt and checkIsDecrypt call process directly, so
        // they need a non-null processor.
        this.process = mSecurityManager.createSecProcessor(type, mSecurityInfo, this);
        MyLog.i(TAG, "PubEncryptHelper create process:" + this.process);
        if (null != process)
        {
            isInitSuccess = process.initResource();
            MyLog.i(TAG, "PubEncryptHelper process.initResource():" + this.isInitSuccess);
        }
    }

    /**
     * Encrypts an outgoing message in place and returns the response's encryptResult. It returns
     * -1 when the processor is busy at the start or when processSmsData yields null. The
     * response's decryptKey becomes the message key.
     */
    public int processEncryptData(ESmsMsg msg) throws IOException, InterruptedException {
        MyLog.i(TAG, "processEncryptData");
        if (checkIsEncrypt())
        {
            EncryptResponse er = processSmsData(msg);
            if (er != null)
            {
                msg.setMsgKey(er.decryptKey);
                MyLog.w(TAG, "recieve encrypted MsgKey. the keyLength : " + Utils.toSafeText(String.valueOf(er.decryptKey.length)));
                MyLog.w(TAG, "recieve encrypted MsgKey. the key : " + Utils.toSafeText(er.decryptKey.toString()));
                return er.encryptResult;
            }
            else
            {
                return -1;
            }
        }
        else
        {
            MyLog.w(TAG, "T Card isnot ready");
            return -1;
        }

    }

    /**
     * Encrypts the body, subject and attachment of msg in that order, replacing each with its
     * encrypted form. er holds the response from the last processed part, so a subject result
     * replaces the body's. A response without a key becomes null. An exception is logged and
     * leaves er as it was.
     */
    private EncryptResponse processSmsData(ESmsMsg msg)
    {
        EncryptResponse er = null;
        if (!isInitSuccess)
        {
            MyLog.i(TAG, "ISecurityProcess initResource is fail");
            return er;
        }
        try
        {
            //设置短信体为加密后的短信体
            if (!TextUtils.isEmpty(msg.getMsgText()))
            {
                String mText = msg.getMsgText();
                MyLog.i(TAG, "msg.getMsgText() msg.getEncBytes orgText=" + Utils.toSafeText(mText));
                // getBytes uses the platform default charset, and the ciphertext is turned back
                // into a String the same way. The raw bytes go to setEncBytes and a String copy
                // replaces the text.
                byte[] inputBytes = mText.getBytes();
                er = processBytesData(inputBytes);
                if (null != er && null != er.retBytes)
                {
                    msg.setEncBytes(er.retBytes);
                    msg.setMsgText(new String(er.retBytes));
                    MyLog.w(TAG, "msg.getEncBytes enpEncBytes=" + Utils.toSafeText(msg.getEncBytes().toString()) + " ,MsgText ="
                        + Utils.toSafeText(msg.getMsgText()) + ", enpEncBytes toString = " + Utils.toSafeText(new String(msg.getEncBytes())));
                }
            }
            // The subject follows the same path as the body, and its response replaces er.
            if (!TextUtils.isEmpty(msg.getSubject()))
            {
                String mText = msg.getSubject();
                MyLog.i(TAG, "msg.getSubject() msg.getEncBytes orgText=" + Utils.toSafeText(mText));
                byte[] inputByte = mText.getBytes();
                er = processBytesData(inputByte);
                if (null != er && null != er.retBytes)
                {
                    msg.setEncSubject(er.retBytes);
                    msg.setSubject(new String(er.retBytes));
                    MyLog.w(TAG, "msg.getEncBytes enpEncBytes=" + Utils.toSafeText(msg.getEncBytes().toString()) + " ,MsgText ="
                            + Utils.toSafeText(msg.getMsgText()) + ", enpEncBytes toString = " + Utils.toSafeText(new String(msg.getEncBytes())));
                }
            }
            // With neither a body nor a subject, a fresh response lets the attachment and
            // thumbnail branches still report success.
            if (null == er)
            {
                er = new EncryptResponse();
            }
            //设置附件文件
            if (!TextUtils.isEmpty(msg.getAttach()))
            {
                File file = new File(msg.getAttach());
                // processMmsFile writes the ciphertext to a new sibling file; attach keeps the
                // plain path and encAttach gets the new one.
                File outputFile = processMmsFile(file);
                if (null != outputFile)
                {
                    msg.setEncAttach(outputFile.getPath());
                    msg.setAttach(file.getPath());
                    if (null != er)
                    {
                        er.encryptResult = 1;
                        // The key is the static dencKey from the latest callback, so an earlier
                        // callback must have set it. Cloning keeps later callbacks from changing
                        // this message's key.
                        er.decryptKey = dencKey.clone();
                    }
                }
            }
            //设置附件缩略图，缩略图暂时不加密
            if (!TextUtils.isEmpty(msg.getAttachThumb()))
            {
                // Both thumbnail fields are cleared, yet the branch still marks the response as a
                // success with the current key.
                msg.setEncAttachThumb(null);
                msg.setAttachThumb(null);
                if (null != er)
                {
                    er.encryptResult = 1;
                    er.decryptKey = dencKey.clone();
                }
            }
            // Any response still lacking a key is discarded here, whatever its result code, and
            // processEncryptData turns that into -1.
            if (null == er || er.decryptKey == null)
            {
                MyLog.i(TAG, "encryptMms er or dencKey is null.");
                return null;
            }
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "encrypt sms occur an exception", e);
        } finally
        {
            // Runs after a return as well, so every encryption call ends with the processor's
            // resources released.
            if (null != this.process)
            {
                this.process.releaseResource();
                MyLog.i(TAG, "processSmsData process.releaseResource()");
            }
        }
        return er;
    }

    /**
     * 加密附件文件
     */
    private File processMmsFile(File file)
    {
        // Reads the whole file into one buffer, encrypts it block by block and writes the joined
        // output to a new file next to the input. Returns null on a read failure, a timeout, a
        // non-zero result or a failed retrieval. After a caught InterruptedException or
        // IOException it still returns the output File.
        MyLog.i(TAG, "encryptFile is start!");
        byte[] buffer = new byte[(int)file.length()];
        File outputFile = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ArrayList<Byte> alEncBytes = new ArrayList<Byte>();
        // A fresh zero-permit semaphore means that a permit left over from an earlier operation
        // cannot satisfy this wait.
        lock = new Semaphore(0);
        try
        {
            MyLog.i(TAG, "encryptFile file.getPath() = " + Utils.toSafeText(file.getPath()));
            // Example: photo.jpg in /a becomes /a/photo_<current millis>.jpg. The name needs a
            // dot; without one, substring throws and the catch in processSmsData handles it.
            String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
            String fileExten = file.getName().substring(file.getName().lastIndexOf("."));
            outputFile = new File(file.getParent() + File.separator + fileName + "_" + System.currentTimeMillis() + fileExten);
            fis = new FileInputStream(file);
            fos = new FileOutputStream(outputFile);
            // A single read call fills the buffer, whose size comes from file.length(); -1 means
            // the stream ended before any byte was read.
            if (fis.read(buffer) < 0)
            {
                MyLog.i(TAG, "encryptFile fis read is null.");
                return null;
            }
            byte[][] srcSplitBytes = EncryptUtil.spliteBytesBlock(buffer, MAX_LENGTH);
            byte[] outputStream = null;
            for (int i = 0; i < srcSplitBytes.length; i ++)
            {
                byte[] tmpBytes = new byte[srcSplitBytes[i].length];
                MyLog.i(TAG, "encryptFile srcSplitBytes i =: " + i + ", srcSplitBytes[i] = : " + srcSplitBytes[i].length);
                // len1 on the shared SecurityInfo is set to this block's length before the block
                // is submitted.
                mSecurityInfo.len1 = tmpBytes.length;

                //调用加密器对输入流进行加密，结果返回给回调函数
                process.beginProcessData(srcSplitBytes[i]);
                //等待加密结果，加密结果通过回调函数返回并释放lock
                //最多等20分钟
                boolean isProcessOK = lock.tryAcquire(1200, TimeUnit.SECONDS);
                MyLog.i(TAG, "encryptFile isEncryptOK? = " + isProcessOK);
                // A false tryAcquire means 1200 seconds passed without onResult; a non-zero reslut
                // means the processor reported failure. Either one aborts the whole file.
                if (!isProcessOK || securityResult.reslut != 0)
                {
                    MyLog.e(TAG, "encrypt file failed, split id=" + i);
                    return null;
                }
                else
                {
                    // Marking the consumed result with 0xFF keeps this success from being read
                    // again if the next block's callback never arrives.
                    securityResult.reslut = (byte)0xFF;
                }

                //调用加密器的结果获取接口获得加密结果
                if(!process.retriveResultData(tmpBytes))
                {
                    MyLog.i(TAG, "encryptText bufferInputStream is failed.");
                    return null;
                }
                MyLog.i(TAG, "encrypted data is:" + Utils.toSafeText(tmpBytes.toString()));
                // Output blocks are appended in input order at their input length, so two blocks
                // of 10 and 4 bytes give a 14-byte output file.
                for (byte b : tmpBytes)
                {
                    alEncBytes.add(Byte.valueOf(b));
                }
            }
            outputStream = new byte[alEncBytes.size()];
            for (int i = 0; i < alEncBytes.size(); i ++)
            {
                outputStream[i] = alEncBytes.get(i).byteValue();
            }
            fos.write(outputStream);
        }
        catch (InterruptedException e)
        {
            MyLog.e(TAG, "InterruptedException, PATH = " + Utils.toSafeText(file.getPath()));
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "encryptFile exception", e);
        } finally
        {
            // Both streams are closed on every path, including the early null returns.
            StringUtils.closeStream(fis);
            StringUtils.closeStream(fos);
        }
        return outputFile;
    }

    /**
     * Encrypts a byte array block by block and joins the outputs. On success, encryptResult is 1
     * with a clone of dencKey. It is 2 with the input unchanged when the processor is busy before
     * a block, and 0 with the input unchanged on a timeout or failure. The method returns null
     * when retrieval fails. An exception is logged, and the response is returned as far as it was
     * filled.
     */
    private EncryptResponse processBytesData(byte[] inputBytes)
    {
        EncryptResponse er = new EncryptResponse();
        ArrayList<Byte> alEncBytes = new ArrayList<Byte>();
        lock = new Semaphore(0);
        // Splitting happens outside the try, so an exception here propagates to the catch in
        // processSmsData.
        byte[][] srcSplitBytes = EncryptUtil.spliteBytesBlock(inputBytes, MAX_LENGTH);
        try
        {
            MyLog.i(TAG, "splite length:" + srcSplitBytes.length);
            for (int i = 0; i < srcSplitBytes.length; i ++)
            {
                byte[] tmpBytes = new byte[srcSplitBytes[i].length];
                // Busy is checked before each block, so a text can stop part-way through; any
                // blocks already encrypted are then dropped in favour of the original input.
                if (checkIsEncrypt())
                {
                    MyLog.i(TAG, "msg.getEncBytes srcSplitBytes[i] = " + srcSplitBytes[i].length + ",srcSplitBytes = " + Utils.toSafeText(StringUtils.bytesToHexString(srcSplitBytes[i])));
                    mSecurityInfo.len1 = tmpBytes.length;
                    MyLog.i(TAG, "new String():" + Utils.toSafeText(new String(srcSplitBytes[i])));
                    boolean encResult = process.beginProcessData(srcSplitBytes[i]);
                    MyLog.w(TAG, "process.beginProcessData result:" + Utils.toSafeText(String.valueOf(encResult)));
                }
                else
                {
                    MyLog.e(TAG, "encryptText interrupt.");
                    er.encryptResult = 2;
                    er.retBytes = new byte[inputBytes.length];
                    er.retBytes = inputBytes.clone();
                    return er;
                }
                //等待加密结果，加密结果通过回调函数返回并释放lock
                //最多等20分钟
                MyLog.i(TAG, "wait encrypt lock");
                // This wait pairs with lock.release() in onResult. Each callback releases one
                // permit, so each block consumes one.
                boolean isProcessOK = lock.tryAcquire(1200, TimeUnit.SECONDS);
                MyLog.i(TAG, "encryptBytes isProcessOK? = " + isProcessOK);
                if (!isProcessOK || securityResult.reslut != 0)
                {
                    er.encryptResult = 0;
                    er.retBytes = new byte[inputBytes.length];
                    er.retBytes = inputBytes.clone();
                    return er;
                }
                else
                {
                    securityResult.reslut = (byte)0xFF;
                }

                //调用加密器的结果获取接口获得加密结果
                MyLog.i(TAG, "encryptBytes begin receive msg.");
                if(!process.retriveResultData(tmpBytes))
                {
                    MyLog.i(TAG, "encryptBytes inputStream tmpBytes is null.");
                    return null;
                }
                MyLog.i(TAG, "receive bytes : " + Utils.toSafeText("" + tmpBytes));
                MyLog.i(TAG, "receive bytesLength : " + tmpBytes.length);
                
                for (byte b : tmpBytes)
                {
                    alEncBytes.add(Byte.valueOf(b));
                }
                MyLog.i(TAG, "bytes : " + Utils.toSafeText(tmpBytes.toString()));
            }
            er.retBytes = new byte[alEncBytes.size()];
            for (int i = 0; i < alEncBytes.size(); i++)
            {
                er.retBytes[i] = alEncBytes.get(i).byteValue();
            }
            er.encryptResult = 1;
            // dencKey holds the key delivered by the last block's callback.
            er.decryptKey = dencKey.clone();
        }
        catch (Exception e)
        {
          MyLog.e(TAG, "processBytesData Exception :", e);
        }
        return er;
    }

    /**
     * Returns true when the processor reports it is not processing. It gates processEncryptData
     * and each block in processBytesData.
     */
    public boolean checkIsEncrypt()
    {
        if (!process.isProcessing())
        {
            MyLog.i(TAG, "checkIsEncrypt Enable.");
            return true;
        }
        else
        {
            MyLog.i(TAG, "checkIsEncrypt UnEnabled.");
            return false;
        }
    }

    /**
     * Decrypts a stored message's body, subject and attachment, then writes them back through
     * dealDecryptResult and returns 1. Each failing step calls dealDecryptFail and returns -1.
     * Exceptions are logged and still return 1. Once the try is entered, the processor's resources
     * are released on every path.
     */
    public int processDecryptSmsData(final SmsmmsInfo info, PendingIntent pendingIntent, Context context)
    {
        MyLog.i(TAG, "start processDecryptSmsData");
        if (null == info)
        {
            MyLog.w(TAG, "repeatDecryptSmsmmsInfo info is null.");
            return -1;
        }
        if (!isInitSuccess)
        {
            MyLog.w(TAG, "TdDecryptor initResourse is fail");
            return -1;
        }
        // For type 0104, the attachment must first have download status 1; otherwise the message
        // is marked as failed without anything being decrypted.
        if (info.getType().equals("0104"))
        {
            int downstatus = TmoSmsmmsProcessor.getDownloadStatus(info.getId(), context);
            MyLog.i(TAG, "downstatus = " + downstatus);
            //附件未下载完成
            if (1 != downstatus)
            {
                dealDecryptFail(info, pendingIntent, context, false);
                MyLog.i(TAG, "restartDecryptSmsmmsInfo attach need download.");
                return -1;
            }
        }
        try
        {
            if (checkIsDecrypt())
            {
                EncryptResponse er = new EncryptResponse();
                // msgKey is stored as hex text; it is decoded here and passed to decryptFile.
                byte[] key = StringUtils.hexStringToByte(info.getMsgKey());
                MyLog.i(TAG, "smsInfo hexStringToByte mshKey:" + Utils.toSafeText(key.toString()));
                MyLog.i(TAG, "smsInfo info.getMsgKey:" + Utils.toSafeText(info.getMsgKey()));
                //处理正文
                MyLog.i(TAG, "smsInfo body : " + Utils.toSafeText(info.getBody()));
                if (!TextUtils.isEmpty(info.getBody()))
                {
                    // The stored body is hex text, decoded to bytes before decryption; on success
                    // it is replaced by the decrypted bytes as a String.
                    byte[] srcBytes = StringUtils.hexStringToByte(info.getBody());
                    MyLog.i(TAG, "to decrypt text is : " + Utils.toSafeText(srcBytes.toString()) + ", textString : " + Utils.toSafeText(new String(srcBytes)));
                    er = decryptText(srcBytes);
                    // A null result, 3 (processor busy) or 0 (timeout or failure) from decryptText
                    // fails the whole message; only 1 continues.
                    if (null == er || er.encryptResult == 3 || er.encryptResult == 0)
                    {
                        dealDecryptFail(info, pendingIntent, context, false);
                        MyLog.i(TAG, "restartDecryptSmsmmsInfo decrypt body is fail.");
                        EncryptUtil.waitTime(1000);
                        return -1;
                    }
                    else if (null != er.retBytes)
                    {
                        MyLog.i(TAG, "decrypt Text is : " + Utils.toSafeText(new String(er.retBytes)));
                        info.setBody(new String(er.retBytes));
                    }
                    // Each successful step pauses through EncryptUtil.waitTime before the next
                    // step starts.
                    EncryptUtil.waitTime(1000);
                }
                MyLog.i(TAG, "smsInfo subject : " + Utils.toSafeText(info.getSubject()));
                if (!TextUtils.isEmpty(info.getSubject()))
                {
                    byte[] srcSubject = StringUtils.hexStringToByte(info.getSubject());
                    er = decryptText(srcSubject);
                    if (null == er || er.encryptResult == 3 || er.encryptResult == 0)
                    {
                        dealDecryptFail(info, pendingIntent, context, false);
                        MyLog.i(TAG, "restartDecryptSmsmmsInfo decrypt subject is fail.");
                        EncryptUtil.waitTime(1000);
                        return -1;
                    }
                    else if (null != er.retBytes)
                    {
                        info.setSubject(new String(er.retBytes));
                    }
                    EncryptUtil.waitTime(1000);
                }
                //处理附件
                MyLog.i(TAG, "smsInfo attach : " + Utils.toSafeText(info.getAttach()));
                if (!TextUtils.isEmpty(info.getAttach()))
                {
                    String downloadFile = info.getAttach();
                    if (null == downloadFile)
                    {
                        MyLog.i(TAG, "restartDecryptSmsmmsInfo downFile null.");
                        return -1;
                    }
                    File inFile = new File(downloadFile);
                    // The decrypted attachment goes to a new sibling file. Once that file exists,
                    // the downloaded encrypted file is deleted and attach points to the new path.
                    File outFile = decryptFile(inFile, key);
                    if (null == outFile)
                    {
                        dealDecryptFail(info, pendingIntent, context, true);
                        MyLog.i(TAG, "restartDecryptSmsmmsInfo decrypt attach is fail.");
                        EncryptUtil.waitTime(1000);
                        return -1;
                    }
                    String fileLongName = outFile.getPath();
                    FileUtility.delFiles(downloadFile);
                    MyLog.i(TAG, "restartDecryptSmsmmsInfo fileLongName :" + Utils.toSafeText(fileLongName));
                    info.setAttach(fileLongName);
                    EncryptUtil.waitTime(1000);
                }
                // Reached only after every non-empty part has been decrypted, so the store
                // receives status 1 and the new values together.
                dealDecryptResult(info, pendingIntent, context);
            }
            else
            {
                // A processor that is busy at the start marks the message as failed, passing
                // isAttach as true.
                MyLog.i(TAG, "restartDecryptSmsmmsInfo checkIsDecrypt is fail.");
                dealDecryptFail(info, pendingIntent, context, true);
                return -1;
            }
            return 1;
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "decrypt sms occur an Exception", e);
        } finally
        {
            if (null != process)
            {
                process.releaseResource();
            }
        }
        return 1;
    }

    /**
     * 短信解密（二次解密，需要使用线程）
     * @param info
     */
    public void repeatDecrypt(final SmsmmsInfo info, final PendingIntent pendingIntent, final Context context) throws IOException, InterruptedException
    {
        // Starts a thread named repeatDecryptThread and returns at once. The thread sets encrypt
        // status 3 for the message and then runs processDecryptSmsData. Its return value is
        // discarded, so the outcome shows only in the store and through the PendingIntent.
        MyLog.i(TAG, "repeatDecrypt.");
        //开启线程进行二次解密
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == info)
                {
                    MyLog.w(TAG, "processDecryptData info is null.");
                    return;
                }
                TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(3, info.getId(), context);
                processDecryptSmsData(info, pendingIntent, context);
            }
        }, "repeatDecryptThread").start();
    }

    /**
     * 解密短信文本数据
     * @param srcBytes
     * @return
     */
    private EncryptResponse decryptText(byte[] srcBytes)
    {
        // Returns null for null input or a failed retrieval. Returns 3 with the input when the
        // processor is busy before a block, and 0 with the input after a timeout or a failed
        // callback. On success it returns 1 with the joined plain bytes.
        if (null == srcBytes)
        {
            MyLog.w(TAG, "decryptText inputByte is null.");
            return null;
        }
        MyLog.i(TAG, "decryptText is start. srcBytes:" + Utils.toSafeText(srcBytes.toString()));
        EncryptResponse er = new EncryptResponse();
        byte[][] srcSplitBytes = EncryptUtil.spliteBytesBlock(srcBytes, MAX_LENGTH);
        // Each row is allocated at the full input length, not the block length, and
        // retriveResultData fills row i. catBytesBlock then joins the rows using MAX_LENGTH; a
        // single 20-byte input gives one 20-byte row.
        byte[][] tmpSplitBytes = new byte[srcSplitBytes.length][srcBytes.length];
        lock = new Semaphore(0);
        try
        {
            MyLog.i(TAG, "splite length:" + srcSplitBytes.length);
            for (int i = 0; i < srcSplitBytes.length; i ++)
            {
                MyLog.i(TAG, "decrypt data is : " + Utils.toSafeText(srcSplitBytes[i] != null ? new String(srcSplitBytes[i]) : ""));
                if (checkIsDecrypt())
                {
                    MyLog.i(TAG, "begin decrypt text");
                    mSecurityInfo.len1 = srcSplitBytes[i].length;
                    //调用加密器对输入流进行解密，结果返回给回调函数
                    boolean decResult = process.beginProcessData(srcSplitBytes[i]);
                    MyLog.w(TAG, "process.beginProcessData result:" + decResult);
                    //等待解密结果，解密结果通过回调函数返回并释放lock
                    //最多等20分钟
                    MyLog.i(TAG, "wait decrypt for release lock");
                    boolean isDecryptOK = lock.tryAcquire(1200, TimeUnit.SECONDS);
                    MyLog.i(TAG, "decryptText isDecryptOK? = " + isDecryptOK);
                    // Success needs both the permit and reslut 0. The reslut is then set to 0xFF
                    // so it cannot count for the next block.
                    if (isDecryptOK && securityResult.reslut == 0)
                    {
                        securityResult.reslut = (byte)0xFF;
                        //调用解密器的结果获取接口获得解密结果
                        if (!process.retriveResultData(tmpSplitBytes[i]))
                        {
                            MyLog.i(TAG, "decryptBytes inputStream tmpBytes is null.");
                            return null;
                        }
                        MyLog.i(TAG, "decrypt result:" + Utils.toSafeText(tmpSplitBytes[i].toString()));
                    }
                    else
                    {
                        er.encryptResult = 0;
                        er.retBytes = new byte[srcBytes.length];
                        er.retBytes = srcBytes.clone();
                        MyLog.i(TAG, "decryptText fail; tmpSplitBytes = " + Utils.toSafeText(tmpSplitBytes[i].toString()));
                        return er;
                    }

                }
                else
                {
                    MyLog.e(TAG, "decrypt is interrupt.");
                    er.encryptResult = 3;
                    er.retBytes = new byte[srcBytes.length];
                    er.retBytes = srcBytes.clone();
                    return er;
                }
            }
            byte[] relByte = EncryptUtil.catBytesBlock(tmpSplitBytes, MAX_LENGTH);
            er.retBytes = new byte[relByte.length];
            er.retBytes = relByte.clone();
            er.encryptResult = 1;
            MyLog.i(TAG, "decrypt bytes = " + Utils.toSafeText(er.retBytes.toString()));
        }
        catch (Exception e)
        {
            // An exception leaves er as far as it was filled; processDecryptSmsData treats only
            // null, 0 and 3 as failure.
            MyLog.i(TAG, "decryptText occur fail , " + e);
        }
        return er;
    }

    /**
     * 解密文件
     * @param inFile
     * @param key
     */
    private File decryptFile(File inFile, byte[] key)
    {
        // Follows the same read, split, process and write flow as processMmsFile, but for
        // decryption; the output is named name_<millis>.ext beside the input. Returns null on a
        // read failure, a timeout, a non-zero result or a failed retrieval, and returns the new
        // File after other caught exceptions.
        if (null == inFile)
        {
            MyLog.i(TAG, "decryptFile inFile null.");
            return null;
        }
        MyLog.i(TAG, "decryptFile inFile path = " + Utils.toSafeText(inFile.getPath()));
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File outFile = null;
        // Recreated so that the wait below counts only permits from this file's callbacks.
        lock = new Semaphore(0);
        ArrayList<Byte> alEncBytes = new ArrayList<Byte>();
        try
        {
            String fileName = inFile.getName().substring(0, inFile.getName().lastIndexOf("."));
            String suffixal = inFile.getName().substring(inFile.getName().lastIndexOf("."));
            byte[] buffer = new byte[(int)inFile.length()];
            outFile = new File(inFile.getParent() + File.separator + fileName + "_" + System.currentTimeMillis() + suffixal);
            fis = new FileInputStream(inFile);
            fos = new FileOutputStream(outFile);
            if (fis.read(buffer) < 0)
            {
                MyLog.i(TAG, "decryptFile fis read is null.");
                return null;
            }
            byte[][] srcSplitBytes = EncryptUtil.spliteBytesBlock(buffer, MAX_LENGTH);
            byte[] outPutStream = null;
            for (int i = 0; i < srcSplitBytes.length; i ++)
            {
                byte[] tmpBytes = new byte[srcSplitBytes[i].length];
                //调用解密器对输入流进行解密，结果返回给回调函数
                MyLog.i(TAG, "begin decrypt file");
                boolean decResult = process.beginProcessData(srcSplitBytes[i]);
                MyLog.i(TAG, "decryptFile result:" + decResult);
                //等待解密结果，解密结果通过回调函数返回并释放lock
                //最多等20分钟
                MyLog.i(TAG, "wait for release lock");
                boolean isDecryptOK = lock.tryAcquire(1200, TimeUnit.SECONDS);
                MyLog.i(TAG, "decryptFile isEncryptOK? = " + isDecryptOK);
                if (!isDecryptOK || securityResult.reslut != 0)
                {
                    MyLog.e(TAG, "encrypt file failed, split id=" + i);
                    return null;
                }
                else
                {
                    securityResult.reslut = (byte)0xFF;
                }
                //调用解密器的结果获取接口获得解密结果
                if (!process.retriveResultData(tmpBytes))
                {
                    MyLog.i(TAG, "decryptFile inputStream tmpBytes in null.");
                    return null;
                }
                // Decrypted blocks are appended in order at their input length, so the output file
                // is as large as the input.
                for (byte b : tmpBytes)
                {
                    alEncBytes.add(Byte.valueOf(b));
                }
            }
            outPutStream = new byte[alEncBytes.size()];
            for (int i = 0; i < alEncBytes.size(); i ++)
            {
                outPutStream[i] = alEncBytes.get(i).byteValue();
            }
            fos.write(outPutStream);
        }
        catch (InterruptedException e)
        {
            MyLog.e(TAG, "FileNotFoundException, PATH = " + Utils.toSafeText(inFile.getPath()));
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "decrypt exception", e);
        } finally
        {
            StringUtils.closeStream(fis);
            StringUtils.closeStream(fos);
        }
        return outFile;
    }
    /**
     * 判断解密器是否空闲
     * @return true：可以解密，false：解密器正在处理
     */
    public boolean checkIsDecrypt()
    {
        // Same test as checkIsEncrypt. processDecryptSmsData calls it once at the start, and
        // decryptText calls it again before each block.
        if (!process.isProcessing())
        {
            MyLog.i(TAG, "checkIsEncrypt Enable.");
            return true;
        }
        else
        {
            MyLog.i(TAG, "checkIsEncrypt UnEnabled.");
            return false;
        }
    }
    
    /**
     * 解密成功处理
     * @param context
     */
    private void dealDecryptResult(SmsmmsInfo smsmmsInfo, PendingIntent pendingIntent, Context context)
    {
        // Marks the message with encrypt status 1 and writes back only the non-empty body, subject
        // and attachment, so an empty part keeps its stored value. The PendingIntent receives code
        // 1; a cancelled intent is only logged.
        MyLog.i(TAG, "dealDecryptResult enter");
        TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(1, smsmmsInfo.getId(), context);
        int id = smsmmsInfo.getId();
        if (!TextUtils.isEmpty(smsmmsInfo.getBody()))
        {
            TmoSmsmmsProcessor.updateSmsmmsBody(smsmmsInfo.getBody(), id, context);
        }
        if (!TextUtils.isEmpty(smsmmsInfo.getSubject()))
        {
            TmoSmsmmsProcessor.updateSmsmmsSubject(smsmmsInfo.getSubject(), id, context);
        }
        if (!TextUtils.isEmpty(smsmmsInfo.getAttach()))
        {
            TmoSmsmmsProcessor.updateSmsmmsAttach(smsmmsInfo.getAttach(), id, context);
        }
        if (null != pendingIntent)
        {
            try
            {
                //1代表解密成功
                MyLog.i(TAG, "dealDecryptResult send pendingintent");
                pendingIntent.send(1);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledExceptio ", e);
            }
        }
        else
        {
            MyLog.e(TAG, "dealDecryptResult pendingintent=" + pendingIntent);
        }
    }
    
    /**
     * 解密失败处理
     * @param smsmmsInfo
     */
    private void dealDecryptFail(SmsmmsInfo smsmmsInfo, PendingIntent pendingIntent, Context context, boolean isAttach)
    {
        // Marks the message with encrypt status 5 and sends code 0 through the PendingIntent; a
        // null or cancelled intent is only logged.
        if (null == smsmmsInfo)
        {
            MyLog.e(TAG, "dealDecryptFail smsmmsInfo null.");
            return;
        }
        TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(5, smsmmsInfo.getId(), context);
        if (null != pendingIntent)
        {
            try
            {
                MyLog.i(TAG, "dealDecryptFail send pendingintent");
                pendingIntent.send(0);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledExceptio ", e);
            }
        }
        else
        {
            MyLog.e(TAG, "dealDecryptFail pendingintent=" + pendingIntent);
        }
    }
    
}
