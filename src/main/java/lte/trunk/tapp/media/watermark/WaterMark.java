package lte.trunk.tapp.media.watermark;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;

import lte.trunk.tapp.media.utils.MediaLog;

public class WaterMark {

    /**
     * 日志TAG
     */
    private String TAG = "WaterMark";

    /**
     * 水印配置数据管理器
     */
    private WaterMarkConfig waterMarkConfig = null;

    /**
     * 图片分辨率X、Y和格式
     */
    private int mResX = 0;

    private int mResY = 0;

    private int mFormat = 0;
    /**
     * 时间戳
     */
    private long mLastWatermarkTime = -1;

    /**
     * 年月日
     */
    private String mLastYMD = null;

    /**
     * 时间格式：年-月-日
     */
    private SimpleDateFormat mSimpleDateYMD;

    /**
     * 构造函数，初始化置入参数，创建并初始化WaterMarkConfig对象，创建时间格式对象
     *
     * @param resX   分辨率X
     * @param resY   分辨率Y
     * @param format 格式
     */
    public WaterMark(int resX, int resY, int format) {
        mResX = resX;
        mResY = resY;
        mFormat = format;

        // The config is marked inited at once. mLastYMD starts at today, so the first doMark of
        // the day does not reset the data.
        waterMarkConfig = new WaterMarkConfig(mResX, mResY, mFormat);
        waterMarkConfig.setInited(true);

        mSimpleDateYMD = new SimpleDateFormat("yyyy-MM-dd");
        mLastYMD = mSimpleDateYMD.format(new Date()).toString();
    }

    /**
     * synchronized(this)
     * 清除配置数据，并设置WaterMarkConfig对象的初始化状态为false
     */
    public synchronized void clear() {
        // This holds the same lock as doMark, so a mark in progress finishes first. Later doMark
        // calls log instead of drawing until the config is inited again.
        waterMarkConfig.setInited(false);
        waterMarkConfig.clean();
    }

    /**
     * 给外界提供的接口
     *
     * @param data 参数
     */
    public void doMark(byte[] data) {
        // The lock order is this, then waterMarkConfig.mFrontWmLock, and other code that takes
        // both must keep that order. mSimpleDateYMD, which is not thread-safe, is used here only
        // under this lock.
        synchronized (this) {
            boolean updateFlag = false;
            // 使用颗粒度更小的锁
            synchronized (waterMarkConfig.mFrontWmLock) {
                // 判断是否初始化参数
                if (waterMarkConfig.isInited()) {
                    String curYMD = mSimpleDateYMD.format(new Date()).toString();
                    // The date is compared as a yyyy-MM-dd string, so the data is reset once when
                    // the day changes.
                    if (!mLastYMD.equals(curYMD)) {
                        mLastYMD = curYMD;
                        waterMarkConfig.resetWaterMarkData();
                    }

                    long t_start = System.currentTimeMillis();

                    // 判断水印数据是否更新
                    if (Math.abs(t_start - mLastWatermarkTime) >= 1000 || waterMarkConfig.needUpdateYuvInfo()) {
                        // Math.abs also triggers a refresh after the clock jumps backward. Since
                        // mLastWatermarkTime starts at -1, the first call always refreshes. After
                        // that, bitmaps are reconverted at most once a second unless
                        // needUpdateYuvInfo is set.
                        updateFlag = true;
                        mLastWatermarkTime = t_start;
                        waterMarkConfig.update(0);
                        waterMarkConfig.setUpdateYuvInfoFlag(false);
                    }

                    // Only id 0 is drawn. Positions 0 to 3 match the corner cases in drawToYuv.
                    for (int i = 0; i < 4; i++) {
                        // 遍历水印文本位置，并判断是否包含水印
                        if (waterMarkConfig.hasStrings(0, i)) {
                            drawToYuv(0, i, data, updateFlag);
                        }
                    }

                    long t_end = System.currentTimeMillis();
                    final int waterMarkCostTime = 80;

                    // Only frames that take over 80 ms are logged.
                    if ((t_end - t_start) > waterMarkCostTime) {
                        MediaLog.i(TAG, "doMark, timeCost(ms):" + (t_end - t_start));
                    }
                } else {
                    MediaLog.i(TAG, "doMark, but WaterMarkConfig is not inited.");
                }
            }
        }
    }

