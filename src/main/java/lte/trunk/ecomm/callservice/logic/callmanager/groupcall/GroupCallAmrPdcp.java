/*
 * Picks group call audio mode numbers for speaking, listening and idle from a PDCP status (1 or 2)
 * and a call type normalized to 5 or 9. It applies them through GroupCallAudioManager to the audio
 * id registered for that type. The speaking mode for type 5 is also kept here; it starts from
 * AmrSupportList and is reported back by getSpeakingPdcpStatus as 2 or 1. Before switching,
 * recoveryAudioMode may first reset the audio id to mode 0 when the new mode is far from the last
 * mode requested.
 */
package lte.trunk.ecomm.callservice.logic.callmanager.groupcall;

import lte.trunk.ecomm.common.constants.capability.audio.AmrSupportList;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupCallAmrPdcp
{
    private static final String TAG = "GroupCallAmrPdcp";

    /**
     * Holds 6 or 14. It is changed only by initSpeakingMode and by setSpeakingMode for call type
     * 5, so speaking on other types leaves it alone.
     */
    private int mGroupCallSpeakMode = 0; // 控制集群通话时上行速率编码方式

    private GroupCallAudioManager mGroupCallAudioManager;

    public GroupCallAmrPdcp(GroupCallAudioManager groupCallAudioManager) {
        mGroupCallAudioManager = groupCallAudioManager;
        initSpeakingMode();
    }

    public int getSpeakingPdcpStatus() {
        // Mode 6 maps to status 2 and any other value to 1. Before any setSpeakingMode the result
        // follows the AMR over PDCP flag read at construction.
        if (getGroupCallSpeakMode() == 6) {
            return 2;
        }
        return 1;
    }

    /**
     * Returns 1008 for a status other than 1 or 2, 1001 when no audio id exists for the converted
     * type, and 1000 after the mode is set. For example, status 2 with call type 18 becomes type
     * 9, so the mode is 14 and the stored speak mode stays as it was.
     */
    public int setSpeakingMode(int pdcpStatus, int callType) {
        MyLog.i(TAG, "setSpeakingMode, pdcpStatus=" + pdcpStatus + "; callType=" + callType);

        if ((pdcpStatus != 1)
                && (pdcpStatus != 2)) {
            MyLog.i(TAG, "setSpeakingMode, pdcpStatus error, return");
            return 1008;
        }

        int newMode = 0;
        // The audio id is looked up with the normalized type, so types 12 and 18 share type 9's
        // audio id.
        callType = convertCallType(callType);
        int audioId = mGroupCallAudioManager.getAudioIdByType(callType);
        if (audioId == -1) {
            MyLog.i(TAG, "setSpeakingMode, audioid is not exist，return fail");
            return 1001;
        }

        if ((pdcpStatus == 2) && callType == 5) {
            newMode = 6;
        } else {
            newMode = 14;
        }

        if (callType == 5) {
            setGroupCallSpeakMode(newMode);
        }

        // The old mode is the manager's newest mode, the last mode requested on any audio id, not
        // necessarily this one's.
        recoveryAudioMode(audioId, mGroupCallAudioManager.getNewestMode(), newMode);

        mGroupCallAudioManager.setAudioMode(audioId, newMode);

        return 1000;
    }

    /**
     * Works like setSpeakingMode but uses modes 5 and 13, returns nothing and never changes the
     * stored speak mode. After the switch it also queues the subject_change parameter to the audio
     * layer.
     */
    public void setListeningMode(int pdcpStatus, int callType) {
        MyLog.i(TAG, "setListeningMode, pdcpStatus=" + pdcpStatus + "; callType=" + callType);

        if ((pdcpStatus != 1)
                && (pdcpStatus != 2)) {
            MyLog.i(TAG, "setListeningMode, pdcpStatus error, return");
            return;
        }

        int newMode = 0;
        callType = convertCallType(callType);
        int audioId = mGroupCallAudioManager.getAudioIdByType(callType);
        if (audioId == -1) {
            MyLog.i(TAG, "setListeningMode, audioid is not exist，return fail");
            return;
        }

        if (pdcpStatus == 2 && (callType == 5)) {
            newMode = 5;
        } else {
            newMode = 13;
        }

        recoveryAudioMode(audioId, mGroupCallAudioManager.getNewestMode(), newMode);

        mGroupCallAudioManager.setAudioMode(audioId, newMode);

        // 通知底层audio策略修改成功
        mGroupCallAudioManager.setParameters("subject_change=1");
    }

    /**
     * Validates the status and finds the audio id, then always sets mode 0 whatever the status. No
     * recovery step is needed because the target is already 0.
     */
    public void setIdleMode(int pdcpStatus, int callType) {
        MyLog.i(TAG, "setIdleMode, pdcpStatus=" + pdcpStatus + "; callType=" + callType);

        if ((pdcpStatus != 1)
                && (pdcpStatus != 2)) {
            MyLog.i(TAG, "setIdleMode, pdcpStatus error, return");
            return;
        }

        int newMode = 0;
        callType = convertCallType(callType);
        int audioId = mGroupCallAudioManager.getAudioIdByType(callType);
        if (audioId == -1) {
            MyLog.i(TAG, "setListeningMode, audioid is not exist，return fail");
            return;
        }

        mGroupCallAudioManager.setAudioMode(audioId, newMode);
    }

    // 速率控制类型统一化
    public int convertCallType(int callType) {
        // Types 9, 18 and 12 map to 9; every other value, including unknown ones, maps to 5.
        if ((callType == 9)
                || (callType == 18)
                || (callType == 12)) {
            return 9;
        } else {
            return 5;
        }
    }

    /**
     * 切换魔音时如果间隔太短造成模式调用失败，恢复后再次切换
     * 
     * @param audioId 音频ID
     * @param oldMode 旧模式
     * @param newMode 新模式
     */
    private void recoveryAudioMode(int audioId, int oldMode, int newMode) {
        // 调用AudioManager setMode 接口
        if ((mGroupCallAudioManager.getNewestMode() == 0)
                || (-1 == mGroupCallAudioManager.getNewestMode() || (Math.abs(newMode - oldMode) <= 1))) {
            // No reset happens when no mode has been set yet (-1), when the last mode was already
            // 0, or when the modes are at most 1 apart. For example, 14 to 13 switches directly.
            return;
        }

        MyLog.i(TAG, "recoveryAudioMode, oldMode=" + oldMode + "; newMode=" + newMode);
        // For example, a newest mode of 14 and a new mode of 5 differ by 9, so mode 0 is set first
        // and the caller then sets 5.
        mGroupCallAudioManager.setAudioMode(audioId, 0);
    }

    /**
     * 获取当前集群通话说话模式
     */
    private int getGroupCallSpeakMode() {
        return mGroupCallSpeakMode;
    }

    /**
     * 设置集群通话上行速率编码方式
     * 
     * @param value 新模式
     */
    private void setGroupCallSpeakMode(int value) {
        // An unchanged value is neither stored again nor logged.
        if (mGroupCallSpeakMode == value) {
            return;
        }
        mGroupCallSpeakMode = value;
        MyLog.i(TAG, "mGroupCallSpeakMode, new mode=" + mGroupCallSpeakMode);
    }

    private void initSpeakingMode() {
        // The flag is read once at construction, so a later change to it does not reach the stored
        // speak mode.
        if (AmrSupportList.isAmrOverPdcpOn()) {
            setGroupCallSpeakMode(6);
        } else {
            setGroupCallSpeakMode(14);
        }
    }
}
