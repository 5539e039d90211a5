/*
 * Callback contract for camera-list results: section loads that succeed or fail, name-search and
 * detail-query results, online-status changes keyed by string, and clearing of locally held camera
 * data.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import java.util.ArrayList;
import java.util.HashMap;

public interface IMonitorCameraListener {
    //加载摄像机列表成功
    void onLoadCameraListSuccess(String parentNode, String offsetSubNodeId, int loadLength);

    //加载摄像机列表失败
    void onLoadCameraListFail(int result);

    //查询摄像机名称模糊匹配列表完成
    void onSearchCameraListCompleted(int result, ArrayList<MonitorCameraEndNode> matchCameraNodesList);

    //查询摄像机详情完成
    void onQueryCameraDetailsCompleted(int result, ArrayList<MonitorCameraEndNode> detailCameraNodesList);

    //摄像机在线状态变更
    void onCameraStatusChanged(HashMap<String, Integer> cameraStatusMap);

    //清除本地缓存
    void onLocalCameraDataClear();
}
