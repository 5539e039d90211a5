/*
 * Client side of the audio service that BaseServiceProxy binds under the name "audiosvc". Each
 * public method fetches the current binder with getService, wraps it with
 * IAudioService.Stub.asInterface and forwards its arguments unchanged. When there is no binder, or
 * the remote call fails, the method logs, asks the base class to bind again and returns a fixed
 * fallback value instead of throwing. The methods that request or update sid information are
 * synchronized on this proxy, so they run one at a time. The sid requests also carry the base
 * class's mClientId. getMsgMgr gives the base class's messaging path access to the service's
 * message manager.
 */
package lte.trunk.tapp.sdk.audio;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

public class AudioServiceProxy extends BaseServiceProxy {
    protected String TAG = "TAppAudioManager";

    /**
     * Registers this proxy with the base class under the service name "audiosvc", together with
     * the caller's listener.
     */
    public AudioServiceProxy(Context context, IMessageListener listener) {
        super(context, "audiosvc", listener);
    }

    /**
     * Returns false both when the service is unreachable and when it refuses the release, so
     * callers cannot tell the two apart.
     */
    public boolean releaseSession(int sid) {
        try {
            // The binder is looked up again on every call, so a rebind started by an earlier
            // failure is picked up the next time without any cached reference.
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? false : audioService.releaseSession(sid);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            // Rebinding does not retry this call; it only lets later calls reach a restarted
            // service.
            this.bindService();
            return false;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return false;
        }
    }

