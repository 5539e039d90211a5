/*
 * Implements every IVideoCallback method with a body that returns at once, ignoring all arguments.
 * A listener can extend this class and override just the events it handles, while the rest,
 * including the deprecated camera-list, upload, link-state and DV methods, do nothing.
 */
package lte.trunk.tapp.sdk.video;

import android.os.Bundle;

public class IVideoCallbackImp implements IVideoCallback {

    @Override
    public void onCallRinging(CallInfoUi callinfo) {
        return;
    }

    @Override
    public void onCallAccepted(CallInfoUi callinfo) {
        return;
    }

    @Override
    public void onCallRemoteNumChanged(CallInfoUi callinfo) {
        return;
    }

    @Override
    public void onCallConfirmed(CallInfoUi callinfo) {
        return;
    }

    /**
     * The sid, reason and specialsid values are dropped here; a subclass that tracks calls must
     * override this to see them.
     */
    @Override
    public void onCallClose(int sid, int reason, int specialsid) {
        return;
    }

    @Override
    public void onAudioHijacked() {
        return;
    }

    @Override
    public void onAudioGranted() {
        return;
    }

    @Override
    public void onCallStateChanged(int state) {
        return;
    }

    @Override
    public void onSpeakerStateChanged(boolean status) {
        return;
    }

    @Override
    public void onVideoProcessDeath() {
        return;
    }

    @Override
    public void onCallInComing(CallInfoUi callInfo) {
        return;
    }

    /**
     * The deprecated callbacks from here through onCallAmbaMsg also get empty bodies, since an
     * implementing class must still define them.
     */
    @Override
    public void onCameraListUpdated(int updateCause) {
        return;
    }

    @Override
    public void onNewCameraListUpdated(int type) {
        return;
    }

    @Override
    public void onregisterCameralist(int updateCause) {
        return;
    }

    @Override
    public void onCameralistAbilityChange() {
        return;
    }

    @Override
    public void onQueryCamerasListResult(int status) {
        return;
    }

    @Override
    public void onVideoUploadProgressing(String filename, int uploadPercent) {
        return;
    }

    @Override
    public void onVideoUploadResult(String name, boolean isSucc) {
        return;
    }

    @Override
    public void onCallLinkStateChange(int sid, int linkStateEvent, int linkTime) {
        return;
    }

    @Override
    public void onCallAmbaMsg(Bundle bundle) {
        return;
    }

    @Override
    public void onQueryCloudNameSuccess(String state, String name,int bWImodule) {
        return;
    }

    @Override
    public void onRingtokenAllowed() {
        return;
    }

    @Override
    public void onCallRefused(int bWImodule) {
        return;
    }

    /**
     * The emergency-upgrade result, upgrade request and return-to-normal events are likewise
     * ignored, so a subclass must override them to act on the sid.
     */
    @Override
    public void requestUpGradeToEmergencyResult(int sid, boolean result){
        return ;
    }

    @Override
    public void upGradeToEmergency(int sid){
        return ;
    }

    @Override
    public void encryptToNormalCall(int sid){
        return ;
    }

    @Override
    public void updateHalfDuplexCallState(Bundle bundle) {
        return;
    }

    /**
     * The parameter name differs from the interface's, which has no effect on overriding.
     */
    @Override
    public void onCallEncryptModeChanged(Bundle currentCallInfo) {
        return;
    }

}
