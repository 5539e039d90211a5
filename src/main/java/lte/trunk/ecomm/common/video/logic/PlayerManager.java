/*
 * Keeps a MediaManager's player in one of three states (0 stopped, 1 rendered, 2 unrendered) and
 * moves between them when callers ask to render to a surface or stop rendering, tagging each
 * render with a caller id from. Public operations take mPlayerLock, so a whole check-and-act
 * sequence runs alone, while the small field getters and setters lock on the instance.
 * startPlayerOrRenderInternal is the central switch: from state 0 it starts playback, and from
 * states 1 and 2 it only moves the display surface. Rendering is stopped only for the caller id
 * that last started it.
 */
package lte.trunk.ecomm.common.video.logic;

import android.support.annotation.NonNull;
import android.view.Surface;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.IProxyPlayer;
import lte.trunk.tapp.sdk.media.OnVideoSizeChangedAdaptor;
import lte.trunk.tapp.sdk.video.MediaManager;

/**
 * PlayerManager
 * 播放视频管理类
 */
public class PlayerManager {
    private static final String TAG = "PlayerManager";

    /**
     *
     * lastRenderFrom记录最后渲染的界面
        */
    private int mLastRenderFrom = -1;

    /**
     * PlayerManager管理得类
     */
    private MediaManager mMediaManager = null;

    /**
     *  宽高变化
     */
    private OnVideoSizeChangedAdaptor mSizeChangedAdaptor = null;

    /**
     * Serializes the public start, stop and reset sequences; the field accessors lock on this
     * separately, and when both locks are held, mPlayerLock is taken first.
     */
    private final Object mPlayerLock = new Object();

    /**
     * 播放、渲染的封装
     */
    public PlayerManager(@NonNull MediaManager mediaManager) {
        mMediaManager = mediaManager;
        MyLog.i(TAG, "constructor");
    }

    /**
     * 播放或者渲染
     * @param from
     * @param surface
     * @param forbidRender 视频不可渲染
     */
    public void startPlayerOrRender(int from, Surface surface, boolean forbidRender) {
        synchronized (mPlayerLock) {
            startPlayerOrRenderInternal(from, surface, forbidRender);
        }
    }

    /**
     * 渲染
     * @param from
     * @param surface
     * @param forbidRender
     */
    public void startRenderIfStarted(int from, Surface surface, boolean forbidRender) {
        synchronized (mPlayerLock) {
            final int curStatus = getPlayerStatus();
            // Status 0 means playback has not started, so this caller cannot start it. States 1
            // and 2 go on to the shared switch, which only moves the surface.
            if (curStatus == 0) {
                MyLog.i(TAG, "startRenderIfStarted, do nothing, player is not started");
                return;
            }

            startPlayerOrRenderInternal(from, surface, forbidRender);
        }
    }

    /**
     * 停止渲染
     */
    public void stopRenderIfStarted(int from) {
        synchronized (mPlayerLock) {
            final int curStatus = getPlayerStatus();
            // Only a rendered player (status 1) can stop, and only for the caller that started the
            // current render; e.g. if caller 0 rendered last, a stop with from 1 is ignored.
            if (curStatus != 1) {
                MyLog.i(TAG, "stopRenderIfStarted, do nothing, from:" + from + ", curStatus:" + curStatus);
                return;
            }

            if (from != getLastRenderFrom()) {
                MyLog.i(TAG, "stopRenderIfStarted, do nothing, from:" + from);
                return;
            }

            MyLog.i(TAG, "stopRenderIfStarted, from:" + from);
            stopRenderProc();
            // Playback stays started, so a later start goes through case 2 and only reattaches a
            // surface; mLastRenderFrom keeps its old value.
            setPlayerStatus(2);
        }
    }

    /**
     * 重置所有信息
     */
    public void resetAllInfo() {
        MyLog.i(TAG, "resetAllInfo");
        synchronized (mPlayerLock) {
            // Only the bookkeeping is reset and the media manager is not called, so the next start
            // call runs startPlayer again from status 0.
            setPlayerStatus(0);
            setLastRenderFrom(-1);
        }
    }

    private int getLastRenderFrom() {
        synchronized (this) {
            return mLastRenderFrom;
        }
    }

    private void setLastRenderFrom(int value) {
        synchronized (this) {
            if (mLastRenderFrom == value)
                return;

            MyLog.i(TAG, "setLastRenderFrom, [" + mLastRenderFrom + " -> " + value + "] (0-normal, 1-flowtingwindow)");
            mLastRenderFrom = value;
        }
    }

    // 0-stopped, 1-rendered, 2-unrendered
    private int mPlayerStatus = 0;

    //Player的状态
    private int getPlayerStatus() {
        synchronized (this) {
            return mPlayerStatus;
        }
    }
    //Player的状态设置
    private void setPlayerStatus(int status) {
        synchronized (this) {
            if (mPlayerStatus == status)
                return;

            MyLog.i(TAG, "setPlayerStatus, [" + mPlayerStatus + " -> " + status + "] (0-stopped, 1-rendered, 2-unrendered)");
            mPlayerStatus = status;
        }
    }

    /**
     * 获取PlayerManager管理类
     * @return
     */
    private MediaManager getMediaManager() {
        return mMediaManager;
    }
    //获取播放媒体宽高的监听
    private OnVideoSizeChangedAdaptor getSizeChangedAdaptor() {
        synchronized (this) {
            return mSizeChangedAdaptor;
        }
    }

    /**
     * The adaptor is attached only inside startPlayer, so setting it after playback has started
     * reaches the player only at the next start from status 0.
     */
    public void setSizeChangedAdaptor(OnVideoSizeChangedAdaptor adaptor) {
        synchronized (this) {
            mSizeChangedAdaptor = adaptor;
        }
    }

