/*
 * Holds up to three remote listeners, one for each kind of group event, and forwards group
 * operation results, member-list updates and edit-scan-list results to them. A listener is
 * registered through its setter. Until it is set, or after it is set to null, the matching process
 * method only logs and delivers nothing. Each process method copies its field into a local before
 * the null check, so the check and the call use the same reference even if a setter runs in
 * between. A RemoteException thrown by the listener is logged and swallowed, so callers of the
 * process methods never see a delivery failure.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.os.RemoteException;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.service.IGroupProcessorCallback;
import lte.trunk.terminal.contacts.service.IGroupProcessorEditScanCallback;
import lte.trunk.terminal.contacts.service.IGroupProcessorMemberCallback;

public abstract class AbstractGroupInfoProcessor extends InfoProcessor {
    private static final String TAG = "AbstractGroupInfoProcessor";

    /**
     * Receives the result string, error code and fail cause from processGroupCallback; null means
     * nothing is delivered.
     */
    private IGroupProcessorCallback onProcessMessageCallbackRemote;

    /**
     * Receives the member list from processGroupMemberCallback; null means nothing is delivered.
     */
    private IGroupProcessorMemberCallback onGroupMemberMessageCallbackRemote;

    /**
     * Receives the result and error code from processEditScanCallback; null means nothing is
     * delivered.
     */
    private IGroupProcessorEditScanCallback OnProcessEditScanListMessageCallbackRemote;

    /**
     * onProcessMessageCallbackRemote
     * @param onProcessMessageCallback .
     */
    public void setOnProcessMessageCallback(IGroupProcessorCallback onProcessMessageCallback) {
        ECLog.i(TAG, "setOnProcessMessageCallback, callback : " + onProcessMessageCallback);
        // Replaces any earlier listener; passing null turns delivery off for processGroupCallback.
        this.onProcessMessageCallbackRemote = onProcessMessageCallback;
    }

    /**
     * onGroupMemberMessageCallbackRemote
     * @param onGroupMemberMessageCallback .
     */
    public void setGroupMemberMessageCallback(IGroupProcessorMemberCallback onGroupMemberMessageCallback) {
        ECLog.i(TAG, "setGroupMemberMessageCallback, callback : " + onGroupMemberMessageCallback);
        this.onGroupMemberMessageCallbackRemote = onGroupMemberMessageCallback;
    }

    /**
     * 设置编辑扫描列表的回调
     * @param onProcessEditScanListMessageCallback
     */
    public void setOnProcessEditScanListMessageCallback(IGroupProcessorEditScanCallback
                                                                onProcessEditScanListMessageCallback) {
        ECLog.i(TAG, "setOnProcessEditScanListMessageCallback, callback : "
                + onProcessEditScanListMessageCallback);
        this.OnProcessEditScanListMessageCallbackRemote = onProcessEditScanListMessageCallback;
    }

    /**
     * callback
     * @param result      result
     * @param errorCode   error_code
     * @param failUserCause failUserCause
     */
    public void processGroupCallback(String result,
                                             int errorCode,
                                             String failUserCause) {

        ECLog.i(TAG, "processGroupCallback, result : " + IoUtils.getConfusedText(result)
                + " , errorCode : " + IoUtils.getConfusedText(String.valueOf(errorCode))
                + " , failUserCause : " + IoUtils.getConfusedText(String.valueOf(failUserCause)));

        // The local copy keeps the null check and the remote call on one reference if
        // setOnProcessMessageCallback swaps the field meanwhile.
        IGroupProcessorCallback onProcessMessageCallbackRemote = this.onProcessMessageCallbackRemote;
        if (onProcessMessageCallbackRemote != null) {
            try {
                // The three values are passed through unchanged; IoUtils.getConfusedText is
                // applied only to the logged text.
                onProcessMessageCallbackRemote.onProcessMessage(result, errorCode, failUserCause);
            } catch (RemoteException e) {
                ECLog.e(TAG, "processGroupCallback, RemoteException", e);
            }
        }
    }

    /**
     * 通知群组成员更新
     * @param list .
     */
    public void processGroupMemberCallback(ArrayList<String> list) {

        // A null list logs a size of 0 and is still forwarded as null to the listener.
        int listSize = 0;
        if (null != list) {
            listSize = list.size();
        }
        ECLog.i(TAG, "processGroupMemberCallback, list : " + IoUtils.getConfusedText(list)
                + " , list size : " + listSize);

        // As above, the field is read once so a concurrent setter cannot null it between the check
        // and the call.
        IGroupProcessorMemberCallback onGroupMemberMessageCallbackRemote = this.onGroupMemberMessageCallbackRemote;
        if (onGroupMemberMessageCallbackRemote != null) {
            try {
                onGroupMemberMessageCallbackRemote.OnGroupMemberUpdateMessage(list);
            } catch (RemoteException e) {
                ECLog.e(TAG, "processGroupMemberCallback, RemoteException", e);
            }
        }
    }
    /**
     * 回调编辑扫描列表的结果
     * @param result .
     * @param errorCode .
     */
    public void processEditScanCallback(String result, int errorCode) {
        ECLog.i(TAG, "processEditScanCallback, result : " + IoUtils.getConfusedText(result)
                + " , errorCode : " + IoUtils.getConfusedText(String.valueOf(errorCode)));

        // Reads the edit-scan listener field once; a null listener skips delivery silently apart
        // from the log line.
        IGroupProcessorEditScanCallback callback = OnProcessEditScanListMessageCallbackRemote;
        if (callback != null) {
            try {
                callback.onProcessMessage(result, errorCode);
            } catch (RemoteException e) {
                ECLog.e(TAG, "processEditScanCallback, RemoteException", e);
            }
        }
    }

}
