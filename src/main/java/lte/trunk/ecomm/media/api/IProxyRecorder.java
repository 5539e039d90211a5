package lte.trunk.ecomm.media.api;

import android.os.Bundle;
import android.view.Surface;

import lte.trunk.ecomm.media.api.listener.IMediaListener;
import lte.trunk.ecomm.media.api.listener.OnRecorderErrorAdaptor;
import lte.trunk.ecomm.media.api.listener.OnRecorderInfoAdaptor;
import lte.trunk.ecomm.media.api.listener.SnapshotListenerAdapter;

/**
 * It could control the video and audio recorder. The video preview window or
 * take snapshot could be configured from this interface. The snapshot status
 * could be traced via interface listener. It could enable error message
 * accepting and information callbacks.
 */
public interface IProxyRecorder {

    /**
     * Set the recorder sf for preview.<br>
     *
     * @param surface
     *            the surface object which will receive the video data.
     */
    void setPreviewSurface(Surface surface);

    /**
     * Sets record on background stop flag.
     *
     * @param enable
     *            the record on background stop flag value. If it is set as
     *            true, the video recorder will not be stopped when the camera
     *            on background.<br>
     * @return whether the operation is success with the invoking interface.
     */
    boolean setRecordOnBackgroundFlag(boolean enable);

    /**
     * Set the video size to record.<br>
     *
     * @param srcWidth
     *            video width.
     * @param srcHeight
     *            video height.
     */
    void setVideoSize(int srcWidth, int srcHeight);

    /**
     * Set the video recorder direction. It would control how to rotate the
     * video data.<br>
     *
     * @param direction
     *            the camera direction.
     */
    @Deprecated
    void setVideoRecordDirection(int direction);

    /**
     * Gets the maximum absolute amplitude that was sampled since the last call
     * to this method.<br>
     *
     * @return the maximum absolute amplitude measured since the last call.
     */
    int getMaxAmplitude();

    /**
     * Use this method to set the extra byte number before each configured
     * preview data. The final byte array structure
     * is: {Extra Data Array, Image Data Array}.
     *
     * @param byteNum
     *            the extra byte number.
     */
    void setExtraBytesNumBeforePreviewData(int byteNum);

    /**
     * Take the snapshot. <br>
     *
     * @param picturePath
     *            the picture path.
     * @param listener
     *            the picture notify adaptor listener.
     */
    void takeSnapshot(String picturePath, SnapshotListenerAdapter listener);

    /**
     * Sets the register listening service configuration parameters of media recorder.<br>
     *
     * @param mode
     *            a listening mode.
     * @param listener
     *            a identify for client.
     * @deprecated it will be removed, and there is no replacement.
     */
    @Deprecated
    void setListener(int mode, IMediaListener listener);

    /**
     * Sets the recorder parameters.
     *
     * @param parameters
     *             <p>
     *            The key-value set.
     */
    void setParameters(Bundle parameters);

    /**
     * Pause recorder.<br>
     * You need invoke {@link IProxyRecorder#resume()} to go on.
     */
    void pause();

    /**
     * Resume the paused recorder.<br>
     */
    void resume();

    /**
     * Dial DTMF code.<br>
     *
     * @param key
     *            DTMF code.
     */
    void dialDTMFCode(int key);

    /**
     * Discard received audio.<br>
     *
     * @param isDiscard
     *            discard flag.
     */
    void discardAudio(boolean isDiscard);

    /**
     * Set mute flag.<br>
     *
     * @param isMute
     *            mute flag.
     */
    void setMute(boolean isMute);

    /**
     * Set amplitude switch. If it is set as false, then the amplitude function is
     * disabled and the API {@link IProxyRecorder#getMaxAmplitude()} will take no effect.
     * Otherwise, it will enable amplitude switch.<br>
     *
     * @param enableAmplitudeSwitch
     *            the amplitude switch.
     *            <p>
     *            if it is true, it will enable amplitude switch; false
     *            disables it.
     */
    void setAmplitudeSwitch(boolean enableAmplitudeSwitch);

    /**
     * Let you get error information about the proxy recorder.<br>
     *
     * @param listener
     *            while error occurs, the listener callback would be notified.
     */
    void setOnErrorListener(OnRecorderErrorAdaptor listener);

    /**
     * Let you get info about the proxy recorder.<br>
     *
     * @param listener
     *            while info arrives, the listener callback would be notified.
     */
    void setOnInfoListener(OnRecorderInfoAdaptor listener);

    /**
     * Starts sampling video.<br>
     *
     * @return the result of the operation.
     */
    boolean startSamplingVideo();

    /**
     * Stops sampling video.<br>
     *
     * @return the result of the operation.
     */
    boolean stopSamplingVideo();

}
