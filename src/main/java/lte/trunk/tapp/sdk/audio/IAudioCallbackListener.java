/*
 * Callbacks keyed by audio id for hijacked, released and restored events.
 */
package lte.trunk.tapp.sdk.audio;

public interface IAudioCallbackListener {
    void onAudioHijacked(int audioId);

    void onAudioReleased(int audioId);

    void onAudioRestored(int audioId);
}
