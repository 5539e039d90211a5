/*
 * Callbacks for incoming traffic: a received message, a connection status change, an error
 * message, an integer login error and a version message.
 */
package lte.trunk.eccom.service.message;

import lte.trunk.eccom.service.message.bean.ErrorMsg;
import lte.trunk.eccom.service.message.bean.VersionMsg;
import lte.trunk.tapp.sdk.sms.ESmsMsg;

public interface IMessageReceiverCallback {

    void processMsg(ESmsMsg smsMsg);
    
    void processConnectionStatusChanged(int status);

    void processErrorMsg(ErrorMsg errMsg);
    
    void ProcessLoginError(int loginErrorMsg);
    
    void processVersionMsg(VersionMsg versionMsg);

}
