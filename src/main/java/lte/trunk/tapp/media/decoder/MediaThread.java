/*
 * Runs subclass work on its own thread by calling mediaRun in a loop for as long as a status flag
 * reads STARTED. start launches the thread only from STOPPED. quit sets the flag to STOPPING and
 * then blocks on a shared monitor. It wakes when run leaves its loop and calls notifyAll, or after
 * 5000 ms, and then sets STOPPED.
 */
package lte.trunk.tapp.media.decoder;

import lte.trunk.tapp.media.utils.MediaLog;

public abstract class MediaThread extends Thread{
    
    private enum MediaThreadStatus {
        STARTED,
        STOPPING,
        STOPPED;
    }
    
    private String TAG = this.getClass().getName();
    
    private MediaThreadStatus mediaStatus = MediaThreadStatus.STOPPED;
    
    /**
     * Monitor shared by run and quit. quit sets STOPPING while it holds this lock, and run needs
     * the same lock to notify, so run cannot signal before quit has entered wait and released the
     * lock.
     */
    private Object stoppingCon = new Object();
    
    public MediaThread(String name) {
        super(name);
    }
    
    private void changeStatus(MediaThreadStatus currentStatus) {
        this.mediaStatus = currentStatus;
    }
    
    @Override
    public void start() {
        switch (mediaStatus) {
            case STOPPED:
                changeStatus(MediaThreadStatus.STARTED);
                super.start();
            break;
            default:
            break;
        }
    }
    
    @Override
    public void run() {
        // Each mediaRun call must return before the status is checked again; a call that blocks
        // keeps the loop going until quit's wait times out.
        while (isStarted()) {
            mediaRun();
        }
        synchronized (stoppingCon) {
            try {
                stoppingCon.notifyAll();
            } catch (IllegalMonitorStateException e) {
                MediaLog.e(this.TAG,
                        "run, stoppingCon.notify() err IllegalMonitorStateException");
            }
        }
    }
    
    public synchronized void quit() {
        switch (mediaStatus) {
            case STARTED:
                synchronized (stoppingCon) {
                    changeStatus(MediaThreadStatus.STOPPING);
                    
                    try {
                        stoppingCon.wait(5000);
                    } catch (InterruptedException e) {
                        MediaLog.e(this.TAG,
                                "quit, stoppingCon.wait() err InterruptedException");
                    }
                }
                // Reached after either a notify or the 5000 ms timeout, so STOPPED alone does not
                // prove the thread has ended.
                changeStatus(MediaThreadStatus.STOPPED);
            break;
            default:
            break;
        }
    }
    
    
    public boolean isStarted() {
        return mediaStatus == MediaThreadStatus.STARTED;
    }
    
    abstract void mediaRun();
}
