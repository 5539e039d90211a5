/*
 * Holds one lazily created shared instance of a smart-glass access class, along with its data-type
 * codes, status codes and two callback interfaces. Every method body is empty. Calls to init,
 * release, start, stop or setListener return at once, and this class never invokes an
 * IStausCallback or IDataCallback.
 */
package lte.trunk.tapp.media.externalDevices.suiwenGlass.stub;

import android.content.Context;

/**
 * 用于对接智能眼镜的仿封装类
 */
public class GlassInfo {
    /**
     * 数据类型
     */
    public static int TYPE_AUDIO_RTP = 0;
    public static int TYPE_AUDIO_RTCP = 1;
    public static int TYPE_VIDEO_RTP = 2;
    public static int TYPE_VIDEO_RTCP = 3;

    /**
     * 状态
     */
    public final static int GLASS_STATUS_OK = 0;
    /**
     * Status values are zero for OK and negative for each failure kind. Unlike the data-type codes
     * above, these are final.
     */
    public final static int GLASS_STATUS_SERVER_ERR = -1;
    public final static int GLASS_STATUS_DISCONNECT = -2;
    public final static int GLASS_STATUS_INIT_FAILED = -3;

    /**
     * The single shared instance, created on the first call to getGlassInfo and kept for the life
     * of the class.
     */
    private static GlassInfo glassInfo;

    public static GlassInfo getGlassInfo() {
        if (glassInfo == null) {
            // The first null check lets later calls skip locking. The second check, under the
            // class lock, stops two threads that both saw null from each creating an instance.
            synchronized (GlassInfo.class) {
                if (glassInfo == null) {
                    glassInfo = new GlassInfo();
                }
            }
        }
        return glassInfo;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param callback 状态回调
     */
    public void init(Context context, final IStausCallback callback) {}

    /**
     * 释放资源
     *
     * @param context 上下文
     */
    public void release(Context context) {}

    /**
     * 启动
     *
     */
    public void start() {}

    /**
     * 停止
     *
     */
    public void stop() {}


    /**
     * 设置接收数据监听
     *
     * @param datatype 数据类型
     * @param listener 数据回调
     */
    public void setListener(int datatype, IDataCallback listener) {}


    /**
     * 状态回调接口
     */
    public interface IStausCallback {
        /**
         * 状态回调
         */
        void onStatus(int status);
    }

    /**
     * 数据回调接口
     */
    public interface IDataCallback {
        /**
         * 数据回调
         */
        void onData(byte[] data);
    }
}
