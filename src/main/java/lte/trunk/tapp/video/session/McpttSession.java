/*
 * Every floor event and every press is posted to mHandler, so mState, mSendBuffer and the media
 * switches are touched by one thread in arrival order; the private release() runs directly only
 * from inside those posted tasks. The constructor starts the thread before it registers with the
 * TBCP thread, and getState() may read the state from any thread.
 */
package lte.trunk.tapp.video.session;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Random;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.video.CallInfo;
import lte.trunk.tapp.sdk.video.VideoConstants;
import lte.trunk.tapp.video.service.VideoEngine;
import lte.trunk.tapp.video.tbcp.IFloorControlListener;
import lte.trunk.tapp.video.tbcp.MediaProxy;
import lte.trunk.tapp.video.tbcp.ThreadProcTbcp;

/**
 * Floor control (TBCP) of one half-duplex call (types 10 and 11). Pressing sends a talk-burst
 * request; Granted switches the media to speaking with this session's SSRC; Taken, Deny, Idle and
 * Release switch it to listening; Revoke gives the floor back. Each change is shown on the
 * half-duplex UI. The events come from ThreadProcTbcp and are handled in order on mHandlerThd.
 */
public class McpttSession implements IFloorControlListener
{
    private static final String TAG = "McpttSession";

    /** The name field of the TBCP messages. */
    private static final String TBCP_NAME = "PoC1";

    public enum TBState
    {
        TB_IDLE, TB_PENDING_REQUEST, TB_GRANTED, TB_TAKEN, TB_DENY, TB_REVOKE
    }

    public HandlerThread mHandlerThd;

    private final Handler mHandler;

    private final int mSid;

    private final CallInfo mCallInfo;

    private final ThreadProcTbcp mTbcpThread;

    private final MediaProxy mMediaProxy;

    /**
     * nextInt() can be negative, and masking with 0xFFFFFFFFL turns it into an unsigned 32-bit
     * value (0 to 4294967295); for example, -1 becomes 4294967295.
     */
    private final long mLocalSsrc = new Random().nextInt() & 0xFFFFFFFFL;

    /**
     * Shared by the request and release sends; both run only on mHandler's thread, so the two
     * never fill it at the same time.
     */
    private final byte[] mSendBuffer = new byte[512];

    /**
     * Written only on mHandler's thread; volatile so getState() on another thread sees the latest
     * value.
     */
    private volatile TBState mState = TBState.TB_IDLE;

    private volatile String mRemoteName = null;

    private volatile String mRemoteNumber = null;

    /**
     * Stays -1 until setmAudioSid() is called; every speaking/listening switch passes whatever
     * value it holds then.
     */
    private volatile int mAudioSid = -1;

    public McpttSession(int sid, CallInfo callInfo, SessionManager sessionManager, ThreadProcTbcp tbcpThread,
            MediaProxy mediaProxy, SessionHelper sessionHelper)
    {
        mSid = sid;
        mCallInfo = callInfo;
        mTbcpThread = tbcpThread;
        mMediaProxy = mediaProxy;
        mHandlerThd = new HandlerThread("McpttSession_" + sid);
        mHandlerThd.start();
        // mHandler must exist before the listener is registered, because any callback posts
        // through update() to this handler.
        mHandler = new Handler(mHandlerThd.getLooper());
        tbcpThread.registFloorControlListener(this);
    }

    public TBState getState()
    {
        return mState;
    }

    public void setmAudioSid(int audioSid)
    {
        mAudioSid = audioSid;
    }

    public void setHalfDuplexRemoteName(String name)
    {
        mRemoteName = name;
    }

    public String getHalfDuplexRemoteName()
    {
        return mRemoteName;
    }

    public void setHalfDuplexRemoteNumber(String number)
    {
        mRemoteNumber = number;
    }

