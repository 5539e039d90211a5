/*
 * Produces a downsampled, orientation-corrected JPEG copy of an image file in the same directory
 * and returns the copy's canonical path. compressAndSaveImage reads width and height from EXIF,
 * falling back to a header-only decode, picks a sample size from the longer side and the caller's
 * compressCount, decodes at that size, rotates by the EXIF orientation tag and writes the result
 * at JPEG quality 100. Failures reach the caller as new exceptions with fixed messages and no
 * cause, and the bitmap and output stream are released in the finally block.
 */
package lte.trunk.tapp.sdk.sms.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

public class SmsThumbnailUtil
{
    private static final String TAG = "SMS_UTIL";

    public static final long MAX_THUMBNAIL_SIZE = 122876L;

    public static final int THUMBNAIL_BIG = 1;

    public static final int THUMBNAIL_SMALL = 2;

    public static final int MAX_COMPRESS_COUNT = 5;

    /**
     * A larger compressCount gives a smaller output. The count is part of the output name, so
     * calls with different counts write separate files, while a repeat call with the same count
     * overwrites the earlier file.
     */
    public static String compressAndSaveImage(String filePath, int compressCount)
            throws Exception
    {
        Bitmap bitmap = null;
        FileOutputStream outStream = null;

        try
        {
            ExifInterface ei = new ExifInterface(filePath);

            String width = ei.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String length = ei.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);

            // EXIF size tags can be absent or zero, so the size is then read from the image
            // itself; inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
            // allocating pixels.
            if (null == width || null == length || width.equals("0")
                    || length.equals("0"))
            {
                // 无法获取元数据的情况下，直接从实际图片获取宽高
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // 解决大图内存溢出
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                opts.inJustDecodeBounds = true; // 如果是true，则不会返回一个bitmap对象。
                BitmapFactory.decodeFile(filePath, opts);
                width = String.valueOf(opts.outWidth);
                length = String.valueOf(opts.outHeight);
            }

            // 获取我们需要旋转的角度，并转换为我们需要的值
            int degree = 0;
            // Orientation values the switch does not handle, such as the mirrored ones, leave
            // degree at 0, so the image is written unrotated.
            int orientation = ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            MyLog.i(TAG, "Before: " + width + "x" + length);
            switch (orientation)
            {
            // 当图片被顺时针旋转90度后，所生成的exif中的各个属性（比如宽、高等），还是原来的值。
            // 在exif中有个ORIENTATION值，在解析图片旋转时，根据旋转度来设置好该值。
            // 逆时针旋转要根据ORIENTATION值换算出：逆时针旋转90度 = 顺时针旋转270度 通过matrix来完成旋转
            case ExifInterface.ORIENTATION_ROTATE_90:// 6
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:// 3
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:// 8
                // Rotating by -90 is the same turn as 270 degrees, and Matrix.setRotate accepts
                // the negative angle directly.
                degree = -90;
                break;
            }
            // EXIF text that is not a plain integer makes parseInt throw NumberFormatException,
            // which the generic catch turns into the "Corrupt or deleted file???" Exception.
            int wide = Integer.parseInt(width);
            int height = Integer.parseInt(length);

            // 计算缩放比例
            int maxLength = wide > height ? wide : height;
            // 这里是按照compressCount倍数来缩放图片
            BitmapFactory.Options opts = new BitmapFactory.Options();

            //按1500px缩放
            if (maxLength > 1500) {
                // Example: a 4000x3000 image with compressCount 2 gives maxLength 4000 and
                // inSampleSize 8, so the logged scale is 4000 / 8 = 500.
                opts.inSampleSize = compressCount * 4;
            } else {
                // 按1000px缩放
                if (maxLength > 1000 && maxLength <= 1500) {
                	opts.inSampleSize = compressCount * 3;
                 // 按400px缩放
                } else if (maxLength > 400 && maxLength <= 1000) {
                	opts.inSampleSize = compressCount * 2;
                 // 按400px以下缩放
                } else {
                	opts.inSampleSize = compressCount;
                }
            }

            // With compressCount 0 the sample size is 0, and this division throws
            // ArithmeticException, which reaches the caller as the generic Exception.
            MyLog.i(TAG, "Scale: " + (maxLength / opts.inSampleSize));
            MyLog.i(TAG, "Rotate: " + degree);

            // 生成目标Bitmap
            bitmap = BitmapFactory.decodeFile(filePath, opts);
            
            // 根据源文件名称生成目标文件路径
            File f = new File(filePath);
            // The output sits next to the source, with the count inserted before each dot in the
            // name. Example: /sdcard/IMG.jpg with count 2 becomes /sdcard/IMG_fact_2.jpg.
            String tempFilePath = f.getParent() + File.separator + f.getName().replace(".", "_fact_" + compressCount + ".");
            
            File tempFile = new File(tempFilePath);

        		// FileOutputStream creates the file or truncates an existing one, so any earlier
        		// output with the same count is replaced.
        		outStream = new FileOutputStream(tempFile);
        		// 旋转
                if (0 != degree)
                {
                    Matrix m = new Matrix();
                    m.setRotate(degree);
                    // For 90 and -90 degrees the new bitmap has width and height swapped. The
                    // variable now points at the rotated copy, so the finally block recycles that
                    // copy.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), m, false);
                }
     
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        outStream);
     
                outStream.flush();

            // The path is computed before the finally block runs. If closing the stream fails, the
            // "stream close failed" exception replaces this return value.
            return tempFile.getCanonicalPath();
            
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "IOException when compressAndSaveImage "
                    + Utils.toSafeText(filePath));
            // The original IOException and its cause are dropped, so the log line just above is
            // the only place the offending path is recorded.
            throw new IOException("Corrupt or deleted file???");
        }
        catch (Exception e)
        {
            throw new Exception("Corrupt or deleted file???");
        }
        finally
        {
            if (bitmap != null)
            {
                bitmap.recycle();
            }
            if (outStream != null)
            {
                try
                {
                    outStream.close();
                }
                catch (Exception e)
                {
                    throw new Exception("stream close failed");
                }
            }
        }
    }
}
