/*
 * Encrypts an MMS message's body, subject and attachment through the terminal encryption service,
 * passing data to and from it over shared memory. encryptMms creates the shared memory files and
 * registers an instance of this class as the callback. It then calls encryptText and encryptFile,
 * which split their input into blocks, write each block, send mmsEncodeReq and wait on the static
 * semaphore. The service answers through actionEncryptRslt, which stores the key, result code and
 * output length in static fields and releases the semaphore, so the waiting method can read the
 * encrypted block back. These static fields are shared by every instance and call, so each
 * request, wait and read cycle has to finish before the next request starts.
 */
package lte.trunk.tapp.sms.encrypt;

import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.os.MemoryFileEx;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sms.utils.StringUtils;
import lte.trunk.terminal.encryptservice.EncryptDataInfo;
import lte.trunk.terminal.encryptservice.EncryptRslt;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;
import lte.trunk.terminal.encryptservice.ICallBackEncrypt;
import lte.trunk.terminal.encryptservice.ShareMemoryFiles;

/**
 * Callback stub that the encryption service invokes; encryptMms registers a new instance on each
 * call, but every answer is stored in the static fields below.
 */
public class EncryptFacade extends ICallBackEncrypt.Stub
{
    private static final String TAG = "EncryptFacade";

    /**
     * Passed to tryAcquire with TimeUnit.SECONDS, so each block waits up to 1200 seconds (20
     * minutes) for actionEncryptRslt.
     */
    private static final int WAIT_CALLBACK_TIME = 1200;

    /**
     * Created with zero permits before each encryption run, so each tryAcquire blocks until
     * actionEncryptRslt calls release for that request.
     */
    private static Semaphore lock;

    //密钥
    private static byte[] dencKey = null;
    //密钥长度
    private static int keyLen = -1;
    /********************
     *
     * 加解密结果码
     *  0        成功
     *  1        校验和错误
     *  18       无权使用
     *  23       无效的时间戳
     *
     * *****************
     */
    private static int result = -1;
    /**
     * Length of the encrypted output the service reported for the last block; the reader allocates
     * exactly this many bytes and then resets it to -1.
     */
    private static int msgLength = -1;

    /**
     * The same type code goes to createMMSFile, setEncodeCallBacks, MemoryFileEx, closeMemFile and
     * unregisterEnCallBacks, so all of them address one channel.
     */
    private static final int MMS_TPYE = 3;

    /**
     * Runs when the service finishes a block. A null result or null key returns without releasing
     * the semaphore, so the waiting method times out instead of reading. Otherwise at most keyLen
     * bytes are copied: with keyLen 16 and a decryptKey of 8 bytes, bytes 8 to 15 of dencKey stay
     * zero.
     */
    @Override
    public void actionEncryptRslt(EncryptRslt opKey, int outLength)
    {
        if (opKey == null)
        {
            MyLog.w("SP_KPI","[SMS]EncryptKeyResponse: actionEncryptRslt opKey is null.");
            return;
        }
        if (opKey.decryptKey == null)
        {
            MyLog.e(TAG, "opKey.decryptKey is null");
            return;
        }
        MyLog.i("SP_KPI","[SMS]EncryptKeyResponse: actionEncryptRslt reslut=" + opKey.reslut + ", dencKey = "
            + Utils.toSafeText(opKey.decryptKey.toString()) + "dencKeylen =" + opKey.keyLen + ", resultLength = " + outLength + ",Ok(0)/Checksum error(1)/"
            + "Unauthorized(18)/Invalid TimeStamp(23)");
        dencKey = new byte[opKey.keyLen];
        for (int j = 0; j < opKey.keyLen && j < opKey.decryptKey.length; j++)
        {
            dencKey[j] = opKey.decryptKey[j];
        }
        keyLen = opKey.keyLen;
        result = opKey.reslut;
        msgLength = outLength;
        // Release comes last so the woken thread finds result and msgLength already set.
        lock.release();
    }

