/*
 * Rotates or mirrors NV21 frames of a size fixed at construction. Each frame is a full-resolution
 * luma plane followed by interleaved two-byte chroma pairs at half width and half height. rotate
 * dispatches on a numeric type. The 180-degree and mirror paths swap bytes in place in the
 * caller's array and return that array. The 90- and 270-degree paths copy into one reusable
 * internal buffer and return it. A caller therefore gets back either its own array or the shared
 * buffer, and the next quarter-turn replaces the shared buffer's contents.
 */
package lte.trunk.tapp.media.streaming.hw;

/**
 * nv21图片旋转
 * 
 */

public class Nv21PictureRotateUtils
{

    private int mWidth           = -1;

    private int mHeight          = -1;

    private byte[] mRotateBuffer = null;

    public Nv21PictureRotateUtils(int width, int height)
    {
        mWidth = width;
        mHeight = height;
        // Sized for one NV21 frame of width*height*3/2 bytes; for example, 1280x720 gives 1382400.
        // A rotated frame has the same byte count because only width and height trade places.
        mRotateBuffer = new byte[mWidth * mHeight * 3 / 2];
    }

    /**
     * rotateType: 1 顺时针90度, 2 180度, 3 顺时针270度, 4 水平镜像
     */
    public byte[] rotate(byte[] nv21Pic, int rotateType)
    {
        if(3 == rotateType)
        {
            return rotateNv21Clockwise270(nv21Pic, mWidth, mHeight);
        }
        else if(2 == rotateType)
        {
            return rotateNv21Clockwise180(nv21Pic, mWidth, mHeight);
        }
        else if(1 == rotateType)
        {
            return rotateNv21Clockwise90(nv21Pic, mWidth, mHeight);
        }
        else if(4 == rotateType)
        {
            return rotateNV21Mirror(nv21Pic, mWidth, mHeight);
        }

        // Any other type, including 0, returns the input array unchanged.
        return nv21Pic;
    }

    private byte[] rotateNV21Mirror(byte[] nv21Pic, int width, int height)
    {
        // 一、镜像Y数据
        int tmpByteY, h, l;
        for(h = 0; h < height; h++)
        {
            // Only the left half of each row is visited, and each pixel is swapped with its mirror
            // at width-l-1. For an odd width, the middle column stays where it is.
            for(l = 0; l < width / 2; l++)
            {
                int pos = h * width + l;
                int pos_swap = h * width + (width - l - 1);

                tmpByteY = nv21Pic[pos];
                nv21Pic[pos] = nv21Pic[pos_swap];
                nv21Pic[pos_swap] = (byte)tmpByteY;
            }
        }

        // 二、镜像UV数据
        int tmpByteU, tmpByteV;
        // The chroma plane has width/2 pairs per row and height/2 rows, and it starts right after
        // the width*height luma bytes.
        int u_width = width / 2;
        int u_height = height / 2;
        int totalY = width * height;
        for(h = 0; h < u_height; h++)
        {
            for(l = 0; l < u_width / 2; l++)
            {
                // Both bytes of a pair move together, so their order within the pair is kept. For
                // a 4x2 frame, the pairs at offsets 8 and 10 are exchanged.
                int pos = (h * u_width + l) * 2 + totalY;
                int pos_swap = (h * u_width + (u_width - l - 1)) * 2 + totalY;

                tmpByteU = nv21Pic[pos];
                tmpByteV = nv21Pic[pos + 1];

                nv21Pic[pos] = nv21Pic[pos_swap];
                nv21Pic[pos + 1] = nv21Pic[pos_swap + 1];

                nv21Pic[pos_swap] = (byte)tmpByteU;
                nv21Pic[pos_swap + 1] = (byte)tmpByteV;
            }
        }

        return nv21Pic;
    }

