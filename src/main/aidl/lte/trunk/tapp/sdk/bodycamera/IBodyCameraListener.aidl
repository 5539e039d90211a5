package lte.trunk.tapp.sdk.bodycamera;

import android.os.Bundle;

interface IBodyCameraListener {
    void onMsg(in Bundle msg);
}
