/*
 * Gives static access to per-engine encryption: each integer engine id maps to one CryptoEngine,
 * which is made on first use, and every public method looks up that engine and forwards the call
 * to it. Port-based calls go through MediaPortManager, which turns a port string into a port
 * record or an engine id. pushData builds a CryptoDataBase from a packet and the port's
 * attributes, holding the direction, the audio, RTP and multicast flags, the arrival time, a
 * private copy of the bytes and the caller's callback. It then hands that item to the engine.
 */
package lte.trunk.tapp.media.encryption;

import android.os.Bundle;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.MediaDataTransfer.MediaPortAttributes;
import lte.trunk.tapp.media.MediaDataTransfer.MediaPortManager;
import lte.trunk.tapp.media.encryption.core.CryptoDataBase;
import lte.trunk.tapp.media.encryption.core.CryptoEngine;
import lte.trunk.tapp.media.encryption.core.IUserCallback;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.Utils;

public class CryptoOperationLayer
{
    private static final String TAG = "CryptoOperation";
    
    /**
     * Shared by all threads. Entries are added only in getEngine and are never removed in this
     * class, so a released engine stays mapped under its id.
     */
    private static ConcurrentHashMap<Integer, CryptoEngine> mCryptoEngineMap = new ConcurrentHashMap<Integer, CryptoEngine>();
    
    /**
     * Guards getEngine so the containsKey check and the put act as one step. Without it, two
     * threads asking for a new id at the same moment could each build an engine, and one caller
     * could end up holding an engine that is no longer in the map.
     */
    private static final Object mEngineLock = new Object();
    
    /**
     * Creates the engine on the first request for an id, so any id, even one never set up, yields
     * an engine. Because this class never removes entries, the get after the put always finds one.
     */
    private static CryptoEngine getEngine(final int engineID)
    {
        synchronized (mEngineLock)
        {
            if (!mCryptoEngineMap.containsKey(engineID))
            {
                mCryptoEngineMap.put(engineID, new CryptoEngine(engineID));
            }
            
            return mCryptoEngineMap.get(engineID);
        }
    }
    
