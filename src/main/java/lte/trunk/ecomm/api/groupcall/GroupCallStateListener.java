/*
 * Receives group-call callbacks from the service through a binder stub and forwards them as
 * Handler messages. The handler then calls two overridable methods, which do nothing by default.
 * Because of this, subclass code runs on the thread whose Looper the handler is bound to, not on
 * the binder thread that delivered the call.
 */
package lte.trunk.ecomm.api.groupcall;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

public class GroupCallStateListener {
    private static final int EVENT_STATE_CHANGE  = 0;
    private static final int EVENT_STATE_NOTIFY = 1;

    /**
     * One stub exists per listener instance and is returned unchanged by getStateListener, so
     * registering and unregistering through GroupCallManager refer to the same binder object.
     */
    private final IGroupCallStateListener stateListener = new IGroupCallStateListener.Stub() {
        @Override
        public void onGroupCallInfoChanged(GroupCallInfo groupCallInfo) throws RemoteException {
            Message message = mHandler.obtainMessage(EVENT_STATE_CHANGE);
            message.obj = groupCallInfo;

            message.sendToTarget();
        }

        @Override
        public void onNotifyProcessEvent(int notifyType, int value) throws RemoteException {
            // The two ints travel in arg1 and arg2, so no obj is needed for this event.
            mHandler.obtainMessage(EVENT_STATE_NOTIFY,notifyType,value).sendToTarget();
        }
    };

    public final IGroupCallStateListener getStateListener() {
        return stateListener;
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so a listener must
     * be created on a thread that has a Looper.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case EVENT_STATE_CHANGE:
                    onGroupCallInfoChanged((GroupCallInfo) msg.obj);
                    break;

                case EVENT_STATE_NOTIFY:
                    onNotifyProcessEvent(msg.arg1,msg.arg2);
                    break;
            }
        }
    };


    public void GroupCallStateListener() {

    }

    /**
     * 组呼状态信息变化时回调
     * @param groupCallInfo GroupCallInfo
     */
    public void onGroupCallInfoChanged(GroupCallInfo groupCallInfo) {

    }

    /**
     * 组呼事件通知时调用
     * @param notifyType 通知类型
     * @param value 通知值
     */
    public void onNotifyProcessEvent(int notifyType, int value){

    }
}
