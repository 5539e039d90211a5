/*
 * Callback that receives an integer state value for call state changes.
 */
package lte.trunk.tapp.sdk.audio;

public interface IAudioCallStateListener {
    void onCallStateChanged(int state);
}
