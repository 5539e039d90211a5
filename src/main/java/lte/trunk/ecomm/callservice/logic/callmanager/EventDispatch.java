/*
 * Holds seven RegistrantLists, one per event kind, that the call managers publish through and the
 * engines subscribe to. A subscriber registers a Handler with a what code and a user object, and
 * later removes it by the handler alone. Each notify method passes an AsyncResult to the
 * registrants of one list. Only the private and video update lists have a synchronous path,
 * notifySync, which finishes every handler's work before the notify call returns. The speaker list
 * carries only the int speaker value.
 */
package lte.trunk.ecomm.callservice.logic.callmanager;

import android.os.Handler;
import android.os.Message;

import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.Registrant;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Hands the updates and errors of the private, video and group call managers to the engines that
 * registered for them, and the speaker state to its listeners. The plain notify methods post to
 * each registrant's handler; the Sync variants run each handler on the calling thread.
 */
public class EventDispatch {

    private static final String TAG = "eComm#CallSrv#EventDispatch";

    /**
     * Each list is final and created with the object, so registering and notifying never meet a
     * null list.
     */
    private final RegistrantList mPrivateCallUpdateRegistrants = new RegistrantList();

    private final RegistrantList mPrivateCallErrorRegistrants = new RegistrantList();

    private final RegistrantList mVideoCallUpdateRegistrants = new RegistrantList();

    private final RegistrantList mVideoCallErrorRegistrants = new RegistrantList();

    private final RegistrantList mGroupCallUpdateRegistrants = new RegistrantList();

    private final RegistrantList mGroupCallErrorRegistrants = new RegistrantList();

    private final RegistrantList mSpeakerStateChangeRegistrants = new RegistrantList();

    /**
     * The user object given here is what notifySync later places in the AsyncResult for this
     * registrant.
     */
    public void registPrivateCallUpdateRegistrants(Handler h, int what, Object obj) {
        mPrivateCallUpdateRegistrants.addUnique(h, what, obj);
    }

    /**
     * Removal takes only the handler, so the caller must pass the same Handler instance it
     * registered.
     */
    public void unRegistPrivateCallUpdateRegistrants(Handler h) {
        mPrivateCallUpdateRegistrants.remove(h);
    }

    public void registPrivateCallErrorRegistrants(Handler h, int what, Object obj) {
        mPrivateCallErrorRegistrants.addUnique(h, what, obj);
    }

    public void unRegistPrivateCallErrorRegistrants(Handler h) {
        mPrivateCallErrorRegistrants.remove(h);
    }

    public void registVideoCallUpdateRegistrants(Handler h, int what, Object obj) {
        mVideoCallUpdateRegistrants.addUnique(h, what, obj);
    }

    public void unRegistVideoCallUpdateRegistrants(Handler h) {
        mVideoCallUpdateRegistrants.remove(h);
    }

    public void registVideoCallErrorRegistrants(Handler h, int what, Object obj) {
        mVideoCallErrorRegistrants.addUnique(h, what, obj);
    }

    public void unRegistVideoCallErrorRegistrants(Handler h) {
        mVideoCallErrorRegistrants.remove(h);
    }

    public void registGroupCallUpdateRegistrants(Handler h, int what, Object obj) {
        mGroupCallUpdateRegistrants.addUnique(h, what, obj);
    }

    public void unRegistGroupCallUpdateRegistrants(Handler h) {
        mGroupCallUpdateRegistrants.remove(h);
    }

    public void registGroupCallErrorRegistrants(Handler h, int what, Object obj) {
        mGroupCallErrorRegistrants.addUnique(h, what, obj);
    }

    public void unRegistGroupCallErrorRegistrants(Handler h) {
        mGroupCallErrorRegistrants.remove(h);
    }

    public void registerSpeakerStateChangeRegistrants(Handler h, int what, Object obj) {
        mSpeakerStateChangeRegistrants.addUnique(h, what, obj);
    }

    public void unRegisterSpeakerStateChangeRegistrants(Handler h) {
        mSpeakerStateChangeRegistrants.remove(h);
    }

    public void notifyPrivateCallUpdate(AsyncResult ar) {
        mPrivateCallUpdateRegistrants.notifyRegistrants(ar);
    }

    public void notifyPrivateCallUpdateSync(AsyncResult ar) {
        notifySync(mPrivateCallUpdateRegistrants, ar);
    }

    public void notifyPrivateCallError(AsyncResult ar) {
        mPrivateCallErrorRegistrants.notifyRegistrants(ar);
    }

    public void notifyVideoCallUpdate(AsyncResult ar) {
        mVideoCallUpdateRegistrants.notifyRegistrants(ar);
    }

    public void notifyVideoCallUpdateSync(AsyncResult ar) {
        notifySync(mVideoCallUpdateRegistrants, ar);
    }

    public void notifyGroupCallUpdate(AsyncResult ar) {
        mGroupCallUpdateRegistrants.notifyRegistrants(ar);
    }

    public void notifyGroupCallError(AsyncResult ar) {
        mGroupCallErrorRegistrants.notifyRegistrants(ar);
    }

    public void notifySpeakerStateChanged(int speaker) {
        MyLog.i(TAG, "notifySpeakerStateChanged speaker = " + speaker);
        // The int is handed to notifyResult, so listeners receive the value as the result, with no
        // exception.
        mSpeakerStateChangeRegistrants.notifyResult(speaker);
    }

    /**
     * Runs each registrant's handler directly, with the registrant's own object as the user object
     * of the result, as the trackers do for their synchronous notifications.
     */
    private void notifySync(RegistrantList registrants, AsyncResult ar) {
        // The size is read once, before the loop starts.
        int length = registrants.size();
        for (int index = 0; index < length; index++) {
            Registrant registrant = (Registrant) registrants.get(index);
            // Registrants without a handler are skipped instead of failing the whole notification.
            if (registrant != null && registrant.getHandler() != null) {
                Message message = registrant.messageForRegistrant();
                // The new AsyncResult keeps the registrant's own user object from message.obj and
                // takes the result and exception from the caller's ar. Without this, each handler
                // would see the caller's user object.
                message.obj = new AsyncResult(message.obj, ar.result, ar.exception);
                // handleMessage runs on the current thread, so a slow or throwing handler delays
                // or stops the remaining registrants.
                registrant.getHandler().handleMessage(message);
            }
        }
    }
}
