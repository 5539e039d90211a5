/*
 * Serves the call service's top-level binder. Its constructor registers an SME call-type listener,
 * then builds the private-call, group-call and video binders and their engines and managers on
 * mWorkHandler, blocking until that work is done. Later group call-type changes reported by
 * SMEManager become messages on the same handler. There the old phone's session is cleaned and the
 * matching phone is put into both call managers. Setup and mode switches therefore run one after
 * another through a single handler.
 */
package lte.trunk.ecomm.callservice.logic.binder;

import android.content.Context;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import java.util.concurrent.Semaphore;

import lte.trunk.ecomm.api.ICallInterface;
import lte.trunk.ecomm.callservice.basephone.Phone;
import lte.trunk.ecomm.callservice.logic.PhoneFactory;
import lte.trunk.ecomm.callservice.logic.callmanager.CallManager;
import lte.trunk.ecomm.callservice.logic.emergency.EmergencyManger;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.callservice.logic.engine.GroupCallEngine;
import lte.trunk.ecomm.callservice.logic.engine.PrivateCallEngine;
import lte.trunk.ecomm.callservice.logic.engine.VideoEngine;
import lte.trunk.ecomm.callservice.logic.hardware.PttKeyManager;
import lte.trunk.ecomm.callservice.logic.mediaoperation.ConfigMediaEngine;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaCallBackManager;
import lte.trunk.ecomm.callservice.logic.utils.TipsUtils;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.WorkHandler;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.SME.CallTypeStateListener;
import lte.trunk.terminal.SME.SMEManager;

/**
 * Description: CallImpl.
 */
public class CallImpl extends ICallInterface.Stub
{
    /*
     * START_CONSTANT constant
     */
    private static final String TAG = "CallImpl";
    /**
     * Message codes for mWorkHandler, built consecutively as 100, 101 and 102. The SME listener
     * sends them and handleMessage maps each back to its mode handler, so the two places must stay
     * in step.
     */
    private static final int SME_TYPE_BTRUNC = 100;
    private static final int SME_TYPE_POC3GPP = SME_TYPE_BTRUNC + 1;
    private static final int SME_TYPE_DMO = SME_TYPE_POC3GPP + 1;
    /*
     * END_CONSTANT
     */

    /*
     * START_DEFINE internal field
     */
    private Context mContext = null;

    // 第一次开机设置SMEType不需要重新起call service
    private boolean mIsFirstSetUp = true;
    /**
     * Binder objects handed out by the getters below; they are assigned inside init, which the
     * constructor waits for.
     */
    private GroupCallImpl mGroupCallImpl = null;
    private PrivateCallImpl mPrivateCallImpl = null;
    private VideoImpl mVideoImpl = null;

    /**
     * Runs the mode-switch messages and the posted runnables in turn; any message code other than
     * the three SME ones is ignored.
     */
    private WorkHandler mWorkHandler = new WorkHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SME_TYPE_BTRUNC:
                    handleDealBtruncMode();
                    break;
                case SME_TYPE_POC3GPP:
                    handleDeal3GppMode();
                    break;
                case SME_TYPE_DMO:
                    handleDealDmoMode();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param context Context
     */
    public CallImpl(Context context)
    {
        MyLog.i(TAG, "CallImpl init");
        mContext = context;

        initSmeListener();
        // Returns only after init has run through mWorkHandler, so the binder getters see the
        // fields already assigned.
        initInThread();
        // This check only logs; it changes no state.
        if (!PlatformOperator.isBtruncModeInTdDevice() && !PlatformOperator.isChannelMode())
        {
            MyLog.i(TAG, "not in btrunc mode");
        }
    }

    /**
     * A null phone from PhoneFactory is skipped rather than cleaned.
     */
    private void cleanPhone(Phone phone)
    {
        if (null != phone)
        {
            phone.cleanPhoneSession();
        }
    }

    /**
     * The private and the group call manager get the same phone, so after this call both use one
     * mode's phone.
     */
    private void insertNewPhone(Phone newPhone)
    {
        CallManager.getInstance().getPrivateCallManager().setPhone(newPhone);
        CallManager.getInstance().getGroupCallManager().setPhone(newPhone);
    }

    /**
     * Tears down the 3GPP phone's session at once, then installs the Btrunc phone from a
     * separately posted runnable. Installation therefore waits behind any messages already queued
     * on mWorkHandler.
     */
    private void handleDealBtruncMode()
    {
        Phone phone = PhoneFactory.get3GppPhone();
        cleanPhone(phone);
        mWorkHandler.post(new Runnable()
        {
            public void run()
            {
                Phone btruncPhone = PhoneFactory.getBtruncPhone();
                insertNewPhone(btruncPhone);
            }
        });
    }

    /**
     * Mirror of the Btrunc switch: the Btrunc session is cleaned before the 3GPP phone is put into
     * both managers.
     */
    private void handleDeal3GppMode()
    {
        Phone btruncPhone = PhoneFactory.getBtruncPhone();
        cleanPhone(btruncPhone);
        mWorkHandler.post(new Runnable()
        {
            public void run()
            {
                Phone phone = PhoneFactory.get3GppPhone();
                insertNewPhone(phone);
            }
        });
    }

