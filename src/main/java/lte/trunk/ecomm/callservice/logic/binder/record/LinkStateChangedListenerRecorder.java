/*
 * Holds one link-state listener with its binder, death recipient and media engine id as plain
 * public fields.
 */
package lte.trunk.ecomm.callservice.logic.binder.record;

import android.os.IBinder;

import lte.trunk.ecomm.api.media.ILinkStateChangedListener;
import lte.trunk.ecomm.callservice.logic.binder.ClientDeathRecipient;

public class LinkStateChangedListenerRecorder {
    public IBinder mBinder;
    public ILinkStateChangedListener mListener;
    public ClientDeathRecipient mCdr;
    public int mMediaEngineId;
}
