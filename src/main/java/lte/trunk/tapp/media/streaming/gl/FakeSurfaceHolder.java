package lte.trunk.tapp.media.streaming.gl;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * A SurfaceHolder around a Surface that has no SurfaceView, so that the camera and the player
 * can be given a plain Surface. Drawing and resizing are not supported.
 */
public class FakeSurfaceHolder implements SurfaceHolder
{
    private final Surface mSurface;

    public FakeSurfaceHolder(Surface surface)
    {
        mSurface = surface;
    }

    @Override
    public Surface getSurface()
    {
        return mSurface;
    }

    @Override
    public boolean isCreating()
    {
        return false;
    }

    @Override
    public void addCallback(Callback callback)
    {
    }

    @Override
    public void removeCallback(Callback callback)
    {
    }

    @Override
    public void setType(int type)
    {
    }

    @Override
    public void setFixedSize(int width, int height)
    {
    }

    @Override
    public void setSizeFromLayout()
    {
    }

    @Override
    public void setFormat(int format)
    {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn)
    {
    }

    @Override
    public Canvas lockCanvas()
    {
        return null;
    }

    @Override
    public Canvas lockCanvas(Rect dirty)
    {
        return null;
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas)
    {
    }

    @Override
    public Rect getSurfaceFrame()
    {
        return null;
    }
}
