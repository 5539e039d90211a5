/*
 * Hands out a single shared ICameraManager, building a CameraManager lazily on first request with
 * double-checked locking.
 */
package lte.trunk.tapp.media.camera;

/**
 * 
 * 功能描述 : 随着不同平台上camera功能不断丰富，采用该类隔离不同接口之间差异
 *
 */
public class CameraFactory{
    private static volatile ICameraManager sManager;
    
    public static ICameraManager getCameraManager(){
        if (sManager == null){
            synchronized (CameraFactory.class) {
                // The second check under the lock stops two racing threads from each creating a
                // manager.
                if (sManager == null){
                    sManager = new CameraManager();
                }
            }
        }
        return sManager;
    }
}
