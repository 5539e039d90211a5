/*
 * Process-wide holder that keeps one VideoManager and forwards upload completion to one listener.
 * getInstance lazily builds the single instance, which the other methods then share.
 */
package lte.trunk.tapp.sdk.video;

import lte.trunk.tapp.sdk.log.MyLog;

public class VideoManagerController
{
    
    private static final String TAG = "VM_Controller";
    
    private static volatile VideoManagerController ins = null;
    
    private VideoManager mVideoManager = null;
    
    private UploadStatusListener mUploadStatusListener = null;
    
    private VideoManagerController()
    {}
    
    /**
     * Takes the class lock on every call, so the instance is created once even with concurrent
     * callers.
     */
    public static VideoManagerController getInstance()
    {
        synchronized (VideoManagerController.class)
        {
            if (null == ins)
                ins = new VideoManagerController();
        }
        return ins;
    }
    
    public void saveVideoManager(VideoManager VIDEOManager) {
        MyLog.i(TAG, "registerVideoManager");
        this.mVideoManager = VIDEOManager;
    }
    
    public VideoManager getVideoManager()
    {
        return this.mVideoManager;
    }
    
    /**
     * Does nothing when no listener is registered, so a completion reported before registration is
     * lost.
     */
    public void uploadSendingComplete()
    {
        if (mUploadStatusListener != null)
        {
            MyLog.i(TAG, "uploadSendingComplete");
            mUploadStatusListener.uploadComplete();
        }
        
    }
    
    /**
     * Only one listener is kept: a new one replaces the old one, and null clears it.
     */
    public void registerUploadStatusListener(UploadStatusListener listener)
    {
        MyLog.i(TAG, "registerUploadStatusListener listener ? null: "
            + (listener == null));
        this.mUploadStatusListener = listener;
    }
    
    public interface UploadStatusListener
    {
        void uploadComplete();
    }
    
}
