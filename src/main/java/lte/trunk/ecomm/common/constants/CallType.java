/*
 * Integer call-type ids plus a lookup that turns an id into a Chinese label. The ids are not
 * contiguous: -1 means no call, and 6 to 8 and 15 to 17 have no type.
 */
package lte.trunk.ecomm.common.constants;

public class CallType {

	public static final int CALL_NONE_TYPE = -1;

	public static final int PRIVATE_VIDEO_CALL = 1;

	public static final int PRIVATE_VIDEO_PULL = 2;

	public static final int PRIVATE_VIDEO_PUSH = 3;

	public static final int PRIVATE_VOICE_CALL = 4;

	public static final int GROUP_VOICE_CALL = 5;

	public static final int GROUP_VIDEO_CALL = 9;

	public static final int PRIVATE_HALF_DUPLEX = 10;

	public static final int PRIVATE_AMBIENT_CALL = 11;

	public static final int GROUP_VIDEO_CALL_DIFF_SRC = 12;

	public static final int PRIVATE_VIDEO_PUSH_TO_UE = 13;

	public static final int PRIVATE_VIDEO_PULL_UP = 14;

	public static final int GROUP_VIDEO_PUSH_TO_GROUP = 18;

	/**
	 * Returns the label for each listed id; -1, the unassigned numbers and any other value fall to
	 * the default 未知. For example, getName(12) returns 非同源视频 and getName(7) returns 未知. It never
	 * returns null.
	 */
	public static String getName(int callType) {
		String ret = "";
		switch (callType) {
			case CallType.PRIVATE_VIDEO_CALL:
				ret = "视频点呼";
				break;
			case CallType.PRIVATE_VIDEO_PULL:
				ret = "视频监控";
				break;
			case CallType.PRIVATE_VIDEO_PUSH:
				ret = "视频回传";
				break;
			case CallType.PRIVATE_VOICE_CALL:
				ret = "语音点呼";
				break;
			case CallType.GROUP_VOICE_CALL:
				ret = "语音组呼";
				break;
			case CallType.GROUP_VIDEO_CALL:
				ret = "视频组呼";
				break;
			case CallType.GROUP_VIDEO_CALL_DIFF_SRC:
			    ret = "非同源视频";
			    break;
			case CallType.GROUP_VIDEO_PUSH_TO_GROUP:
			    ret = "视频推送到组";
			    break;
			case CallType.PRIVATE_HALF_DUPLEX:
				ret = "半双工点呼";
				break;
			case CallType.PRIVATE_AMBIENT_CALL:
				ret = "环境监听";
				break;
			case CallType.PRIVATE_VIDEO_PUSH_TO_UE:
				ret = "视频推送给用户";
				break;
			case CallType.PRIVATE_VIDEO_PULL_UP:
				ret = "视频上拉";
				break;
			default:
				ret = "未知";
				break;
		}
		return ret;
	}
}
