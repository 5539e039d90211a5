/*
 * Marker interface for the extended camera backend; it adds nothing to ICameraBase.
 */
package lte.trunk.tapp.media.camera;

public interface ICameraExt extends ICameraBase{

}
