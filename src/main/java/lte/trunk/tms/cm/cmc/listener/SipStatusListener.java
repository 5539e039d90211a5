/*
 * Reports a cap's subscribe response with its SIP status code and expires value.
 */
package lte.trunk.tms.cm.cmc.listener;

/**
 * sip状态回调
 */

public interface SipStatusListener {
    void onSubscribeConfigFileResponse(String cap, int sipStatusCode, int expires);
}
