/*
 * Reports whether the terminal currently works in Btrunc mode and which group call type it
 * supports. On TD terminals it asks the SME manager and also registers a single listener whose
 * group-call-type callback keeps a shared static flag in step. On other devices the answer comes
 * from PlatformOperator's channel-mode and solution-mode checks.
 */
package lte.trunk.tapp.sdk.utils;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.SME.CallTypeStateListener;
import lte.trunk.terminal.SME.SMEManager;

public class TappSmeUtils {
  private static CallTypeStateListener mListener = null;

  private static boolean mIsWorkInBtrunc = false;

  private static final String TAG = "TappSmeUtils";

  public static  void registerListener() {
    // The null check means the listener is created and registered at most once per process, even
    // though isWorkInBtrunc calls this method on every query.
    if (DeviceInfo.isTDTerminal() && (null == mListener)) {
        mListener = new CallTypeStateListener() {

        @Override
        public void onCurrentSupportPtpCallTypeChanged(int currentPtgType) {
        }

        @Override
        public void onCurrentSupportGrpCallTypeChanged(int currentGprType) {
          MyLog.i(TAG, "onCurrentSupportGrpCallTypeChanged currentGprType = " + currentGprType);
          // Only group call type 8 sets the flag; every other value clears it.
          if (8 == currentGprType) {
            mIsWorkInBtrunc = true;
          } else {
            mIsWorkInBtrunc = false;
          }
        }
      };
      SMEManager.getDefault().listen(mListener, 1);
    }
  }

  public static boolean isWorkInBtrunc() {// 有StateListener同理去获取状态
    registerListener();
    // 需要注册个listener
    if (DeviceInfo.isTDTerminal()) {
      // Queries the SME manager directly instead of trusting the listener's cached flag, so the
      // value returned is current even before any callback has arrived.
      mIsWorkInBtrunc =
          (SMEManager.getDefault().getCurrentSupportGrpCallType() == 8);

    } else if (PlatformOperator.isChannelMode()) {
      if (PlatformOperator.isBtruncMode()) {
        mIsWorkInBtrunc = true;
      } else {
        mIsWorkInBtrunc = false;
      }
    } else {
      // Outside channel mode a non-TD device is never reported as working in Btrunc.
      mIsWorkInBtrunc = false;
    }
    return mIsWorkInBtrunc;
  }

  public static int getCallType() {
    if (DeviceInfo.isTDTerminal()) {
      return SMEManager.getDefault().getCurrentSupportGrpCallType();
    }
    // Non-TD devices have no SME call type, so -1 is returned.
    return -1;
  }
}
