package lte.trunk.ecomm.callservice.logic.callmanager;

import lte.trunk.ecomm.callservice.logic.mediaoperation.ConfigMediaEngine;
import lte.trunk.tapp.sdk.audio.TAppAudioManager;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * The one call manager of the call service. It builds the private and the group call manager and
 * hands both the same event dispatch, session manager and audio manager; the media engine gets the
 * same audio manager. The first call must come from a thread with a looper, since both managers
 * are handlers on it.
 */
public class CallManager {

    private static final String TAG = "eComm#CallSrv#CallManager";

    private static CallManager sInstance = null;

    private PrivateCallManager mPrivateCallManager = null;

    private GroupCallManager mGroupCallManager = null;

    private TAppAudioManager mAudioManager = null;

    private CallManager() {
        MyLog.i(TAG, "create CallManager instance");
        EventDispatch eventDispatch = new EventDispatch();
        SessionManager sessionManager = new SessionManager();
        mAudioManager = new TAppAudioManager(RuntimeEnv.appContext);

        mPrivateCallManager = new PrivateCallManager();
        mPrivateCallManager.setEventDispatch(eventDispatch);
        mPrivateCallManager.setSessionManager(sessionManager);
        mPrivateCallManager.setTAppAudioManager(mAudioManager);

        mGroupCallManager = new GroupCallManager();
        mGroupCallManager.setEventDispatch(eventDispatch);
        mGroupCallManager.setSessionManager(sessionManager);
        mGroupCallManager.setTAppAudioManager(mAudioManager);
    }

    public static synchronized CallManager getInstance() {
        if (sInstance == null) {
            sInstance = new CallManager();
        }
        return sInstance;
    }

    public PrivateCallManager getPrivateCallManager() {
        return mPrivateCallManager;
    }

    public GroupCallManager getGroupCallManager() {
        return mGroupCallManager;
    }

    /**
     * The media engine plays its rings through the same audio manager as the call managers.
     */
    public void setConfigMediaEngine(ConfigMediaEngine configMediaEngine) {
        configMediaEngine.setTAppAudioManager(mAudioManager);
        mPrivateCallManager.setConfigMediaEngine(configMediaEngine);
        mGroupCallManager.setConfigMediaEngine(configMediaEngine);
    }
}