    /**
     * Returns false only when there is no media manager; a null surface still starts playback,
     * leaving it without a display.
     */
    private boolean startPlayer(Surface surface) {
        //播放
        final MediaManager curMedia = getMediaManager();
        if (curMedia == null) {
            MyLog.i(TAG, "startPlayer, ERR, curMedia or surface is null");
            return false;
        }

        if (surface == null) {
            MyLog.i(TAG, "startPlayer, surface: null");
        } else {
            MyLog.i(TAG, "startPlayer, surface:" + surface.hashCode()
                    + ", isValid:" + surface.isValid());
        }

        final OnVideoSizeChangedAdaptor sizeChangedAdaptor = getSizeChangedAdaptor();
        // The size listener is registered before the surface is set and playback starts, and only
        // when both the adaptor and the proxy player exist.
        if (sizeChangedAdaptor != null) {
            IProxyPlayer curPlayer = curMedia.getProxyMediaEngine().getProxyPlayer();
            if (curPlayer != null) {
                curPlayer.setOnVideoSizeChangedListener(sizeChangedAdaptor);
            }
        }
        //设置 媒体资源 设置SurfaceView
        curMedia.setPlayerSurface(surface);
        //开始播放
        curMedia.startPlayer();

        curMedia.setLinkAlivePeriodWithFlagsOn();
        return true;
    }

    /**
     * Needs both a surface and a proxy player. It swaps the player's display surface and starts
     * rendering without starting playback.
     */
    private boolean startRenderProc(Surface surface) {
        //启动渲染
        //curMedia 对象
        final MediaManager curMedia = getMediaManager();
        //不渲染
        if (curMedia == null || surface == null) {
            MyLog.i(TAG, "startRenderProc, ERR, curMedia or surface is null");
            return false;
        }

        final IProxyPlayer curPlayer = curMedia.getProxyMediaEngine().getProxyPlayer();
        if (curPlayer == null) {
            MyLog.i(TAG, "startRenderProc, ERR, curPlayer is null");
            return false;
        }

        MyLog.i(TAG, "startRenderProc, surface:" + surface.hashCode()
                + ", isValid:" + surface.isValid());

        curPlayer.resetDisplaySurface(surface);
        curPlayer.startRendering();
        return true;
    }

    private void stopRenderProc() {
        final MediaManager curMedia = getMediaManager();
        if (curMedia == null) {
            MyLog.i(TAG, "stopRenderProc, ERR, curMedia or surface is null");
            return ;
        }

        final IProxyPlayer curPlayer = curMedia.getProxyMediaEngine().getProxyPlayer();
        if (curPlayer == null) {
            MyLog.i(TAG, "stopRenderProc, ERR, curPlayer is null");
            return;
        }

        MyLog.i(TAG, "stopRenderProc");
        curPlayer.stopRendering();//渲染 停止
    }

    private void startPlayerOrRenderInternal(int from, Surface surface, boolean forbidRender) {
        //播放
        final int curStatus = getPlayerStatus();
        MyLog.i(TAG, "startPlayerOrRenderInternal, from:" + from
                + ", forbidRender:" + forbidRender + ", curStatus:" + curStatus);
        switch (curStatus) {
            case 0: {
                //未播放
                if (!startPlayer(surface)) {
                    MyLog.i(TAG, "startPlayerOrRenderInternal, ERR, startPlayer failed");
                    break;
                }

                // E.g. startPlayerOrRender(0, null, false) starts playback but ends in status 2
                // with no render owner. With a valid surface and forbidRender false, it ends in
                // status 1 owned by caller 0.
                if (surface == null || forbidRender) {
                    stopRenderProc();
                    setPlayerStatus(2);
                } else {
                    setLastRenderFrom(from);
                    setPlayerStatus(1);
                }
                break;
            }
            case 1: {
                //已经开始播放并渲染
                if (forbidRender) {
                    MyLog.i(TAG, "startPlayerOrRenderInternal, do nothing");
                    break;
                }

                // A repeat request from the current owner does nothing, even if it passes a
                // different surface.
                if (from == getLastRenderFrom()) {
                    MyLog.i(TAG, "startPlayerOrRenderInternal, do nothing, already rendered");
                    break;
                }

                // 先停止之前渲染, 再启动新的渲染
                stopRenderProc();
                try {
                    // The 300 ms pause between stopping the old render and starting the new one
                    // runs while mPlayerLock is held, so other calls wait; an interrupt only ends
                    // the pause early.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    MyLog.i(TAG, "startPlayerOrRenderInternal, sleep InterruptedException");
                }

                // On failure the old render is already stopped, so the status drops to 2 while
                // mLastRenderFrom still names the previous owner.
                if (!startRenderProc(surface)) {
                    MyLog.i(TAG, "startPlayerOrRenderInternal, ERR, startRenderProc failed, 2");
                    setPlayerStatus(2);
                } else {
                    setLastRenderFrom(from);
                    setPlayerStatus(1);
                }
                break;
            }
            case 2: {
                //未渲染
                if (forbidRender) {
                    MyLog.i(TAG, "startPlayerOrRenderInternal, do nothing"
                            +", forbidRender:true, curStatus:" + curStatus);
                    break;
                }

                // Failure leaves status 2, so a later call with a valid surface can try again.
                if (!startRenderProc(surface)) {
                    MyLog.i(TAG, "startPlayerOrRenderInternal, ERR, startRenderProc failed");
                    break;
                }
                setLastRenderFrom(from);
                setPlayerStatus(1);
                break;
            }
            default:
                MyLog.i(TAG, "startPlayerOrRenderInternal do nothing");
                break;
        }
    }


}
