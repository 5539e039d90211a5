/*
 * Holds one encoded video frame in memory and hands it out one NAL unit at a time. The constructor
 * stamps the frame with the time of the encoder's last buffer, copies the header and all available
 * bytes into one array, splits it at 00 00 00 01 start codes and queues every unit. A caller then
 * loops: while hasNalToDeal(), it reads the head unit through read(), sizing chunks with
 * currentNalAvailable(), and calls dealedANal() to move on. clear() drops the array and both
 * lists.
 */
package lte.trunk.tapp.media.streaming.rtp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * 用于读取一帧nal数据的InputStream
 * 
 */
public class NaluInputStream
{
    private static final String TAG = "NaluInputStream";
    
    /**
     * The given header followed by the encoder's bytes; every NalInfo start, end and cursor
     * indexes into this array, and it becomes null after clear().
     */
    private byte[] mBuffer = null;
    /**
     * Stays -1 only if the constructor never reaches its first line; otherwise it is the
     * presentationTimeUs of the stream's last buffer info.
     */
    private long mPresentationTimeUs = -1;
    /**
     * 一帧数据中的所有Nal信息
     */
    private List<NalInfo> mNalInfos = new ArrayList<NalInfo>(2);

    /**
     * 正在处理的NAl信息
     */
    private List<NalInfo> mNalInfosToDeal = new ArrayList<NalInfo>(2);
    
    /**
     * 是否部分packer为一个nal 单元
     */
    private boolean isSupportMultiSlices = true;

    /**
     * The order matters: parseNalUnits needs mBuffer filled, and the queue must be copied from
     * mNalInfos only after parsing.
     */
    public NaluInputStream(MediaCodecInputStream is, byte[] header) throws IOException
    {
        mPresentationTimeUs = is.getLastBufferInfo().presentationTimeUs;
        /*
         * 直接将数据全部读取到缓存中，然后再进行处理
         */
        readAllBytes(is, header);
        parseNalUnits();
        // Both lists hold the same NalInfo objects, so cursor moves made through the queue are
        // shared, and containNalType still sees units already removed from the queue.
        mNalInfosToDeal.addAll(mNalInfos);
    }

    public void clear()
    {
        mNalInfosToDeal.clear();
        mNalInfos.clear();
        mBuffer = null;
    }

    /**
     * 从MediaCodecInputStream中读取所有的buffer
     * 
     * @param is
     * @param header
     * @exception IOException
     */
    private void readAllBytes(MediaCodecInputStream is, byte[] header) throws IOException
    {
        // The array is sized as header length plus is.available(), so only bytes the stream
        // reports as ready are taken.
        int nRemainBytesNum = is.available();
        mBuffer = new byte[header.length + nRemainBytesNum];
        System.arraycopy(header, 0, mBuffer, 0, header.length);
        int ret = is.read(mBuffer, header.length, nRemainBytesNum);
        // A negative result is only logged; the tail of mBuffer then keeps its zero fill and is
        // still parsed.
        if (ret < 0)
        {
            MediaLog.e(TAG, "readAllBytes err");
        }
    }

    /**
     * 分析帧数据中的所有nal，并保存起来，之后通过read等方法只读取其中的一个或者部分nal
     */
    private void parseNalUnits()
    {
        
        int startPos = 0;
        /**
         * 检查是否包含帧开始标志 以下代码只考虑了帧开始标志为00 00 00 01的情况，未考虑帧开始标志为00 00 01 
         * 的情况
         */
        if (mBuffer[0] == 0 && mBuffer[1] == 0 && mBuffer[2] == 0 && 1 == mBuffer[3])
        {
            startPos = 4;
        }
        // The low five bits of the first byte after a start code give the NAL type, e.g. 0x67 &
        // 0x1f = 7.
        int nalType = mBuffer[startPos] & 0x1f;
        /**
         * 不支持多slice时将整帧作为一个单元传输，否则按nal开始标志分割
         */
        if (!isSupportMultiSlices)
        {
            mNalInfos.add(new NalInfo(nalType, startPos, mBuffer.length - 1, true, true));
            return;
        }
        int nalStartPos = startPos;
        boolean isFirst = true;
        int nLength = mBuffer.length;
        // Stopping at length − 5 keeps i + 4 inside the array for the type byte. Example: for 00
        // 00 00 01 67 AA 00 00 00 01 68 BB (12 bytes), a match at i = 6 yields a type-7 unit
        // spanning 4..5 and a type-8 unit spanning 10..11.
        for (int i = startPos; i < nLength - 4; i++)
            {
                /**
                 * 获取nal单元标志
                 */
                if (mBuffer[i] == 0 && mBuffer[i + 1] == 0 && mBuffer[i + 2] == 0 && 1 == mBuffer[i + 3])
                {
                    // The previous unit ends just before this start code, and endPos is inclusive.
                    mNalInfos.add(new NalInfo(nalType, nalStartPos, i - 1, isFirst, false));
                    isFirst = false;
                    nalType = mBuffer[i + 4] & 0x1f;
                    nalStartPos = i + 4;
                }
              
            }
             /**
              * 添加最后一个nal单元的信息
              */
            mNalInfos.add(new NalInfo(nalType, nalStartPos, mBuffer.length - 1, isFirst, true));
    }

