/*
 * Lets callers manage SRTP policies through the shared crypto processing base. The constructor
 * creates a per-type SRTPSession and registers it as the base's crypto session. The two policy
 * methods fetch that session back, check it, and pass the call on to it. Each instance owns its
 * own session, so policies added here only affect that session.
 */
package lte.trunk.tapp.media.encryption.srtp;

import android.os.Bundle;

import lte.trunk.tapp.media.encryption.core.CryptoCoreProcess;
import lte.trunk.tapp.media.encryption.core.ICryptoSession;
import lte.trunk.tapp.media.encryption.srtp.plt.SRTPSession;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * 此类为外部提供SRTP加解密接口
 * 内部调用SRTPSession
 * 
 */
public class SRTPProcess extends CryptoCoreProcess implements ISrtpCryptoInterface
{
    
    /*--------------------------------------------------Fields begin--------------------------------------------------*/
    private String TAG = "SRTPProcess";
    
    /*--------------------------------------------------Methods begin--------------------------------------------------*/
    
    /**
     * 
     * 构造函数
     */
    public SRTPProcess(int type)
    {
        super(type, 2);
        init(type);
        MediaLog.i(TAG, "create SRTPProcess");
    }
    
    /**
     * 初始化
     */
    private void init(int type)
    {
        // The tag includes the type so that log lines from several instances can be told apart;
        // for example, type 1 logs as SRTPProc_ME1.
        this.TAG = "SRTPProc_ME" + type;
        MediaLog.i(TAG, "init");
        // The session is stored in the base class, and getSRTPSession later casts it back to
        // SRTPSession.
        ICryptoSession srtpSession = new SRTPSession(type);
        setCryptoSession(srtpSession);
    }
    
    @Override
    public boolean addACryptoPolicy(boolean isAudio, boolean isLocal, Bundle cryptoInfo)
    {
        if (null == cryptoInfo)
        {
            MediaLog.i(TAG, "addACryptoPolicy, ERR, cryptoInfo is null");
            return false;
        }
        SRTPSession srtpSession = getSRTPSession();
        // If the base holds no session, the request is refused with false instead of throwing.
        if (srtpSession == null)
        {
            MediaLog.i(TAG, "addACryptoPolicy, ERR,  mSRTPManager is null");
            return false;
        }
        return srtpSession.addACryptoPolicy(isAudio, isLocal, cryptoInfo);
    }
    
    @Override
    public void clearAllPolicies()
    {
        SRTPSession srtpSession = getSRTPSession();
        if (srtpSession == null)
        {
            MediaLog.i(TAG, "clearAllPolicies, ERR,  mSRTPManager is null");
            return;
        }
        srtpSession.clearAllPolicies();
    }
    
    private SRTPSession getSRTPSession()
    {
        return (SRTPSession)getCryptoSession();
    }
}
