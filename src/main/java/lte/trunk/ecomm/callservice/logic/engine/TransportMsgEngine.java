/*
 * Sends short messages and container payloads through the BtruncPhone that PhoneFactory hands out
 * after makePhone is called in the constructor. A plain string goes out with type code 1 unless a
 * type code is given. A Container is converted to a BTruncContainer, serialized with toATData, and
 * sent with the FORWARD_PASS type code. The PTZ and cell ID helpers only fill a fresh Container
 * and reuse that path, and when no phone is available, sends and listener registrations are
 * skipped silently.
 */
package lte.trunk.ecomm.callservice.logic.engine;

import android.os.Handler;

import lte.trunk.ecomm.callservice.btrunc.BtruncPhone;
import lte.trunk.ecomm.callservice.logic.PhoneFactory;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.tapp.sdk.log.MyLog;

public class TransportMsgEngine
{

    private static final String TAG = "TransportMsgEngine";

    private static final int REAL_SMS_STATUS_TYPE_CODE = 1;

    private static final int POINT_2_POINT_SCUREMSG_TYPE_CODE = 2;

    private static final int LOCATION_MSG_TYPE_CODE = 3;

    private static final int FORWARD_PASS = 0xC0;

    private BtruncPhone mPhone = null;

    public TransportMsgEngine()
    {
        // makePhone runs before getBtruncPhone so the factory has a phone to hand out; mPhone may
        // still be null, and each method that uses it checks for that.
        PhoneFactory.makePhone();
        mPhone = PhoneFactory.getBtruncPhone();
    }

    public void send(String msg)
    {
        send(REAL_SMS_STATUS_TYPE_CODE, msg);
    }
    
    public void send(int typeCode, String msg)
    {
        // msg must be non-null, because its length is read before the phone check.
        MyLog.i(TAG, " input msg length is " + msg.length());
        if (mPhone != null)
        {
            // The length argument is half the string's character count, integer-divided, so a
            // 12-character msg gives 6 and an 11-character one gives 5.
            mPhone.sendShortMsg(typeCode, msg.length() / 2, msg, null);
        }
    }

    public void send(Container container)
    {
        BTruncContainer truncContainer = BTruncContainer.convertToBtruncContainer(container);
        // An empty container is dropped with a log line before it is serialized.
        if (!truncContainer.hasValue())
        {
            MyLog.i(TAG, "send container has not Value");
            return;
        }
        
        String msg = truncContainer.toATData();
        if (mPhone != null)
        {
            mPhone.sendShortMsg(FORWARD_PASS, msg.length() / 2, msg, null);
        }
    }

    /**
     * [云台PTZ控制]
     * 
     * @param PTZCommand
     *            控制命令
     * @param monitorUDN
     *            设备UDN
     */
    public void sendVideoSurveillancePTZ(int PTZCommand, String monitorUDN)
    {
        Container containerPTZ = new Container();
        containerPTZ.cloudControlCommand.setPTZCc(PTZCommand);
        // The cv value is fixed at 4 for every PTZ command; only the command and the target UDN
        // vary.
        containerPTZ.cloudControlCommand.setPTZCv(4);
        containerPTZ.cloudControlCommand.setTargetUDN(monitorUDN);
        send(containerPTZ);
    }

    /**
     * 发送小区ID
     * 
     * @param cellId
     *            小区ID
     */
    public void sendCellID(String cellId)
    {
        MyLog.i(TAG, " send cellid  " + SecurityUtils.toSafeText(cellId));
        Container containercellid = new Container();
        containercellid.cellId.setCellId(cellId);
        send(containercellid);
    }
    
    public void registForMessageArriaved(Handler handler, int what, Object obj)
    {
        if (mPhone != null)
        {
            mPhone.registForMessageArriaved(handler, what, obj);
        }
    }

    public void unRegistForMessageArriaved(Handler handler)
    {
        if (mPhone != null)
        {
            mPhone.unRegistForMessageArriaved(handler);
        }
    }
}
