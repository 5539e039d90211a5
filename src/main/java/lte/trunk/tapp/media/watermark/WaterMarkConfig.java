/*
 * Builds the text overlays stamped into video frames: user name, date and time, GPS position and
 * four free texts, each assigned to one of four corner positions. Two WaterMarkData buffers are
 * kept. Callers read the front one through getBitmap, getPixels, getYuv and update, while a
 * HandlerThread polls every 500 ms and, when a reset is pending, rebuilds the back buffer and
 * swaps it to the front. Config callbacks, resetWaterMarkData, a locale change and the first GPS
 * fix only raise a flag that this poll consumes. The constructor configures the front buffer,
 * starts the thread and registers the listener, and clean() undoes all three.
 */
package lte.trunk.tapp.media.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import lte.trunk.tapp.media.MediaConfigListener;
import lte.trunk.tapp.media.MediaConfigureDataManger;
import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.lbs.IGpsListener;
import lte.trunk.tapp.sdk.lbs.LbsManager;

public class WaterMarkConfig implements MediaConfigListener {

    private String TAG = "WaterMarkConfig";

    /**
     * Number of corner positions; any position outside 0..3 counts as hidden in showItem.
     */
    public static final int POSSITION_NUM = 4;

    public static final int LEFTTOP = 0;

    public static final int LEFTBOTTOM = 1;

    public static final int RIGHTTOP = 2;

    public static final int RIGHTBOTTOM = 3;

    /**
     * Indexes into the double buffer; getWatermarkData returns the back buffer for every index
     * other than WATERMARK_FRONT.
     */
    public static final int WATERMARK_FRONT = 0;

    public static final int WATERMARK_BACK = 1;

    /**
     * Delay in milliseconds between runs of the polling task.
     */
    private static final int CFG_CHECK_PERIOD = 500;

    private int resx;

    private int resy;

    private SimpleDateFormat mSimpleDate;

    /**
     * Locale the date formatter was built for; the polling task compares it with the current
     * default to detect a change.
     */
    private Locale mLastLocale = Locale.getDefault();

    private LbsManager lbsManager = null;

    /**
     * Hold a single space until the first fix, so trimming to empty means "no fix yet". Both are
     * written under lbsDataLock.
     */
    private String longtitude = " ";

    private String latitude = " ";

    private boolean isInited = false;

    private final Object mDateFormatLock = new Object();

    /**
     * Guards the two buffer references and their swap; it is held only for the lookup, not while a
     * caller uses the buffer.
     */
    final Object mFrontWmLock = new Object();

    private final Object lbsProtectLock = new Object();

    private final Object lbsDataLock = new Object();

    private final Object mResetCfgLock = new Object();

    private final Object mHandlerLock = new Object();

    private int mYuvForamt = ImageFormat.NV21;

    private WaterMarkData mFrontWatermarkData = null;

    private WaterMarkData mBackWatermarkData = null;

    /**
     * Set by dataChanged, resetWaterMarkData and the first GPS fix, consumed by the polling task,
     * and cleared by releaseHandler.
     */
    private boolean mNeedResetCfg = false;

    /**
     * Raised on every swap so that readers know the front buffer's YUV info may differ; it is read
     * and written without a lock.
     */
    private boolean mNeedUpdateWmYuvInfo = true;

    private Handler mHandler = null;

    private Runnable mWatermarkCfgTask = new Runnable() {

        @Override
        public void run() {
            // Reading and clearing under one lock means a request raised after this point is kept
            // for the next run rather than lost.
            boolean needRest = false;
            synchronized (mResetCfgLock) {
                needRest = mNeedResetCfg;
                mNeedResetCfg = false;
            }

            // The "E" pattern letter prints a locale-dependent day name, so a new default locale
            // rebuilds the formatter and forces a full rebuild.
            Locale tmpLocale = Locale.getDefault();
            synchronized (mDateFormatLock) {
                if (!mLastLocale.equals(tmpLocale)) {
                    mLastLocale = tmpLocale;
                    mSimpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E", mLastLocale);
                    needRest = true;
                }
            }

            // The rebuild runs on the watermark thread, not on the thread that raised the flag.
            if (needRest) {
                resetWatermarkCfg();
            }

            // Reposts itself only while mHandler is set; releaseHandler nulls it under the same
            // lock, which ends the chain.
            synchronized (mHandlerLock) {
                if (mHandler != null) {
                    mHandler.postDelayed(mWatermarkCfgTask, CFG_CHECK_PERIOD);
                } else {
                    MediaLog.i(TAG, "thread-watermarkCfg run, WARNING, OUT");
                }
            }

        }
    };