    public long getPresentationTimeUs()
    {
        return mPresentationTimeUs;
    }

    /**
     * 判断当前帧中是否包含某种nal单元
     * 
     * @param nalType
     * @return
     */
    public boolean containNalType(int nalType)
    {
        for (NalInfo info : mNalInfos)
        {
            if (nalType == info.type)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否还有其他Nal单元需要处理
     * 
     * @return
     */
    public boolean hasNalToDeal()
    {
        return !mNalInfosToDeal.isEmpty();
    }

    /*
     * 通知当前nal已经处理完毕，遍历下一个
     */
    public void dealedANal()
    {
        if (!mNalInfosToDeal.isEmpty())
        {
            // Drops the head unit, so every query below then reports on the next one.
            mNalInfosToDeal.remove(0);
        }
    }

    /**
     * 当前的nal是否是帧中的最后一个nal
     * 
     * @return
     */
    public boolean isCurrentNalLast()
    {
        if (mNalInfosToDeal.isEmpty())
        {
            // With nothing queued the frame counts as finished, so this returns true.
            return true;
        }
        NalInfo nalInfo = mNalInfosToDeal.get(0);
        return nalInfo.isLastNal;
    }

    /**
     * 获取完整帧的长度
     * 
     * @return
     */
    public int getFrameLength()
    {
        if (null == mBuffer)
        {
            return -1;
        }
        return mBuffer.length;
    }

    /**
     * 当前正在遍历的NAl单元还剩余多少字节未读取
     * 
     * @return
     */
    public int currentNalAvailable()
    {
        if (mNalInfosToDeal.isEmpty())
        {
            return 0;
        }
        NalInfo nalInfo = mNalInfosToDeal.get(0);
        // Remaining bytes from cursor through the inclusive endPos; with start 10, end 11 and
        // cursor 11 this is 1.
        return nalInfo.endPos - nalInfo.cursor + 1;
    }

    public int getCurrentNalType()
    {
        if (mNalInfosToDeal.isEmpty())
        {
            return -1;
        }
        NalInfo nalInfo = mNalInfosToDeal.get(0);
        return nalInfo.type;
    }

    /**
     * 获取当前nal单元的长度
     * 
     * @return
     */
    public int getCurrentNalLength()
    {
        if (mNalInfosToDeal.isEmpty())
        {
            return 0;
        }
        NalInfo nalInfo = mNalInfosToDeal.get(0);
        return nalInfo.endPos - nalInfo.startPos + 1;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        if (mNalInfosToDeal.isEmpty())
        {
            return -1;
        }
        NalInfo nalInfo = mNalInfosToDeal.get(0);
        // The length is not checked against endPos, so callers pass at most currentNalAvailable()
        // to stay within the current unit.
        System.arraycopy(mBuffer, nalInfo.cursor, buffer, offset, length);
        nalInfo.cursor += length;
        return length;
    }

    /**
     * Byte range of one NAL unit within mBuffer, with an inclusive endPos and a read cursor.
     */
    private class NalInfo
    {
        public int type = 0;
        public int startPos = 0;
        public int endPos = 0;
        public int cursor = 0;
        public boolean isFirstNal = true;
        public boolean isLastNal = true;

        public NalInfo(int nalType, int posStart, int posEnd, boolean isFirstUnit, boolean isLastUnit)
        {
            this.type = nalType;
            this.startPos = posStart;
            this.endPos = posEnd;
            this.isFirstNal = isFirstUnit;
            this.isLastNal = isLastUnit;
            cursor = startPos;
        }

        @Override
        public String toString()
        {
            return "type:" + type + ",startPos:" + startPos + ",endPos:" + endPos + ",isFirst:" + isFirstNal
                    + ",isLast:" + isLastNal;
        }
    }

}
