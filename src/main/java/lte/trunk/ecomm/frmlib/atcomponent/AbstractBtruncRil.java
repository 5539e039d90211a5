/*
 * Base class for the command layer. It keeps registrant lists, fills them through the registFor
 * methods and notifies them when the RIL version is set or video source info arrives. It also
 * renders request codes, response codes and result objects as text for logging, and passes DTMF
 * keys to TelephonyManagerEx. The remaining BtruncCommandInterface methods are left to concrete
 * subclasses. Video source notifications go to two inherited registrant lists, chosen by the
 * runtime type of the info object.
 */
package lte.trunk.ecomm.frmlib.atcomponent;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import lte.trunk.ecomm.common.constants.TestMode;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.common.video.VideoComConstants;
import lte.trunk.ecomm.common.video.utils.NumUtil;
import lte.trunk.ecomm.frmlib.commandinterface.AbstractCommand;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AtVideoSourceInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallVideoSourceInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallVideoSourceInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.telephony.TelephonyManagerEx;

public abstract class AbstractBtruncRil extends AbstractCommand implements BtruncCommandInterface
{

    public static final String TAG = "AbstractBtruncRil";

    /**
     * This flag is public, static and not final, so it starts as TestMode.TEST but can be changed
     * at runtime for every instance.
     */
    public static boolean RIL_DUMMY_TEST = TestMode.TEST;

    public static final boolean debug = true;

    protected final Context mContext;

    public int mCallType;

    /**
     * -1 stands for no call until something assigns a real ID.
     */
    public int mCallID = -1;

    /**
     * Stays -1 until setRilVersion is called, and getRilVersion returns it unchanged.
     */
    public int mRilVersion = -1;

    /**
     * These event codes are instance constants rather than static ones, so they can only be read
     * through an object.
     */
    public final int EVENT_CALL_PROCEEDING = 2;

    public final int EVENT_CALL_ALERTING = 3;

    public final int EVENT_CALL_CONNECTED = 4;

    public final int EVENT_GROUP_CALL_CLOSED = 10;

    public final int EVENT_NOTIFY_USER_TALK = 11;

    public final int EVENT_NOTIFY_NO_USER_TALK = 12;

    public final int EVENT_NOTIFY_BTRUNC_REG = 13;

    public final int EVENT_NOTIFY_GROUP_LIST_UPDATE = 14;

    /**
     * Each list is filled only through its matching registFor method, by calling addUnique with
     * the caller's handler, what code and object.
     */
    public final RegistrantList mBtruncRegisterStatusRegistrants = new RegistrantList();

    public final RegistrantList mBtruncGroupListUpdateRegistrants = new RegistrantList();

    public final RegistrantList mBtruncShortMsgRegistrants = new RegistrantList();

    public final RegistrantList mBtruncSipMsgRegistrants = new RegistrantList();

    public final RegistrantList mBtruncScanGrpListUpdateRegistrants = new RegistrantList();

    /**
     * Besides RIL-connected listeners, this list is also what notifyRilVersionChange notifies,
     * with the version as the result.
     */
    public final RegistrantList mBtruncRILConnectedRegistrants = new RegistrantList();

    public boolean isGroupActive = false;

    public AbstractBtruncRil(Context contex)
    {
        mContext = contex;
    }

    @Override
    public void registForBtruncGroupListUpdate(Handler h, int what, Object obj)
    {
        mBtruncGroupListUpdateRegistrants.addUnique(h, what, obj);
    }

    @Override
    public void registForBtruncShortMsg(Handler h, int what, Object obj)
    {

        mBtruncShortMsgRegistrants.addUnique(h, what, obj);
    }

    @Override
    public void registForBtruncRegistStatus(Handler h, int what, Object obj)
    {
        mBtruncRegisterStatusRegistrants.addUnique(h, what, obj);
    }

    @Override
    public void registForSipMsg(Handler h, int what, Object obj)
    {
        mBtruncSipMsgRegistrants.addUnique(h, what, obj);
    }

    @Override
    public void registForScanGrpListUpdateMsg(Handler h, int what, Object obj)
    {
        mBtruncScanGrpListUpdateRegistrants.addUnique(h, what, obj);

    }

    @Override
    public void registForRILConnected(Handler h, int what, Object obj)
    {
        mBtruncRILConnectedRegistrants.addUnique(h, what, obj);
    }

    @Override
    public int getRilVersion()
    {
        return mRilVersion;
    }