    /**
     * Receives location callbacks and stores the formatted coordinates that execWatermarkConfigure
     * and update read.
     */
    private class GpsListener extends IGpsListener.Stub {

        // Converts decimal degrees into degree/minute/second text with a hemisphere prefix.
        private String[] transGps(String longtitude, String latitude) {
            if ((null == longtitude) || (null == latitude)) {
                return null;
            }

            double x;
            double y;
            try {
                x = Double.valueOf(longtitude);
                y = Double.valueOf(latitude);
            } catch (NumberFormatException re) {
                MediaLog.i(TAG, "transGps err NumberFormatException");
                return null;
            }

            // Degrees, minutes and seconds are truncated by the int casts, not rounded. For
            // example, 116.5 gives 116, then 0.5*60 = 30, then 0 seconds, so the text is E116° 30'
            // 0".
            double absX = Math.abs(x);
            int x_du = (int) absX;
            int x_fen = (int) ((absX - x_du) * 60);
            int x_miao = (int) ((((absX - x_du) * 60) - x_fen) * 60);
            String preX = "E";
            if (x > 0) {
                preX = "E";
            } else {
                preX = "W";
            }

            // The same split applies to latitude; -33.25 gives 33 and 0.25*60 = 15 minutes, and
            // the negative sign selects S.
            double absY = Math.abs(y);
            int y_du = (int) absY;
            int y_fen = (int) ((absY - y_du) * 60);
            int y_miao = (int) ((((absY - y_du) * 60) - y_fen) * 60);
            String preY = "N";
            if (y > 0) {
                preY = "N";
            } else {
                preY = "S";
            }

            String longtitude1 = preX + "" + x_du + "\u00b0 " + x_fen + "' " + x_miao + "\"";
            String latitude1 = preY + "" + y_du + "\u00b0 " + y_fen + "' " + y_miao + "\"";

            String[] res = {
                    longtitude1, latitude1
            };
            return res;
        }

        @Override
        public void onMessage(GpsInfo gps) throws RemoteException {
            // Serializes overlapping callbacks on this listener so that the blank check and the
            // store below happen as one step per fix.
            synchronized (this) {

                boolean needReset = false;
                String[] tmppos;

                String x = gps.getGps_x();
                String y = gps.getGps_y();

                tmppos = transGps(x, y);

                // transGps returns null for missing or non-numeric coordinates, and such a fix is
                // dropped without touching the stored text.
                if (null == tmppos) {
                    return;
                }
                if ((0 == tmppos[0].trim().length()) && (0 == tmppos[1].trim().length())) {
                    return;
                }
                // A rebuild is requested only on the move from blank to a real fix, because the
                // GPS line is added only while a fix exists. Later fixes just replace the text,
                // and update() writes them into the existing line.
                synchronized (lbsDataLock) {
                    if ((0 == longtitude.trim().length()) && (0 == latitude.trim().length())) {
                        needReset = true;
                    }

                    longtitude = tmppos[0];
                    latitude = tmppos[1];
                }

                if (needReset) {
                    synchronized (mResetCfgLock) {
                        mNeedResetCfg = true;
                    }
                }
            }
        }
    }

    public boolean needUpdateYuvInfo() {
        return mNeedUpdateWmYuvInfo;
    }

    public void setUpdateYuvInfoFlag(boolean value) {
        mNeedUpdateWmYuvInfo = value;
    }

