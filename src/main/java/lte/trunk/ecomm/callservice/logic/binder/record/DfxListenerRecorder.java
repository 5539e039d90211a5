/*
 * Holds one registered media listener with its binder, death recipient, type and media engine id
 * as public fields.
 */
package lte.trunk.ecomm.callservice.logic.binder.record;

import android.os.IBinder;

import lte.trunk.ecomm.api.media.IMediaListener;
import lte.trunk.ecomm.callservice.logic.binder.ClientDeathRecipient;

public class DfxListenerRecorder {
    public IBinder mBinder;
    public IMediaListener mListener;
    public ClientDeathRecipient mCdr;
    public int mType;
    public int mMediaEngineId;

}
