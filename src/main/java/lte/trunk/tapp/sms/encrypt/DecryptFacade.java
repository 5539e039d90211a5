/*
 * Sends text and file payloads through an external encryption service by passing bytes in shared
 * memory files and waiting for a binder callback. Each method splits the input into blocks no
 * larger than the service's reported maximum input and writes one block into a memory file. It
 * then sends a request through EncryptServiceManager and blocks on the static semaphore until
 * actionDecryptRslt stores a status and output length, then reads that many bytes back from the
 * other memory file. The decrypt methods create the memory files, register a new instance as the
 * callback and undo both in finally; the local encrypt methods use memory files the caller passes
 * in and only close their streams.
 */
package lte.trunk.tapp.sms.encrypt;

import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.os.MemoryFileEx;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sms.utils.StringUtils;
import lte.trunk.terminal.encryptservice.DecryptDataInfo;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;
import lte.trunk.terminal.encryptservice.ICallBackDecrypt;
import lte.trunk.terminal.encryptservice.ShareMemoryFiles;

/**
 * 解密门面类，封装解密相关方法,通过share memory file进行加解密
 * 
 */
public class DecryptFacade extends ICallBackDecrypt.Stub
{

    private static final String TAG = "DecryptFacade";

    /**
     * Used with TimeUnit.SECONDS, so each block waits up to 1200 seconds (20 minutes) for the
     * callback before tryAcquire gives up and returns false.
     */
    private static final int WAIT_CALLBACK_TIME = 1200;

    /**
     * Passed as the last argument to createMMSFile, createMemFile and closeMemFile, so the memory
     * file closed in finally is the one created for this call.
     */
    private static final int DECRYPT_TPYE = 1;

    /**
     * FS_IN and FS_OUT select the two descriptors of a ShareMemoryFiles; the file behind FS_IN
     * receives the bytes sent to the service and the file behind FS_OUT is read for the reply.
     */
    private static final int FS_IN = 1;

    private static final int FS_OUT = 2;

    /**
     * Private and static, so only actionDecryptRslt releases it; each operation replaces it with a
     * new zero-permit semaphore before its first request, and all calls and callback instances
     * share it.
     */
    private static Semaphore lock;

    /**
     * -1 means no callback status is waiting; each method resets it to -1 after reading a block's
     * status, so a stale value cannot pass the next block's check.
     */
    private static int result = -1;

    /**
     * Byte count of the service's reply for the last block; sizes the buffer read from the reply
     * memory file, and is reset to -1 together with result.
     */
    private static int msgLength = -1;

    /**
     * Binder callback for one processed block: stores the status code (the log gives 0 as OK, 1 as
     * checksum error, 18 as unauthorized, 23 as invalid timestamp) and the reply length, then
     * wakes the thread waiting in tryAcquire.
     */
    @Override
    public void actionDecryptRslt(int rslt , int transId , int MediaTpye , int outLength)
    {
        MyLog.i(TAG, "actionDecryptRslt reslut=" + rslt + ", transId = " + transId + "," +

        "Ok(0)/Checksum error(1)/Unauthorized(18)/Invalid TimeStamp(23)");

        result = rslt;
        msgLength = outLength;
        // Release comes after both stores, because a semaphore release happens-before the matching
        // acquire; the waiting thread is thus sure to see this block's result and msgLength.
        lock.release();
        MyLog.i(TAG, "actionDecryptRslt lock release.");
    }

