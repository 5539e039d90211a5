/*
 * Supplies a Surface, plus a holder wrapping it, that can receive frames without a visible view.
 * The constructor generates one GL texture, binds it as an external OES texture, sets filtering
 * and edge clamping, and then wraps it in a SurfaceTexture and a Surface. GL errors after the bind
 * and after the parameter calls are only logged, so construction carries on regardless. GLES20
 * calls act on the EGL context current on the calling thread, so the object needs to be built on a
 * thread that has one. release frees the Surface and then the SurfaceTexture and drops the holder,
 * after which getSurface and getHolder return null; calling release again does nothing.
 */
package lte.trunk.tapp.media.streaming.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * Very simple stand-in for a SurfaceView that can be used
 * without displaying anything on the screen.
 * In fact we create a SurfaceTexture that will receive
 * frames from OpenGL but never use them.
 */
public class FakeSurface
{
    private static final String TAG = "FakeSurface";
    
    private Surface mSurface = null;
    
    private SurfaceTexture mSurfaceTexture = null;
    
    private FakeSurfaceHolder mHolder = null;
    
    public FakeSurface()
    {
        // create a texture
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        
        final int textureID = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureID);
        checkGlError("glBindTexture textureID");

        // Filtering without mipmaps
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp to edge on both axes
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
        
        mSurfaceTexture = new SurfaceTexture(textureID);
        mSurface = new Surface(mSurfaceTexture);
        mHolder = new FakeSurfaceHolder(mSurface);
    }
    
    private void checkGlError(String op)
    {
        int error;
        // glGetError returns one recorded error per call, so the loop drains all pending errors,
        // logging each one and throwing none.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) 
        {
            MediaLog.e(TAG, op + ": glError " + error);
        }
    }
    
    public void release()
    {
        if (null != mSurface)
        {
            mSurface.release();
            mSurface = null;
        }
        
        if (null != mSurfaceTexture)
        {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        
        if (null != mHolder)
        {
            mHolder = null;
        }
    }
    
    public Surface getSurface()
    {
        return mSurface;
    }
    
    public SurfaceHolder getHolder()
    {
        return mHolder;
    }
    
}
