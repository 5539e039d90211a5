/*
 * Manages SRTP protection of RTP/RTCP packets on top of a native library. Policies are parsed from
 * Bundles and stored under a two-bit index that combines direction and media. start creates the
 * native session, reads the trailer length and saves the callback. Each packet is then checked for
 * a matching policy and its SSRC is registered natively on first sight. The packet is copied into
 * a buffer with trailer room, processed natively, and passed to the callback. stop releases the
 * native session and clears the SSRC list and policies, so policies must be added again before the
 * next start.
 */
package lte.trunk.tapp.media.encryption.srtp.plt;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.encryption.core.CryptoDataBase;
import lte.trunk.tapp.media.encryption.core.ICryptoCallback;
import lte.trunk.tapp.media.encryption.core.ICryptoSession;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.RtpDataUtils;
import lte.trunk.tapp.sdk.common.Utils;

/**
 * 实现srtp加解密管理。
 * 
 */
public class SRTPSession implements ICryptoSession
{
    
    /*------------------------------------------Final Static Variable Begin----------------------------------------------*/
    /**
     * RTP头长度
     */
    private static final int RTP_HEAD_LEN = 12;
    
    /**
     * RTCP头长度
     */
    private static final int RTCP_HEAD_LEN = 8;
    
    private static final boolean mDebugSwitch = false;
    
    /*------------------------------------------Field and Init Begin------------------------------------------*/
    private String TAG = null;
    
    private int id = -1;
    
    private int mNativeContext = 0;
    
    /**
     * native层加密后追加的trailer长度
     */
    private int SRTP_TRAILER_LEN = 0;
    
    /**
     * Set by start and cleared by stop. processData reports each processed packet through it and
     * fails with -1000 while it is null.
     */
    private ICryptoCallback mProcessCallback = null;
    
    /**
     * 策略索引到加密策略的映射
     */
    private ConcurrentHashMap<Integer, ACryptoPolicy> mPolicyMap = new ConcurrentHashMap<Integer, ACryptoPolicy>();
    
    private final Object mPolicyMapLock = new Object();
    
    /**
     * 已添加到native层的SSRC列表
     */
    private List<Long> mSSRCList = new ArrayList<Long>();
    
    private final Object mSSRCListLock = new Object();
    
    /**
     * Counts addACryptoPolicy calls for audio since the last clear. It grows on every call, even
     * when the same index is replaced, and it is only tested against zero.
     */
    private int mAudioPolicyCount = 0;
    
    private int mVideoPolicyCount = 0;
    
    /*------------------------------------------Static Field and Init Begin------------------------------------------*/
    static
    {
        // SRTPUtils.init() forces SRTPUtils to load, and its static block loads the jnisrtp
        // library. The native methods must be available before native_init runs.
        SRTPUtils.init();
        native_init();
    }
    
    /*------------------------------------------Methods Begin------------------------------------------*/
    
    /**
     * 
     * @param type int, 区分类型
     */
    public SRTPSession(int type)
    {
        this.id = type;
        this.TAG = "SRTPMgr" + id;
        MediaLog.i(TAG, "SRTPSession() constructor, type:" + type);
    }
    
