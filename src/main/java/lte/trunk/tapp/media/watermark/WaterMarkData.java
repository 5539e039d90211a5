/*
 * Holds the watermark state for one video or photo of fixed resolution and YUV format: text lines
 * for each of four corners, one caller-supplied bitmap per corner, and buffers sized from that
 * bitmap and allocated on first request. Every corner accessor maps the same position codes to its
 * own field through a switch, and an unknown position only logs and yields null, -1 or no change.
 * Callers add or replace corner strings and set bitmaps, then ask getYuvData or getPixelsData for
 * a buffer that is allocated once and returned unchanged on later calls. clear resets all of this
 * except the resolution, the format and the two Paint objects.
 */
package lte.trunk.tapp.media.watermark;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.media.utils.MediaLog;

// position: 0 左上, 1 左下, 2 右上, 3 右下
public class WaterMarkData
{
    private String TAG = "WaterMarkData";
    
    //当前视频或照片宽高
    private int     mResolutionX = 0;
    private int     mResolutionY = 0;
    //当前视频或照片及自定义水印 yuv格式
    private int     mYuvForamt = ImageFormat.NV21;
    //行间距
    private int     mLineadv = 0;
    /**
     * Starts as white and is restored to white by clear; this class only stores and returns it.
     */
    private int     mColor = Color.WHITE;
    private int     mTextSize = 20;
    /**
     * Horizontal positions for the name, date and GPS items and for four numbered text items. -1
     * is both the initial value and what clear restores, and this class stores them without
     * interpreting them.
     */
    private int     nameX = -1;
    private int     dateX = -1;
    private int     gpsX = -1;
    /**
     * Indexed by textId-1, so text ids run from 1 to 4.
     */
    private int[] textX = new int[4];
    //水印数据列表中的索引值
    private int     mDataIndexOfList = -1;
    //GPS地址列表中的索引值;
    private int     mGpsIndexOfList = -1;//表示无效
    //标识GPS地址
    private String  mGpsLongtitude = "AbCd";
    /**
     * isGpsInfoSame compares against the pair that setGpsInfo last stored, or against these
     * defaults after construction or clear.
     */
    private String  mGpslatitude   = "EfGf";
    //四角的字符串内容
    private List<String> mLefttop = new ArrayList<String>();
    /**
     * The four lists are created once and never replaced; clear empties them in place, so a list
     * obtained from getStrings stays linked to this object.
     */
    private List<String> mRighttop = new ArrayList<String>();
    private List<String> mLeftbottom = new ArrayList<String>();
    private List<String> mRightbottom = new ArrayList<String>();
    //自定义字符串贴图四角的bitmap
    private Bitmap mLefttopBmp       = null;
    /**
     * Bitmaps passed to setBitmap are held by reference and recycled by clear, so a caller must
     * not draw from a bitmap it handed in once clear has run.
     */
    private Bitmap mRighttopBmp      = null;
    private Bitmap mLeftbottomBmp    = null;
    private Bitmap mRightbottomBmp   = null;
    //bitmap转换后的yuv数据内存，如果mResolutionX，mResolutionY没变的话，直接使用
    private byte[] mLefttopYuv       = null;
    /**
     * Allocated per corner on the first getYuvData call and dropped only by clear; setBitmap
     * leaves them alone, so a new bitmap for a corner keeps the earlier buffer and its size.
     */
    private byte[] mRighttopYuv      = null;
    private byte[] mLeftbottomYuv    = null;
    private byte[] mRightbottomYuv   = null;
    //bitmap转换后的像素pixels数据内存，如果mResolutionX，mResolutionY没变的话，直接使用
    private int[] mLefttopPixels     = null;
    /**
     * Same lifecycle as the YUV buffers, but allocated by getPixelsData with one int per pixel.
     */
    private int[] mRighttopPixels    = null;
    private int[] mLeftbottomPixels  = null;
    private int[] mRightbottomPixels = null;
    //用于处理字符的风格，包括字体颜色；字号等；
    private Paint mPaint = new Paint();
    /**
     * Both Paint objects are created once, handed out by reference for in-place configuration, and
     * left untouched by clear.
     */
    private Paint mStrokePaint = new Paint();;

    /**
     * The resolution is not validated; it later caps the sizes of the YUV and pixel buffers, and
     * the loop sets all four text positions to -1.
     */
    public WaterMarkData(int resX, int resY, int yuvFormat){
        MediaLog.i(TAG, "constructor. resX:" + resX + ", resY:" + resY);
        mResolutionX = resX;
        mResolutionY = resY;
        mYuvForamt   = yuvFormat;

        for(int i = 0; i < 4; i ++)
        {
            textX[i] = -1;
        }
    }

    public int getLineadv() {
        return mLineadv;
    }