    /**
     * Encrypts body, subject and attachment in place on msg and returns the response with its own
     * copy of the decryption key. Returns null if any part fails, if the shared memory cannot be
     * set up, or if no key has been stored. The finally block closes and unregisters on every
     * path, including the early returns.
     */
    public static EncryptResponse encryptMms(ESmsMsg msg, EncryptServiceManager mServiceManager) throws IOException, InterruptedException
    {
        EncryptResponse er = new EncryptResponse();
        EncryptFacade encodeCallBacks = new EncryptFacade();
        ShareMemoryFiles smf = null;
        FileDescriptor fsOut;
        FileDescriptor fsIn;
        MemoryFileEx memoryFileOutputStream = null;
        MemoryFileEx memoryFileInputStream = null;
        try
        {
            int maxLength = mServiceManager.getEncryptMaxMsgInput();
            int maxLengthDecrypt = mServiceManager.getDecryptMaxMsgInput();
            MyLog.i(TAG, "EncryptMaxMsgInput length：　" + maxLength
                + " DecryptMaxMsgInput :" + maxLengthDecrypt);
            // The shared area is sized by the decrypt input maximum; the read-side MemoryFileEx
            // uses that size and the write side uses the encrypt maximum.
            smf = mServiceManager.createMMSFile(maxLengthDecrypt, MMS_TPYE, 0);
            if (smf != null)
            {
                // Registered before any request so the callback is in place when the first answer
                // arrives.
                mServiceManager.setEncodeCallBacks(encodeCallBacks, MMS_TPYE);
                MyLog.i(TAG, "encryptMms setEncodeCallBacks !");
                fsIn = smf.getFileDescriptor(1);
                fsOut = smf.getFileDescriptor(2);
                MyLog.i(TAG, "fsIn = " + fsIn + ",fsOut = " + fsOut);
                if (!fsIn.valid() || !fsOut.valid())
                {
                    MyLog.e(TAG, "fsIn or fsOut invalid");
                    return null;
                }

                // Reads go through descriptor 2 and writes go through descriptor 1.
                memoryFileInputStream = new MemoryFileEx(fsOut, maxLengthDecrypt, MMS_TPYE);
                memoryFileOutputStream = new MemoryFileEx(fsIn,maxLength,MMS_TPYE);
                if (!TextUtils.isEmpty(msg.getMsgText()))
                {
                    // Text becomes bytes in the platform default charset; the encrypted bytes are
                    // turned back into a String the same way, and the raw bytes are kept
                    // separately through setEncBytes.
                    byte[] inputByte = msg.getMsgText().getBytes();
                    er = encryptText(inputByte,
                        msg.getMsgType(), msg.getTo(), msg.isThirdPartyReceiver(),
                        memoryFileInputStream,memoryFileOutputStream,mServiceManager);
                    // Only encryptResult 1 counts as success; encryptText's fallback of 0 with the
                    // plain bytes is treated as failure, and the method returns null.
                    if (er != null && er.retBytes != null && er.encryptResult == 1)
                    {
                        msg.setEncBytes(er.retBytes);
                        String newMsg = new String(er.retBytes);
                        msg.setMsgText(newMsg);
                        MyLog.w(TAG, "encryptMms setEncBytes...");
                    }
                    else
                    {
                        MyLog.i(TAG, "encryptMms encrypt body error");
                        return null;
                    }
                }

                if (!TextUtils.isEmpty(msg.getSubject()))
                {
                    byte[] inputByte = msg.getSubject().getBytes();
                    er = encryptText(inputByte, msg.getMsgType(),msg.getTo(),
                        msg.isThirdPartyReceiver(), memoryFileInputStream,memoryFileOutputStream,mServiceManager);
                    if (er != null && er.retBytes != null && er.encryptResult == 1)
                    {
                        msg.setEncSubject(er.retBytes);
                        String newSubject = new String(er.retBytes);
                        msg.setSubject(newSubject);
                        MyLog.w(TAG, "encryptMms setEncSubject...");
                    }
                    else
                    {
                        MyLog.i(TAG, "encryptMms encrypt subject error");
                        return null;
                    }
                }

                // The attachment is encrypted into a new file; msg keeps the original path in
                // attach and gets the new path in encAttach.
                if (!TextUtils.isEmpty(msg.getAttach()))
                {
                    File file = new File(msg.getAttach());
                    File outputFile = encryptFile(file,memoryFileInputStream,memoryFileOutputStream,msg.getMsgType(), msg.getTo(), mServiceManager);
                    if (outputFile == null)
                    {
                        MyLog.i(TAG, "encryptMms encrypt attach error");
                        return null;
                    }
                    MyLog.i(TAG, "encryptMms encrypt attach outputfile = " + Utils.toSafeText(outputFile.getPath()));
                    msg.setEncAttach(outputFile.getPath());
                    msg.setAttach(file.getPath());
                    // An attachment alone also marks the response as encrypted, so a message with
                    // no text still reports encryptResult 1.
                    if (er != null)
                    {
                        er.encryptResult = 1;
                    }
                }

                // Thumbnails are not encrypted; both thumbnail fields on msg are cleared instead.
                if (!TextUtils.isEmpty(msg.getAttachThumb()))
                {
                    msg.setEncAttachThumb(null);
                    msg.setAttachThumb(null);
                    if (er != null)
                    {
                        er.encryptResult = 1;
                    }
                }

                // The response is returned only once actionEncryptRslt has stored a key, and it
                // gets a clone of that key.
                if (er!=null && dencKey!=null)
                {
                    er.decryptKey = dencKey.clone();
                    return er;
                }else
                {
                    MyLog.i(TAG, "encryptMms er or dencKey is null.");
                }
            }
            else
            {
                MyLog.e(TAG,"createMMSFile failed, smf == null");
            }
        }catch (Exception e)
        {
            // After logging, control reaches the final return null once the finally block has
            // cleaned up.
            MyLog.e(TAG, "encryptMms exception :" + e, e);
        } finally
        {
            MyLog.i(TAG, "encryptMms closeMemFile");
            mServiceManager.closeMemFile(MMS_TPYE,0);
            mServiceManager.unregisterEnCallBacks(encodeCallBacks,MMS_TPYE);
            if (memoryFileOutputStream != null)
            {
                memoryFileOutputStream.close();
            }
            if (memoryFileInputStream != null)
            {
                memoryFileInputStream.close();
            }
        }

        return null;
    }

