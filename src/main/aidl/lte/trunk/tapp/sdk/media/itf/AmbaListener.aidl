package lte.trunk.tapp.sdk.media.itf;

import android.os.Bundle;

interface AmbaListener {
    void onMsg(in Bundle info);
}
