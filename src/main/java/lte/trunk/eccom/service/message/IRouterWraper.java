/*
 * Outgoing routing operations: the acknowledgement and version sends return nothing, while the
 * GIS, MMS and SMS sends each return a SendResult.
 */
package lte.trunk.eccom.service.message;

import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.sms.ESmsMsg;

public interface IRouterWraper {

    void sendAck(ESmsMsg eSmsMsg);

    SendResult sendGis(ELbsMsg elbsMsg);

    SendResult sendMms(ESmsMsg eSmsMsg);

    SendResult sendSms(ESmsMsg eSmsMsg);

    void sendVersion();

}