    /**
     * Stops any previous thread and then blocks the caller on the semaphore until the new looper
     * thread has created mHandler. On return mHandler is non-null and the first check is queued
     * 500 ms out.
     */
    private void startHandler() {
        releaseHandler();
        final Semaphore lock = new Semaphore(0);
        Thread thread = new HandlerThread("thread-watermarkCfg") {

            @Override
            protected void onLooperPrepared() {
                synchronized (mHandlerLock) {
                    MediaLog.i(TAG, "startHandler, thread-watermarkCfg prepared");
                    // Created inside onLooperPrepared, so the Handler binds to the new thread's
                    // looper and the polling task runs there.
                    mHandler = new Handler();
                    lock.release();

                    mHandler.postDelayed(mWatermarkCfgTask, CFG_CHECK_PERIOD);
                }
            }
        };
        thread.start();

        // The caller keeps waiting even if interrupted, so startHandler never returns before the
        // handler exists.
        lock.acquireUninterruptibly();
    }

    /**
     * Drops the queued task, quits the looper so the thread ends, and discards any reset request
     * raised for the old thread.
     */
    private void releaseHandler() {
        synchronized (mHandlerLock) {
            if (mHandler != null) {
                MediaLog.i(TAG, "releaseHandler, thread-watermarkCfg prepared");
                mHandler.removeCallbacks(mWatermarkCfgTask);
                mHandler.getLooper().quit();
                mHandler = null;
            }
        }

        synchronized (mResetCfgLock) {
            mNeedResetCfg = false;
        }
    }

    /**
     * A format of 0 selects NV21 and 1 selects 20; any other value keeps the NV21 default and only
     * logs. The front buffer is filled before the thread starts, so the first read already finds
     * content, and the listener is registered last.
     */
    public WaterMarkConfig(int resX, int resY, int format) {
        resx = resX;
        resy = resY;
        MediaLog.i(TAG, "constructor, resx=" + resx + ";resy=" + resy + ", format:" + format);

        mSimpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E", mLastLocale);
        if (format == 0) {
            mYuvForamt = ImageFormat.NV21;
        } else if (1 == format) {
            mYuvForamt = 20;
        } else {
            MediaLog.i(TAG, "not support yuv format");
        }

        // Both buffers get a white fill paint and a black stroke paint with the same typeface;
        // drawText paints the stroke over the fill to outline each glyph.
        Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        synchronized (mFrontWmLock) {
            mFrontWatermarkData = new WaterMarkData(resx, resy, mYuvForamt);
            mBackWatermarkData = new WaterMarkData(resx, resy, mYuvForamt);
        }

        WaterMarkData wmData = getWatermarkData(WATERMARK_FRONT);
        wmData.getPaint().setTypeface(font);
        wmData.getPaint().setAntiAlias(true);
        wmData.getPaint().setTextAlign(Paint.Align.LEFT);
        wmData.getPaint().setColor(Color.WHITE);
        wmData.getStrokePaint().setTypeface(font);
        wmData.getStrokePaint().setAntiAlias(true);
        wmData.getStrokePaint().setTextAlign(Paint.Align.LEFT);
        wmData.getStrokePaint().setColor(Color.BLACK);
        wmData.getStrokePaint().setStyle(Paint.Style.STROKE);

        // The back buffer is styled the same way so that text keeps its look after a swap. Size
        // and fill colour are set again on every configure.
        wmData = getWatermarkData(WATERMARK_BACK);
        wmData.getPaint().setTypeface(font);
        wmData.getPaint().setAntiAlias(true);
        wmData.getPaint().setTextAlign(Paint.Align.LEFT);
        wmData.getPaint().setColor(Color.WHITE);
        wmData.getStrokePaint().setTypeface(font);
        wmData.getStrokePaint().setAntiAlias(true);
        wmData.getStrokePaint().setTextAlign(Paint.Align.LEFT);
        wmData.getStrokePaint().setColor(Color.BLACK);
        wmData.getStrokePaint().setStyle(Paint.Style.STROKE);

        initWatermark();

        startHandler();

        MediaConfigureDataManger.getInstance().setWaterMarkConfigListener(this);
    }

    /**
     * Returns the current reference under the lock; a later swap does not redirect a reference a
     * caller already holds.
     */
    private WaterMarkData getWatermarkData(int index) {

        synchronized (mFrontWmLock) {
            if (WATERMARK_FRONT == index) {
                return mFrontWatermarkData;
            } else {
                return mBackWatermarkData;
            }
        }
    }

