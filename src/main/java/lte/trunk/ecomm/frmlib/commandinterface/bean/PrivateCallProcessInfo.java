/*
 * Call-progress record that adds nothing to its base class and only forwards to the base's
 * calledNum-less constructors, one without and one with a Container. Either way calledNum starts
 * as an empty string, and with the eight-argument form container is also null until setContainer
 * is called.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

public class PrivateCallProcessInfo extends PrivateCallProcessBaseInfo{

    public PrivateCallProcessInfo(int callId, int callStatus, int callType, CallAttribute callAttribute, int callPriority, AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey) {
        super(callId, callStatus, callType, callAttribute, callPriority, audioDescription, videoDescription, e2eKey);
    }

    public PrivateCallProcessInfo(int callId, int callStatus, int callType, CallAttribute callAttribute, int callPriority, AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey, Container container) {
        super(callId, callStatus, callType, callAttribute, callPriority, audioDescription, videoDescription, e2eKey, container);
    }
}
