package lte.trunk.tapp.video.session;

import lte.trunk.tapp.sdk.dc.contacts.CallLog;
import lte.trunk.tapp.sdk.video.CallInfo;

/**
 * Per-session facts that the call log and the missed-call notice depend on: how the call was
 * refused, and whether another application holds the audio.
 */
public class SessionHelper
{
    /** -1 is the session's own teardown; a SIP reason (486, 603...) is a refusal asked for. */
    private int mRefusedCode = 0;

    private boolean mOccupyAudio = false;

    private Object mOccupyAudioMonitor = null;

    public void setRefusedCode(int code)
    {
        mRefusedCode = code;
    }

    /** An incoming call refused with a SIP reason was refused by the user, so it is not missed. */
    public boolean isRefusedByUser(CallInfo callInfo)
    {
        return callInfo != null && callInfo.direction == 0 && mRefusedCode > 0;
    }

    public void setOccupyAudio(boolean occupy)
    {
        mOccupyAudio = occupy;
    }

    public void setOccupyAudioMonitor(Object monitor)
    {
        mOccupyAudioMonitor = monitor;
    }

    public boolean isOtherAppOccupyAudio()
    {
        return mOccupyAudio;
    }

    /**
     * The call-log type: the group of the call type (monitor for 2, upload for 3, voice for 4, 10
     * and 11, video otherwise), then incoming (direction 0), outgoing, or missed for an incoming
     * call that was never accepted and not refused by the user.
     */
    public int getCallTypeForCallLog(CallInfo callInfo, long acceptedElapsedTime)
    {
        int incoming;
        switch (callInfo.videoType)
        {
            case 2:
                incoming = CallLog.TYPE_MONITOR_INCOMING_CALlS;
                break;
            case 3:
                incoming = CallLog.TYPE_UPLOAD_INCOMING_CALLS;
                break;
            case 4:
            case 10:
            case 11:
                incoming = CallLog.TYPE_VOIP_INCOMING_CALLS;
                break;
            default:
                incoming = CallLog.TYPE_VIDEO_INCOMING_CALLS;
                break;
        }
        if (callInfo.direction != 0)
        {
            return incoming + 1;
        }
        if (acceptedElapsedTime <= 0 && !isRefusedByUser(callInfo))
        {
            return incoming + 2;
        }
        return incoming;
    }
}
