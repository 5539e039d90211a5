/*
 * Exposes the configuration service over Android binder IPC and hands every call to the XCAPAgent
 * singleton, together with the context given at construction. sendXCAPRequest copies the caller's
 * request fields into an XCAPRequestImpl. It then copies the agent's reply back into an
 * IXCAPResponse, or returns null when the agent returns null.
 */
package lte.trunk.tms.cm.cmc;

import android.content.Context;
import android.os.RemoteException;

import lte.trunk.tms.api.cmc.ICMCService;
import lte.trunk.tms.api.cmc.IProfileDlCallback;
import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.cmc.xcap.IXCAPRequest;
import lte.trunk.tms.api.cmc.xcap.IXCAPResponse;
import lte.trunk.tms.cm.xcap.XCAPAgent;
import lte.trunk.tms.cm.xcap.XCAPRequestImpl;
import lte.trunk.tms.cm.xcap.XCAPResponse;

public class CmcBinder extends ICMCService.Stub
{
    private Context mContext;

    public CmcBinder(Context context) {
        mContext = context;
    }

    @Override
    public IXCAPResponse sendXCAPRequest(IXCAPRequest request) throws RemoteException
    {
        XCAPResponse xcapResponse = XCAPAgent.getInstace().sendXCAPRequest(mContext,
                new XCAPRequestImpl(request.getMethod(), request.getUri(), request.getHeaders(), request.getContentType(),
                        request.getRequestBody()));
        return xcapResponse != null ? new IXCAPResponse(xcapResponse.getStatusCode(), xcapResponse.getSessionId(),
                xcapResponse.getTimeStamp(), xcapResponse.getHeaders(), xcapResponse.getBody()) : null;
    }

    @Override
    public String getUEInitConfigXml() throws RemoteException
    {
        // The init configuration is the profile of type PLUGTESTINIT, so this is getUEProfile with
        // a fixed type.
        return XCAPAgent.getInstace().getUEProfile(mContext, ProfileType.PLUGTESTINIT);
    }

    @Override
    public String getUEProfile(ProfileType type) throws RemoteException
    {
        return XCAPAgent.getInstace().getUEProfile(mContext, type);
    }

    @Override
    public void registerProfileDlCallback(IProfileDlCallback cb)
    {
        // A null callback is dropped here and never reaches the agent; the same holds for
        // unregistering.
        if (cb == null) {
            return;
        }
        XCAPAgent.getInstace().registerProfileDlCallback(cb);
    }

    @Override
    public void unRegisterProfileDlCallback(IProfileDlCallback cb)
    {
        if (cb == null) {
            return;
        }
        XCAPAgent.getInstace().unRegisterProfileDlCallback(cb);
    }
}
