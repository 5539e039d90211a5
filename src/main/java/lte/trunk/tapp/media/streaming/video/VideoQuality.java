/*
 * Holds the capture settings of a video stream as four public, mutable fields.
 */
package lte.trunk.tapp.media.streaming.video;

/**
 * Resolution, frame rate (frames/s) and bitrate (bit/s) of a video stream.
 */
public class VideoQuality
{
    public int resX = 0;

    public int resY = 0;

    public int framerate = 0;

    public int bitrate = 0;

    public VideoQuality(int resX, int resY, int framerate, int bitrate)
    {
        this.resX = resX;
        this.resY = resY;
        this.framerate = framerate;
        this.bitrate = bitrate;
    }

    @Override
    public String toString()
    {
        // For example: "640x480 px, 15 fps, 500000 bps".
        return resX + "x" + resY + " px, " + framerate + " fps, " + bitrate + " bps";
    }
}
