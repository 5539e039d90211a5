// Stand-in for the Yixin share SDK's im.yixin.sdk.api.IYXAPI (no registry serves
// this SDK): the link to the Yixin app, which is not installed here.
package im.yixin.sdk.api;

public interface IYXAPI {
    boolean sendRequest(SendMessageToYX.Req req);
}
