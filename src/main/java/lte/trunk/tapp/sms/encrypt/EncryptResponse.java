package lte.trunk.tapp.sms.encrypt;

/**
 * <p>
 * 加密响应类</p>
 * 
 */
public class EncryptResponse
{
    /**
     * 加解密结果，0失败，1成功，2加密被中断
     */
    public int encryptResult = -1;
    
    /**
     *  加解密后的字节数组
     */
    public byte[] retBytes;
    
    /**
     *  附件
     */
    public String attach = null;
    
    /**
     *  解密密钥
     */
    public byte[] decryptKey = null;
    
}
