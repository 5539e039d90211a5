/*
 * Sets up an H.263 camera video stream: NV21 preview frames, the H.263 encoder and an H.263 RTP
 * packetizer. start reruns configure before handing off to the base class.
 */
package lte.trunk.tapp.media.streaming.video;

import android.graphics.ImageFormat;
import android.media.MediaRecorder;

import java.io.IOException;

import lte.trunk.tapp.media.Terminals.TerminalManager;
import lte.trunk.tapp.media.streaming.rtp.H263Packetizer;

/**
 * 描述: H263视频流
 */
public class H263Stream extends VideoStream {
    public H263Stream() {
        super();

        mCameraImageFormat = ImageFormat.NV21;
        mVideoEncoder = MediaRecorder.VideoEncoder.H263;
        mPacketizer = new H263Packetizer();
    }

    /**
     * 功能描述: 开启H263视频流
     * 
     * @throws IllegalStateException
     *             IllegalStateException
     * @throws IOException
     *             IOException
     */
    @Override
    public void start() throws IllegalStateException, IOException {
        // Only a stream that is not already streaming is reconfigured and started, so a second
        // call does nothing.
        if (!mStreaming) {
            configure(); // 开启前再次配置确保最新配置已加载
            super.start();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configure() throws IllegalStateException, IOException {
        super.configure();

        // The mode is fixed to H.263, and quality comes from the camera video quality rather than
        // the recorder quality.
        mMode = MediaRecorder.VideoEncoder.H263;
        mRecorderQuality = TerminalManager.getCommonTerminals().getCameraVideoQuality();
    }

    /**
     * 功能描述: 获取会话描述
     * 
     * @return 会话描述
     */
    @Override
    public String getSessionDescription() {
        // The SDP uses the first destination port and dynamic payload type 96, mapped to H263-1998
        // with a 90000 Hz clock.
        return "m=video " + String.valueOf(getDestinationPorts()[0]) + " RTP/AVP 96\r\n"
                + "a=rtpmap:96 H263-1998/90000\r\n";
    }

}