    public void setLineadv(int lineadv) {
        this.mLineadv = lineadv;
    }

    public int getYuvForamt(){
        return mYuvForamt;
    }

    public int getResolutionX(){
        return mResolutionX;
    }

    public int getResolutionY(){
        return mResolutionY;
    }

    public Paint getPaint(){
        return mPaint;
    }

    public Paint getStrokePaint(){
        return mStrokePaint;
    }

    /**
     * Values are stored as given, with no null check.
     */
    public void setGpsInfo(String Longtitude, String latitude){
        mGpsLongtitude = Longtitude;
        mGpslatitude   = latitude;
    }

    /**
     * A null argument returns false before any comparison; otherwise both strings must match the
     * stored pair by String.equals.
     */
    public boolean isGpsInfoSame(String Longtitude, String latitude){
        if(null == Longtitude || null == latitude){
            MediaLog.i(TAG, "isGpsInfoSame, input para illegal");
            return false;
        }

        return mGpsLongtitude.equals(Longtitude) && mGpslatitude.equals(latitude);
    }

    public void setDataIndexOfList(int value){
        mDataIndexOfList = value;
    }

    public int getDataIndexOfList(){
        return mDataIndexOfList;
    }

    public void setGpsIndexOfList(int value){
        mGpsIndexOfList = value;
    }

    public int getGpsIndexOfList(){
        return mGpsIndexOfList;
    }

    public void setColor(int value){
        mColor = value;
    }

    public int getColor(){
        return mColor;
    }

    public void setTextSize(int value){
        mTextSize = value;
    }

    public int getTextSize(){
        return mTextSize;
    }

    public void setNamePos(int value){
        nameX = value;
    }

    public int getNamePos(){
        return nameX;
    }

    public void setDatePos(int value){
        dateX = value;
    }

    public int getDatePos(){
        return dateX;
    }

    public void setGpsPos(int value){
        gpsX = value;
    }

    public int getGpsPos(){
        return gpsX;
    }

    /**
     * A textId outside 1 to 4 throws ArrayIndexOutOfBoundsException, here and in getTextPos.
     */
    public void setTextPos(int textId,int value){
        textX[textId-1] = value;
    }