    /**
     * crypto设置
     * @param isAudio boolean, true: audio; false: video;
     * @param isLocal boolean, true: local; false: remote;
     * @param cryptoInfo Bundle, 待解析信息
     */
    public boolean addACryptoPolicy(boolean isAudio, boolean isLocal, Bundle cryptoInfo)
    {
        MediaLog.i(TAG, "addACryptoPolicy, isAudio:" + isAudio + ", isLocal:" + isLocal);
        if (null == cryptoInfo)
        {
            MediaLog.i(TAG, "addACryptoPolicy, ERR, cryptoInfo is null");
            return false;
        }
        ACryptoPolicy policy = SRTPUtils.parseBundle(cryptoInfo);
        if (policy == null)
        {
            return false;
        }
        // index表示当前srtp策略的索引，int型，0：local video；1：remote video；2：local audio；3：remote audio；
        int index = 0;
        // 远端就变成二进制0001，就是1
        if (!isLocal)
        {
            // Bit 0 marks the remote side and bit 1 marks audio. For example, remote audio gives
            // 0|1|2 = 3, and local video stays 0. processData reads the same two bits from the
            // packet flag.
            index = index | 1;
        }
        if (isAudio)
        {
            // 音频就变成二进制0010，就是2
            index = index | 2;
            // 音频策略增加
            mAudioPolicyCount++;
        }
        else
        {
            // 视频策略增加
            mVideoPolicyCount++;
        }
        synchronized (mPolicyMapLock)
        {
            // A later policy for the same media and direction replaces the earlier one under that
            // index.
            mPolicyMap.put(index, policy);
        }
        return true;
    }
    
    /**
     * 清理所有策略，并清零密钥
     */
    public void clearAllPolicies()
    {
        synchronized (mPolicyMapLock)
        {
            Set<Integer> keySet = mPolicyMap.keySet();
            for (Integer index : keySet)
            {
                ACryptoPolicy policy = mPolicyMap.get(index);
                if (policy != null)
                {
                    // Zeroes the policy's key array in place before the map drops it, so the key
                    // bytes do not stay in that array.
                    Arrays.fill(policy.getKey(), (byte)0);
                }
            }
            mPolicyMap.clear();
        }
        // The counters are reset outside the lock. Until then, checkCryptoPolicy still returns 0
        // because the map is already empty.
        mAudioPolicyCount = 0;
        mVideoPolicyCount = 0;
    }
    
    @Override
    public boolean start(int sessionMode, ICryptoCallback callback)
    {
        MediaLog.i(TAG, "start, sessionMode:" + sessionMode);
        // Must run before processData, which needs the trailer length and the callback that
        // createSession sets.
        createSession(sessionMode, callback);
        return true;
    }
    
    @Override
    public void stop()
    {
        MediaLog.i(TAG, "stop");
        releaseSession();
    }
    
    @Override
    public void release()
    {
        MediaLog.i(TAG, "release");
        // Only policies are cleared here. The native session and SSRC list are freed by stop.
        clearAllPolicies();
    }
    
