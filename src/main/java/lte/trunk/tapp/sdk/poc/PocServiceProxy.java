/*
 * Forwards group-call commands and state queries from a client to a remote IPocService registered
 * under the name "pocsvc". Every public method repeats one pattern: it converts the binder from
 * getService() into an IPocService, returns a fixed fallback if that yields null, and otherwise
 * makes the remote call, usually tagged with the inherited mClientId. A RemoteException, including
 * its DeadObjectException subclass, is logged and followed by bindService(). After that the method
 * returns a second fixed fallback, or simply ends if it is void. getMsgMgr and getTag feed the
 * base class its message manager and log tag.
 */
package lte.trunk.tapp.sdk.poc;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

public class PocServiceProxy extends BaseServiceProxy {

    /**
     * Used in every MyLog call here and handed back from getTag, so base-class logging shares the
     * same tag.
     */
    private final String TAG = "PocServiceProxy";

    public PocServiceProxy(Context context, IMessageListener listener) {
        // The base class receives the fixed service name "pocsvc" and the listener; getService(),
        // bindService() and mClientId used below all come from it.
        super(context, "pocsvc", listener);
    }

    /**
     * Unlike the public methods, this one does not catch RemoteException but declares it, leaving
     * a failed getMessageMgr call to the caller; null is returned only when no service interface
     * is available.
     */
    @Override
    protected IMessageManager getMsgMgr() throws RemoteException {

        // Stub.asInterface yields null for a null binder, which is the case the following check
        // turns into a logged null return.
        IPocService service = IPocService.Stub.asInterface(getService());

        if (service == null) {
            MyLog.e(TAG, "call getMsgMgr fail, service is null!");
            return null;
        }

        return service.getMessageMgr();
    }

