/*
 * Callback that receives whether the speaker is now on.
 */
package lte.trunk.tapp.sdk.audio;

public interface IAudioSpeakerStateListener {
    void onSpeakerStateChanged(boolean isSpeakerOn);
}