    /** Asks for the floor, unless it is held or already asked for. */
    public void sendRequest()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A second press while pending or granted is dropped; from TAKEN, DENY, REVOKE or
                // IDLE a new request is sent.
                if (mState == TBState.TB_GRANTED || mState == TBState.TB_PENDING_REQUEST)
                {
                    MyLog.i(TAG, "sendRequest, already " + mState);
                    return;
                }
                MyLog.i(TAG, "sendRequest, sid:" + mSid + ", ssrc:" + Utils.toSafeText("" + mLocalSsrc));
                // The state is set to pending before sending, so a press posted right after this
                // one already sees TB_PENDING_REQUEST and is dropped.
                mState = TBState.TB_PENDING_REQUEST;
                mTbcpThread.sendRequest(mSendBuffer, mLocalSsrc, TBCP_NAME, mCallInfo.videoType, null);
            }
        });
    }

    /** Gives the floor back (or withdraws the request) and listens again. */
    public void sendRelease()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                release();
            }
        });
    }

    private void release()
    {
        MyLog.i(TAG, "sendRelease, sid:" + mSid + ", state:" + mState);
        // The release is sent whatever the state, even TB_IDLE, and the state then drops to
        // TB_IDLE.
        mTbcpThread.sendRelease(mSendBuffer, mLocalSsrc, TBCP_NAME);
        mState = TBState.TB_IDLE;
        mMediaProxy.listening(mAudioSid);
    }

    private void update(final TBState state, final int uiState, final boolean remoteIsSpeaker)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                MyLog.i(TAG, "floor " + mState + " -> " + state + ", sid:" + mSid);
                // Any state other than TB_GRANTED, including TB_DENY and TB_REVOKE, switches the
                // media to listening.
                mState = state;
                if (state == TBState.TB_GRANTED)
                {
                    mMediaProxy.speaking(mLocalSsrc, mAudioSid);
                }
                else
                {
                    mMediaProxy.listening(mAudioSid);
                }
                VideoEngine.getInstance().updateHalfDuplexUi(uiState, mRemoteNumber, remoteIsSpeaker, 0, mRemoteName,
                        mCallInfo.callId);
                // On revoke the UI first shows STATE_HALF_DUPLEX_REVOKE, then release() sends the
                // release, sets TB_IDLE and calls listening a second time.
                if (state == TBState.TB_REVOKE)
                {
                    release();
                }
            }
        });
    }

    @Override
    public void onReceiveTBGranted()
    {
        update(TBState.TB_GRANTED, VideoConstants.STATE_HALF_DUPLEX_SPEAK, false);
    }

    @Override
    public void onReceiveTBTaken(String speechManNumber, String speechManName)
    {
        // A null number or name keeps the earlier value, so the UI still shows the last known
        // speaker.
        if (speechManNumber != null)
        {
            mRemoteNumber = speechManNumber;
        }
        if (speechManName != null)
        {
            mRemoteName = speechManName;
        }
        update(TBState.TB_TAKEN, VideoConstants.STATE_HALF_DUPLEX_LISTEN, true);
    }

    @Override
    public void onReceiveTBDeny()
    {
        update(TBState.TB_DENY, VideoConstants.STATE_HALF_DUPLEX_DENY, false);
    }

    @Override
    public void onReceiveTBRevoke()
    {
        update(TBState.TB_REVOKE, VideoConstants.STATE_HALF_DUPLEX_REVOKE, false);
    }

    @Override
    public void onReceiveTBIdle()
    {
        update(TBState.TB_IDLE, VideoConstants.STATE_HALF_DUPLEX_LISTEN, false);
    }

    /**
     * Handled the same as Idle: state TB_IDLE, listening UI, remote not speaker.
     */
    @Override
    public void onReceiveTBRelease()
    {
        update(TBState.TB_IDLE, VideoConstants.STATE_HALF_DUPLEX_LISTEN, false);
    }

    /**
     * This and the following events are only logged and leave the state and media unchanged.
     */
    @Override
    public void onReceiveTBAck()
    {
        MyLog.i(TAG, "onReceiveTBAck");
    }

    @Override
    public void onReceiveTBConnect()
    {
        MyLog.i(TAG, "onReceiveTBConnect");
    }

    @Override
    public void onReceiveTBDisconnect()
    {
        MyLog.i(TAG, "onReceiveTBDisconnect");
    }

    @Override
    public void onReceiveTBPosition()
    {
        MyLog.i(TAG, "onReceiveTBPosition");
    }

    @Override
    public void onReceiveTBQueued()
    {
        MyLog.i(TAG, "onReceiveTBQueued");
    }

    @Override
    public void onReceiveTBRequest()
    {
        MyLog.i(TAG, "onReceiveTBRequest");
    }

    @Override
    public void onReceiveTBTakenAck()
    {
        MyLog.i(TAG, "onReceiveTBTakenAck");
    }
}