    /**
     * Raising the YUV update flag inside the lock ties it to the swap itself.
     */
    private void switchWatermarkData() {

        synchronized (mFrontWmLock) {
            WaterMarkData tempWmData = mFrontWatermarkData;
            mFrontWatermarkData = mBackWatermarkData;
            mBackWatermarkData = tempWmData;

            setUpdateYuvInfoFlag(true);
        }
    }

    /**
     * Creates the LbsManager once and subscribes a fresh GpsListener; calls made while it is
     * already open do nothing.
     */
    private void openGps() {
        synchronized (lbsProtectLock) {
            if (null == lbsManager) {
                MediaLog.i(TAG, "open gps");
                lbsManager = new LbsManager(MediaEngine.getContext());
                lbsManager.openGpsForWatermark(true, new GpsListener());
            }
        }
    }

    private void closeGps() {
        synchronized (lbsProtectLock) {
            if (null != lbsManager) {
                lbsManager.openGpsForWatermark(false, null);
                lbsManager = null;
            }
        }
    }

    /**
     * Position keys default to -1, which showItem treats as hidden. Text size and line advance
     * come from the resolution, and FontColor is mapped through getIntColor.
     */
    private void setAllConfigsToWatermark(WaterMarkData wmData) {
        if (wmData == null) {
            MediaLog.i(TAG, "setAllConfigsToWatermark, input wmData is null");
            return;
        }
        int temp;

        temp = MediaConfigureDataManger.getInstance().getInt("NameLocationX", -1);
        wmData.setNamePos(temp);

        temp = MediaConfigureDataManger.getInstance().getInt("TimeLocationX", -1);
        wmData.setDatePos(temp);

        temp = MediaConfigureDataManger.getInstance().getInt("GPSLocationX", -1);
        wmData.setGpsPos(temp);

        temp = MediaConfigureDataManger.getInstance().getInt("Text1X", -1);
        wmData.setTextPos(1, temp);

        temp = MediaConfigureDataManger.getInstance().getInt("Text2X", -1);
        wmData.setTextPos(2, temp);

        temp = MediaConfigureDataManger.getInstance().getInt("Text3X", -1);
        wmData.setTextPos(3, temp);

        temp = MediaConfigureDataManger.getInstance().getInt("Text4X", -1);
        wmData.setTextPos(4, temp);

        temp = getAutoFontSize(wmData);
        wmData.setTextSize(temp);

        int txtColor = MediaConfigureDataManger.getInstance().getInt("FontColor", 0);
        temp = getIntColor(txtColor);
        wmData.setColor(temp);
    }

    /**
     * Clears the chosen buffer and refills it from config. Lines are added in a fixed order (name,
     * date, GPS, Text1..Text4), which becomes their order within a corner. addString returns the
     * line's index in its corner, and the date and GPS indexes are kept for update().
     */
    private void execWatermarkConfigure(int wmIndex) {
        MediaLog.i(TAG, "execWatermarkConfigure, wmIndex(0-front, 1-back):" + wmIndex);

        WaterMarkData wmData = getWatermarkData(wmIndex);
        wmData.clear();

        setAllConfigsToWatermark(wmData);

        // The paint sizes must be set here, because createBitmap and drawText measure text with
        // these paints.
        wmData.getPaint().setTextSize(wmData.getTextSize());
        wmData.getPaint().setColor(wmData.getColor());

        wmData.getStrokePaint().setTextSize(wmData.getTextSize());

        if (showItem(wmData.getNamePos())) {
            String userName = MediaConfigureDataManger.getInstance().getString("UserName",
                    "unknow");
            if (null == userName) {
                userName = "unknow";
            }
            wmData.addString(wmData.getNamePos(), userName);
        }

        int tempIndex = 0;
        if (showItem(wmData.getDatePos())) {
            String tmpDate = "";
            synchronized (mDateFormatLock) {
                tmpDate = mSimpleDate.format(new Date());
            }
            tempIndex = wmData.addString(wmData.getDatePos(), tmpDate);
            wmData.setDataIndexOfList(tempIndex);
        }

        // Turning GPS on here starts fixes arriving. The GPS line is added only once a fix is
        // stored, and the first fix requests a rebuild that adds it.
        if (showItem(wmData.getGpsPos())) {
            openGps();
            String longtitudeTemp;
            String latitudeTemp;
            synchronized (lbsDataLock) {
                longtitudeTemp = longtitude;
                latitudeTemp = latitude;
            }
            if ((0 != longtitudeTemp.trim().length())
                    || (0 != latitudeTemp.trim().length())) {
                tempIndex = wmData.addString(wmData.getGpsPos(), longtitudeTemp + "    "
                        + latitudeTemp);
                wmData.setGpsIndexOfList(tempIndex);
            }
        }

        if (showItem(wmData.getTextPos(1))) {
            wmData.addString(wmData.getTextPos(1),
                    MediaConfigureDataManger.getInstance().getString("Text1", " "));
        }
        if (showItem(wmData.getTextPos(2))) {
            wmData.addString(wmData.getTextPos(2),
                    MediaConfigureDataManger.getInstance().getString("Text2", " "));
        }
        if (showItem(wmData.getTextPos(3))) {
            wmData.addString(wmData.getTextPos(3),
                    MediaConfigureDataManger.getInstance().getString("Text3", " "));
        }
        if (showItem(wmData.getTextPos(4))) {
            wmData.addString(wmData.getTextPos(4),
                    MediaConfigureDataManger.getInstance().getString("Text4", " "));
        }
    }

