/*
 * Holds one recorder-state listener with its binder, death recipient and media engine id as public
 * fields.
 */
package lte.trunk.ecomm.callservice.logic.binder.record;

import android.os.IBinder;

import lte.trunk.ecomm.api.media.IRecorderStateListener;
import lte.trunk.ecomm.callservice.logic.binder.ClientDeathRecipient;

public class VideoRecordStateListenerRecorder {
    public IBinder mBinder;
    public IRecorderStateListener mListener;
    public ClientDeathRecipient mCdr;
    public int mMediaEngineId;
}
