/*
 * Declares no members; only extends ExtCamera.PreviewCallback under a local interface name.
 */
package lte.trunk.tapp.media.streaming.video.source.externalInterface;

import lte.trunk.terminal.hardware.ExtCamera;

public interface IPreviewCallbackExt extends ExtCamera.PreviewCallback {
}
