/*
 * Camera source ids 0 to 5: rear, front, external USB, network, Wi-Fi and recorder cameras.
 */
package lte.trunk.ecomm.common.constants;

public class CameraType {

	public static final int REAR_CAMERA = 0;

	public static final int FRONT_CAMERA = 1;

	/**
	 * 外接usb摄像头
	 */
	public static final int USB_CAMERA = 2;

	public static final int NET_CAMERA = 3;

	public static final int WIFI_CAMERA = 4;

	public static final int AMBA_RECORDER_CAMERA = 5;
}