    /**
     * For null ret the result is "". For requests 5, 10 and 11 it is also "". int[] and String[]
     * become a brace list, so {1, 2} prints as "{1, 2}" and an empty array prints as "{}". Any
     * other object uses its toString().
     */
    public String retToString(int req, Object ret)
    {
        if(ret == null)
        {
            return "";
        }
        String ret_str = null;

        switch (req)
        {
        // results of these requests are not rendered
            case 5:
            case 10:
            case 11:
                ret_str = "";
                break;
            default:
                if(ret instanceof int[])
                {
                    int[] intArray = ((int[])ret);
                    int length = intArray.length;
                    StringBuilder sb = new StringBuilder();
                    sb.append("{");
                    if(length > 0)
                    {
                        int i = 0;
                        // The first element is written without a separator so that ", " only goes
                        // between elements. A null String element is appended as "null".
                        sb.append(intArray[i++]);
                        while(i < length)
                        {
                            sb.append(", ").append(intArray[i++]);
                        }
                    }
                    sb.append("}");
                    ret_str = sb.toString();
                }
                else if(ret instanceof String[])
                {
                    String[] strings = ((String[])ret);
                    int length = strings.length;
                    StringBuilder sb = new StringBuilder();
                    sb.append("{");
                    if(length > 0)
                    {
                        int i = 0;
                        sb.append(strings[i++]);
                        while(i < length)
                        {
                            sb.append(", ").append(strings[i++]);
                        }
                    }
                    sb.append("}");
                    ret_str = sb.toString();
                }
                else
                {
                    ret_str = ret.toString();
                }
        }
        return ret_str;
    }

    /**
     * Returns null for any code not listed, such as 1412 or 1419, while requestToString returns
     * "unknown_request" instead. Code 718 is the only one named in both methods.
     */
    public static String responseToString(int request)
    {
        switch (request)
        {
            case 718:
                return "BTRUNC_SOL_COMMAND_BCMOD";
            case 1026:
                return "BTRUNC_UNSOL_COMMAND_BTRKMOD";
            case 1401:
                return "BTRUNC_UNSOL_COMMAND_BSIPTRAN";
            case 1402:
                return "BTRUNC_UNSOL_COMMAND_BBREAKCALLIND";
            case 1403:
                return "BTRUNC_UNSOL_COMMAND_BCTCR";
            case 1404:
                return "BTRUNC_UNSOL_COMMAND_BSTIND";
            case 1405:
                return "BTRUNC_UNSOL_COMMAND_BVSIND";
            case 1406:
                return "BTRUNC_UNSOL_COMMAND_BCSIND";

            case 1407:
                return "BTRUNC_UNSOL_COMMAND_BCAPTTG";

            case 1408:
                return "BTRUNC_UNSOL_COMMAND_BCGIU";
            case 1409:
                return "BTRUNC_UNSOL_COMMAND_BCTICN";
            case 1410:
                return "BTRUNC_UNSOL_COMMAND_BCTOCP";
            case 1411:
                return "BTRUNC_UNSOL_COMMAND_BCTCC";
            case 1413:
                return "BTRUNC_UNSOL_COMMAND_BGSU";
            case 1414:
                return "BTRUNC_UNSOL_COMMAND_BCTGR";

            case 1415:
                return "BTRUNC_UNSOL_COMMAND_BGCTCR";
            case 1416:
                return "BTRUNC_UNSOL_COMMAND_BCMSG";
            case 1417:
                return "BTRUNC_UNSOL_COMMAND_BGCTICN";
            case 1418:
                return "BTRUNC_UNSOL_COMMAND_BCREG";
            case 1420:
                return "BTRUNC_UNSOL_COMMAND_RIL_CONNECTED";

            default:
                break;
        }
        return null;
    }

