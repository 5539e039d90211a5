package lte.trunk.ecomm.media.api;

import android.os.Bundle;
import android.view.Surface;

import lte.trunk.ecomm.media.api.listener.IMediaListener;
import lte.trunk.ecomm.media.api.listener.OnVideoSizeChangedAdaptor;

/**
 * It is responsible for control video and audio player. It could setting some
 * parameters as display surface, video size changed listener or set start
 * flag. The play object could also get audio status from it.<br>
 *
 */
public interface IProxyPlayer {
    /**
     * Sets the player parameters.
     *
     * @param parameters
     *            <p>
     *            The key-value set.
     */
    void setParameters(Bundle parameters);

    /**
     * Sets the status of the display surface.<br>
     *
     * @param status
     *            the surface status.
     */
    void setSurfaceStatus(int status);

    /**
     * Set amplitude switch. If it is set as false, then the amplitude function
     * is disabled; future access to the API {@link IProxyPlayer#getMaxAmplitude()}
     *  will take no effect. Otherwise, it will enable amplitude
     * switch, that is, the amplitude information will be accessible.<br>
     *
     * @param enableAmplitudeSwitch
     *            The amplitude switch.
     *            <p>
     *            true - enables the amplitude switch,
     *            <p>
     *            false - disables the amplitude switch.
     */
    void setAmplitudeSwitch(boolean enableAmplitudeSwitch);

    /**
     * Gets the maximum absolute amplitude that was sampled since the last call
     * to this method.
     *
     * @return the maximum absolute amplitude measured since the last call.
     */
    int getMaxAmplitude();

    /**
     * Sets audio mute.<br>
     *
     * @param muted
     *            the mute information.
     */
    void setAudioMute(boolean muted);

    /**
     * Resets audio output.<br>
     *
     * @param outputType
     *            the audio output type.
     */
    void resetAudioOutput(int outputType);

    /**
     * Sets the display for the media.<br>
     *
     * @param surface
     *            the static surface.
     */
    void setDisplaySurface(Surface surface);

    /**
     * Set sf and reset the native display.<br>
     *
     * @param surface
     *            sf.
     */
    void resetDisplaySurface(Surface surface);

    /**
     * Sets the register listening service configuration parameters of media
     * player.
     *
     * @param mode
     *            a listening mode
     * @param listener
     *            a identify for client
     */
    void setListener(int mode, IMediaListener listener);

    /**
     * Sets the send audio processing information.
     *
     * @param mode
     *            a send audio processing mode
     */
    void setAudioProcessing(int mode);

    /**
     * Enables or disables automatic gain control.<br>
     *
     * @param enable
     *            true/false.
     */
    void setAgcEnabled(boolean enable);

    /**
     * You can start video rendering while the player is started.<br>
     */
    void startRendering();

    /**
     * You can stop video rendering while the player is started.<br>
     */
    void stopRendering();

    /**
     * Register a callback method to be invoked when the video size changed from
     * the native media player.<br>
     *
     * @param listener
     *            The OnVideoSizeChanged adaptor.
     */
    void setOnVideoSizeChangedListener(OnVideoSizeChangedAdaptor listener);
}