    /**
     * Decrypts a byte payload block by block and returns the joined plaintext with encryptResult
     * 1. Returns null for null input, a decryptType other than 3 or 80, invalid descriptors, an
     * empty block or a failed read; on a service failure it returns the original bytes with a
     * mapped status code, and on an exception it returns er as filled so far.
     */
    public static EncryptResponse decryptText(byte[] inputByte, String dataType,
        byte[] msgKey, boolean isThirdPartyReceiver, EncryptServiceManager em,
        int decryptType) throws IOException, InterruptedException {
        if (inputByte == null)
        {
            MyLog.w(TAG, "decryptText inputByte is null.");
            return null;
        }
        MyLog.i(TAG, "decryptText is start.");
        boolean isDecryptOK = false;
        ShareMemoryFiles smf = null;
        FileDescriptor fsIn = null;
        FileDescriptor fsOut = null;
        MemoryFileEx memoryFilOutPutStream = null;
        MemoryFileEx memoryFileInPutStream = null;
        EncryptResponse er = new EncryptResponse();
        int maxLength = 0;
        boolean outputOpened = false;
        boolean inputOpened = false;

        // A fresh instance serves as this call's callback; it is registered before the first
        // request and unregistered in finally.
        DecryptFacade decodeCallBack = new DecryptFacade();

        try
        {
            maxLength = em.getDecryptMaxMsgInput();

            // Type 3 uses the MMS memory file and mmsDecodeReq; type 80 uses the generic memory
            // file and DataEnDecodeReq. Any other value leaves smf null and the method returns
            // null below.
            if (decryptType == 3)
            {
                smf = em.createMMSFile(maxLength, decryptType, DECRYPT_TPYE);
            }
            else if (decryptType == 80)
            {
                smf = em.createMemFile(maxLength, decryptType, DECRYPT_TPYE);
            }
            MyLog.e(TAG, "Decrypt type 3--MMSDECRYPT,80-- LOCALMMSDECRYPT, is :" + decryptType);
            // Returning here still runs finally, so closeMemFile and unregisterDeCallBacks are
            // called even though nothing was registered yet.
            if (smf == null)
            {
                MyLog.e(TAG, "createMMSFile failed, smf == null");
                return null;
            }

            // Registration must happen before any request is sent, otherwise the reply could
            // arrive with no callback to release the lock and the wait would run to its timeout.
            em.setDecodeCallBacks(decodeCallBack, decryptType);
            MyLog.i(TAG, "decryptText setDecodeCallBacks !");
            fsIn = smf.getFileDescriptor(FS_IN);
            fsOut = smf.getFileDescriptor(FS_OUT);
            MyLog.i(TAG, "fsIn = " + fsIn + ",fsOut = " + fsOut);
            if (!fsIn.valid() || !fsOut.valid())
            {
                MyLog.e(TAG, "fsIn or fsOut invalid");
                return null;
            }
            // The request bytes go into the memory file on fsIn through its output stream, and the
            // plaintext is read from the one on fsOut through its input stream; the two flags
            // record which wrappers were built so finally closes only those.
            memoryFilOutPutStream = new MemoryFileEx(fsOut, maxLength, 3);
            outputOpened = true;
            memoryFileInPutStream = new MemoryFileEx(fsIn, maxLength, 3);
            inputOpened = true;
            EncryptUtil.waitTime(100);

            // Blocks are at most maxLength bytes each; each one is sent as a separate request and
            // waited on before the next.
            byte[][] srcSplitBytes = EncryptUtil.spliteBytesBlock(inputByte, maxLength);
            lock = new Semaphore(0);
            for (int i = 0; i < srcSplitBytes.length; i++)
            {
                if (i == 0)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]DecryptFirstPkgRequest: decryptText type = " + decryptType);
                }
                else if (srcSplitBytes.length - 1 == i)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]DecryptLastPkgRequest: decryptText type = " + decryptType);

                }

                // The block is written before the empty-block check, so an empty block is written
                // and then rejected with null.
                memoryFileInPutStream.getOutputStream().write(srcSplitBytes[i]);

                int thirdPartyReceiverFlag = isThirdPartyReceiver ? 1 : 0;

                if (srcSplitBytes[i].length == 0)
                {
                    MyLog.i(TAG, "srcSplitBytes length == 0");
                    return null;
                }
                // Type 3 describes the block with dataType, msgKey and the receiver flag in a
                // DecryptDataInfo; type 80 only passes the block length to DataEnDecodeReq.
                if (decryptType == 3)
                {
                    DecryptDataInfo ddi = EncryptUtil.getDecryptDataInfo(dataType,
                        msgKey,
                        srcSplitBytes[i].length,
                        thirdPartyReceiverFlag);
                    em.mmsDecodeReq(ddi);
                }
                else if (decryptType == 80)
                {
                    em.DataEnDecodeReq(1,
                        1,
                        80,
                        srcSplitBytes[i].length);
                }
                MyLog.i(TAG, "decryptText creat DecryptDataInfo and mmsDecodeReq.");
                // True only if actionDecryptRslt released the lock within the timeout; a false
                // value sends control to the failure branch with whatever result holds, normally
                // -1.
                isDecryptOK = lock.tryAcquire(WAIT_CALLBACK_TIME, TimeUnit.SECONDS);
                MyLog.i(TAG, "decryptText isDecryptOK? = " + isDecryptOK);
                if (i == 0)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]DecryptFirstPkgResponse: decryptText type = " + decryptType);
                }
                else if (srcSplitBytes.length - 1 == i)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]DecryptLastPkgResponse: decryptText type = " + decryptType);
                }

                if (isDecryptOK && result == 0)
                {

                    // A new array per block, one row per block, each msgLength long; only row i is
                    // filled from the reply before catBytesBlock joins the rows with maxLength and
                    // overwrites er.retBytes.
                    byte[][] tmpSplitBytes =
                        new byte[srcSplitBytes.length][msgLength];
                    // Cleared before the read so that the next block starts with no status, even
                    // if this read fails and the method returns.
                    result = -1;
                    msgLength = -1;
                    if (memoryFilOutPutStream.getInputStream().read(tmpSplitBytes[i]) < 0)
                    {
                        MyLog.w(TAG, "decryptText bufferInputStream tmpSplitBytes is null.");
                        return null;
                    }

                    byte[] relByte = EncryptUtil.catBytesBlock(tmpSplitBytes, maxLength);

                    er.retBytes = new byte[relByte.length];
                    er.retBytes = (byte[]) relByte.clone();
                    er.encryptResult = 1;
                    MyLog.i(TAG, "tmpSplitBytes = " +
                                

                                Utils.toSafeText(new String(tmpSplitBytes[i])));
                }
                else
                {
                    // Maps service status to encryptResult: 23 stays 23; 1, 13, 20 or 22 become 3;
                    // anything else, including -1 after a timeout, becomes 0. For example a
                    // checksum error (1) on the second block returns 3 with the original
                    // ciphertext.
                    if (result == 23)
                    {
                        er.encryptResult = 23;
                    }
                    else if (result == 1
                        || result == 13
                        || result == 20
                        || result == 22)
                    {
                        er.encryptResult = 3;
                    }
                    else
                    {
                        er.encryptResult = 0;
                    }
                    result = -1;
                    msgLength = -1;
                    // On failure the caller gets an independent copy of the input rather than
                    // partial plaintext.
                    er.retBytes = new byte[inputByte.length];
                    er.retBytes = (byte[]) inputByte.clone();
                    MyLog.i(TAG, "decryptText fail!");
                    return er;
                }
            }
            MyLog.i(TAG, "decrypt bytes = " +
            

            Utils.toSafeText(new String(er.retBytes)));
            return er;
        }
        catch (Exception e)
        {
            // Exceptions do not propagate; the caller receives er in whatever state it had when
            // the exception was thrown.
            MyLog.e(TAG, "decryptText Exception :" ,e);
            return er;
        }
        finally
        {
            MyLog.i(TAG, "decryptText closeMemFile");
            // Runs on every exit path, including the early null returns, so the service-side
            // memory file and the callback registration never outlive the call.
            em.closeMemFile(decryptType, DECRYPT_TPYE);
            em.unregisterDeCallBacks(decodeCallBack, decryptType);
            /**
             * 确保关闭时检查创建
             */
            if (memoryFilOutPutStream != null && outputOpened)
            {
                // Both the stream and the memory file wrapper are closed, output side first, then
                // input side.
                InputStream bufferInputStream = memoryFilOutPutStream.getInputStream();
                StringUtils.closeStream(bufferInputStream);
                memoryFilOutPutStream.close();
            }
            if (memoryFileInPutStream != null && inputOpened)
            {
                OutputStream bufferOutStream = memoryFileInPutStream.getOutputStream();
                StringUtils.closeStream(bufferOutStream);
                memoryFileInPutStream.close();
            }

        }
    }

    /**
     * Decrypts a file into a same-named copy in a new folder beside it. On success returns er with
     * encryptResult 0 and attach holding the output path; on a service failure returns er with a
     * mapped status and attach null; on null input, type other than 3 or 80, bad descriptors,
     * empty name, read failure or any caught error returns null, deleting any partial output in
     * the catch blocks.
     */
    public static EncryptResponse decryptFile(File inFile,
        byte[] decryptKey,
        EncryptServiceManager em,
        int decryptType) throws IOException ,
        InterruptedException {

        if (inFile == null)
        {
            MyLog.i(TAG, "decryptFile inFile null.");
            return null;
        }
        MyLog.i(TAG, "decryptFile inFile path = " +

        Utils.toSafeText(inFile.getPath()));
        File outFile = null;
        ShareMemoryFiles smf = null;
        FileDescriptor fsIn = null;
        FileDescriptor fsOut = null;
        MemoryFileEx memoryFileOutput = null;
        MemoryFileEx memoryFileinput = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        EncryptResponse er = new EncryptResponse();
        boolean isEncryptOK = false;
        int maxLength = 0;

        DecryptFacade decodeCallBack = new DecryptFacade();

        int inputOpened = 0;
        int outputOpened = 0;

        try
        {
            // For type 80 the block size comes from the encrypt limit instead of the decrypt
            // limit.
            maxLength = em.getDecryptMaxMsgInput();
            if (decryptType == 80)
                maxLength = em.getEncryptMaxMsgInput();

            MyLog.e(TAG, "Decrypt maxLength is :" + maxLength);

            if (decryptType == 3)
            {
                smf = em.createMMSFile(maxLength, decryptType, DECRYPT_TPYE);
            }
            else if (decryptType == 80)
            {
                smf = em.createMemFile(maxLength, decryptType, DECRYPT_TPYE);
            }
            MyLog.e(TAG,
                "Decrypt type 3--MMSDECRYPT,80-- LOCALMMSDECRYPT, is :" +
                decryptType);
            if (smf == null)
            {
                MyLog.e(TAG, "createMMSFile failed, smf == null");
                return null;
            }
            // As in decryptText, the callback is registered before any block is requested.
            em.setDecodeCallBacks(decodeCallBack, decryptType);

            fsIn = smf.getFileDescriptor(FS_IN);
            fsOut = smf.getFileDescriptor(FS_OUT);
            MyLog.i(TAG, "fsIn = " + fsIn + ",fsOut = " + fsOut);
            if (!fsIn.valid() || !fsOut.valid())
            {
                MyLog.e(TAG, "fsIn or fsOut invalid");
                return null;
            }

            fis = new FileInputStream(inFile);
            // Here the names are the other way round from decryptText: memoryFileOutput wraps fsIn
            // and is written to, memoryFileinput wraps fsOut and is read from. The int counters
            // only mark which wrappers exist for finally.
            memoryFileOutput = new MemoryFileEx(fsIn, maxLength, 3);
            outputOpened++;
            memoryFileinput = new MemoryFileEx(fsOut, maxLength, 3);
            inputOpened++;
            EncryptUtil.waitTime(100);

            if (TextUtils.isEmpty(inFile.getName()))
            {
                MyLog.i(TAG, "decryptFile file.getName() = null");
                return null;
            }
            // Splits only when a dot exists past index 0, so ".nomedia" keeps the whole name as
            // body with an empty suffix; body and suffix are joined again unchanged, so the output
            // always has the input's name.
            int dot = inFile.getName().lastIndexOf(".");
            String strBody = inFile.getName();
            String suffix = "";
            if (dot > 0)
            {
                strBody = inFile.getName().substring(0, dot);
                suffix = inFile.getName().substring(dot);
            }
            lock = new Semaphore(0);
            // The whole file is held in memory at once; an OutOfMemoryError here is caught below.
            byte[] buffer = new byte[(int) inFile.length()];
            // The millisecond timestamp gives a fresh folder next to the input, e.g. /a/b/pic.jpg
            // is written to /a/b/<millis>/pic.jpg, so the input is not overwritten.
            String dir =
                inFile.getParent() + File.separator + System.currentTimeMillis();
            File filedir = new File(dir);
            if (!filedir.exists())
            {
                filedir.mkdirs();
            }
            outFile =
                new File(dir + File.separator + strBody + suffix);
            fos = new FileOutputStream(outFile);

            // A single read fills the buffer; only a -1 (end of stream) return is treated as
            // failure.
            if (fis.read(buffer) < 0)
            {
                MyLog.i(TAG, "decryptFile fis read is null.");
                return null;
            }

            byte[][] srcSplitBytes = EncryptUtil.spliteBytesBlock(buffer, maxLength);
            int i = 0;
            for (; i < srcSplitBytes.length; i++)
            {
                if (i == 0)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]DecryptFirstPkgRequest: decryptFile type = " +
                            decryptType);
                }
                else if (srcSplitBytes.length - 1 == i)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]DecryptLastPkgRequest: decryptFile type = " + decryptType);

                }
                if (srcSplitBytes[i].length == 0)
                {
                    MyLog.i(TAG, "decryptFile length == 0");
                    return null;
                }
                // len is the byte count sent in the request; for every block but the last it is
                // the block length.
                int len = 0;
                if (i < (srcSplitBytes.length - 1))
                {
                    len = srcSplitBytes[i].length;
                    MyLog.i(TAG, "decryptFile memoryFileOutput write." +

                    " len  = " + maxLength);
                    memoryFileOutput.getOutputStream().write(srcSplitBytes[i]);
                }
                else if (i == srcSplitBytes.length - 1)
                {
                    // The last block is trimmed to what remains of the file. Example: a 2500-byte
                    // file with maxLength 1000 gives three blocks; for i = 2, len = 2500 - 2 *
                    // 1000 = 500, so only the first 500 bytes of that block are written.
                    len = buffer.length - i * maxLength;
                    byte[] encBytes = Arrays.copyOfRange(srcSplitBytes[i], 0, len);

                    MyLog.i(TAG, "decryptFile memoryFileOutput write" +
                                
                                ".len = " + len);
                    // An empty last block ends the loop without a request, and the method then
                    // reports success.
                    if (encBytes == null || encBytes.length == 0)
                    {
                        MyLog.i(TAG, "decryptFile memoryFileOutput write" +
                                    ".len = " + len);
                        break;
                    }
                    memoryFileOutput.getOutputStream().write(encBytes);
                }
                // Type 3 sends an attachment DecryptDataInfo built from decryptKey and len; type
                // 80 sends only len.
                if (decryptType == 3)
                {
                    DecryptDataInfo edi = EncryptUtil.getDecryptDataInfoForAttach(decryptKey, len);

                    em.mmsDecodeReq(edi);
                }
                else if (decryptType == 80)
                {
                    em.DataEnDecodeReq(1,
                        1,
                        80,
                        len);
                }
                MyLog.i(TAG, "decryptFile creat DecryptDataInfo and mmsDecodeReq.");

                isEncryptOK = lock.tryAcquire(WAIT_CALLBACK_TIME,
                    TimeUnit.SECONDS);
                MyLog.i(TAG, "decryptFile isEncryptOK? = " + isEncryptOK);
                if (i == 0)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]DecryptFirstPkgResponse: decryptFile type = " +
                            decryptType);
                }
                else if (srcSplitBytes.length - 1 == i)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]DecryptLastPkgResponse: decryptFile type = " + decryptType);
                }
                // Each decrypted block is appended straight to the output file in order, so the
                // file grows block by block rather than being joined at the end.
                if (isEncryptOK && result == 0)
                {

                    byte[] tmpBytes = new byte[msgLength];
                    result = -1;
                    msgLength = -1;
                    if (memoryFileinput.getInputStream().read(tmpBytes) < 0)
                    {
                        MyLog.i(TAG, "decryptFile inputStream tmpBytes in null.");
                        return null;
                    }

                    fos.write(tmpBytes);
                }
                else
                {

                    MyLog.i(TAG, "encrypt file failed, split id=" + i);
                    // Same status mapping as decryptText: 23 stays 23; 1, 13, 20 or 22 become 3;
                    // others become 0. The partial output file is left in place on this path.
                    if (result == 23)
                    {
                        er.encryptResult = 23;
                    }
                    else if (result == 1
                        || result == 13
                        || result == 20
                        || result == 22)
                    {
                        er.encryptResult = 3;
                    }
                    else
                    {
                        er.encryptResult = 0;
                    }
                    result = -1;
                    msgLength = -1;
                    er.attach = null;
                    return er;
                }
            }

            // Reached after all blocks succeed or after an empty last block.
            er.encryptResult = 0;
            er.attach = outFile.getPath();
            return er;
        }
        catch (OutOfMemoryError e1)
        {
            // Each catch removes the partial output file; control then reaches finally and the
            // trailing return null.
            MyLog.e(TAG, "outOfMeme , PATH = " +
            

            Utils.toSafeText(inFile.getPath()));
            if (outFile != null && outFile.exists())
            {
                outFile.delete();
            }

        }
        catch (InterruptedException e)
        {
            MyLog.e(TAG, "FileNotFoundException, PATH = " +
            

            Utils.toSafeText(inFile.getPath()));
            if (outFile != null && outFile.exists())
            {
                outFile.delete();
            }

        }
        catch (Exception e)
        {
            MyLog.e(TAG, "decrypt exception" ,e);
            if (outFile != null && outFile.exists())
            {
                outFile.delete();
            }

        }
        finally
        {

            MyLog.i(TAG, "decryptFile closeMemFile");
            // Releases the service memory file and callback, then the memory file wrappers that
            // were built, then the plain file streams.
            em.closeMemFile(decryptType, DECRYPT_TPYE);
            em.unregisterDeCallBacks(decodeCallBack, decryptType);

            /**
             * 确保关闭时检查创建
             */
            if (memoryFileinput != null && inputOpened != 0)
            {
                InputStream bufferInputStream = memoryFileinput.getInputStream();
                StringUtils.closeStream(bufferInputStream);
                memoryFileinput.close();
            }
            if (memoryFileOutput != null && outputOpened != 0)
            {
                OutputStream bufferOutStream = memoryFileOutput.getOutputStream();
                StringUtils.closeStream(bufferOutStream);
                memoryFileOutput.close();
            }

            StringUtils.closeStream(fis);
            StringUtils.closeStream(fos);

        }
        // Reached only after one of the catch blocks.
        return null;

    }

    /**
     * Encrypts a byte payload through the type 80 path using caller-owned memory files: blocks go
     * into memOut and replies are read from memIn. It creates no memory file and registers no
     * callback, so the wait can only end early if a registered DecryptFacade receives
     * actionDecryptRslt. Returns encryptResult 1 with the joined ciphertext, 2 when encryption is
     * switched off mid-way, 0 on a failed block, or null for null memory files, an empty block or
     * a failed read.
     */
    public static EncryptResponse localEncryptText(byte[] inputByte,
        MemoryFileEx memIn, MemoryFileEx memOut,
        EncryptServiceManager em) throws IOException {
        if (memIn == null ||
            memOut == null)
        {
            return null;
        }
        boolean isEncryptOK = false;
        ArrayList<Byte> alEncBytes = new ArrayList<Byte>();
        EncryptResponse er = new EncryptResponse();
        // Replacing the shared lock discards any leftover permit from an earlier operation.
        lock = new Semaphore(0);

        int maxLength = em.getEncryptMaxMsgInput();
        byte[][] srcSplitBytes = EncryptUtil.spliteBytesBlock(inputByte, maxLength);

        try
        {
            for (int i = 0; i < srcSplitBytes.length; i++)
            {

                if (i == 0)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]EncryptFirstPkgRequest: localEncryptText");
                }
                else if (srcSplitBytes.length - 1 == i)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]EncryptLastPkgRequest: localEncryptText");
                }
                if (srcSplitBytes[i].length == 0)
                {
                    MyLog.i(TAG, "localencryptText length == 0");
                    return null;
                }

                // Checked before each block, so switching encryption off stops the next block; the
                // caller then gets the original bytes with encryptResult 2.
                if (!EncryptHelper.checkIsEncrypt())
                {
                    MyLog.e(TAG, "localEncryptText interrupt.");
                    er.encryptResult = 2;
                    er.retBytes = new byte[inputByte.length];
                    er.retBytes = (byte[]) inputByte.clone();
                    return er;
                }

                MyLog.i(TAG, "localEncryptText msg.getEncBytes srcSplitBytes[i] = " +
                                 srcSplitBytes[i].length + "srcSplitBytes = " +

                            Utils.toSafeText(StringUtils.bytesToHexString((srcSplitBytes[i]))));
                memOut.getOutputStream().write(srcSplitBytes[i]);
                // Same request as the type 80 decrypt path except the second argument is 0 here
                // rather than 1.
                em.DataEnDecodeReq(1,
                    0,
                    80,
                    srcSplitBytes[i].length);
                MyLog.w(TAG, "localEncryptText creat EncryptDataInfo and mmsEncode Req.");
                // A timeout or a non-zero status leads to the else branch below, which returns the
                // original bytes with encryptResult 0.
                isEncryptOK = lock.tryAcquire(WAIT_CALLBACK_TIME,
                    TimeUnit.SECONDS);
                MyLog.e(TAG, "localEncryptText isEncryptOK? = " + isEncryptOK);
                if (i == 0)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]EncryptFirstPkgResponse: localEncryptText");
                }
                else if (srcSplitBytes.length - 1 == i)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]EncryptLastPkgResponse: localEncryptText");
                }
                if (isEncryptOK && result == 0)
                {

                    byte[] tmpByte = new byte[msgLength];
                    result = -1;
                    msgLength = -1;
                    if (memIn.getInputStream().read(tmpByte) < 0)
                    {
                        MyLog.i(TAG, "localEncryptText bufferInputStream is null.");
                        return null;
                    }
                    // Replies are collected as boxed bytes because their total length is only
                    // known after the last callback.
                    for (byte b : tmpByte)
                    {
                        alEncBytes.add(b);
                    }

                }
                else
                {
                    er.encryptResult = 0;
                    er.retBytes = new byte[inputByte.length];
                    er.retBytes = (byte[]) inputByte.clone();
                    return er;

                }
            }

            // Copies the collected bytes into er.retBytes in block order.
            er.retBytes = new byte[alEncBytes.size()];
            for (int i = 0; i < alEncBytes.size(); i++)
            {
                er.retBytes[i] = alEncBytes.get(i);
            }
            er.encryptResult = 1;
            return er;
        }
        catch (Exception e)
        {
            // Exceptions are logged and er is returned as filled so far instead of being thrown.
            MyLog.e(TAG, "encryptText Exception :" ,e);
            return er;
        }
        finally
        {
            // Only the streams are closed; the memory files stay owned by the caller, who must
            // close them.
            StringUtils.closeStream(memOut.getOutputStream());
            StringUtils.closeStream(memIn.getInputStream());
        }
    }

    /**
     * Encrypts a file block by block through the type 80 path into a same-named copy in a new
     * timestamped folder beside it, using caller-owned memory files as in localEncryptText.
     * Returns the output file on success, or null on an empty name, read failure, empty block,
     * failed or timed-out block, or a caught error.
     */
    public static File localEncryptFile(File file,
        MemoryFileEx memIn, MemoryFileEx memOut,
        EncryptServiceManager em) throws IOException ,
        InterruptedException {
        MyLog.i(TAG, "localEncryptFile is start!");
        // The whole file is read into memory; the buffer is sized before the try block, so the
        // catch blocks here do not cover this allocation.
        byte[] buffer = new byte[(int) file.length()];
        boolean isEncryptOK = false;
        FileInputStream fis = null;

        FileOutputStream fos = null;
        File outputFile = null;
        // Fresh zero-permit semaphore, shared with the callback, as in the other methods.
        lock = new Semaphore(0);

        try
        {
            MyLog.i(TAG, "localEncryptFile file.getPath() = " +

            Utils.toSafeText(file.getPath()));
            String strBody = file.getName();
            String suffix = "";
            if (TextUtils.isEmpty(file.getName()))
            {
                MyLog.i(TAG, "localEncryptFile file.getName() = null");
                return null;
            }
            int dot = file.getName().lastIndexOf(".");
            if (dot > 0)
            {
                strBody = file.getName().substring(0, dot);
                suffix = file.getName().substring(dot);
            }
            // Same naming as decryptFile: the output keeps the input name inside a new folder
            // named by the current time in milliseconds.
            String dir =
                file.getParent() + File.separator + System.currentTimeMillis();
            File filedir = new File(dir);
            if (!filedir.exists())
            {
                filedir.mkdirs();
            }
            outputFile =
                new File(dir + File.separator + strBody + suffix);
            MyLog.i(TAG, "localEncryptFile outputFile.getPath() = " +

            Utils.toSafeText(outputFile.getPath()));
            fis = new FileInputStream(file);
            fos = new FileOutputStream(outputFile);

            // Only an end-of-stream result is rejected; the buffer is then split by the encrypt
            // limit.
            if (fis.read(buffer) < 0)
            {
                MyLog.i(TAG, "localEncryptFile fis read is null.");
                return null;
            }

            int maxLength = em.getEncryptMaxMsgInput();
            byte[][] srcSplitBytes = EncryptUtil.spliteBytesBlock(buffer, maxLength);
            for (int i = 0; i < srcSplitBytes.length; i++)
            {
                MyLog.i(TAG, "localEncryptFile srcSplitBytes i =: " + i +

                        ", srcSplitBytes[i] = : " + srcSplitBytes[i].length);
                if (i == 0)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]EncryptFirstPkgRequest: localEncryptFile");
                }
                else if (srcSplitBytes.length - 1 == i)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]EncryptLastPkgRequest: localEncryptFile");
                }

                if (srcSplitBytes[i].length == 0)
                {
                    MyLog.i(TAG, "localencryptFile length == 0");
                    return null;
                }
                if (i < (srcSplitBytes.length - 1))
                {
                    int len = srcSplitBytes[i].length;
                    MyLog.i(TAG, "localEncryptFile memoryFileOutput write." +

                    " len  = " + maxLength);
                    memOut.getOutputStream().write(srcSplitBytes[i]);
                }
                else if (i == srcSplitBytes.length - 1)
                {
                    // As in decryptFile, the last block is cut to the remaining byte count, e.g.
                    // 2500 bytes with maxLength 1000 leaves 500 for block 2.
                    int len = buffer.length - i * maxLength;
                    byte[] encBytes = Arrays.copyOfRange(srcSplitBytes[i], 0, len);
                    MyLog.i(TAG, "localEncryptFile memoryFileOutput write" +
                                 ".len = " + len);
                    if (encBytes == null || encBytes.length == 0)
                    {
                        MyLog.i(TAG, "localEncryptFile memoryFileOutput encBytes is e" +
                                     "mpty ");
                        break;
                    }
                    memOut.getOutputStream().write(encBytes);
                }
                em.DataEnDecodeReq(1,
                    0,
                    80,
                    srcSplitBytes[i].length);
                MyLog.i(TAG, "localEncryptFile , creat EncryptDataInfo and mmsEnc" +
                             "odeReq.");
                isEncryptOK = lock.tryAcquire(WAIT_CALLBACK_TIME,
                    TimeUnit.SECONDS);
                MyLog.i(TAG, "localEncryptFile isEncryptOK? = " + isEncryptOK);
                if (i == 0)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]EncryptFirstPkgResponse: localEncryptFile");
                }
                else if (srcSplitBytes.length - 1 == i)
                {
                    MyLog.i("SP_KPI",
                        "[SMS]EncryptLastPkgResponse: localEncryptFile");
                }
                // Each encrypted reply is appended to the output file in block order.
                if (isEncryptOK && result == 0)
                {
                    byte[] tmpBytes = new byte[msgLength];
                    result = -1;
                    msgLength = -1;
                    if (memIn.getInputStream()
                            .read(tmpBytes) < 0)
                    {
                        MyLog.i(TAG, "encryptFile inputStream tmpBytes is null.");
                        return null;
                    }

                    fos.write(tmpBytes);
                }
                else
                {

                    MyLog.e(TAG, "encrypt file failed, split id=" + i);
                    return null;

                }
            }

        }
        catch (OutOfMemoryError e1)
        {
            MyLog.e(TAG, "OutOfMemory Error, PATH = " +

            Utils.toSafeText(file.getPath()));
            // Each catch deletes the partial output file before returning null.
            if (outputFile != null && outputFile.exists())
            {
                outputFile.delete();
            }

            return null;
        }
        catch (InterruptedException e1)
        {
            MyLog.e(TAG, "InterruptedException, PATH = " +
            

            Utils.toSafeText(file.getPath()));
            if (outputFile != null && outputFile.exists())
            {
                outputFile.delete();
            }

            return null;
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "encryptFile exception", e);
            if (outputFile != null && outputFile.exists())
            {
                outputFile.delete();
            }

            return null;
        }
        finally
        {
            // Closes the file streams and the caller's memory file streams on every path, but not
            // the memory files themselves.
            StringUtils.closeStream(fis);
            StringUtils.closeStream(fos);
            StringUtils.closeStream(memOut.getOutputStream());
            StringUtils.closeStream(memIn.getInputStream());
        }
        // Reached after all blocks are written or after an empty last block ends the loop.
        return outputFile;
    }

}
