/*
 * A SurfaceView that, in preview mode with a positive requested aspect ratio, sizes itself to keep
 * that ratio within the parent's measure specs, and otherwise measures as a plain SurfaceView.
 * requestAspectRatio stores the ratio in the inner measurer and posts a layout request through a
 * Handler made in the constructor. The next onMeasure reads that ratio back and asks the measurer
 * for a width and height. The measurer keeps the last computed size, and its getters throw until
 * measure has run once.
 */
package lte.trunk.tapp.sdk.media;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

public class SurfaceView extends android.view.SurfaceView {

    @SuppressWarnings("unused")
    public static final String TAG = "GLSurfaceView";

    /**
     * Aspect Ratio Type: the view is measured as usual, ignoring the requested aspect ratio.
     */
    public static final int ASPECT_RATIO_STRETCH = 0;

    /**
     * Aspect Ratio Type: the view is measured to keep the requested aspect ratio.
     */
    public static final int ASPECT_RATIO_PREVIEW = 1;

    /**
     * Each constructor creates this with the no-argument Handler, which binds to the looper of the
     * thread building the view, normally the UI thread.
     */
    private Handler mHandler = null;

    /**
     * Preview is the default; changing the mode does not request a layout by itself, so it takes
     * effect on the next measure pass.
     */
    private int mAspectRatioMode = ASPECT_RATIO_PREVIEW;
    /**
     * The ratio is width divided by height, since the measurer multiplies a height by it to get a
     * width; it starts at 0.0, which sends onMeasure to the default path.
     */
    private ViewAspectRatioMeasurer mVARM = new ViewAspectRatioMeasurer();

    /**
     * 构造方法
     */
    public SurfaceView(Context context) {
        super(context);
        mHandler = new Handler();
    }

    /**
     * 渲染模式：宽高自适应还是全屏
     *
     * @param AspectRatioMode 比率模式
     *
     * @see SurfaceView#ASPECT_RATIO_STRETCH
     * @see SurfaceView#ASPECT_RATIO_PREVIEW
     */
    public void setAspectRatioMode(int AspectRatioMode) {
        mAspectRatioMode = AspectRatioMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps zero and negative ratios out of the measurer, which divides by the ratio.
        if ((mVARM.getAspectRatio() > 0.0) && (mAspectRatioMode == SurfaceView.ASPECT_RATIO_PREVIEW)) {
            mVARM.measure(widthMeasureSpec, heightMeasureSpec);
            // measure must run first, because the getters throw IllegalStateException before any
            // measure call.
            setMeasuredDimension(mVARM.getMeasuredWidth(), mVARM.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
    }

    public void requestAspectRatio(double aspectRatio) {
        final double old = mVARM.getAspectRatio();

        // Changes below 0.01 are dropped, so 1.78 after 1.777 does nothing; a first request below
        // 0.01 is also ignored, since the stored ratio starts at 0.0.
        if (Math.abs(aspectRatio - old) < 0.01) {
            return;
        }

        mVARM.setAspectRatio(aspectRatio);

        // The ratio is stored at once but the layout is requested through the handler, so this may
        // be called off the UI thread; the mode is checked when the runnable runs, so stretch mode
        // stores the ratio without relayout.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mAspectRatioMode == SurfaceView.ASPECT_RATIO_PREVIEW) {
                    requestLayout();
                }
            }
        });
    }

    public class ViewAspectRatioMeasurer {
        private double aspectRatio;
        /**
         * Boxed and null until the first measure, so the getters can tell a never-measured state
         * from a size of zero.
         */
        private Integer measuredWidth = null;
        private Integer measuredHeight = null;

        public void setAspectRatio(double aspecRatio) {
            aspectRatio = aspecRatio;
        }

        public double getAspectRatio() {
            return aspectRatio;
        }

        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
        }

        public void measure(int widthMeasureSpec, int heightMeasureSpec, double aspectRatio) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            // UNSPECIFIED is treated as unbounded, so that side never limits the result.
            int widthSpecSize = (widthSpecMode == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE
                    : MeasureSpec.getSize(widthMeasureSpec);

            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = (heightSpecMode == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE
                    : MeasureSpec.getSize(heightMeasureSpec);

            // Only when both sides are EXACTLY is the ratio ignored and the specs taken as given.
            if ((heightSpecMode == MeasureSpec.EXACTLY) && (widthSpecMode == MeasureSpec.EXACTLY)) {
                measuredWidth = widthSpecSize;
                measuredHeight = heightSpecSize;
            } else {
                if (heightSpecMode == MeasureSpec.EXACTLY) {
                    // Width is capped by the exact height times the ratio and the height is then
                    // recomputed, so it may shrink below the exact size: 16:9, height EXACTLY 900,
                    // width AT_MOST 1080 gives width min(1080, 1600) = 1080 and height (int) 607.5
                    // = 607.
                    measuredWidth = (int) Math.min(widthSpecSize, heightSpecSize * aspectRatio);
                    measuredHeight = (int) (measuredWidth / aspectRatio);
                } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                    // With width EXACTLY 1080, height AT_MOST 1920 and 16:9, height is min(1920,
                    // 607.5) truncated to 607 and width (int) 1079.1 = 1079, so truncation can
                    // lose a pixel.
                    measuredHeight = (int) Math.min(heightSpecSize, widthSpecSize / aspectRatio);
                    measuredWidth = (int) (measuredHeight * aspectRatio);
                } else {
                    // Picks the limiting side: AT_MOST 1080 by 1920 at 16:9 compares 1080 with
                    // 3413, so width stays 1080 and height becomes 607.
                    if (widthSpecSize > (heightSpecSize * aspectRatio)) {
                        measuredHeight = heightSpecSize;
                        measuredWidth = (int) (measuredHeight * aspectRatio);
                    } else {
                        measuredWidth = widthSpecSize;
                        measuredHeight = (int) (measuredWidth / aspectRatio);
                    }
                }
            }
        }

        public int getMeasuredWidth() {
            if (measuredWidth == null) {
                throw new IllegalStateException(
                        "You need to run measure() before trying to get measured dimensions");
            }
            return measuredWidth;
        }

        public int getMeasuredHeight() {
            if (measuredHeight == null) {
                throw new IllegalStateException(
                        "You need to run measure() before trying to get measured dimensions");
            }
            return measuredHeight;
        }
    };
}
