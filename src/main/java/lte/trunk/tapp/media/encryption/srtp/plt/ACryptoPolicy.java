package lte.trunk.tapp.media.encryption.srtp.plt;

/**
 * 一个srtp加密算法实例
 * 
 */

public class ACryptoPolicy 
{
    
    /*------------------------------------------Field begin------------------------------------------*/
    /**
     * suiteType crypto enc type
     */
    private int mSuite;
    
    /**
     * crypto enc key
     */
    private byte[] mKey;
    
    /*------------------------------------------Field end------------------------------------------*/
   
    
    /*------------------------------------------Methods begin------------------------------------------*/
    
    /**
     * 
     * 构造函数
     */
    public ACryptoPolicy(int suite, byte[] key) 
    {
        this.mSuite = suite;
        // The array is kept by reference and getKey returns it, so SRTPSession.clearAllPolicies
        // can zero the stored key in place.
        this.mKey = key;
    }
    
    /**
     * 获取加密算法
     * @return int, the integer of suite type
     */
    public int getSuite() 
    {
        return this.mSuite;
    }
    
    /**
     * 获取密钥
     * @return byte[], the byte array of key
     */
    public byte[] getKey() 
    {
        return this.mKey;
    }
    
    /*------------------------------------------Methods end------------------------------------------*/
}
