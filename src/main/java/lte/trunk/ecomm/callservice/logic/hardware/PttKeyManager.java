/*
 * Turns hardware PTT key presses into group floor requests and releases. On TD terminals the
 * constructor registers a listener with the terminal PTT key service. The listener drops events
 * unless SmeUtils reports btrunc mode, then posts each event to a Handler so it is processed on
 * that Handler's thread. Both handlers do nothing while the private call engine reports a
 * half-duplex call. Otherwise they mark the key state on the group call engine, request or release
 * the floor, and report the result. setPrivateCallEngine and setGroupCallEngine must be called
 * before any key event arrives, since the handlers use both engines without null checks.
 */
package lte.trunk.ecomm.callservice.logic.hardware;

import android.os.Handler;
import android.os.Message;

import lte.trunk.ecomm.callservice.logic.engine.GroupCallEngine;
import lte.trunk.ecomm.callservice.logic.engine.PrivateCallEngine;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.pttkeymanager.pttKeyListener;

public class PttKeyManager {
    private static final String TAG = "PttKeyManager";

    private static final int PTT_KEY_DOWN = 0;
    private static final int PTT_KEY_UP = 1;

    public PrivateCallEngine mPrivateCallEngine = null;
    public GroupCallEngine mGroupCallEngine = null;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs PttKeyManager, so
     * that thread must have one. The key code travels in msg.arg1.
     */
    public Handler mPttKeyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PTT_KEY_DOWN:
                    handlePttKeyDown(msg.arg1);
                    break;
                case PTT_KEY_UP:
                    handlePttKeyUp(msg.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public PttKeyManager() {
        // The listener is registered only on TD terminals; on other devices no key events ever
        // reach this class.
        if (DeviceInfo.isTDTerminal()) {
            pttKeyListener mpttKeyListener = new pttKeyListener() {
                public void onPttKeyDown(int key) {
                    if (!SmeUtils.isWorkInBtrunc()) {
                        MyLog.i(TAG, "onPttKeyDown() not in btrunc;");
                        return;
                    }

                    // Removing any unprocessed down message first collapses repeated presses into
                    // the latest one. Up messages are queued separately, so a down followed by an
                    // up are both handled in order.
                    mPttKeyHandler.removeMessages(PTT_KEY_DOWN);
                    mPttKeyHandler.obtainMessage(PTT_KEY_DOWN, key, -1).sendToTarget();
                }

                public void onPttKeyUp(int key) {
                    if (!SmeUtils.isWorkInBtrunc()) {
                        MyLog.i(TAG, "onPttKeyUp() not in btrunc;");
                        return;
                    }

                    mPttKeyHandler.removeMessages(PTT_KEY_UP);
                    mPttKeyHandler.obtainMessage(PTT_KEY_UP, key, -1).sendToTarget();
                }
            };
            lte.trunk.terminal.pttkeymanager.PttKeyManager.getDefault().registForPttKey(mpttKeyListener);
        }
    }

    public void setPrivateCallEngine(PrivateCallEngine privateCallEngine) {
        mPrivateCallEngine = privateCallEngine;
    }

    public void setGroupCallEngine(GroupCallEngine groupCallEngine) {
        mGroupCallEngine = groupCallEngine;
    }

    private void handlePttKeyDown(int keyCode) {
        MyLog.i(TAG, "handlePttKeyDown,keyCode=" + keyCode);

        // With a half-duplex private call present, the key is ignored entirely and even the
        // PTT-down flag is left unchanged.
        if (mPrivateCallEngine.isExistHalfDuplexCall()) {
            return;
        }

        mGroupCallEngine.setPttKeyDown(true); //标记PTT按键被按下

        boolean isFastPttMod = false;
        int callMode = 0;
        if (keyCode == 1224) {
            // 如果是1224，为发速通模呼
            isFastPttMod = true;
        } else {
            //紧急组呼已启动时按紧急组呼模式请求
            if (mGroupCallEngine.isStartEmgGroupCall()) {
                // If hot mic is on during an emergency group call, it is switched off first. When
                // the floor-control state check for 2 then holds, no floor request is sent.
                if (mGroupCallEngine.isHotMicStatusOn()) {
                    mGroupCallEngine.setHotMicStatus(false, true);

                    if (mGroupCallEngine.checkIsGroupCallFloorCtlState(2)) {
                        MyLog.i(TAG, "handlePttKeyDown, exist emergency groupcall, close hotmic and return");
                        return;
                    }
                }
                callMode = 1;
            }
        }
        //向当前组发起发言请求
        MyLog.i(TAG, "[SP_KPI][PttKeyManager]PPT_KEY down; Group Floor Request, callMode= " + callMode);
        // The call type is always 5 from getCurCallType, and the target is the engine's current
        // group id.
        int ret = mGroupCallEngine.floorRequest(getCurCallType(), callMode, mGroupCallEngine.getCurrentGroupId(), false, isFastPttMod);
        if (ret != 1000) {//1000 is success
            // After a failed request, hot mic is switched off unless the floor-control state check
            // for 2 holds or an emergency group call has started.
            if (!mGroupCallEngine.checkIsGroupCallFloorCtlState(2)) {
                if (mGroupCallEngine.isHotMicStatusOn()) {
                    if (!mGroupCallEngine.isStartEmgGroupCall()) {
                        mGroupCallEngine.setHotMicStatus(false, true);
                    }
                }
            }
        }
        // The result is reported whether the request succeeded or failed; with call type 5 the
        // event type is 4.
        mGroupCallEngine.notifyGroupCallProcessEvent(getEventType(getCurCallType()), ret);
    }

    private void handlePttKeyUp(int keyCode) {
        MyLog.i(TAG, "handlePttKeyUp, keyCode=" + keyCode);

        if (mPrivateCallEngine.isExistHalfDuplexCall()) {
            return;
        }

        mGroupCallEngine.setPttKeyDown(false);//标记PTT按键被释放

        // The release also uses call type 5, and 0x60B is passed through unchanged.
        int ret = mGroupCallEngine.floorRelease(getCurCallType(), 0x60B);

        mGroupCallEngine.notifyGroupCallProcessEvent(getEventType(getCurCallType()), ret);
    }

    //取得当前的呼叫类型
    private int getCurCallType() {
        // A fixed value, so getEventType always returns 4 for calls from this class.
        return 5;
    }

    /**
     * Returns 4 for call types 5, 9, 12 and 18, and 2 for any other value.
     */
    private int getEventType(int callType) {
        int event = 2;

        if (callType == 5
                || callType == 9
                || callType == 12
                || callType == 18) {
            event = 4;
        }

        return event;
    }
}
