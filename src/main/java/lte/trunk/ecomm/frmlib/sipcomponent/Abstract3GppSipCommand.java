package lte.trunk.ecomm.frmlib.sipcomponent;

import android.content.Context;
import android.os.Handler;

import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.frmlib.commandinterface.AbstractCommand;
import lte.trunk.ecomm.frmlib.sipcomponent.utils.CallIdAdapter;

/**
 * Abstract3GppSipCommand
 */
public abstract class Abstract3GppSipCommand extends AbstractCommand implements I3GppCommandInterface
{
    /**
     * Stored as given, with no null check; this class never reads it itself.
     */
    protected Context mContext;

    /**
     * Each command instance gets its own adapter; it is not shared between instances.
     */
    protected CallIdAdapter mCallIdAdapter = new CallIdAdapter();

    protected static final String POC_NAME_WITTEN = "PoC1";

    protected static final String POC_NAME_MCPTT = "MCPT";

    /**
     * SipRegisterStatus 注册信息
     */
    public final RegistrantList mSipRegisterStatusRegistrants = new RegistrantList();

    /**
     * 呼叫超时 信息
     */
    public final RegistrantList mCallOperatorTimeOutRegistrants = new RegistrantList();

    /**
     * 应急模式呼叫modify 信息
     */
    public final RegistrantList mEmergencyUpgradeCallModify = new RegistrantList();

    /**
     * 应急模式呼叫Modify 信息
     */
    public final RegistrantList mEmergencyUpgradeReinviteAccpted = new RegistrantList();

    /**
     * Abstract3GppSipCommand
     *
     * @param context 上下文
     */
    public Abstract3GppSipCommand(Context context)
    {
        this.mContext = context;

    }

    /**
     * registerSipRegisterStatus
     *
     * @param h 句柄
     * @param r 注册信息
     * @param obj 信息
     */
    @Override
    public void registerSipRegisterStatus(Handler h, int r, Object obj)
    {
        // All four register methods only add to their list. The lists are public and final, so
        // notifiers and registrants always work on the same instance.
        mSipRegisterStatusRegistrants.addUnique(h, r, obj);
    }

    /**
     * registerSipOperatorTimeOut
     *
     * @param h 句柄
     * @param r 注册信息
     * @param obj 信息
     */
    @Override
    public void registerSipOperatorTimeOut(Handler h, int r, Object obj)
    {
        // Registered handlers go to the timeout list, which is separate from the register-status
        // list above.
        mCallOperatorTimeOutRegistrants.addUnique(h, r, obj);
    }

    /**
     * registerEmergencyCallModity
     *
     * @param h 句柄
     * @param r 注册信息
     * @param obj 信息
     */
    @Override
    public void registerEmergencyCallModity(Handler h, int r, Object obj)
    {
        mEmergencyUpgradeCallModify.addUnique(h, r, obj);
    }

    /**
     * registerReinvertAccpted
     *
     * @param h 句柄
     * @param r 注册信息
     * @param obj 信息
     */
    @Override
    public void registerReinvertAccpted(Handler h, int r, Object obj)
    {
        mEmergencyUpgradeReinviteAccpted.addUnique(h, r, obj);
    }

}
