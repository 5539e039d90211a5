/*
 * Builds the parameter objects sent to the encryption service and reshapes byte arrays around
 * those calls. The two builders map a four-digit content-type string to a service type code and
 * copy the lengths. For decryption they also copy the key into the object's fixed key buffer, and
 * an unknown content type gives null. spliteBytesBlock cuts a payload into fixed-size, zero-padded
 * blocks, and catBytesBlock joins such blocks back, ending at the first zero byte, so data
 * survives a round trip only if it holds no zero bytes. All methods are static and keep no state.
 */
package lte.trunk.tapp.sms.encrypt;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.encryptservice.DecryptDataInfo;
import lte.trunk.terminal.encryptservice.EncryptDataInfo;

/**
 * <p>
 * 加密服务公共辅助类</p>
 * 
 */
public class EncryptUtil
{
    private static final String TAG = "EncryptUtil";

    // 短信
    private static final int ENCRYPTDATAINFO_TYPE_SMS = 2;

    // 彩信内容类型定义
    private static final int ENCRYPTDATAINFO_TYPE_MMS = 3;

    // gis
    private static final int ENCRYPTDATAINFO_TYPE_GIS = 2;
    
    // 短信
    private static final int DECRYPTDATAINFO_TYPE_SMS = 2;
    
    // 彩信内容类型定义
    private static final int DECRYPTDATAINFO_TYPE_MMS = 3;
    
    // gis
    private static final int DECRYPTDATAINFO_TYPE_GIS = 2;

    /**
     * 生成加密参数对象
     * @param contentType 内容类型
     * @param tun 移动台号码
     * @param len1 加密参数1
     * @param len2 加密参数2
     * 
     * @return 加密参数对象
     */
    public static EncryptDataInfo getEncryptDataInfo(String contentType, String tun, int len1, int len2)
    {
        // Only "0101" (SMS, type 2), "0104" (MMS, type 3) and "0006" (GIS, also type 2) are
        // accepted; any other string yields null. The GIS branch sets len1 only, and transId is
        // always 1.
        EncryptDataInfo edi = new EncryptDataInfo(null);
        edi.tun = tun;
        edi.transId = 1;
        if (contentType.equals("0101"))
        {
            edi.type = ENCRYPTDATAINFO_TYPE_SMS;
            edi.len1 = len1;
            edi.len2 = len2;
        }
        else if (contentType.equals("0104"))
        {
            edi.type = ENCRYPTDATAINFO_TYPE_MMS;
            edi.len1 = len1;
            edi.len2 = len2;
        }
        else if (contentType.equals("0006"))
        {
            edi.type = ENCRYPTDATAINFO_TYPE_GIS;
            edi.len1 = len1;
        }
        else
        {
            return null;
        }

        return edi;
    }
    
    /**
     * 生成解密参数对象
     * @param contentType 内容类型
     * @param msgKey 解密密钥
     * @param len1 解密参数1
     * @param len2 解密参数2
     * 
     * @return 解密参数对象
     */
    public static DecryptDataInfo getDecryptDataInfo(String contentType, byte[] msgKey, int len1, int len2)
    {
        if (contentType == null || msgKey == null)
        {
            return null;
        }

        DecryptDataInfo ddi = new DecryptDataInfo(null);
        MyLog.i(TAG, "DecryptDataInfo keyLen = " + msgKey.length);
        // Copies no more bytes than the object's key buffer holds, but keyLen below records the
        // full caller key length; for example, a 20-byte key and a 16-byte buffer would copy 16
        // bytes and set keyLen to 20.
        for (int i = 0; i < msgKey.length && i < ddi.decryptKey.length; i++)
        {
            ddi.decryptKey[i] = msgKey[i];
        }

        ddi.transId = 1;
        ddi.keyLen = msgKey.length;

        if (contentType.equals("0101"))
        {
            ddi.type = DECRYPTDATAINFO_TYPE_SMS;
            ddi.len1 = len1;
            ddi.len2 = len2;
        }
        else if (contentType.equals("0104"))
        {
            ddi.type = DECRYPTDATAINFO_TYPE_MMS;
            ddi.len1 = len1;
            ddi.len2 = len2;
        }
        else if (contentType.equals("0006"))
        {
            // Unlike the encrypt builder, the GIS branch here also passes len2.
            ddi.type = DECRYPTDATAINFO_TYPE_GIS;
            ddi.len1 = len1;
            ddi.len2 = len2;
        }
        else
        {
            return null;
        }

        return ddi;
    }
    
