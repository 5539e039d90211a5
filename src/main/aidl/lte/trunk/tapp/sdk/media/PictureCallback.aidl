package lte.trunk.tapp.sdk.media;

import android.os.Bundle;
import lte.trunk.tapp.sdk.media.ErrorCode;

interface PictureCallback {
    void onPictureTaken(in ErrorCode err, in Bundle info);
}
