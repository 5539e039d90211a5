/*
 * Subclass of the SDK media SurfaceView that adds no behavior and only forwards both view
 * constructors to it.
 */
package lte.trunk.ecomm.video;

import android.content.Context;
import android.util.AttributeSet;

public class SurfaceView extends lte.trunk.tapp.sdk.media.SurfaceView {

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceView(Context context) {
        super(context);
    }

}