    /**
     * Name :<p>
     *  nv21图片旋转180度，在原图片上操作
     *</p>
     *
     * @param nv21Pic
     * @param width
     * @param height
     */
    private byte[] rotateNv21Clockwise180(byte[] nv21Pic, int width, int height)
    {
        int totalY = width * height;

        // 一、旋转Y数据
        int tmpByteY, h, l;
        for(h = 0; h < height; h++)
        {
            // For an even width, visiting the left half of every row reaches each left-half pixel
            // once. Each one is swapped with the pixel at (height-h-1, width-l-1) in the right
            // half, so no pair is swapped twice.
            for(l = 0; l < width / 2; l++)
            {
                int pos = h * width + l;
                int pos_swap = (height - h - 1) * width + (width - l - 1);

                tmpByteY = nv21Pic[pos];
                nv21Pic[pos] = nv21Pic[pos_swap];
                nv21Pic[pos_swap] = (byte)tmpByteY;
            }
        }

        // 二、旋转UV数据
        int tmpByteU, tmpByteV;
        // A 180-degree turn reverses the order of the numUV chroma pairs, so pair index is swapped
        // with numUV-index-1 up to numUV/2. For example, 4x4 has 4 pairs: pair 0 swaps with 3 and
        // pair 1 with 2.
        int numUV = width * height / 4;

        for(int index = 0; index < numUV / 2; index++)
        {
            int pos = index * 2 + totalY;
            int pos_swap = (numUV - index - 1) * 2 + totalY;

            tmpByteU = nv21Pic[pos];
            tmpByteV = nv21Pic[pos + 1];

            nv21Pic[pos] = nv21Pic[pos_swap];
            nv21Pic[pos + 1] = nv21Pic[pos_swap + 1];

            nv21Pic[pos_swap] = (byte)tmpByteU;
            nv21Pic[pos_swap + 1] = (byte)tmpByteV;
        }

        return nv21Pic;
    }

    /**
     * Name :<p>
     *  nv21图片顺时针旋转90度
     *</p>
     *
     * @param nv21Pic
     * @param width
     * @param height
     */
    private byte[] rotateNv21Clockwise90(byte[] nv21Pic, int width, int height)
    {
        // 一、旋转Y数据
        int h, l;
        for(h = 0; h < height; h++)
        {
            for(l = 0; l < width; l++)
            {
                int pos = h * width + l;
                // Source row h, column l lands at row l, column height-h-1 of an image that is
                // height pixels wide. For a 4x2 frame, the pixel at (1,0), offset 4, goes to
                // offset 0, the new top-left.
                int pos_swap = l * height + (height - h - 1);

                this.mRotateBuffer[pos_swap] = nv21Pic[pos];
            }
        }

        // 二、旋转UV数据
        int u_width = width / 2;
        int u_height = height / 2;

        int totalY = width * height;
        for(h = 0; h < u_height; h++)
        {
            for(l = 0; l < u_width; l++)
            {
                // NV21数据的格式为： U1V1U2V2U3V3U4V4 ...，然后右旋过程中 每个U/V分量对应一个位置，
                //因此左边和旋转后的数据要对应处理
            	int pos = (h * u_width + l) * 2 + totalY;
                // Applies the same mapping on the chroma grid, counting in two-byte pairs, with
                // u_height as the new row length.
                int pos_swap = (l * u_height + u_height - h - 1) * 2 + totalY;

                this.mRotateBuffer[pos_swap] = nv21Pic[pos];
                this.mRotateBuffer[pos_swap + 1] = nv21Pic[pos + 1];
            }
        }

        // The caller gets mRotateBuffer back rather than its own array, which is left unchanged.
        return this.mRotateBuffer;
    }

    /**
     * Name :<p>
     *  nv21图片顺时针旋转270度
     *</p>
     *
     * @param nv21Pic
     * @param width
     * @param height
     */
    private byte[] rotateNv21Clockwise270(byte[] nv21Pic, int width, int height)
    {
        // 一、旋转Y数据
        int h, l;
        for(h = 0; h < height; h++)
        {
            for(l = 0; l < width; l++)
            {
                int pos = h * width + l;
                // Source row h, column l lands at row width-l-1, column h. For a 4x2 frame, the
                // top-left pixel at offset 0 goes to offset 6, the start of the last of four rows.
                int pos_swap = (width - l - 1) * height + h;

                this.mRotateBuffer[pos_swap] = nv21Pic[pos];
            }
        }

        // 二、旋转UV数据
        int u_width = width / 2;
        int u_height = height / 2;

        int totalY = width * height;
        for(h = 0; h < u_height; h++)
        {
            for(l = 0; l < u_width; l++)
            {
                int pos = (h * u_width + l) * 2 + totalY;
                // Applies the same mapping on the chroma grid, counting in two-byte pairs.
                int pos_swap = ((u_width - l - 1) * u_height + h) * 2 + totalY;

                this.mRotateBuffer[pos_swap] = nv21Pic[pos];
                this.mRotateBuffer[pos_swap + 1] = nv21Pic[pos + 1];
            }
        }

        return this.mRotateBuffer;
    }

}