    /**
     * 负责水印的绘制和通知水印的native接口
     *
     * @param id         标识
     * @param position   位置
     * @param data       数据
     * @param needUpdate 是否需要更新
     */
    public void drawToYuv(int id, int position, byte[] data, boolean needUpdate) {
        //动态生成Bitmap
        Bitmap tempBmp = waterMarkConfig.getBitmap(id, position);
        if (tempBmp == null) {
            return;
        }

        int startPixelX = 0;
        int startPixelY = 0;

        int dataW = waterMarkConfig.getResX();
        int dataH = waterMarkConfig.getResY();
        int bmpW = tempBmp.getWidth();
        int bmpH = tempBmp.getHeight();

        final int cutParam = 4;
        final int pixelParam = 4;
        // The drawn size is clamped to the frame, so a larger bitmap is cropped to its top-left
        // part.
        if (bmpW > dataW) {
            bmpW = dataW;
        }
        if (bmpH > dataH) {
            bmpH = dataH;
        }

        // 根据位置id，计算在/右下/左上减去自身宽高、偏移量，取得图像起始点(startPixelX, startPixelY)
        switch (position) {
            // 左上
            case 0:
                startPixelX = 0;
                startPixelY = 0;
                break;
            // 左下
            case 1:
                startPixelX = 0;
                // Bottom Y keeps a 4-pixel margin but is not aligned. A bitmap as tall as the
                // frame gives -4, which is clamped to 0.
                startPixelY = dataH - bmpH - cutParam;
                if (startPixelY < 0) {
                    MediaLog.i(TAG, "drawToYuv, WARING, LEFTBOTTOM, dataH:" + dataH + ", bmpH:" + bmpH + ", startPixelY:"
                            + startPixelY);
                    startPixelY = 0;
                }
                break;
            // 右上
            case 2:
                // Right-side X keeps a 4-pixel margin and is rounded down to a multiple of 4. For
                // dataW 1280 and bmpW 301 this gives 975, then 972. The clamp to 0 comes first, so
                // X is never negative.
                startPixelX = dataW - bmpW - cutParam;
                if (startPixelX < 0) {
                    MediaLog.i(TAG, "drawToYuv, WARING, RIGHTTOP, dataW:" + dataW + ", bmpW:" + bmpW
                            + ", startPixelX:" + startPixelX);
                    startPixelX = 0;
                }
                startPixelX -= startPixelX % pixelParam;
                startPixelY = 0;
                break;
            // 右下
            case 3:
                startPixelX = dataW - bmpW - cutParam;
                if (startPixelX < 0) {
                    MediaLog.i(TAG, "drawToYuv, WARING, RIGHTBOTTOM, dataW:" + dataW + ", bmpW:" + bmpW + ", startPixelX:"
                            + startPixelX);
                    startPixelX = 0;
                }
                startPixelX -= startPixelX % pixelParam;
                startPixelY = dataH - bmpH - cutParam;
                if (startPixelY < 0) {
                    MediaLog.i(TAG, "drawToYuv, WARING, RIGHTBOTTOM, dataH:" + dataH + ", bmpH:" + bmpH + ", startPixelY:"
                            + startPixelY);
                    startPixelY = 0;
                }
                break;
            default:
                MediaLog.i(TAG, "drawToYuv, should not be here, position:" + position);
                return;
        }

        // When this is false, the YUV buffer converted on an earlier frame is blended again
        // without reconversion. The pixel array must hold at least bmpW * bmpH ints, or getPixels
        // throws.
        if (needUpdate) {
            // convert bmp to pixels
            tempBmp.getPixels(waterMarkConfig.getPixels(id, position), // 接收颜色值数组
                    0, // 偏差，从第几个开始存入矩阵中
                    bmpW, // 偏差及以后的一行有多少点会被存入，必须大于0，一般为图片的宽带。
                    0, // x坐标值
                    0, // y坐标值
                    bmpW, // 读取的宽度
                    bmpH); // 读取的高度

            // convert argb to yuv
            argb2yuvForMedia(waterMarkConfig.getYuv(id, position), waterMarkConfig.getPixels(id, position), bmpW, bmpH,
                    waterMarkConfig.getYuvFmt(id));
        }

        // call media native
        yuvbltForMedia(data, // dst
                startPixelX, // offx
                startPixelY, // offy
                dataW, // dw
                dataH, // dh
                waterMarkConfig.getYuv(id, position), // src
                bmpW, // sw
                bmpH, // sh
                waterMarkConfig.getYuvFmt(id)); // format
    }

    /**
     * 将水印YUV数据叠加到目标数据上
     *
     * @param data   数据
     * @param offx   相对偏移X起点
     * @param offy   相对偏移Y起点
     * @param dw     宽度
     * @param dh     高度
     * @param src    source数据
     * @param sw     soucre的宽
     * @param sh     source的高
     * @param format 格式
     */
    public void yuvbltForMedia(byte[] data, int offx, int offy, int dw, int dh, byte[] src, int sw, int sh, int format) {
        native_yuvblt(data, // dst
                offx, // offx
                offy, // offy
                dw, // dw
                dh, // dh
                src, // src
                sw, // sw
                sh, // sh
                format); // fmt
    }

    /**
     * ARGB到YUV的格式转换
     *
     * @param yuv    输出数据
     * @param rgb    输入数据
     * @param width  宽度
     * @param height 高度
     * @param format 格式
     */
    public void argb2yuvForMedia(byte[] yuv, int[] rgb, int width, int height, int format) {
        native_argb2yuv(yuv, rgb, width, height, format);
    }

    /**
     * 本地方法
     *
     * @param dst    目标
     * @param offx   偏移量x
     * @param offy   偏移量y
     * @param dw     宽
     * @param dh     高
     * @param src    数据源
     * @param sw     数据源宽度
     * @param sh     数据源高度
     * @param format 格式
     */
    private native void native_yuvblt(byte[] dst, int offx, int offy, int dw, int dh, byte[] src, int sw, int sh,
                                      int format);

    /**
     * 本地方法：ARGB转化为YUV
     *
     * @param yuv          yuv
     * @param argb         argb
     * @param w            宽度
     * @param h            高度
     * @param yuvFormat    输出格式
     */
    private native void native_argb2yuv(byte[] yuv, int[] argb, int w, int h, int yuvFormat);

}
