/*
 * Holds a pair of shared memory regions that carry data to and from the encryption service: bytes
 * written go into the input region and results are read from the output region. The constructor
 * stores the service type, createMemFile asks the default EncryptServiceManager for a file of
 * MAX_BYTE_LENGTH bytes and maps its two descriptors, and closeShareMemory asks the service to
 * close the file for the same type and business type. createMemFile must come before writeBytes
 * and readBytes, which otherwise log and return, with readBytes returning -1.
 */
package lte.trunk.tapp.sdk.encrypt.tdapi;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

import lte.trunk.os.MemoryFileEx;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;
import lte.trunk.terminal.encryptservice.ShareMemoryFiles;

/**
 * 共享内存类
 */
public class ShareMemory
{
    /**
     * Four mebibytes less one byte, 4194303, used both for the service request and for each mapped
     * region.
     */
    private final static int MAX_BYTE_LENGTH = 1024 * 1024 * 4 - 1;
    private final static int FS_IN = 1;
    private final static int FS_OUT = 2;
    
    MemoryFileEx mfWrite = null;
    MemoryFileEx mfRead = null;
    int mType;
    int busyType;
    EncryptServiceManager mEncryptServiceManager;
    ShareMemoryFiles smf;
    
    public ShareMemory(EncryptServiceManager encryptServiceManager, int type)
    {
        // Type 2 becomes 3 and every other value is kept: 2 gives 3, 3 stays 3, 1 stays 1.
        mType = type == 2 ? 3
                : type;
        mEncryptServiceManager = encryptServiceManager;
    }
    
    /**
     * 创建共享文件，所有与加解密的操作都要先调用此接口 首先申请一块新的共享内存，然后与发送端与接收端的句柄建立映射关系
     */
    public void createMemFile(int bussType)
    {
        // Kept so that closeShareMemory names the same business type when it releases the file.
        busyType = bussType;
        FileDescriptor fsIn = null;
        FileDescriptor fsOut = null;
        
        try
        {
            smf = EncryptServiceManager.getDefault().createMMSFile(MAX_BYTE_LENGTH, mType, bussType);
            fsIn = smf.getFileDescriptor(FS_IN);
            fsOut = smf.getFileDescriptor(FS_OUT);
            if (!fsIn.valid() || !fsOut.valid())
            {
                MyLog.e("TAPP_ENCRYPT", "fsIn or fsOut invalid");
                // Thrown only to reach the catch below, which prints the trace; the method goes on
                // and the second block still tries to map both descriptors.
                throw new IOException();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        try
        {
            // Descriptor 1 backs the write side and descriptor 2 the read side; a field whose
            // construction throws stays null, and the matching read or write method then returns
            // early.
            mfWrite = new MemoryFileEx(fsIn, MAX_BYTE_LENGTH, mType);
            mfRead = new MemoryFileEx(fsOut, MAX_BYTE_LENGTH, mType);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 写字节流到共享内存
     * 
     * @param writeBytes
     *            待写的字节流
     */
    public void writeBytes(byte[] writeBytes)
    {
        OutputStream out = null;
        if (mfWrite == null)
        {
            MyLog.e("TAPP_ENCRYPT", "mfWrite == null");
            return;
        }

        try
        {
            // Each call opens a new stream and closes it in the finally block, whether or not the
            // write succeeded.
            out = mfWrite.getOutputStream();
            if (out != null)
            {
                out.write(writeBytes);
            }
        }
        catch (IOException ex)
        {
            MyLog.e("TAPP_ENCRYPT", "processEncrypt occurs an exception:", ex);
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 从共享内存读取字节流
     * 
     */
    public int readBytes(byte[] readBytes)
    {
        int ret = -1;
        
        if (mfRead == null)
        {
            MyLog.e("TAPP_ENCRYPT", "mfRead == null");
            return ret;
        }

        try
        {
            // A single read into the caller's array starting at index 0. The result is the number
            // of bytes read, or -1 at end of stream, and it also stays -1 if the read throws.
            ret = mfRead.getInputStream().read(readBytes);
            MyLog.i("TAPP_ENCRYPT", "readBytes sm.readBytes ret = " + ret);
            MyLog.i("TAPP_ENCRYPT", "readBytes resultLength : " + readBytes.length);
            MyLog.i("TAPP_ENCRYPT", "readBytes result : " + readBytes);
            if (ret < 0)
            {
                MyLog.e("TAPP_ENCRYPT", "ret < 0");
            }
        }
        catch (IOException e)
        {
            MyLog.e("TAPP_ENCRYPT", "getEncrptResult occurs an exception:", e);
        }
        
        return ret;
    }
    
    /**
     * 释放共享文件描述符，所有的加解密操作完成后需调用次接口
     */
    public void closeShareMemory()
    {
        EncryptServiceManager.getDefault().closeMemFile(mType, busyType);
    }
    
}
