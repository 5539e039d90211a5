// Stand-in for the terminal's lte.trunk.terminal.hardware.ExtCamera, its camera API for external
// cameras (USB, front-end, Wi-Fi), shaped like android.hardware.Camera.
package lte.trunk.terminal.hardware;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * No external camera is attached: getAllCameras() is empty and open() fails as Camera.open does
 * when a camera cannot be connected. Parameters keeps what is set on it.
 */
public class ExtCamera {
    private Parameters mParameters = new Parameters();

    private ExtCamera() {
    }

    public static boolean isCustomizeCamera() {
        return false;
    }

    public static List<String> getAllCameras() {
        return new ArrayList<String>();
    }

    public static ExtCamera open(String cameraId) {
        throw new RuntimeException("Fail to connect to camera service: no external camera " + cameraId);
    }

    public void release() {
    }

    public Parameters getParameters() {
        return mParameters;
    }

    public void setParameters(Parameters parameters) {
        mParameters = parameters;
    }

    public void setErrorCallback(ErrorCallback callback) {
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
    }

    public void setPreviewCallbackWithBuffer(PreviewCallback callback) {
    }

    public void addCallbackBuffer(byte[] buffer) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) {
    }

    public void lock() {
    }

    public void unlock() {
    }

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, ExtCamera camera, long timestamp);
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data, ExtCamera camera);
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface ErrorCallback {
        void onError(int error, ExtCamera camera);
    }

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class Parameters {
        private final Size mPreviewSize = new Size(0, 0);
        private final Size mPictureSize = new Size(0, 0);
        private int mPreviewFormat;
        private int mRotation;
        private int mZoom;
        private String mWhiteBalance;
        private String mFlashMode;
        private String mFocusMode;

        public void setPreviewSize(int width, int height) {
            mPreviewSize.width = width;
            mPreviewSize.height = height;
        }

        public void setPictureSize(int width, int height) {
            mPictureSize.width = width;
            mPictureSize.height = height;
        }

        public Size getPictureSize() {
            return new Size(mPictureSize.width, mPictureSize.height);
        }

        public void setPreviewFormat(int format) {
            mPreviewFormat = format;
        }

        public void setRotation(int rotation) {
            mRotation = rotation;
        }

        public String getWhiteBalance() {
            return mWhiteBalance;
        }

        public void setWhiteBalance(String value) {
            mWhiteBalance = value;
        }

        public String getFlashMode() {
            return mFlashMode;
        }

        public void setFlashMode(String value) {
            mFlashMode = value;
        }

        public String getFocusMode() {
            return mFocusMode;
        }

        public void setFocusMode(String value) {
            mFocusMode = value;
        }

        public int getZoom() {
            return mZoom;
        }

        public void setZoom(int value) {
            mZoom = value;
        }

        public boolean isZoomSupported() {
            return false;
        }

        public boolean isSmoothZoomSupported() {
            return false;
        }

        public int getMaxZoom() {
            return 0;
        }

        public List<Integer> getZoomRatios() {
            return new ArrayList<Integer>();
        }

        public List<String> getSupportedWhiteBalance() {
            return new ArrayList<String>();
        }

        public List<String> getSupportedFlashModes() {
            return new ArrayList<String>();
        }

        public List<String> getSupportedFocusModes() {
            return new ArrayList<String>();
        }

        public List<Integer> getSupportedPreviewFormats() {
            return new ArrayList<Integer>();
        }

        public List<Size> getSupportedPreviewSizes() {
            return new ArrayList<Size>();
        }

        public List<Size> getSupportedPictureSizes() {
            return new ArrayList<Size>();
        }
    }
}
