/*
 * Holds a map list reply: the maps, the status code (-1 until set) and error text.
 */
package lte.trunk.tapp.lbs.utils;

import java.util.List;

import lte.trunk.tapp.sdk.lbs.MapInfo;

/*
 * 获取地图列表的HTTP响应信息
 */
public class GetMapListRspMsg {

	public List<MapInfo> mapList = null;// 地图列表
	public int retCode = -1;// HTTP状态码：
	public String message = null;// 错误信息

}