    /**
     * -1 is the fallback both for a missing binder and for a failed remote call.
     */
    public int requestToRing(int sidType) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? -1 : audioService.requestToRing(sidType);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return -1;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return -1;
        }
    }

    public int requestToCall(int sidType) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? -1 : audioService.requestToCall(sidType);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return -1;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return -1;
        }
    }

    /**
     * Sends mClientId with the request, so the service can tie the new sid to this client. Being
     * synchronized, it cannot overlap with the other sid request and update methods on this proxy.
     * It returns -1 when the service cannot be reached.
     */
    public synchronized int requestAudioSid(int type, int direction, int emergency, int confirmMode, int priority) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? -1 : audioService.requestAudioSid(this.mClientId, type, direction, emergency, confirmMode, priority);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return -1;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return -1;
        }
    }

    /**
     * Same flow and -1 fallback as requestAudioSid, but it calls the service's KPI variant.
     */
    public synchronized int requestAudioSidForKPI(int type, int direction, int emergency, int confirmMode, int priority) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? -1 : audioService.requestAudioSidForKPI(this.mClientId, type, direction, emergency, confirmMode, priority);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return -1;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return -1;
        }
    }

    /**
     * Sends all request fields as one CallRequestInfo parcel through requestAudioSidInfo, which
     * also carries the number that the int overload lacks.
     */
    public synchronized int requestAudioSid(CallRequestInfo info) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? -1 : audioService.requestAudioSidInfo(this.mClientId, info);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return -1;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return -1;
        }
    }


    /**
     * Unlike the request methods, no client id is sent; the existing sid alone identifies the
     * entry to update.
     */
    public synchronized int updateAudioInfoBySid(int sid, int type, int direction, int emergency, int confirmMode, int priority) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? -1 : audioService.updateAudioInfoBySid(sid, type, direction, emergency, confirmMode, priority);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return -1;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return -1;
        }
    }

    /**
     * Same argument layout as updateAudioInfoBySid, forwarded to the service's audio-call variant
     * keyed by audioId.
     */
    public synchronized int updateAudioInfoBySidForAudioCall(int audioId, int type,
                                                             int direction, int emergency, int confirmMode, int priority) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? -1 : audioService.updateAudioInfoBySidForAudioCall(audioId, type, direction, emergency, confirmMode, priority);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return -1;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return -1;
        }
    }

    public boolean playIncomingRing(int ringType) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? false : audioService.playIncomingRing(ringType);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return false;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return false;
        }
    }

    public boolean playOutgoingRing(int ringType) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? false : audioService.playOutgoingRing(ringType);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return false;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return false;
        }
    }

    /**
     * The remote setAudioMode gives no result, so nothing from the service is passed back to the
     * caller.
     */
    public boolean setAudioMode(int sid, int mode) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                return false;
            }

            audioService.setAudioMode(sid, mode);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
        }

        return false;
    }

    public boolean setEmergencyPOCCallWhenListen(boolean value) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                return false;
            }

            // A failure here logs with a method-name prefix, unlike most other methods in this
            // class.
            audioService.setEmergencyPOCCallWhenListen(value);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "[setEmergencyPOCCallWhenListen]DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "[setEmergencyPOCCallWhenListen]RemoteException");
            this.bindService();
        }

        return false;
    }

    public boolean stopIncomingRing() {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? false : audioService.stopIncomingRing();
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return false;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return false;
        }
    }

    public boolean stopOutgoingRing() {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? false : audioService.stopOutgoingRing();
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return false;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return false;
        }
    }

    /**
     * Void method, so when the service is missing or fails the caller is told nothing beyond the
     * log.
     */
    public void setSpeakerStatus(boolean isSpeakerOn) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                return;
            }

            audioService.setSpeakerStatus(isSpeakerOn);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
        }

    }

    public int getCallStateInfo(int typeFlag) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? -1 : audioService.getCallStateInfo(typeFlag);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return -1;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return -1;
        }
    }

    /**
     * Its fallback is 1, not -1, so callers must read 1 as the value for an unreachable service.
     */
    public int pocTbcpRequest(int sid) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? 1 : audioService.pocTbcpRequest(sid);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return 1;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return 1;
        }
    }

    /**
     * Its fallback is 0, not -1, so callers must read 0 as the value for an unreachable service.
     */
    public int acquireAudioFocus(int sidType, int mode) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            return audioService == null ? 0 : audioService.acquireAudioFocus(sidType, mode);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
            return 0;
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
            return 0;
        }
    }

    public void updateAudioCallPrority(int sidType, int priority) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                return;
            }

            audioService.updateAudioCallPrority(sidType, priority);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException");
            this.bindService();
        }

    }

    /**
     * isContain is passed through unchanged. A false result means either no connection or no
     * answer from the service.
     */
    public boolean isBluetoothConnected(boolean isContain) {
        MyLog.i(this.TAG, this.TAG + "------isBluetoothConnected");

        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                MyLog.e(this.TAG, this.TAG + "------isBluetoothConnected audioService is null");
                return false;
            }

            // Returned directly from inside the try; only the catch paths fall through to the
            // final false.
            return audioService.isBluetoothConnected(isContain);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException e: " + e.getMessage());
            this.bindService();
        }

        return false;
    }

    public boolean isHeadsetConnected() {
        MyLog.i(this.TAG, this.TAG + "------isHeadsetConnected");

        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                MyLog.e(this.TAG, this.TAG + "------isHeadsetConnected audioService is null");
                return false;
            }

            return audioService.isHeadsetConnected();
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException e: " + e.getMessage());
            this.bindService();
        }

        return false;
    }

    /**
     * From here on the catch blocks fall through to one shared -1 at the end instead of returning
     * inside each handler.
     */
    public int getAudioIdByGroupCallType(int sidType) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                MyLog.e(this.TAG, this.TAG + "------getAudioIdByGroupCallType service null");
                return -1;
            }

            return audioService.getAudioIdByGroupCallType(sidType);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException e: " + e.getMessage());
            this.bindService();
        }

        return -1;
    }

    /**
     * -1 when the service is missing or the call fails; any other value comes from the service as
     * is.
     */
    public int getEmergencyModeByAudioId(int sid) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                MyLog.e(this.TAG, this.TAG + "------getEmergencyModeByAudioId service null");
                return -1;
            }

            return audioService.getEmergencyModeByAudioId(sid);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException e: " + e.getMessage());
            this.bindService();
        }

        return -1;
    }

    /**
     * Same -1 fallback and rebind handling as getEmergencyModeByAudioId.
     */
    public int getCallConflictResultByAudioId(int sid) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                MyLog.e(this.TAG, this.TAG + "------getCallConflictResultByAudioId service null");
                return -1;
            }

            return audioService.getCallConflictResultByAudioId(sid);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException e: " + e.getMessage());
            this.bindService();
        }

        return -1;
    }

    public int getRingConflictResultByAudioId(int sid) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                MyLog.e(this.TAG, this.TAG + "------getRingConflictResultByAudioId service null");
                return -1;
            }

            return audioService.getRingConflictResultByAudioId(sid);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException e: " + e.getMessage());
            this.bindService();
        }

        return -1;
    }

    /**
     * false covers both a refused update and an unreachable service.
     */
    public boolean updateAudioInfoDirection(int audioId, int direction) {
        try {
            IAudioService audioService = IAudioService.Stub.asInterface(this.getService());
            if (audioService == null) {
                MyLog.e(this.TAG, "updateAudioInfoDirection service null");
                return false;
            }

            return audioService.updateAudioInfoDirection(audioId, direction);
        } catch (DeadObjectException e) {
            MyLog.e(this.TAG, "DeadObjectException in addCallback, may be serivce is down");
            this.bindService();
        } catch (RemoteException e) {
            MyLog.e(this.TAG, "RemoteException e: " + e.getMessage());
            this.bindService();
        }

        return false;
    }

    /**
     * Unlike the public methods, a RemoteException from getMessageMgr goes to the caller instead
     * of being caught here. It returns null when there is no binder or asInterface yields null.
     */
    protected IMessageManager getMsgMgr() throws RemoteException {
        return this.getService() == null ? null : (IAudioService.Stub.asInterface(this.getService()) == null ? null : IAudioService.Stub.asInterface(this.getService()).getMessageMgr());
    }
}