    public static String requestToString(int request)
    {
        switch (request)
        {
            case 718:
                return "BTRUNC_SOL_COMMAND_BCMOD";
            case 701:
                return "BTRUNC_SOL_COMMAND_BDREG";
            case 702:
                return "BTRUNC_SOL_COMMAND_BCTGS";
            case 703:
                return "BTRUNC_SOL_COMMAND_BCAPTTR";
            case 704:
                return "BTRUNC_SOL_COMMAND_BCTGR";
            case 705:
                return "BTRUNC_SOL_COMMAND_BATH";
            case 706:
                return "BTRUNC_SOL_COMMAND_BSIPTRAN";
            case 707:
                return "BTRUNC_SOL_COMMAND_BCMSG";
            case 708:
                return "BTRUNC_SOL_COMMAND_BFPTT";
            case 709:
                return "BTRUNC_SOL_COMMAND_BUSA";
            case 710:
                return "BTRUNC_SOL_COMMAND_VERMODE";
            case 711:
                return "BTRUNC_SOL_COMMAND_QUERY_BTRKMODQRY";
            case 712:
                return "BTRUNC_SOL_COMMAND_QUERY_VERMODE";
            case 713:
                return "BTRUNC_SOL_COMMAND_QUERY_BFPTT";
            case 714:
                return "BTRUNC_SOL_COMMAND_BCREG";
            case 715:
                return "BTRUNC_SOL_COMMAND_BATD";
            case 716:
                return "BTRUNC_SOL_COMMAND_BATA";
            case 717:
                return "BTRUNC_SOL_COMMAND_BCCNFM";
            case 719:
                return "BTRUNC_SOL_COMMAND_BUECAP";
            case 720:
                return "BTRUNC_SOL_COMMAND_BCAPTTD";
            case 721:
                return "BTRUNC_SOL_COMMAND_QUERY_BCGIU";
            case 722:
                return "BTRUNC_SOL_COMMAND_QUERY_BGSU";

            case 723:
                return "BTRUNC_SOL_COMMAND_QUERY_BCREG";
            case 724:
                return "BTRUNC_SOL_COMMAND_QUERY_BUECAP";
            case 725:
                return "BTRUNC_SOL_COMMAND_BGSU";
            case 727:
                return "BTRUNC_SOL_COMMAND_BGH";
            case 389:
                return "BTRUNC_SOL_COMMAND_USA";
            case 139:
                return "BTRUNC_RIL_REQUEST_HW_INITIAL_MESSAGE";
            case 1030:
                return "BTRUNC_RIL_UNSOL_HW_PROXY_INIT_STATE_CHANGED";
            default:
                break;
        }

        return "unknown_request";
    }

    @Override
    public void sendDTMFKey(String key)
    {
        TelephonyManagerEx.getDefault().sendDTMFKey(key);
    }

    /**
     * The stored value is updated before listeners are told, so a handler calling getRilVersion
     * sees the new value. Every call notifies, even when the version has not changed.
     */
    public void setRilVersion(int version)
    {
        mRilVersion = version;
        notifyRilVersionChange(mRilVersion);
    }

    public void notifyRilVersionChange(int version)
    {
        // The version is the AsyncResult's result, with no user object and no exception.
        mBtruncRILConnectedRegistrants
                .notifyRegistrants(new AsyncResult(null, Integer.valueOf(version), null));
    }

    /**
     * A non-empty group number wins, so callId is ignored when both are given. Otherwise callId is
     * parsed with VideoComConstants.ILLEGAL_VALUE as the default. For example, ("", "7") gives a
     * CallVideoSourceInfo with ID 7. Null is returned when both are empty.
     */
    public static AtVideoSourceInfo createVideoSourceInfo(String groupNumber, String videoSourceId,
            String videoSourceName, String callId)
    {

        if (!TextUtils.isEmpty(groupNumber))
        {
            return new GrpCallVideoSourceInfo(groupNumber, videoSourceId, videoSourceName);
        }
        else if (!TextUtils.isEmpty(callId))
        {
            int iCallId = NumUtil.parseInt(callId, VideoComConstants.ILLEGAL_VALUE);
            return new CallVideoSourceInfo(iCallId, videoSourceId, videoSourceName);
        }
        else
        {
            return null;
        }
    }

    /**
     * The runtime type decides which inherited list is notified. Null or any other type is only
     * logged as an error.
     */
    public void notifyVideoSourceInfo(Object videoSourceInfoObj)
    {
        if (videoSourceInfoObj instanceof GrpCallVideoSourceInfo)
        {
            MyLog.i(TAG, "notifyVideoSourceInfo mGroupVideoTalkerInfoRegistrants.notifyRegistrant, videoSourceInfo = " + videoSourceInfoObj);
            mGroupVideoTalkerInfoRegistrants.notifyRegistrants(new AsyncResult(null, videoSourceInfoObj, null));
        }
        else if (videoSourceInfoObj instanceof CallVideoSourceInfo)
        {
            MyLog.i(TAG, "notifyVideoSourceInfo mCallVideoSourceInfoRegistrants.notifyRegistrant, videoSourceInfo = " + videoSourceInfoObj);
            mCallVideoSourceInfoRegistrants.notifyRegistrants(new AsyncResult(null, videoSourceInfoObj, null));
        }
        else
        {
            MyLog.e(TAG, "notifyVideoSourceInfo error: not excepted videoSourceInfo: " + videoSourceInfoObj);
        }
    }
}
