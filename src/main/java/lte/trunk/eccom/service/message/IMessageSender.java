/*
 * Sender for its own message type T: converts an ESmsMsg to T, prepares it and sends it, returning
 * a SendResult.
 */
package lte.trunk.eccom.service.message;

import lte.trunk.tapp.sdk.sms.ESmsMsg;

public interface IMessageSender<T> extends IRouterWraper{

    void prepareToSend(T imsg);

    T convert(ESmsMsg eSmsMsg);

    
    SendResult sendMessage(T imsg);

}
