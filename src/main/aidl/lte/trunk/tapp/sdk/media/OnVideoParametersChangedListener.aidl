package lte.trunk.tapp.sdk.media;

import android.os.Bundle;

interface OnVideoParametersChangedListener {
    boolean onExpectPreviewSizes(in List<String> expectPreviewSizes, in Bundle parameters);
    void onPreviewReset();
    void onResolutionAdjustFinished();
}
