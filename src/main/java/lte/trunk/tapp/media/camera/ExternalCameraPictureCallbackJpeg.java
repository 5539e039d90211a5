/*
 * Receives the JPEG bytes from an ExtCamera capture, writes them to the file path given at
 * construction, then reports the result to an SDK PictureCallback. On success the image is decoded
 * only to report its width, height and byte length. On a write failure the callback gets error
 * code 1 and no bundle. The semaphore passed in is released on both the early exit and the normal
 * end, so code waiting on it can go on.
 */
package lte.trunk.tapp.media.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.media.ErrorCode;
import lte.trunk.tapp.sdk.media.PictureCallback;
import lte.trunk.terminal.hardware.ExtCamera;

public class ExternalCameraPictureCallbackJpeg implements ExtCamera.PictureCallback{
    private static final String TAG = "ExternalCameraPictureCallbackJpeg";

    private String mFilePath = null;

    private int mDegrees = 0;

    private lte.trunk.tapp.sdk.media.PictureCallback mJpegCallback = null;

    private Semaphore mLock = null;

    public ExternalCameraPictureCallbackJpeg(int degrees, String filePath, lte.trunk.tapp.sdk.media.PictureCallback jpegCallback,
            Semaphore lock) {
        mDegrees = degrees;
        mFilePath = filePath;
        mJpegCallback = jpegCallback;
        mLock = lock;
    }

    @Override
    public void onPictureTaken(byte[] data, ExtCamera camera) {
        MediaLog.i(TAG, "onPictureTaken");
        // Null data or a null path skips both the write and the callback. The fields are cleared
        // and the semaphore is released so the waiting side is not left blocked.
        if (null == data || null == mFilePath) {
            MediaLog.e(TAG, "onPictureTaken data or mJpegCallback or mFilePath is null");
            mJpegCallback = null;
            mFilePath = null;
            mLock.release();
            return;
        }

        FileOutputStream outStream = null;
        int errCode = 0;
        
        try {
            File picFile = new File(mFilePath);
            // Opening the stream creates the file or truncates an existing one at that path.
            outStream = new FileOutputStream(picFile);
            outStream.write(data);
        } catch (FileNotFoundException e) {
            // Error code 1 marks any failure to open or write the file; 0 stays for success.
            errCode = 1;
            MediaLog.e(TAG, "onPictureTaken, write file FileNotFoundException ");
        } catch (IOException e) {
            errCode = 1;
            MediaLog.e(TAG, "onPictureTaken, write file IOException");
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                MediaLog.e(TAG, "onPictureTaken, close outStream IOException");
            }
        }

        if (mJpegCallback != null) {
            try {
                // 正常的回调
                if (0 == errCode) {
                    // Decoding serves only to read the dimensions. If it returns null, no callback
                    // is sent, even though the file was written.
                    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (null != bm) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("width", bm.getWidth());
                        bundle.putInt("height", bm.getHeight());
                        bundle.putInt("length", data.length);
                        mJpegCallback.onPictureTaken(new ErrorCode(errCode), bundle);
                        // Recycled right after the callback because only the size was needed.
                        bm.recycle();
                    }
                }
                // 抛异常回调
                else {
                    // A failed write reaches the callback with code 1 and a null bundle.
                    mJpegCallback.onPictureTaken(new ErrorCode(errCode),
                                                 null);
                }
            } catch (RemoteException e) {
                // A remote failure is only logged, so execution still falls through to the
                // semaphore release.
                MediaLog.e(TAG, "onPictureTake RemoteException");
            }
        }
        // 解锁
        mLock.release();

        MediaLog.i(TAG, "onPictureTaken end.");

    }

}
