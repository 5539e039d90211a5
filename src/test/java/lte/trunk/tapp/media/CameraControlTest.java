/*
 * Boots the host with a back camera registered as id 0, starts the media service and drives the
 * camera through MediaServiceProxy: a failed open, a good open with preview, a picture, zoom and
 * release. The PictureCamera shadow answers takePicture at once with a tiny JPEG, so the picture
 * callback's result and the written file can be checked after one idle of the host.
 */
package lte.trunk.tapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.hardware.Camera;
import android.os.Bundle;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import lte.trunk.tapp.media.service.MediaService;
import lte.trunk.tapp.sdk.media.ErrorCode;
import lte.trunk.tapp.sdk.media.IProxyCamera;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.media.PictureCallbackAdaptor;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

/**
 * Job 1: camera control from a client through MediaServiceProxy to "mediasvc".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostContext.class, CameraControlTest.PictureCamera.class})
public class CameraControlTest
{
    /** Robolectric's camera, which here also delivers a small JPEG when a picture is taken. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera
    {
        /**
         * Calls the shutter callback if one is given, then hands the jpeg callback the encoded
         * image synchronously; raw and postview are never called, and the jpeg callback is
         * required.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) throws IOException
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 4 by 3 all-black image encoded in memory; its width is what the test later reads
            // back as 4.
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", out);
            if (shutter != null)
            {
                shutter.onShutter();
            }
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    public void cameraIsOpenedSetUpPhotographedAndZoomedThroughTheMediaService() throws Exception
    {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera at id 0; no entry exists for id 9.
        ShadowCamera.addCameraInfo(0, back);
        Application app = Host.boot();
        // The watchdog starts the resident services once the data center announces itself (TMS).
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, MediaService.class)));
        Host.idle();
        // The service must be registered as "mediasvc" before the proxy binds.
        assertTrue(Host.registeredNames().contains("mediasvc"));

        MediaServiceProxy proxy = new MediaServiceProxy(app, null);
        proxy.bindService();
        // Idling lets the bind complete before the camera proxy is taken.
        Host.idle();
        IProxyCamera camera = proxy.getProxyCamera();

        // an id out of range takes the error path and leaves no camera open
        assertEquals(-4, camera.open(9));
        assertFalse(camera.isCameraOpened(9));

        assertEquals(0, camera.open(0));
        assertTrue(camera.isCameraOpened(0));
        assertTrue(camera.setPreviewSize(320, 240));
        assertTrue(camera.startPreview());

        File picture = new File(app.getFilesDir(), "picture.jpg");
        // The callback may run on another thread than the test, so its results pass through atomic
        // references.
        final AtomicReference<ErrorCode> result = new AtomicReference<ErrorCode>();
        final AtomicReference<Bundle> info = new AtomicReference<Bundle>();
        assertTrue(camera.takePicture(0, picture.getPath(), null, null, new PictureCallbackAdaptor()
        {
            @Override
            public void onPictureTaken(ErrorCode err, Bundle jpegInfo)
            {
                result.set(err);
                info.set(jpegInfo);
            }
        }));
        // Delivers the service's picture result to the adaptor; both references are null until
        // then.
        Host.idle();
        assertNotNull(result.get());
        assertEquals(0, result.get().code);
        assertTrue(picture.exists());
        // The width in the result bundle comes from the shadow's 4 by 3 image.
        assertEquals(4, info.get().getInt("width"));

        assertTrue(camera.setZoom(1));
        assertEquals(1, camera.getZoom());
        // Release closes the camera, so id 0 no longer counts as open.
        assertTrue(camera.release());
        assertFalse(camera.isCameraOpened(0));
    }
}