    /**
     * The mode is logged in hex; for example, WORK_MODE_ALL prints as mode:0x3.
     */
    public static void setSwitch(final int engineId, final boolean en, int mode)
    {
        MediaLog.i(TAG,
            "setSwitch, engineId:" + engineId + ", mode:0x" + Integer.toHexString(mode)
                + ", isEnable:" + en);
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "setSwitch, ERR, getEngine failed");
            return;
        }
        
        tmpEngine.setSwitch(en, mode);
    }
    
    /**
     * Rejects zero and negative ports, then looks up the port by its decimal text, so port 5004
     * becomes the key "5004".
     */
    public static boolean getSwitch(int port)
    {
        if(port<=0)
        {
            MediaLog.i(TAG, "getSwitch, ERR, port is illegal. port:" + Utils.toSafeText(""+port) );
            return false;
        }
        
        return getSwitch(Integer.toString(port));
    }
    
    public static boolean getSwitch(final String index)
    {
        if (index == null)
        {
            MediaLog.i(TAG, "getSwitch, index is null");
            return false;
        }
        
        // A negative id returns false before getEngine is reached, so no engine is created for it.
        int engineId = MediaPortManager.getInstance().getMediaEngineId(index);
        if (engineId < 0)
        {
            return false;
        }
        
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "getSwitch, ERR, getEngine failed. index:" + Utils.toSafeText(index) +", engineId:"+engineId);
            return false;
        }
        
        return tmpEngine.getSwitch();
    }
    
    /**
     * Unlike getSwitch, this takes the engine id directly and creates the engine if the id is new.
     */
    public static boolean getCryptoSwitch(final int engineId)
    {
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "getSwitch, ERR, getEngine failed. engineId:" + engineId);
            return false;
        }
        
        return tmpEngine.getSwitch();
    }
    
    public static void setSessionType(final int engineId, final int session)
    {
        MediaLog.i(TAG, "setSessionType, engineId:" + engineId + ", session:" + session);
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "setSessionType, ERR, getEngine failed.");
            return;
        }
        
        tmpEngine.setSessionType(session);
    }
    
    /**
     * Returns false for a null bundle before any engine is created; otherwise it returns the
     * engine's own result.
     */
    public static boolean addACryptoPolicy(final int engineId, final boolean isAudio,
        final boolean isLocal, final Bundle cryptoInfo)
    {
        MediaLog.i(TAG, "addACryptoPolicy");
        if (cryptoInfo == null)
        {
            MediaLog.i(TAG, "addACryptoPolicy, ERR, cryptoInfo is null");
            return false;
        }
        
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "addACryptoPolicy, ERR, getEngine failed");
            return false;
        }
        
        return tmpEngine.addACryptoPolicy(isAudio, isLocal, cryptoInfo);
    }
    
    public static void clearPolicies(final int engineId)
    {
        MediaLog.i(TAG, "clearPolicies, engineId:" + engineId);
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "clearPolicies, ERR, getEngine failed");
            return;
        }
        
        tmpEngine.clearAllPolicies();
    }
    
    /**
     * requestInfo is passed to the engine as it is, null included, and the engine's bundle is
     * returned.
     */
    public static Bundle getCryptoKeyInfo(final int engineId, Bundle requestInfo)
    {
        MediaLog.i(TAG, "getCryptoKeyInfo, engineId:" + engineId);
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "getCryptoKeyInfo, ERR, getEngine failed");
            return null;
        }
        
        return tmpEngine.getCryptoKeyInfo(requestInfo);
    }
    
    /**
     * PROC_FAILED comes from here only when no engine is found; otherwise the engine's own code is
     * returned.
     */
    public static int setCryptoKeyInfo(final int engineId, final Bundle keyInfo)
    {
        MediaLog.i(TAG, "setCryptoKeyInfo, engineId:" + engineId);
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "setCryptoKeyInfo, ERR, getEngine failed");
            return CryptoConstants.PROC_FAILED;
        }
        
        return tmpEngine.setCryptoKeyInfo(keyInfo);
    }
    
    public static void clearPltCryptoSession(final int engineId)
    {
        MediaLog.i(TAG, "clearPltCryptoSession, engineId:" + engineId);
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "clearPltCryptoSession, ERR, getEngine failed");
            return;
        }
        
        tmpEngine.clearPltCryptoSession();
    }
    
    public static void setAudioType(final int engineId, int audioCodecType, int audioPacketMode)
    {
        MediaLog.i(TAG, "setAudioType, audioCodecType:" + audioCodecType + ", packetMode:"
            + audioPacketMode);
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "setAudioType, ERR, getEngine failed");
            return;
        }
        
        tmpEngine.setAudioType(audioCodecType, audioPacketMode);
    }
    
    /**
     * Thin wrappers over setSwitch; stop turns the switch off with WORK_MODE_ALL, which sets both
     * the hard and soft bits.
     */
    @Deprecated
    public static void start(final int engineId, int mode)
    {
        MediaLog.i(TAG, "start, engineId:" + engineId);
        setSwitch(engineId, true, mode);
    }
    
    @Deprecated
    public static void stop(final int engineId)
    {
        MediaLog.i(TAG, "stop, engineId:" + engineId);
        setSwitch(engineId, false, CryptoConstants.WORK_MODE_ALL);
    }
    
    /**
     * Releases the engine but leaves it in the map, so a later call with the same id gets this
     * released instance, not a new one.
     */
    public static void release(final int engineId)
    {
        MediaLog.i(TAG, "release, engineId:" + engineId);
        CryptoEngine tmpEngine = getEngine(engineId);
        if (tmpEngine == null)
        {
            MediaLog.i(TAG, "release, ERR, getEngine failed");
            return;
        }
        
        tmpEngine.release();
    }
    
    /*
     * @param isEncrypt true:encrypt 
     */
    public static void pushData(DatagramPacket packet, boolean isEncrypt, final String index, IUserCallback cb)
    {
        // A null packet, callback or port key ends the call with only a log line, and nothing is
        // reported through cb.
        if(packet==null || cb==null || index==null)
        {
            MediaLog.i(TAG, "pushData, ERR, illegal parameter.");
            return;
        }
        
        MediaPortAttributes tmpAttribute = MediaPortManager.getInstance().getMediaPortAttribute(index);
        if(tmpAttribute==null)
        {
            MediaLog.i(TAG, "pushData, ERR, getMediaPortAttribute failed.");
            return;
        }
        
        
        // isEncrypt picks the direction: true gives TYPE_ENCRYPT (0), and false gives TYPE_DECRYPT
        // (1) plus the DECRYPT flag bit set below.
        int codeType = isEncrypt?CryptoConstants.TYPE_ENCRYPT: CryptoConstants.TYPE_DECRYPT;
        CryptoDataBase dataBase = new CryptoDataBase(codeType);
        
        int flag = 0;
        
        // The flag bits come from the port record, not from the packet; a unicast RTP audio packet
        // being decrypted gets 0x02 | 0x04 | 0x01 = 0x07.
        if(tmpAttribute.isAudio())
            flag |= CryptoConstants.SRTP_DATA_TYPE_AUDIO;
        if(tmpAttribute.isRtp())
            flag |= CryptoConstants.SRTP_DATA_TYPE_RTP;
        if(!isEncrypt)
            flag |= CryptoConstants.SRTP_DATA_TYPE_DECRYPT;
        if(tmpAttribute.isMulticast())
            flag |= CryptoConstants.SRTP_DATA_TYPE_MULTICAST;    
        
        dataBase.setFlag(flag);
        // Uses time since boot, which changes to the wall clock do not shift.
        dataBase.setInputTimeMs(SystemClock.elapsedRealtime());
        
        // Copies the first getLength bytes of the packet's array into a new array, so the caller
        // may reuse or refill its packet after this returns; the address and port are carried
        // over.
        int length = packet.getLength();    
        byte[] data = new byte[length];
        System.arraycopy(packet.getData(), 0, data, 0, length);
        DatagramPacket dataPacket = new DatagramPacket( data,length, packet.getAddress(),packet.getPort());
        
        dataBase.setBuffer(dataPacket);
        dataBase.setUserCallback(cb);
        
        // The engine id is read only after the item is fully built. A negative id drops the item
        // silently, and an id with no engine yet gets a new one from getEngine.
        int engineId = tmpAttribute.getEngineId();
        if(engineId<0)
        {
            return;
        }
        
        CryptoEngine tmpEngine = getEngine(engineId);
        if(tmpEngine==null)
        {
            return;
        }
        
        tmpEngine.pushData(dataBase);
    }
}
