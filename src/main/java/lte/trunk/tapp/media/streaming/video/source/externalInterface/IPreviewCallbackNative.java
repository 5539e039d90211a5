/*
 * Declares no members; only extends Android's Camera.PreviewCallback, which receives preview frame
 * data.
 */
package lte.trunk.tapp.media.streaming.video.source.externalInterface;

import android.hardware.Camera;

public interface IPreviewCallbackNative extends Camera.PreviewCallback {
}
