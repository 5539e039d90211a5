package lte.trunk.tapp.media.externalDevices.suiwenGlass.adapter;

import lte.trunk.tapp.media.externalDevices.suiwenGlass.stub.GlassInfo;

/**
 * 眼镜会议数据回调
 */
public interface ISuiwenDataCallback extends GlassInfo.IDataCallback {
}
