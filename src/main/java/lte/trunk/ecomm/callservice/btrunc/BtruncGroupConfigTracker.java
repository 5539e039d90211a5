/*
 * Relays group list updates from the Btrunc command interface to handlers that have subscribed.
 * The constructor subscribes this Handler to group list events, and handleMessage routes them to
 * handleGroupListUpdate. That method unwraps the list and pushes it to mGroupListRegistrants.
 * Listeners register and unregister through the public methods, and notifyGroupListChanged can
 * also be called directly to push a list.
 */
package lte.trunk.ecomm.callservice.btrunc;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.frmlib.atcomponent.BtruncCommandInterface;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncGroupInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class BtruncGroupConfigTracker extends Handler
{
    public static final String TAG = "eComm#CallSrv#GrpCfgT";

    private static final int EVENT_GROUP_LIST_UPDATED = 1;

    protected final RegistrantList mGroupListRegistrants = new RegistrantList();

    private BtruncCommandInterface mCi;

    public BtruncGroupConfigTracker(BtruncCommandInterface ci)
    {
        this.mCi = ci;
        // Subscribing in the constructor means updates are delivered from the moment the tracker
        // exists. They are handled on this Handler's looper thread.
        mCi.registForBtruncGroupListUpdate(this, EVENT_GROUP_LIST_UPDATED, null);
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case EVENT_GROUP_LIST_UPDATED:
                handleGroupListUpdate(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards an updated group list to the registered listeners.
     */
    private void handleGroupListUpdate(Message msg)
    {
        AsyncResult r = (AsyncResult) msg.obj;
        // The list is the result field of the AsyncResult posted by the command interface. Its
        // size is only logged before the list is forwarded.
        ArrayList<BtruncGroupInfo> info = (ArrayList<BtruncGroupInfo>) (r.result);
        MyLog.i(TAG, "################handleGroupListUpdate: " + info.size());
        notifyGroupListChanged(info);
    }

    public void registForGroupListChanged(Handler h, int what, Object obj)
    {
        // Subscribers are stored per handler, and unregistForGroupListChanged removes them by
        // passing that handler alone.
        mGroupListRegistrants.addUnique(h, what, obj);
    }

    public void unregistForGroupListChanged(Handler h)
    {
        mGroupListRegistrants.remove(h);
    }

    public void notifyGroupListChanged(ArrayList<BtruncGroupInfo> info)
    {
        mGroupListRegistrants.notifyResult(info);
    }

}
