/*
 * Call-progress record built only through the base class's eight-argument constructor, so
 * calledNum starts as an empty string and container starts null until their setters run.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

public class PrivateCallAlertInfo  extends PrivateCallProcessBaseInfo{

    public PrivateCallAlertInfo(int callId, int callStatus, int callType, CallAttribute callAttribute, int callPriority, AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey) {
        super(callId, callStatus, callType, callAttribute, callPriority, audioDescription, videoDescription, e2eKey);
    }
}