    public int getTextPos(int textId){
        return textX[textId-1];
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in this object; an
     * unknown position returns null.
     */
    public List<String> getStrings(int position){
        List<String> tempList = null;

        switch(position){
        case 0:
            tempList = mLefttop;
            break;

        case 2:
            tempList = mRighttop;
            break;

        case 1:
            tempList = mLeftbottom;
            break;

        case 3:
            tempList = mRightbottom;
            break;

        default:
            MediaLog.i(TAG,"getStrings: should not be here, position:" + position);
            break;
        }

        return tempList;
    }

    /**
     * Resolution, YUV format and the two Paint objects survive; everything else returns to its
     * constructor value.
     */
    public void clear(){
        MediaLog.i(TAG, "clear. resX:" + mResolutionX + ", resY:" + mResolutionY);

        mLineadv = 0;
        mColor = Color.WHITE;
        mTextSize = 20;
        nameX = -1;
        dateX = -1;
        gpsX = -1;

        for(int i = 0; i < 4; i ++)
        {
            textX[i] = -1;
        }

        mDataIndexOfList = -1;

        mGpsIndexOfList = -1;
        mGpsLongtitude = "AbCd";
        mGpslatitude   = "EfGf";

        if(null != mLefttop){
            mLefttop.clear();
        }

        if(null != mRighttop){
            mRighttop.clear();
        }

        if(null != mLeftbottom){
            mLeftbottom.clear();
        }

        if(null != mRightbottom){
            mRightbottom.clear();
        }
        
        // Each bitmap is recycled and then nulled, so getBitmap returns null afterwards and
        // getYuvData or getPixelsData return null until setBitmap supplies a new one.
        if(null != mLefttopBmp){
            mLefttopBmp.recycle();
            mLefttopBmp = null;
        }

        if(null != mRighttopBmp){
            mRighttopBmp.recycle();
            mRighttopBmp = null;
        }

        if(null != mLeftbottomBmp){
            mLeftbottomBmp.recycle();
            mLeftbottomBmp = null;
        }

        if(null != mRightbottomBmp){
            mRightbottomBmp.recycle();
            mRightbottomBmp = null;
        }

        // Dropping the buffers makes the next getYuvData or getPixelsData allocate fresh ones
        // sized from the bitmap set afterwards.
        mLefttopYuv      = null;
        mRighttopYuv     = null;
        mLeftbottomYuv   = null;
        mRightbottomYuv  = null;
        mLefttopPixels     = null;
        mRighttopPixels    = null;
        mLeftbottomPixels  = null;
        mRightbottomPixels = null;

    }

    public Bitmap getBitmap(int position){
        Bitmap tempBmp = null;

        switch(position){
        case 0:
            tempBmp = mLefttopBmp;
            break;

        case 2:
            tempBmp = mRighttopBmp;
            break;

        case 1:
            tempBmp = mLeftbottomBmp;
            break;

        case 3:
            tempBmp = mRightbottomBmp;
            break;

        default:
            MediaLog.i(TAG,"getBitmap: should not be here, position:" + position);
            break;
        }

        return tempBmp;
    }

    /**
     * A null bitmap is rejected and the corner keeps its current one; replacing a bitmap neither
     * recycles the previous one nor resets that corner's cached buffers.
     */
    public void setBitmap(int position, Bitmap bmp){
        if(null == bmp){
            MediaLog.i(TAG,"setBitmap: ERR, input bmp is null, position:" + position);
            return;
        }

        switch(position){
        case 0:
            mLefttopBmp = bmp;
            break;

        case 2:
            mRighttopBmp = bmp;
            break;

        case 1:
            mLeftbottomBmp = bmp;
            break;

        case 3:
            mRightbottomBmp = bmp;
            break;

        default:
            MediaLog.i(TAG,"setBitmap: should not be here, position:" + position);
            break;
        }
    }

    /**
     * Returns the index of the appended string: a list holding two entries grows to size 3 and 2
     * is returned. A null string returns -1.
     */
    public int addString(int position, String str){
        if(null == str){
            MediaLog.i(TAG,"addString: ERR, input str is null, position:" + position);
            return -1;
        }

        List<String> tempList = null;

        switch(position){
        case 0:
            tempList = mLefttop;
            break;

        case 2:
            tempList = mRighttop;
            break;

        case 1:
            tempList = mLeftbottom;
            break;

        case 3:
            tempList = mRightbottom;
            break;

        default:
            MediaLog.i(TAG,"addString: should not be here, position:" + position);
            break;
        }

        int len = 0;
        if(null != tempList){
            tempList.add(str);
            len = tempList.size();
        }

        // For an unknown position len stays 0, so the result is also -1.
        return len-1;
    }

    public void replaceString(int position, int idx, String str){
        if(null == str){
            MediaLog.i(TAG,"replaceString: ERR, input str is null, position:" + position);
            return;
        }

        List<String> tempList = null;

        switch(position){
        case 0:
            tempList = mLefttop;
            break;

        case 2:
            tempList = mRighttop;
            break;

        case 1:
            tempList = mLeftbottom;
            break;

        case 3:
            tempList = mRightbottom;
            break;

        default:
            MediaLog.i(TAG,"replaceString: should not be here, position:" + position);
            break;
        }

        if(null != tempList){
            // An index outside 0 to size-1 leaves the list unchanged and only logs.
            if(0 > idx || idx >= tempList.size()){
                MediaLog.i(TAG,"replaceString: ERR, illegal input para, position:" + position +
                    ", idx:" + idx + ", but size:" + tempList.size());
                return;
            }

            // The old entry is removed first so the insert lands in the same slot: [a, b, c] with
            // idx 1 and "x" becomes [a, c] and then [a, x, c].
            tempList.remove(idx);
            tempList.add(idx, str);
        }
    }

    /**
     * Returns the cached YUV buffer for a corner, or null when it is not allocated yet or the
     * position is unknown.
     */
    private byte[] getYuvInternal(int position){
        byte[] tempData = null;

        switch(position){
        case 0:
            tempData = mLefttopYuv;
            break;

        case 2:
            tempData = mRighttopYuv;
            break;

        case 1:
            tempData = mLeftbottomYuv;
            break;

        case 3:
            tempData = mRightbottomYuv;
            break;

        default:
            MediaLog.i(TAG,"getYuvInternal: should not be here, position:" + position);
            break;
        }

        return tempData;
    }

    //bitmap使用完之前，不可以直接recycle或者destroyed！
    public byte[] getYuvData(int position){
        byte[] ptrRet = null;

        Bitmap bitmapTemp = getBitmap(position);
        if(null != bitmapTemp)
        {
            ptrRet = getYuvInternal(position);
            // A buffer already cached for this corner is returned as is, even if the bitmap was
            // replaced since it was allocated.
            if(null != ptrRet){                    
                return ptrRet;
            }

            // Two bytes per bitmap pixel: a 100x40 bitmap gives 8000 bytes.
            int len = bitmapTemp.getWidth() * bitmapTemp.getHeight() * 2;
            // A non-positive length returns null and caches nothing for this corner.
            if(0 >= len)
            {
                MediaLog.i(TAG, "getYuvData: [ERR], illegal len:" + len);
                return null;
            }

            // The length is capped at two bytes per frame pixel, for example 1280*720*2 = 1843200.
            // With a resolution of 0x0 the cap is 0, so a 10x10 bitmap gets an empty array rather
            // than null.
            if(len > mResolutionX * mResolutionY * 2)
            {
                MediaLog.i(TAG, "getYuvData: [WARNING], len is illegal, need reset value, len:" + len +
                    ", mResolutionX:" + mResolutionX + ", mResolutionY:" + mResolutionY);
                len = mResolutionX * mResolutionY * 2;
            }

            // Each corner's buffer is filled with the same fixed byte value before it is cached
            // and returned.
            switch(position){
            case 0:
                mLefttopYuv = new byte[len];
                for(int i = 0; i < len; i ++){
                    mLefttopYuv[i] = 0x44;
                }
                ptrRet = mLefttopYuv;
                break;

            case 2:
                mRighttopYuv = new byte[len];
                for(int i = 0; i < len; i ++){
                    mRighttopYuv[i] = 0x44;
                }
                ptrRet = mRighttopYuv;
                break;

            case 1:
                mLeftbottomYuv = new byte[len];
                for(int i = 0; i < len; i ++){
                    mLeftbottomYuv[i] = 0x44;
                }
                ptrRet = mLeftbottomYuv;
                break;

            case 3:
                mRightbottomYuv = new byte[len];
                for(int i = 0; i < len; i ++){
                    mRightbottomYuv[i] = 0x44;
                }
                ptrRet = mRightbottomYuv;
                break;

            default:
                MediaLog.i(TAG, "getYuvData: should not be here, position:" + position);
                break;
            }
        }
        else{
            MediaLog.i(TAG, "getYuvData: should not be here, bitmapTemp is null, position:" + position);
        }

        return ptrRet;

    }

    /**
     * Returns the cached pixel buffer for a corner, or null when it is not allocated yet or the
     * position is unknown.
     */
    private int[] getPixelsInternal(int position){
        int[] tempData = null;

        switch(position){
        case 0:
            tempData = mLefttopPixels;
            break;

        case 2:
            tempData = mRighttopPixels;
            break;

        case 1:
            tempData = mLeftbottomPixels;
            break;

        case 3:
            tempData = mRightbottomPixels;
            break;

        default:
            MediaLog.i(TAG,"getPixelsInternal: should not be here, position:" + position);
            break;
        }

        return tempData;
    }

    //bitmap使用完之前，不可以直接recycle或者destroyed！
    public int[] getPixelsData(int position){
        int[] ptrRet = null;

        Bitmap bitmapTemp = getBitmap(position);
        if(null != bitmapTemp){

            ptrRet = getPixelsInternal(position);
            if(null != ptrRet){                    
                return ptrRet;
            }

            int len = bitmapTemp.getWidth() * bitmapTemp.getHeight();
            // A non-positive pixel count returns null and leaves the corner without a cached
            // buffer, so the next call tries again.
            if(0 >= len)
            {
                MediaLog.i(TAG, "getPixelsData: [ERR], illegal len:" + len);
                return null;
            }

            if(len > mResolutionX * mResolutionY)
            {
                MediaLog.i(TAG, "getPixelsData: [WARNING], len is illegal, need reset value, len:" + len +
                    ", mResolutionX:" + mResolutionX + ", mResolutionY:" + mResolutionY);
                len = mResolutionX * mResolutionY;
            }

            // Each new buffer is filled with one fixed ARGB value and stored in that corner's
            // field, so later calls return this same array.
            switch(position){
            case 0:
                mLefttopPixels = new int[len];
                for(int i = 0; i < len; i ++){
                    mLefttopPixels[i] = 0xff444444;
                }
                ptrRet = mLefttopPixels;
                break;

            case 2:
                mRighttopPixels = new int[len];
                for(int i = 0; i < len; i ++){
                    mRighttopPixels[i] = 0xff444444;
                }
                ptrRet = mRighttopPixels;
                break;

            case 1:
                mLeftbottomPixels = new int[len];
                for(int i = 0; i < len; i ++){
                    mLeftbottomPixels[i] = 0xff444444;
                }
                ptrRet = mLeftbottomPixels;
                break;

            case 3:
                mRightbottomPixels = new int[len];
                for(int i = 0; i < len; i ++){
                    mRightbottomPixels[i] = 0xff444444;
                }
                ptrRet = mRightbottomPixels;
                break;

            default:
                MediaLog.i(TAG,"getPixelsData: should not be here, position:" + position);
                break;
            }
        }
        else{
            MediaLog.i(TAG,"getPixelsData: should not be here, bitmapTemp is null, position:" + position);
        }

        return ptrRet;

    }

};
