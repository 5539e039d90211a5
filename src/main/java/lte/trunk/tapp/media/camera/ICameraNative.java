/*
 * Extends ICameraBase with operations tied to android.hardware.Camera: focus and metering areas
 * built from Camera.Area, auto-focus start and cancel, focus-move callbacks, a zoom change
 * listener and reconnect. It also redeclares setDisplayOrientation from the base interface.
 */
package lte.trunk.tapp.media.camera;

import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

import lte.trunk.tapp.sdk.media.AutoFocusCallback;
import lte.trunk.tapp.sdk.media.AutoFocusMoveCallback;

/**
 * 
 * 功能描述 : 标准Camera接口相比扩展相机接口存在不同
 *
 */
public interface ICameraNative extends ICameraBase {

    /**
     * @see android.hardware.Camera.Parameters#getMaxNumFocusAreas()
     */
    int getMaxNumFocusAreas();

    /**
     * @see android.hardware.Camera.Parameters#getMaxNumMeteringAreas()
     */
    int getMaxNumMeteringAreas();

    /**
     * @see Camera.Parameters#setFocusAreas(java.util.List)
     */
    boolean setFocusAreas(List<Camera.Area> narrow);

    List<Camera.Area> getFocusAreas();

    boolean setMeteringAreas(List<Camera.Area> wide);

    List<Camera.Area> getMeteringAreas();

    boolean cancelAutoFocus();

    /**
     * autoFocus
     * 
     * @param autoLis autoLis
     * @return 设置结果
     */
    boolean autoFocus(AutoFocusCallback autoLis);

    boolean setAutoFocusMoveCallback(AutoFocusMoveCallback callback);
    
    /**
     * The listener type is the one nested in ICameraManager, reporting each zoom value and whether
     * smooth zoom stopped.
     */
    boolean setZoomChangeListener(ICameraManager.IZoomChangeListener zoomChangeListener);
    
    void reconnect() throws IOException;
    
    @Override
    boolean setDisplayOrientation(int orientation);
}