    /**
     * Encrypts inputByte block by block and joins the encrypted blocks into retBytes with
     * encryptResult 1. Returns null when either shared stream is null, a block is empty or a read
     * hits end of stream. If the service fails or times out on any block, it returns encryptResult
     * 0 with a copy of the original bytes. Both shared streams are closed in finally.
     */
    public static EncryptResponse encryptText(byte[] inputByte, String msgType, String to,
        boolean thirdPartyReceiver, MemoryFileEx memoryFileInputstream,
        MemoryFileEx memoryFileOutputstream, EncryptServiceManager mServiceManager) throws IOException
    {
        EncryptResponse er = null;
        if (memoryFileInputstream != null && memoryFileOutputstream != null)
        {
            ArrayList<Byte> alEncBytes = new ArrayList<Byte>();
            er = new EncryptResponse();
            // Zero permits, so each tryAcquire below waits for one release from actionEncryptRslt.
            lock = new Semaphore(0);
            EncryptUtil.waitTime(100);
            int maxLength = mServiceManager.getEncryptMaxMsgInput();
            byte[][] srcSplitBytes = EncryptUtil.spliteBytesBlock(
                inputByte, maxLength);
            try
            {
                for (int i = 0; i < srcSplitBytes.length; i++)
                {
                    MyLog.i(TAG, "msg.getEncBytes srcSplitBytes[i] = " + srcSplitBytes[i].length + "srcSplitBytes" +
                        " = " + Utils.toSafeText(StringUtils.bytesToHexString(srcSplitBytes[i])));
                    if(i == 0)
                    {
                        MyLog.i("SP_KPI","[SMS]EncryptFirstPkgRequest: encryptText");
                    }else if ((srcSplitBytes.length - 1) == i)
                    {
                        MyLog.i("SP_KPI","[SMS]EncryptLastPkgRequest: encryptText");
                    }
                    // The plain block is written to shared memory before the request, because the
                    // request carries only its length.
                    memoryFileOutputstream.getOutputStream().write(srcSplitBytes[i]);
                    // The third-party flag reaches the service as 1 or 0.
                    int third = thirdPartyReceiver ? 1 : 0;
                    if(srcSplitBytes[i].length != 0)
                    {
                        EncryptDataInfo edi = EncryptUtil.getEncryptDataInfo(
                            msgType, to, srcSplitBytes[i].length, third);
                        mServiceManager.mmsEncodeReq(edi);
                        MyLog.i("SP_KPI","[SMS]EncryptKeyRequest:encryptText creat EncryptDataInfo and mmsEncodeReq.");
                        // False means no callback arrived in time, and that case takes the same
                        // branch as a failed result code.
                        boolean isEncryptOK = lock.tryAcquire(WAIT_CALLBACK_TIME, TimeUnit.SECONDS);
                        MyLog.e(TAG, "encryptText isEncryptOK? = " + isEncryptOK);
                        if(i == 0)
                        {
                            MyLog.i("SP_KPI","[SMS]EncryptFirstPkgResponse: encryptText");
                        }else if ((srcSplitBytes.length - 1) == i)
                        {
                            MyLog.i("SP_KPI","[SMS]EncryptLastPkgResponse: encryptText");
                        }
                        // Result 0 is success according to the result-code table above.
                        if (isEncryptOK && (result == 0)) //encrypt success
                        {
                            byte[] tmpByte = new byte[msgLength];
                            // Reset before reading so a later block cannot take this block's code
                            // and length as its own answer.
                            result = -1;
                            msgLength = -1;

                            // All msgLength bytes of the buffer are appended to the output, one
                            // Byte per element, in block order.
                            int inputLength = memoryFileInputstream.getInputStream().read(tmpByte);
                            if (inputLength >= 0)
                            {
                                for (byte b : tmpByte)
                                {
                                    alEncBytes.add(b);
                                }
                            }
                            else
                            {
                                MyLog.i(TAG, "encryptText bufferInputStream is null.");
                                return null;
                            }
                        }
                        else //encrypt failed
                        {
                            // On failure the caller gets the unencrypted input and encryptResult
                            // 0, and any ciphertext collected so far is dropped.
                            er.encryptResult = 0;
                            er.retBytes = new byte[inputByte.length];
                            er.retBytes = inputByte.clone();
                            return er;
                        }
                    }
                    else
                    {
                        MyLog.i(TAG, "encryptText length == 0");
                        return null;
                    }
                }
                // Unboxes the collected bytes into one array in the order the blocks were
                // encrypted.
                er.retBytes = new byte[alEncBytes.size()];
                for (int i = 0; i < alEncBytes.size(); i++)
                {
                    er.retBytes[i] = alEncBytes.get(i);
                }
                er.encryptResult = 1;
                er.decryptKey = dencKey.clone();
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "encryptText Exception :", e);
            } finally
            {
                // Both shared streams are closed after each call, whatever the outcome.
                StringUtils.closeStream(memoryFileOutputstream.getOutputStream());
                StringUtils.closeStream(memoryFileInputstream.getInputStream());
            }
        }
        return er;
    }

    /**
     * Reads the whole file into memory, encrypts it block by block through the shared streams and
     * appends each encrypted block to a new file. Returns that file, or null on any failure. On
     * OutOfMemoryError, InterruptedException or IOException, the partly written output file is
     * deleted.
     */
    public static File encryptFile(File file, MemoryFileEx memoryFileInputstream, MemoryFileEx memoryFileOutputstream, String msgType, String to,
        EncryptServiceManager mServiceManager) throws IOException, InterruptedException
    {
        MyLog.i(TAG, "encryptFile is start!");
        // The buffer is sized from file.length(), so the whole file is held in memory; if that
        // fails, the OutOfMemoryError branch handles it.
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File outputFile = null;
        int len;
        lock = new Semaphore(0);
        try
        {
            MyLog.i(TAG, "encryptFile file.getPath() = " + Utils.toSafeText(file.getPath()));
            String fileName = file.getName();
            String suffixal = "";
            if (TextUtils.isEmpty(file.getName()))
            {
                MyLog.i(TAG, "encryptFile file.getName() = null");
                return null;
            }
            // A suffix is split off only when a dot appears after the first character: photo.jpg
            // gives photo and .jpg, while .nomedia keeps its whole name and no suffix.
            if (file.getName().lastIndexOf(".") > 0)
            {
                fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
                suffixal = file.getName().substring(file.getName().lastIndexOf("."));
            }
            // Output goes into a new folder under the source folder, named by the current
            // milliseconds, so the encrypted file keeps the original name without replacing the
            // source.
            String temp = file.getParent() + File.separator + System.currentTimeMillis();
            File outputFileDir = new File(temp);
            if (!outputFileDir.exists())
            {
                outputFileDir.mkdirs();
            }
            outputFile = new File(temp + File.separator + fileName + suffixal);
            MyLog.i(TAG, "encryptFile outputFile.getPath() = " + Utils.toSafeText(outputFile.getPath()));
            fis = new FileInputStream(file);
            fos = new FileOutputStream(outputFile);
            // The buffer is used after this one read; only a negative count is treated as failure.
            int input = fis.read(buffer);
            if (input >= 0)
            {
                int maxLength = mServiceManager.getEncryptMaxMsgInput();
                byte[][] srcSplitBytes = EncryptUtil.spliteBytesBlock(buffer, maxLength);
                for (int i = 0; i < srcSplitBytes.length; i++)
                {
                    MyLog.i(TAG, "encryptFile srcSplitBytes i =: " + i + ", srcSplitBytes[i] = : "
                        + srcSplitBytes[i].length);
                    if(i == 0)
                    {
                        MyLog.i("SP_KPI","[SMS]EncryptFirstPkgRequest");
                    }else if ((srcSplitBytes.length - 1) == i)
                    {
                        MyLog.i("SP_KPI","[SMS]EncryptLastPkgRequest");
                    }
                    if (srcSplitBytes[i].length != 0)
                    {
                        len = 0;
                        // Every block except the last goes to the service whole.
                        if (i < srcSplitBytes.length - 1)
                        {
                            len = srcSplitBytes[i].length;
                            MyLog.i(TAG, "encryptFile memoryFileOutput write. len  = " + maxLength);
                            memoryFileOutputstream.getOutputStream().write(srcSplitBytes[i]);
                        }
                        else if (i == (srcSplitBytes.length - 1))
                        {
                            // The last block's length comes from the file size: with a 2500-byte
                            // file, maxLength 1000 and i 2, len is 2500 - 2000 = 500, and only
                            // those first 500 bytes are written.
                            len = buffer.length - i * maxLength;
                            byte[] encBytes = Arrays.copyOfRange(srcSplitBytes[i], 0, len);
                            MyLog.i(TAG, "encryptFile memoryFileOutput write. len  = " + len);
                            // An empty last block ends the loop, and the file written so far is
                            // returned.
                            if(encBytes == null || encBytes.length == 0)
                            {
                                MyLog.i(TAG, "encryptFile memoryFileOutput write. encByte is empty");
                                break;
                            }
                            memoryFileOutputstream.getOutputStream().write(encBytes);
                        }
                        // The third-party flag is always 0 for attachments, and len is the number
                        // of bytes just written to shared memory.
                        EncryptDataInfo edi = EncryptUtil.getEncryptDataInfo(
                            msgType, to, len, 0);

                        mServiceManager.mmsEncodeReq(edi);
                        MyLog.i("SP_KPI","[SMS]EncryptKeyRequest:encryptFile , creat EncryptDataInfo and mmsEncodeReq");
                        boolean isEncryptOK = lock.tryAcquire(WAIT_CALLBACK_TIME, TimeUnit.SECONDS);
                        MyLog.i(TAG, "encryptFile isEncryptOK? = " + isEncryptOK);
                        if(i == 0)
                        {
                            MyLog.i("SP_KPI","[SMS]EncryptFirstPkgResponse");
                        }else if ((srcSplitBytes.length - 1) == i)
                        {
                            MyLog.i("SP_KPI","[SMS]EncryptLastPkgResponse");
                        }
                        // Success needs both a callback within the timeout and result 0.
                        if (isEncryptOK && (result == 0))//encrypt success
                        {
                            byte[] tmpBytes = new byte[msgLength];
                            result = -1;
                            msgLength = -1;

                            int inputLength = memoryFileInputstream.getInputStream().read(tmpBytes);
                            if (inputLength >= 0)
                            {
                                // Each encrypted block is appended to the output file in the order
                                // the blocks were sent.
                                fos.write(tmpBytes); // write encByte
                            }
                            else
                            {
                                MyLog.i(TAG, "encryptFile inputStream tmpBytes is null.");
                                return null;
                            }
                        }
                        else //encrypt failed
                        {
                            // Unlike encryptText, a failed block gives no plain fallback here; the
                            // whole attachment fails with null.
                            MyLog.e(TAG, "encrypt file failed, split id=" + i);
                            return null;
                        }
                    }
                    else
                    {
                        MyLog.i(TAG, "encryptFile length == 0");
                        return null;
                    }
                }
            }
            else
            {
                MyLog.i(TAG, "encryptFile fis read is null.");
                return null;
            }
        }
        catch (OutOfMemoryError e)
        {
            MyLog.e(TAG, "OutOfMemoryError, PATH = " + Utils.toSafeText(file.getPath()));
            if (outputFile != null && outputFile.exists())
            {
                outputFile.delete();
            }
            return null;
        }
        catch (InterruptedException e)
        {
            MyLog.e(TAG, "InterruptedException, PATH = " + Utils.toSafeText(file.getPath()));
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
            // The file streams and both shared streams are closed whether or not encryption
            // succeeded.
            StringUtils.closeStream(fis);
            StringUtils.closeStream(fos);
            StringUtils.closeStream(memoryFileOutputstream.getOutputStream());
            StringUtils.closeStream(memoryFileInputstream.getInputStream());
        }
        return outputFile;
    }
}
