package lte.trunk.tapp.sdk.server;

import android.os.Bundle;
import lte.trunk.tapp.sdk.server.IStateCallback;
import lte.trunk.tapp.sdk.server.ICameraStateCallback;

/**
 * The "statemanager" service: group member states and monitor camera states.
 */
interface IStateService
{
    void subscribeGrpState(String grpId, String userId, IStateCallback callback);

    void unsubscribeGrpState(String grpId, String userId);

    Bundle queryAllGrpMemState(String grpId);

    Bundle queryGrpMemState(String grpId, in List<String> dnList);

    boolean subscribeCameraState(ICameraStateCallback callback);

    boolean unsubscribeCameraState();

    boolean queryCameraState(in List<String> cameraList);

    boolean queryCameraStatusAbility();
}