    /**
     * 处理srtp数据
     * 
     * @param data CryptoDataBase, srtp数据
     */
    @Override
    public int processData(final CryptoDataBase data)
    {
        if (null == data)
        {
            MediaLog.i(TAG, "processData, ERR, srtp data is null");
            return -1;
        }
        CryptoDataBase srtpData = data;
        // Flag bit 2 selects the audio or video policy count. If no policy of that media type was
        // added, the packet is rejected with -1000.
        boolean isAudio = srtpData.hasFlag(2);
        if (isAudio)
        {
            if (checkCryptoPolicy(true) == 0)
            {
                MediaLog.i(TAG, "processData, ERR, no audio policy found.");
                return -1000;
            }
        }
        else
        {
            if (checkCryptoPolicy(false) == 0)
            {
                MediaLog.i(TAG, "processData, ERR, no video policy found.");
                return -1000;
            }
        }
        /*------------------------------------------获取数据信息，并做校验----------------------------------------------*/
        byte[] origByteData = srtpData.getBuffer().getData();
        int originalSize = srtpData.getBuffer().getLength();
        // 判断是否为RTP
        boolean isRTP = srtpData.hasFlag(4);
        // 只解析RTP/RTCP的HEAD部分
        int headLen = 0;
        if (isRTP)
        {
            headLen = RTP_HEAD_LEN;
        }
        else
        {
            headLen = RTCP_HEAD_LEN;
        }
        // 如果长度小于等于HEAD直接返回，不做任何处理
        if (originalSize <= headLen)
        {
            MediaLog.i(TAG, "processData, ERR, too short data length, isRtp:" + isRTP + ", originalSize:" + originalSize);
            return -2000;
        }
        // 获取SSRC
        long ssrc = RtpDataUtils.getSsrc(origByteData, isRTP);
        // 提取数据的策略索引，这个在addACryptoPolicy里面具体的描述
        int FLAG = 3;
        // Masking with 3 keeps the direction and media bits. A flag whose low bits are 11 selects
        // index 3, which is remote audio.
        int policyIndex = srtpData.getFlag() & FLAG;
        /*------------------------------------------检查SSRC是否存在，不存在创建----------------------------------------------*/
        boolean isSuccess = checkAndAddCryptoPolicy(ssrc, policyIndex);
        if (!isSuccess)
        {
            return -1000;
        }
        /*------------------------------------------添加trailer空间----------------------------------------------*/
        int maxSize = (SRTP_TRAILER_LEN + originalSize);
        // Protection appends a trailer, so the copy gets room for it. For example, a 100-byte
        // packet with a 10-byte trailer gets a 110-byte buffer.
        byte[] newData = new byte[maxSize];
        System.arraycopy(origByteData, 0, newData, 0, originalSize);
        int dataType = srtpData.getFlag();
        /*------------------------------------------进行加密/解密操作----------------------------------------------*/
        int newLen = native_processData(dataType, newData, newData.length, originalSize);
        if (newLen < 0)
        {
            MediaLog.i(TAG, "processData, ERR, native process failed.");
            return -1000;
        }
        srtpData.getBuffer().setData(newData);
        srtpData.getBuffer().setLength(newLen);
        /*------------------------------------------回调上报----------------------------------------------*/
        ICryptoCallback tmpCallBack = mProcessCallback;
        if (null == tmpCallBack)
        {
            MediaLog.i(TAG, "processData, ERR, 2, mProcessCallback is null");
            return -1000;
        }
        // The original data object is reported, and its buffer now holds the processed bytes and
        // length.
        tmpCallBack.onGetPltData(data);
        return 0;
    }
    
    /**
     * 不做处理
     */
    @Override
    public void setAudioHeadOffset(int headOffset)
    {
        MediaLog.i(TAG, "setAudioHeadOffset, should not be here, do thing");
    }
    
    /*------------------------------------------私有方法----------------------------------------------*/
    
    /**
     * 检查ssrc是否存在，如果不存在则新增
     * @param ssrc long,
     * @param policyIndex int, 策略取值，取值范围0~3
     */
    private boolean checkAndAddCryptoPolicy(long ssrc, int policyIndex)
    {
        /*------------------------------------------检查SSRC----------------------------------------------*/
        boolean isStreamExist = true;
        synchronized (mSSRCListLock)
        {
            isStreamExist = mSSRCList.contains(ssrc);
        }
        if (!isStreamExist)
        {
            final int maxSSRCListSize = 20;
            /*------------------------------------------不存在则新增SSRC----------------------------------------------*/
            boolean isAddSuccess = addStream(policyIndex, ssrc);
            if (!isAddSuccess)
            {
                return false;
            }
            /*------------------------------------------安全删除----------------------------------------------*/
            synchronized (mSSRCListLock)
            {
                if (mSSRCList.size() >= maxSSRCListSize)
                {
                    // Eviction starts when 20 SSRCs are held and removes the oldest until fewer
                    // than 16 remain. For example, 20 drops to 15, then the new SSRC makes 16.
                    while (mSSRCList.size() >= maxSSRCListSize * 0.8)
                    {
                        long tmp = mSSRCList.get(0);
                        // Each evicted SSRC is removed from native code as well as from the list,
                        // so both stay in step.
                        native_removeStream(tmp);
                        mSSRCList.remove(0);
                    }
                }
                mSSRCList.add(ssrc);
            }
        }
        return true;
    }
    
