/*
 * Lets callers ask a video handler whether its camera is currently open.
 */
package lte.trunk.tapp.sdk.video;

public interface ICameraView {
    /**
     * 获取视频处理程序摄像头打开状态
     *
     * @return boolean类型，true：摄像头打开；false：摄像头未打开
     */
    boolean getCameraIsOpen();
}
