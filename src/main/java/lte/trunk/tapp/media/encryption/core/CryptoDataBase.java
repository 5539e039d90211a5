package lte.trunk.tapp.media.encryption.core;

import java.net.DatagramPacket;

/**
 * Carries one datagram through the crypto chain. The type picks the path in CryptoEngine.pushData:
 * 0 for encrypt, 1 for decrypt, anything else is dropped. The flag bits describe the packet.
 */
public class CryptoDataBase
{
    /**
     * elements of CryptoDataBase
     */
    private int mType = 0;
    private boolean mIsProcDone = false;
    long mDataInputTimeMs = 0;
    private IUserCallback mUserCallback = null;
    private DatagramPacket mBuffer = null;
    private int mFlag = 0;

    public CryptoDataBase(int type)
    {
        mType = type;
    }

    /**
     * set buffer
     * @param buf DatagramPacket data
     */
    public void setBuffer(DatagramPacket buf)
    {
        mBuffer = buf;
    }

    /**
     * get buffer
     * @return DatagramPacket data
     */
    public DatagramPacket getBuffer()
    {
        return mBuffer;
    }

    /**
     * get the data type
     * @return int, 0 for encrypt or 1 for decrypt
     */
    public int getType()
    {
        return mType;
    }

    /**
     * set type
     * @param type: 0 for encrypt or 1 for decrypt
     */
    public void setType(int type)
    {
        mType = type;
    }

    /**
     * set the flag of finish process or
     * @param value:boolean
     */
    public void setProcDone(boolean value)
    {
        mIsProcDone = value;
    }

    /**
     * check here if finish process or not
     * @return true if finish else return false
     */
    public boolean isProcDone()
    {
        return mIsProcDone;
    }

    /**
     * set the callback
     * @param callback:IUserCallback
     */
    public void setUserCallback(IUserCallback callback)
    {
        mUserCallback = callback;
    }

    /**
     * get the callback
     * @return IUserCallback
     */
    public IUserCallback getUserCallback()
    {
        return mUserCallback;
    }

    /**
     * check here if is a audio packet or not
     * @return true for audio packet
     */
    public boolean isAudio()
    {
        // Bits 2, 4 and 8 are independent, so a flag of 14 marks a packet as audio, rtp and
        // multicast at once.
        return hasFlag(2);
    }

    /**
     * check here if rtp or rtcp or not
     * @return true for rtp
     */
    public boolean isRtp()
    {
        return hasFlag(4);
    }

    /**
     * check here if multicast or not
     * @return true for Multicast
     */
    public boolean isMulticast()
    {
        return hasFlag(8);
    }

    public int getFlag()
    {
        return mFlag;
    }

    /**
     * set the flag
     * @param flag : int
     */
    public void setFlag(int flag)
    {
        mFlag = flag;
    }

    /**
     * check here if the flag exist
     * @param flag:the flag to check
     * @return true means the flag exists else return false
     */
    public boolean hasFlag(int flag)
    {
        // Every bit of the mask must be set, so hasFlag(6) needs both 2 and 4, and hasFlag(0) is
        // always true.
        return (mFlag & flag) == flag;
    }
    
    public void setInputTimeMs(long nowMs)
    {
    	mDataInputTimeMs = nowMs;
    }
    
    public long getInputTimeMs()
    {
    	return mDataInputTimeMs;
    }
}