    /**
     * 
     * 创建Session
     * @param sessionMode int, 待解析信息
     * @param callback 回调函数
     */
    private void createSession(int sessionMode, ICryptoCallback callback)
    {
        MediaLog.i(TAG, "createSession, sessionMode:" + sessionMode);
        // 创建Session
        native_createSession();
        // 判断SessionType，来获取全局的加密信息
        if (1 == sessionMode)
        {
            checkCryptoPolicy(true);
        }
        else if (0 == sessionMode)
        {
            checkCryptoPolicy(false);
        }
        else if (2 == sessionMode)
        {
            checkCryptoPolicy(true);
            checkCryptoPolicy(false);
        }
        else
        {
            MediaLog.i(TAG, "createSession, ERR, a unsupported sessionMode:" + sessionMode);
        }
        // 获取Trailer长度
        SRTP_TRAILER_LEN = native_getTrailerLength();
        // 保存callback
        mProcessCallback = callback;
    }
    
    /**
     * 释放会话
     */
    private void releaseSession()
    {
        if (mProcessCallback != null)
        {
            mProcessCallback = null;
        }
        synchronized (mSSRCListLock)
        {
            // Emptying the list makes every SSRC register its native stream again after the next
            // start.
            mSSRCList.clear();
        }
        native_releaseSession();
        // 同时清理策略
        clearAllPolicies();
    }
    
    /**
     * 查找策略映射表中，是否存在当前策略的加密信息
     * 
     * @param isAudio boolean, true: audio; false: video;
     * @return 对应类型已添加的策略数，映射表为空时返回0
     */
    private int checkCryptoPolicy(boolean isAudio)
    {
        synchronized (mPolicyMapLock)
        {
            if (mPolicyMap.size() == 0)
            {
                MediaLog.i(TAG, "checkCryptoPolicy, ERR,  policy not found, mPolicyMap.size=0");
                return 0;
            }
        }
        if (isAudio)
        {
            return mAudioPolicyCount;
        }
        else
        {
            return mVideoPolicyCount;
        }
    }
    
    /**
     * add a srtp stream, and init crypt and hash len
     * @param index, policy index
     * @param ssrc, ssrc for related stream
     * @return native addStream result
     * 
     */
    boolean addStream(int index, long ssrc)
    {
        MediaLog.i(TAG, "addStream enter. index:" + index + ", ssrc:" + Utils.toSafeText("" + ssrc));
        ACryptoPolicy policy;
        synchronized (mPolicyMapLock)
        {
            if (mPolicyMap.size() == 0)
            {
                MediaLog.i(TAG, "addStream, ERR, policy not found, mPolicyMap.size=0");
                return false;
            }
            // The map key is the two-bit index from the packet flag, so a missing direction or
            // media policy fails here with false.
            policy = mPolicyMap.get(index);
        }
        if (policy == null)
        {
            MediaLog.i(TAG, "addStream, ERR, policy not found, index:" + index);
            return false;
        }
        // 得到SuiteType
        int suite = policy.getSuite();
        // 获取key
        byte[] byteKey = policy.getKey();
        if (byteKey == null)
        {
            MediaLog.i(TAG, "addStream, ERR, key is null, index:" + index + ", suiteType:" + suite);
            return false;
        }
        // 调用addStream，获取结果
        boolean rst = native_addStream(ssrc, suite, byteKey, byteKey.length);
        // 返回结果
        if (rst)
        {
            MediaLog.i(TAG, "addStream success, index :" + index + ", suiteType:" + suite);
            return true;
        }
        else
        {
            MediaLog.i(TAG, "addStream, ERR, native failed, index:" + index + ", suiteType:" + suite);
            return false;
        }
    }
    
    /*-------------------------------------------- Native Methods Begin --------------------------------------------*/
    private static native void native_init();
    
    private native void native_createSession();
    
    private native void native_releaseSession();
    
    private native boolean native_addStream(long ssrc, int cryptoAlgType, byte[] key, int key_len);
    
    private static native int native_getTrailerLength();
    
    private native void native_removeStream(long ssrc);
    
    private native int native_processData(int type, final byte[] input, int finalSize, int offset);
}
