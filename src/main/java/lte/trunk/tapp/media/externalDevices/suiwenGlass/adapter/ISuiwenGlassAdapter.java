/*
 * Abstraction the manager calls for glasses control: enable switching, availability, per-type data
 * listeners and data start/stop.
 */
package lte.trunk.tapp.media.externalDevices.suiwenGlass.adapter;

/**
 * 眼镜适配抽象接口
 */
public interface ISuiwenGlassAdapter {
    public void setEnable(boolean on);

    /**
     * 眼镜是否可用
     */
    boolean isGlassAvailable();

    void setDataListener(int type, ISuiwenDataCallback cb);

    void startDataProc();

    void stopDataProc();
}