    /**
     * DMO messages are accepted but only logged; no phone is changed.
     */
    private void handleDealDmoMode()
    {
        MyLog.i(TAG, "not deal dmo mode");
    }

    // 在工作线程中初始化，并等待初始化完成
    private void initInThread()
    {
        // Starts with zero permits, so the acquire below blocks until the posted runnable releases
        // one.
        final Semaphore lock = new Semaphore(0);
        mWorkHandler.post(new Runnable()
        {
            public void run()
            {
                try
                {
                    init();
                }
                finally
                {
                    // Released in finally so the waiting constructor resumes even if init throws.
                    lock.release();
                }
            }
        });
        // An interrupt does not end this wait early. This must not run on the thread mWorkHandler
        // dispatches to, or the posted runnable could never run.
        lock.acquireUninterruptibly();
    }

    private void init()
    {
        // EnableManager is initialised before any engine or binder is created.
        EnableManager.getInstance().init(mContext);

        // One MediaCallBackManager is shared by the private, group and video binders and by the
        // config media engine.
        MediaCallBackManager mediaCallBackManager = new MediaCallBackManager(mContext);

        // 初始化private call.
        PrivateCallEngine privateCallEngine = new PrivateCallEngine();
        mPrivateCallImpl = new PrivateCallImpl(mContext, privateCallEngine);
        mPrivateCallImpl.setMediaCallBackManager(mediaCallBackManager);

        // 初始化group call
        GroupCallEngine groupCallEngine = new GroupCallEngine(mContext);
        mGroupCallImpl = new GroupCallImpl(mContext, groupCallEngine);
        mGroupCallImpl.setMediaCallBackManager(mediaCallBackManager);

        EmergencyManger emergencyManger = new EmergencyManger(mContext);
        // The emergency and PTT-key managers get the same engine instances the binders wrap, not
        // copies of them.
        emergencyManger.setPrivateCallEngine(privateCallEngine);
        emergencyManger.setGroupCallEngine(groupCallEngine);

        PttKeyManager pttKeyManager = new PttKeyManager();
        pttKeyManager.setGroupCallEngine(groupCallEngine);
        pttKeyManager.setPrivateCallEngine(privateCallEngine);

        // 初始化video
        VideoEngine videoEngine = new VideoEngine();
        mVideoImpl = new VideoImpl(mContext, videoEngine);
        mVideoImpl.setMediaCallBackManager(mediaCallBackManager);

        ConfigMediaEngine configMediaEngine = new ConfigMediaEngine();
        configMediaEngine.setMediaCallBackManager(mediaCallBackManager);
        // The config media engine is kept through the CallManager singleton, not in a field here.
        CallManager.getInstance().setConfigMediaEngine(configMediaEngine);

        // 处理提示音初始化
        TipsUtils.getInstance();
    }

    /**
     * Returns the stub object itself as the IBinder; the field is assigned once init has finished.
     */
    @Override
    public IBinder getPrivateCallBinder() throws RemoteException
    {
        return mPrivateCallImpl;
    }

    @Override
    public IBinder getGroupCallBinder() throws RemoteException
    {
        return mGroupCallImpl;
    }

    @Override
    public IBinder getVideoBinder() throws RemoteException
    {
        return mVideoImpl;
    }

    private void initSmeListener()
    {
        // Only enterprise terminals register for SME call-type changes; other terminals just log
        // the solution name.
        if (Ability.isEnterpriseTerminal())
        {
            SMEManager.getDefault().listen(new CallTypeStateListener()
            {
                public void onCurrentSupportGrpCallTypeChanged(int callType)
                {
                    // The first report after registration only clears the flag, so only later
                    // changes cause a phone switch.
                    if (mIsFirstSetUp)
                    {
                        MyLog.i(TAG, "CallService First setUp callType = " + callType);
                        mIsFirstSetUp = false;
                    }
                    else
                    {
                        // Reported group call types 8, 4 and 2 map to the Btrunc, POC/3GPP and DMO
                        // messages, and any other value is ignored. The work is posted rather than
                        // done here, so switches run through mWorkHandler.
                        if (callType == 8)
                        {
                            MyLog.i(TAG, "btrunc lte: " + PlatformOperator.getLocalSolutionName());

                            mWorkHandler.obtainMessage(SME_TYPE_BTRUNC).sendToTarget();
                        }
                        else if (callType == 4)
                        {
                            MyLog.i(TAG, "POC&3Gpp : " + PlatformOperator.getLocalSolutionName());

                            mWorkHandler.obtainMessage(SME_TYPE_POC3GPP).sendToTarget();
                        }
                        else if (callType == 2)
                        {
                            MyLog.i(TAG, "dmo: " + PlatformOperator.getLocalSolutionName());

                            PlatformOperator.isBtruncSolutionMode();

                            mWorkHandler.obtainMessage(SME_TYPE_DMO).sendToTarget();
                        }
                    }
                }

                // Point-to-point call-type changes go to the base listener and trigger no switch
                // here.
                @Override
                public void onCurrentSupportPtpCallTypeChanged(int callTypeBit)
                {
                    super.onCurrentSupportPtpCallTypeChanged(callTypeBit);
                }
            }, 1);
        }
        else
        {
            MyLog.i(TAG, "public mode: " + PlatformOperator.getLocalSolutionName());
        }
    }
}
