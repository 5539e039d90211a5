/*
 * Keeps one lazily created MediaManager holding a MediaServiceProxy, and hands out one cached
 * proxy per engine ID plus one shared camera proxy, each built on that service proxy. When the
 * service dies, the registered recipient empties the engine cache, drops the camera proxy and
 * nulls the singleton. The next getInstance then builds a fresh service proxy and fresh proxies,
 * while references callers already hold are not touched.
 */
package lte.trunk.ecomm.media.api;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.ecomm.media.client.ProxyCamera;
import lte.trunk.ecomm.media.client.ProxyMediaEngine;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.server.IDeathRecipient;

/**
 * 媒体服务管理类，提供媒体引擎和摄像头的代理对象
 */
public class MediaManager {

    private static final String TAG = "MediaManager";

    private static final Object mManagerLock = new Object();
    private static final Object mCameraLock = new Object();

    private MediaServiceProxy mServiceProxy = null;
    private ConcurrentHashMap<Integer, IProxyMediaEngine> mEngineMap = new ConcurrentHashMap<Integer, IProxyMediaEngine>();
    private final Object mEngineMapLock = new Object();
    private static IProxyCamera mProxyCamera = null;

    /**
     * volatile lets the unlocked first check in getInstance see only a fully built instance, which
     * double-checked locking needs; onDeath resets it under mManagerLock.
     */
    private static volatile MediaManager mInstance = null;

    public static MediaManager getInstance() {
        if (null == mInstance) {
            synchronized (mManagerLock) {
                if (null == mInstance) {
                    mInstance = new MediaManager();
                    MyLog.i(TAG, "getInstance, create a new MediaManager");
                }
            }
        }
        return mInstance;
    }

    private MediaManager() {
        mServiceProxy = new MediaServiceProxy(RuntimeEnv.appContext, null);
        // Registered once per instance; its onDeath is the code that empties these caches.
        mServiceProxy.linkToDeath(new MediaDeathRecipient());
    }

    /**
     * 媒体服务死亡时清空缓存的代理对象，下次获取时重新创建
     */
    private class MediaDeathRecipient implements IDeathRecipient {
        @Override
        public void onDeath() {
            MyLog.i(TAG, "MediaDeathRecipient, MediaService died!");

            synchronized (mEngineMapLock) {
                if (0 < mEngineMap.size()) {
                    mEngineMap.clear();
                }
            }

            synchronized (mCameraLock) {
                mProxyCamera = null;
            }

            synchronized (mManagerLock) {
                mServiceProxy = null;
                mInstance = null;
            }
        }
    }

    public IProxyMediaEngine getProxyMediaEngine(int engineID) {
        synchronized (mEngineMapLock) {
            // Check and put run under mEngineMapLock, so two threads asking for one ID get the
            // same proxy; the ConcurrentHashMap alone would not make the pair atomic.
            if (!mEngineMap.containsKey(engineID)) {
                IProxyMediaEngine tmpEngine = new ProxyMediaEngine(mServiceProxy, engineID);
                mEngineMap.put(engineID, tmpEngine);
            }

            return mEngineMap.get(engineID);
        }
    }

    public IProxyCamera getProxyCamera() {
        synchronized (mCameraLock) {
            if (null == mProxyCamera) {
                mProxyCamera = new ProxyCamera(mServiceProxy);
            }

            return mProxyCamera;
        }
    }

    public boolean isServiceAvailable() {
        return mServiceProxy.isServiceAvailable();
    }
}