    /**
     * 生成解密参数对象
     * @param decryptKey 解密密钥
     * @param len1 解密参数1
     * 
     * @return 解密参数对象
     */
    public static DecryptDataInfo getDecryptDataInfoForAttach(byte[] decryptKey, int len1)
    {
        // Always builds an MMS-type (3) request with only len1 set. The key must be non-null,
        // since its length is read directly.
        DecryptDataInfo ddi = new DecryptDataInfo(null);
        for (int i = 0; i < decryptKey.length && i < ddi.decryptKey.length; i++)
        {
            ddi.decryptKey[i] = decryptKey[i];
        }

        ddi.transId = 1;
        ddi.keyLen = decryptKey.length;

        ddi.type = DECRYPTDATAINFO_TYPE_MMS;
        ddi.len1 = len1;
        return ddi;
    }

    /**
     * 字节数组拆分数组及填充数组
     * @param orgBytes 原始待拆分的字节数组
     * @param subBytes 拆分后的子块最大长度
     * 
     * @return 拆分结果数组
     */
    public static byte[][] spliteBytesBlock(byte[] orgBytes, int subBytes)
    {
        byte[][] retBytes;
        // 原始文本长度小于最大分割长度，直接单包处理，不拆包了
        if (orgBytes.length <= subBytes)
        {
            // A payload no longer than one block is returned as a single block of its own exact
            // length, with no padding.
            retBytes = new byte[1][orgBytes.length];
            for (int i = 0; i < orgBytes.length; i++)
            {
                retBytes[0][i] = orgBytes[i];
            }
        }
        else
        {
            // 子块个数向上取整
            int blockCount = subBytes > 0 ? (orgBytes.length - 1) / subBytes + 1
                : orgBytes.length / (subBytes + 1) + 1;
            // The block count is the ceiling of length/subBytes: 40 bytes with subBytes 16 gives
            // (40-1)/16+1 = 3 blocks. Copying stops at the end of the input, so the last block
            // holds 8 data bytes followed by 8 zeros from array initialisation.
            retBytes = new byte[blockCount][subBytes];
            for (int k = 0; k < blockCount; k++)
            {
                for (int j = 0; j < subBytes; j++)
                {
                    if (k * subBytes + j == orgBytes.length)
                    {
                        break;
                    }
                    retBytes[k][j] = orgBytes[k * subBytes + j];
                }
            }
        }
        return retBytes;
    }

    /**
     * 字节分包合并
     * @param orgBytes 待合并的字节分包
     * @param subBytes 子包最大长度
     * 
     * @return 合并后的字节数组
     */
    public static byte[] catBytesBlock(byte[][] orgBytes, int subBytes)
    {
        // 去掉包尾部的填充数据
        byte[] tempByte = new byte[orgBytes.length * orgBytes[0].length];
        // Positions are computed as i*subBytes+j, so subBytes must equal the row length, and the
        // first zero byte is taken as the start of padding. With 3 blocks of 16 where the last
        // holds 8 data bytes, the zero at i=2, j=8 returns the first 40 bytes.
        for (int i = 0; i < orgBytes.length; i++)
        {
            for (int j = 0; j < orgBytes[0].length; j++)
            {
                if (orgBytes[i][j] == 0)
                {
                    byte[] bs = new byte[i * subBytes + j];
                    EncryptUtil.cloneBytes(tempByte, bs);
                    return bs;
                }
                tempByte[i * subBytes + j] = orgBytes[i][j];
            }
        }
        // Reached only when no zero byte appears; it returns all blocks joined at full length.
        return (byte[])tempByte.clone();
    }

    /**
     * 字节数组复制
     * @param srcBytes 源字节数组
     * @param destBytes 目标字节数组
     */
    public static void cloneBytes(byte[] srcBytes, byte[] destBytes)
    {
        // Copies up to the shorter of the two lengths; a null argument is logged and nothing is
        // copied.
        if (srcBytes != null && destBytes != null)
        {
            for (int i = 0; i < destBytes.length && i < srcBytes.length; i++)
            {
                destBytes[i] = srcBytes[i];
            }
        }
        else
        {
            MyLog.e(TAG, "cloneBytes arg is null.");
        }
    }

    /**
     * 等待时间
     * @param time 等待时间
     */
    public static void waitTime(int time)
    {
        // The lock object is local and is never notified, so this only blocks the calling thread
        // for up to time milliseconds. An interrupt is logged and swallowed, and under Object.wait
        // a time of 0 waits with no limit.
        Object lockObject = new Object();
        try
        {
            synchronized (lockObject)
            {
                lockObject.wait(time);
            }
        }
        catch (InterruptedException gisCallBackException)
        {
            MyLog.e(TAG, "WaitTime InterruptedException :" , gisCallBackException);
        }
    }
}