    /**
     * Fills the front buffer directly on the constructor's thread; no swap is needed before the
     * polling thread exists.
     */
    private void initWatermark() {
        MediaLog.i(TAG, "initWatermark");
        execWatermarkConfigure(WATERMARK_FRONT);
    }

    /**
     * Builds into the back buffer and then swaps, so readers of the front never see a half-built
     * list.
     */
    private void resetWatermarkCfg() {
        MediaLog.i(TAG, "reset, will clear and re-configure all data we need");
        execWatermarkConfigure(WATERMARK_BACK);
        switchWatermarkData();
    }

    /**
     * Holds the buffer lock while stopping GPS, unregistering the config listener, stopping the
     * thread and clearing both buffers.
     */
    public void clean() {
        synchronized (mFrontWmLock) {
            MediaLog.i(TAG, "clean");
            closeGps();
            MediaConfigureDataManger.getInstance().setWaterMarkConfigListener(null);
            releaseHandler();
            mFrontWatermarkData.clear();
            mBackWatermarkData.clear();
        }
    }

    /**
     * True only for 0..3, one of the four corner constants.
     */
    private boolean showItem(int position) {
        if ((position < 0) || (position >= POSSITION_NUM)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rewrites the date line, and the GPS line when it changed, in place in the chosen buffer
     * using the indexes saved by execWatermarkConfigure. A blank fix or one equal to the last text
     * written via setGpsInfo leaves the GPS line alone.
     */
    public void update(int index) {
        String tmpDate;
        synchronized (mDateFormatLock) {
            tmpDate = mSimpleDate.format(new Date());
        }
        WaterMarkData wmData = getWatermarkData(index);
        if (showItem(wmData.getDatePos())) {
            wmData.replaceString(wmData.getDatePos(),
                    wmData.getDataIndexOfList(), tmpDate);
        }
        if (showItem(wmData.getGpsPos())) {
            String longtitudeTemp;
            String latitudeTemp;
            synchronized (lbsDataLock) {
                longtitudeTemp = longtitude;
                latitudeTemp = latitude;
            }
            if (((0 != longtitudeTemp.trim().length()) || (0 != latitudeTemp
                    .trim().length()))
                    && (false == wmData.isGpsInfoSame(longtitudeTemp, latitudeTemp))) {
                wmData.replaceString(wmData.getGpsPos(),
                        wmData.getGpsIndexOfList(), longtitudeTemp + "    "
                                + latitudeTemp);
                wmData.setGpsInfo(longtitudeTemp, latitudeTemp);
            }
        }
    }

    /**
     * The bitmap is created on first use for a corner and cached in the buffer. Text is redrawn on
     * every call so that values from update appear. Returns null when the corner has no lines.
     */
    public Bitmap getBitmap(int wmIndex, int position) {
        WaterMarkData wmData = getWatermarkData(wmIndex);

        Bitmap tmpBmp = wmData.getBitmap(position);
        if (tmpBmp == null) {
            tmpBmp = createBitmap(wmData, position);
            if (tmpBmp == null) {
                MediaLog.i(TAG, "getBitmap, tmpBmp is null.");
                return null;
            }

            wmData.setBitmap(position, tmpBmp);
        }

        drawText(wmData, position);

        return tmpBmp;
    }

    public int[] getPixels(int wmIndex, int position) {
        WaterMarkData wmData = getWatermarkData(wmIndex);
        return wmData.getPixelsData(position);
    }

    public byte[] getYuv(int wmIndex, int position) {
        WaterMarkData wmData = getWatermarkData(wmIndex);
        return wmData.getYuvData(position);
    }

    public int getYuvFmt(int wmIndex) {
        WaterMarkData wmData = getWatermarkData(wmIndex);
        return wmData.getYuvForamt();
    }

    /**
     * Height is the sum over lines of text-bound height plus line advance. Width is the widest
     * measured line's bounds right edge plus a 5 px margin. For example, three 30 px lines with an
     * advance of 20 give a height of 150.
     */
    private Bitmap createBitmap(WaterMarkData wmData, int position) {
        if (wmData == null) {
            MediaLog.i(TAG, "createBitmap, ERR, input wmData is null.");
            return null;
        }

        List<String> tempList = wmData.getStrings(position);
        if (tempList == null) {
            MediaLog.i(TAG, "createBitmap, WARING, tempList is null");
            return null;
        } else if (tempList.size() <= 0) {
            MediaLog.i(TAG, "createBitmap, WARNING, tempList.size <= 0");
            return null;
        }
        MediaLog.i(TAG, "createBitmap, position:" + position + ", tempList.size = "
                + tempList.size());
        int strMax = 0;
        int index = 0;
        int plus = wmData.getLineadv();
        int w = 0;
        int h = 0;
        Rect rectObj = new Rect();
        // The widest line is chosen by measureText, but the width is then taken from that line's
        // bounding box.
        for (int loopIndex = 0; loopIndex < tempList.size(); loopIndex++) {
            String str = tempList.get(loopIndex);
            int tip = (int) wmData.getPaint().measureText(str);
            if (tip > strMax) {
                strMax = tip;
                index = loopIndex;
            }
            rectObj.setEmpty();
            wmData.getPaint().getTextBounds(str, 0, str.length(), rectObj);
            h = h + rectObj.height() + plus;
        }
        rectObj.setEmpty();
        wmData.getPaint().getTextBounds(tempList.get(index), 0,
                tempList.get(index).length(), rectObj);
        w = rectObj.left + rectObj.width() + 5;
        // Rounds the width up to even; for example, bounds left 2 and width 120 give 127, then
        // 128.
        w = w + (w % 2);

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        if ((w > 0) && (h > 0)) {
            return Bitmap.createBitmap(w, h, conf);
        }

        MediaLog.i(TAG, "createBitmap, ERR, mapWidth:" + w + ", textHeight:" + h);
        return null;
    }

    private void drawText(WaterMarkData wmData, int position) {
        if (wmData == null) {
            MediaLog.i(TAG, "drawText, ERR, wmData is null");
            return;
        }
        int left = 0;
        Bitmap bmp = wmData.getBitmap(position);
        List<String> strList = wmData.getStrings(position);

        if ((null != bmp) && (null != strList)) {

            Canvas mCanvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setColor(Color.DKGRAY);
            Rect rectObj = new Rect();
            rectObj.set(0, 0, bmp.getWidth(), bmp.getHeight());
            mCanvas.drawRect(rectObj, paint);

            // Integer division splits the bitmap height evenly between lines; the heights summed
            // in createBitmap are not reused.
            int lineHeight = bmp.getHeight() / strList.size();

            Rect boundsTemp = new Rect();
            for (int loopIndex = 0; loopIndex < strList.size(); ++loopIndex) {
                if (RIGHTBOTTOM == position || RIGHTTOP == position) {
                    boundsTemp.setEmpty();
                    wmData.getPaint().getTextBounds(strList.get(loopIndex), 0,
                            strList.get(loopIndex).length(), boundsTemp);

                    mCanvas.drawText(strList.get(loopIndex), rectObj.width()
                            - boundsTemp.right - 5, (loopIndex + 1) * lineHeight
                            - wmData.getLineadv(), wmData.getPaint());

                    mCanvas.drawText(strList.get(loopIndex), rectObj.width()
                            - boundsTemp.right - 5, (loopIndex + 1) * lineHeight
                            - wmData.getLineadv(), wmData.getStrokePaint());
                } else {
                    mCanvas.drawText(strList.get(loopIndex), left, (loopIndex + 1)
                            * lineHeight - wmData.getLineadv(), wmData.getPaint());

                    mCanvas.drawText(strList.get(loopIndex), left, (loopIndex + 1)
                            * lineHeight - wmData.getLineadv(), wmData.getStrokePaint());
                }
            }

        } else {
            MediaLog.i(TAG, "drawText, ERR, should not be here");
        }
    }

    /**
     * True only when the corner has a non-null, non-empty line list.
     */
    public boolean hasStrings(int wmIndex, int postion) {
        WaterMarkData wmData = getWatermarkData(wmIndex);
        List<String> strings = wmData.getStrings(postion);
        if (strings != null) {
            if (wmData.getStrings(postion).size() > 0) {
                return true;
            }
        }
        return false;
    }

    public int getResX() {
        return resx;
    }

    public int getResY() {
        return resy;
    }

    /**
     * Picks the font size, line advance and stroke width from the pixel count using strict
     * greater-than tests. For example, 1280x720 equals the first threshold, so it falls to the
     * second branch and gets 45. A null buffer returns 20 and sets no advance.
     */
    private int calFontSize(WaterMarkData wmData) {
        if (wmData == null) {
            MediaLog.i(TAG, "calFontSize, ERR, input wmData is null");
            return 20;
        }

        int size = wmData.getResolutionX() * wmData.getResolutionY();
        int w = 0;
        if (size > 1280 * 720) {
            MediaLog.i(TAG, "calFontSize 1080p");
            w = 65;
            wmData.setLineadv(20);
            wmData.getStrokePaint().setStrokeWidth(1.f);
        } else if (size > 414720) {
            MediaLog.i(TAG, "calFontSize 720p");
            w = 45;
            wmData.setLineadv(15);
            wmData.getStrokePaint().setStrokeWidth(1.f);
        } else if (size > 352 * 288) {
            MediaLog.i(TAG, "calFontSize d1");
            w = 25;
            wmData.setLineadv(10);
            wmData.getStrokePaint().setStrokeWidth(0.4f);
        } else if (size > 176 * 144) {
            MediaLog.i(TAG, "calFontSize cif");
            w = 14;
            wmData.setLineadv(5);
            wmData.getStrokePaint().setStrokeWidth(0.4f);
        } else {
            MediaLog.i(TAG, "calFontSize qcif");
            w = 8;
            wmData.setLineadv(5);
            wmData.getStrokePaint().setStrokeWidth(0.4f);
        }
        return w;
    }

    private int getAutoFontSize(WaterMarkData wmData) {
        return calFontSize(wmData);
    }

    /**
     * 0 maps to black, 1 to white and 2 to blue; any other value falls back to white. The
     * FontColor default of 0 therefore gives black text.
     */
    private int getIntColor(int color) {
        if (color == 0) {
            return Color.BLACK;
        }
        if (color == 1) {
            return Color.WHITE;
        }
        if (color == 2) {
            return Color.BLUE;
        }
        return Color.WHITE;
    }

    public boolean isInited() {
        return isInited;
    }

    public void setInited(boolean value) {
        isInited = value;
    }

    /**
     * Only raises the flag; the rebuild happens on the watermark thread at its next poll, up to
     * 500 ms later.
     */
    @Override
    public void dataChanged(String uri) {
        MediaLog.i(TAG, "data changed");
        synchronized (mResetCfgLock) {
            mNeedResetCfg = true;
        }
    }

    /**
     * Requests the same deferred rebuild as a config change, without waiting for it.
     */
    public void resetWaterMarkData() {
        MediaLog.i(TAG, "resetWaterMarkData");
        synchronized (mResetCfgLock) {
            mNeedResetCfg = true;
        }
    }
}
