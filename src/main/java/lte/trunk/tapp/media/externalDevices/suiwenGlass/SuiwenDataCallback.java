package lte.trunk.tapp.media.externalDevices.suiwenGlass;

import lte.trunk.tapp.media.externalDevices.suiwenGlass.adapter.ISuiwenDataCallback;

/**
 * 无源智能眼镜音视频数据回调接口
 */
public interface SuiwenDataCallback extends ISuiwenDataCallback{}
