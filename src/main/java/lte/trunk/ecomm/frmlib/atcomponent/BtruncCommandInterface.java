/*
 * Command contract for this layer, extending ICommandInterface. The registFor methods take a
 * Handler, a what code and an object. Request methods take an android.os.Message that the
 * implementation is handed for reporting the result. AbstractBtruncRil implements the registration
 * methods, getRilVersion and sendDTMFKey, and leaves the remaining requests to its concrete
 * subclasses.
 */
package lte.trunk.ecomm.frmlib.atcomponent;

import android.os.Handler;
import android.os.Message;

import lte.trunk.ecomm.frmlib.commandinterface.ICommandInterface;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.UECapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;

public interface BtruncCommandInterface extends ICommandInterface
{

    /**
     * The handler, what code and object are what AbstractBtruncRil passes to addUnique on its
     * group-list registrant list.
     */
    void registForBtruncGroupListUpdate(Handler handler, int what, Object object);

    void registForBtruncShortMsg(Handler handler, int what, Object object);

    /**
     * Registration for register status change
     */
    void registForBtruncRegistStatus(Handler handler, int what, Object object);

    void setCapability(boolean audio, boolean video, boolean mMcc, Message response);

    void setPriSwitchConfig(boolean enable, Message response);

    void configUeTrunkCap(UECapability ueCap, AudioCodecCapability audioCap,
            VideoCodecCapability videoCap, BTruncContainer btruncContainer, Message response);

    /**
     * Carries the audio and video codec capabilities along with the registration type and result,
     * with the outcome returned through response.
     */
    void btruncRegister(int registerType, int regResult, AudioCodecCapability audioCap,
            VideoCodecCapability videoCap, Message response);

    void btruncDeregister(int registerType, Message response);

    void queryBtruncRegStatus(Message response);

    void queryAudioLocalPort(Message response);

    void queryBtruncUECap(Message response);

    void queryGroupList(Message response);

    void setLocalAudioPort(int iAllocPort, Message response);

    void registForSipMsg(Handler h, int what, Object obj);

    /**
     * The token is passed through alongside the SIP text, and onComplete takes the place of
     * response for this request.
     */
    void sendSipMsg(int token, String content, Message onComplete);

    void clearUeCapbility(Message response);

    void hangupGroupCallListing(String groupNumber, Message response);

    void sendShortMsg(int groupNum, int msgType, String strContent, Message response);

    void registForScanGrpListUpdateMsg(Handler h, int what, Object obj);

    void registForRILConnected(Handler h, int what, Object obj);

    /**
     * In AbstractBtruncRil this returns -1 until a version has been set and RIL-connected
     * listeners have been notified.
     */
    int getRilVersion();

    /**
     * In AbstractBtruncRil the key is handed straight to TelephonyManagerEx.getDefault(), with no
     * Message for a result.
     */
    void sendDTMFKey(String code);

    /**
     * Private call renegotiation.
     */
    void privateCallMediaChange(int imsCallID, AudioDescription audioDescription,
            VideoDescription videoDescription, int groupCallIDForAmbient,
            int PTTBtnPressTimeLength, Message response);

}
