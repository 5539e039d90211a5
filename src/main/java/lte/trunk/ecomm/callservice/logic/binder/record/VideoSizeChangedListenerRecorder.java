/*
 * Holds one video-size listener with its binder, death recipient and media engine id as plain
 * public fields.
 */
package lte.trunk.ecomm.callservice.logic.binder.record;

import android.os.IBinder;

import lte.trunk.ecomm.api.media.IVideoSizeChangedListener;
import lte.trunk.ecomm.callservice.logic.binder.ClientDeathRecipient;

public class VideoSizeChangedListenerRecorder {
    public IBinder mBinder;
    public IVideoSizeChangedListener mListener;
    public ClientDeathRecipient mCdr;
    public int mMediaEngineId;
}