    /**
     * Overridden so the base class logs under this proxy's tag rather than its own.
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Returns the service's own result. Without any service interface it returns 1002, and when
     * the remote call throws it returns 1003, so the two local failure cases get different values.
     */
    public int pocPress() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call pocPress fail, service is null!");
                return 1002;
            }

            return service.pocPress(mClientId);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "pocPress", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "pocPress", e);
            bindService();
        }

        // Reached only after a catch block has run, because every path through the try block
        // returns.
        return 1003;
    }

    /**
     * Same shape and fallbacks as pocPress; only the remote method called differs.
     */
    public int pocRelease() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call pocRelease fail, service is null!");
                return 1002;
            }

            return service.pocRelease(mClientId);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "pocRelease", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "pocRelease", e);
            bindService();
        }

        return 1003;
    }

    /**
     * isUserOperation and group are passed through unchanged with mClientId; group is not checked
     * here, so a null name goes over the binder as is.
     */
    public int pocSelectGroup(boolean isUserOperation, String group) {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call pocSelectGroup fail, service is null!");
                return 1002;
            }

            return service.pocSelectGroup(mClientId, isUserOperation, group);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "pocSelectGroup", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "pocSelectGroup", e);
            bindService();
        }

        return 1003;
    }

    /**
     * groupName and isHotMicEnable are forwarded unchanged; the fallbacks are the same 1002 and
     * 1003 as the other int commands.
     */
    public int pocEmergencyPress(String groupName, boolean isHotMicEnable) {

        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call pocEmergencyPress fail, service is null!");
                return 1002;
            }
            return service.pocEmergencyPress(mClientId, groupName, isHotMicEnable);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "pocEmergencyPress", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "pocEmergencyPress", e);
            bindService();
        }
        return 1003;
    }

    /**
     * Passes enable straight through; a remote failure triggers bindService() and yields 1003.
     */
    public int pocSetHotMicrophone(boolean enable) {

        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call pocSetHotMicrophone fail, service is null!");
                return 1002;
            }
            return service.pocSetHotMicrophone(mClientId, enable);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "pocSetHotMicrophone", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "pocSetHotMicrophone", e);
            bindService();
        }

        return 1003;
    }

    /**
     * Also takes and forwards an enable flag, exactly like pocSetHotMicrophone, with the same
     * fallbacks.
     */
    public int pocCloseHotMicrophone(boolean enable) {

        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call pocCloseHotMicrophone fail, service is null!");
                return 1002;
            }
            return service.pocCloseHotMicrophone(mClientId, enable);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "pocCloseHotMicrophone", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "pocCloseHotMicrophone", e);
            bindService();
        }

        return 1003;
    }

    /**
     * Void calls give the caller no sign of failure: a null service or a remote error is only
     * logged, plus bindService() for the latter.
     */
    public void hangup() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call hangup fail, service is null!");
                return;
            }

            service.hangup(mClientId);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "hangup", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "hangup", e);
            bindService();
        }
    }

    /**
     * Same silent-failure pattern as hangup, using the remote hangupEmergencyCall with mClientId.
     */
    public void hangupEmergencyCall() {
        try {

            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call hangupEmergencyCall fail, service is null!");
                return;
            }

            service.hangupEmergencyCall(mClientId);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "hangupEmergencyCall", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "hangupEmergencyCall", e);
            bindService();
        }
    }

    /**
     * Same silent-failure pattern as hangup; a caller cannot tell whether the release reached the
     * service.
     */
    public void releaseCall() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call releaseCall fail, service is null!");
                return;
            }

            service.releaseCall(mClientId);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "releaseCall", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "releaseCall", e);
            bindService();
        }
    }

    /**
     * null covers both a missing service and a failed call, so callers must null-check before
     * reading fields; on success the object arrives rebuilt through PocSessionInfo.CREATOR.
     */
    public PocSessionInfo getPocSession() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call getPocSession fail, service is null!");
                return null;
            }

            return service.getPocSession(mClientId);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "getPocSession", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getPocSession", e);
            bindService();
        }

        return null;
    }

    /**
     * The mute flag is forwarded with mClientId; failures are only logged.
     */
    public void setSpeakerMute(boolean mute) {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call setSpeakerMute fail, service is null!");
                return;
            }
            service.setSpeakerMute(mClientId, mute);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "setSpeakerMute", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "setSpeakerMute", e);
            bindService();
        }
    }

    /**
     * This method and setEnhancedAudioRecordPorts send no mClientId, unlike the session commands
     * above.
     */
    public void setEnhancedAudioRecordMode(int mode) {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call setEnhancedAudioRecordMode fail, service is null!");
                return;
            }

            service.setEnhancedAudioRecordMode(mode);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "setEnhancedAudioRecordMode", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "setEnhancedAudioRecordMode", e);
            bindService();
        }
    }

    /**
     * The four port numbers are forwarded in parameter order, and no range check happens on this
     * side.
     */
    public void setEnhancedAudioRecordPorts(int portToReceiveLocalRtp,
            int portToReceiveLocalRtcp, int portToReceiveRemoteRtp, int portToReceiveRemoteRtcp) {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call setEnhancedAudioRecordPorts fail, service is null!");
                return;
            }

            service.setEnhancedAudioRecordPorts(portToReceiveLocalRtp, portToReceiveLocalRtcp,
                    portToReceiveRemoteRtp, portToReceiveRemoteRtcp);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "setEnhancedAudioRecordPorts", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "setEnhancedAudioRecordPorts", e);
            bindService();
        }

    }

    /**
     * null stands for both failure paths and cannot be told apart from a null the service itself
     * returns.
     */
    public String getPocConfigSelectGroup() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call getPocConfigSelectGroup fail, service is null!");
                return null;
            }

            return service.getPocConfigSelectGroup(mClientId);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "getPocConfigSelectGroup", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getPocConfigSelectGroup", e);
            bindService();
        }

        return null;
    }

    /**
     * Sent without mClientId; on failure a caller gets 1002 or 1003 in place of a status.
     */
    public int getPocEmergencyStatus() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call getPocEmergencyStatus fail, service is null!");
                return 1002;
            }
            return service.getPocEmergencyStatus();
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "getPocEmergencyStatus", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getPocEmergencyStatus", e);
            bindService();
        }

        return 1003;
    }

    /**
     * false is the fallback on both paths, the same value a successful call may return.
     */
    public boolean getMCPTTMode() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call getMCPTTMode fail, service is null!");
                return false;
            }
            return service.getMCPTTMode();
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "getMCPTTMode", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getMCPTTMode", e);
            bindService();
        }

        return false;
    }

    /**
     * Log messages here use the name getUserStatus, so that is the text to search for when tracing
     * this method.
     */
    public String getMCPTTUserStatus() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call getUserStatus fail, service is null!");
                return null;
            }
            return service.getMCPTTUserStatus();
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "getUserStatus", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getUserStatus", e);
            bindService();
        }

        return null;
    }

    /**
     * No client id is sent; null marks both failure paths.
     */
    public String getPreGroupCallSessionId() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call getPreGroupCallSessionId fail, service is null!");
                return null;
            }
            return service.getPreGroupCallSessionId();
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "getPreGroupCallSessionId", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getPreGroupCallSessionId", e);
            bindService();
        }

        return null;
    }

    /**
     * 6 is returned on both failure paths, whereas the other int queries use 0, 1002 or 1003.
     */
    public int getCurrentListeningMode() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call getCurrentListeningMode fail, service is null!");
                return 6;
            }
            return service.getCurrentListeningMode();
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "getCurrentListeningMode", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getCurrentListeningMode", e);
            bindService();
        }

        return 6;
    }

    /**
     * A fallback of 0 cannot be distinguished from a reported rate of 0.
     */
    public int getMultGroupCallLostRate() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call getMultGroupCallLostRate fail, service is null!");
                return 0;
            }
            return service.getMultGroupCallLostRate();
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "getMultGroupCallLostRate", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getMultGroupCallLostRate", e);
            bindService();
        }

        return 0;
    }

    /**
     * null marks failure, which keeps it distinct from an empty list returned by the service.
     */
    public List<String> getTmgiList() {
        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call getTmgiList fail, service is null!");
                return null;
            }
            return service.getTmgiList();
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "getTmgiList", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getTmgiList", e);
            bindService();
        }

        return null;
    }

    /**
     * Both failure paths return 0, unlike the 1002/1003 pair used by the pocPress-style commands.
     */
    public int boostUpVolume(boolean disable) {

        try {
            IPocService service = IPocService.Stub.asInterface(getService());

            if (service == null) {
                MyLog.e(TAG, "call boostUpVolume fail, service is null!");
                return 0;
            }
            return service.boostUpVolume(mClientId, disable);
        } catch (DeadObjectException e) {
            MyLog.e(TAG, "boostUpVolume", e);
            bindService();
        } catch (RemoteException e) {
            MyLog.e(TAG, "boostUpVolume", e);
            bindService();
        }

        return 0;

    }
}
