/*
 * Static helpers that act on Android views while tolerating null or unsuitable arguments, so
 * callers can skip their own checks. They set text, visibility, images, rotation, translation,
 * chronometers, margins, gravity and layout params. Most return silently on a null view, while the
 * layout-param helpers log an error and return false or null. The margin and gravity helpers only
 * change a LayoutParams object, so the caller must hand it back through setLayoutParams before the
 * view relays out. createLayoutParams, setGravity and setLayoutParams are meant to be chained in
 * that order to rebuild a view's params.
 */
package lte.trunk.ecomm.common.video.utils;

import android.app.ActionBar;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lte.trunk.ecomm.common.video.adapter.PlatformInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class ViewUtil
{
    private static final String TAG = "ViewUtil";

    /**
     * Only static members, so the private constructor blocks instances.
     */
    private ViewUtil()
    {
    }
    
    /**
     * Sets visibility on every child of filterView[0]'s parent except the filtered views. With
     * children A, B, C and filterView (A, C), only B changes; a null array, an empty array, a null
     * first element or a parent that is not a ViewGroup changes nothing.
     */
    public static void setOtherBrotherViewVisible(int visible, View... filterView)
    {
        if (filterView == null)
        {
            return;
        }
        
        int filterViewLen = filterView.length;
        
        if (filterViewLen == 0)
        {
            return;
        }
        
        // Only the first view's parent is scanned, so later filter views need not be siblings; if
        // they are not, they just never match a child.
        View view = filterView[0];
        
        if (view == null)
        {
            return;
        }
        
        ViewParent parent = view.getParent();
        
        if (parent instanceof ViewGroup)
        {
            View view2 = null;
            ViewGroup viewGroup = (ViewGroup)parent;
            for (int i = 0, n = viewGroup.getChildCount(); i < n; ++i)
            {
                view2 = viewGroup.getChildAt(i);
                
                // skip children that are one of the filtered views
                boolean isFiltered = false;
                // Match by reference, not equals, so a different view that compares equal is still
                // changed.
                for (View tmpView : filterView)
                {
                    if (view2 == tmpView)
                    {
                        isFiltered = true;
                        break;
                    }
                }
                
                if (!isFiltered && view2 != null)
                {
                    view2.setVisibility(visible);
                }
            }
        }
        
    }
    
    /**
     * Returns the visibility of the first child of dstView's parent that is not dstView, in child
     * order, taking it as the shared state of the siblings. With no parent group or no other child
     * it falls back to GONE.
     */
    public static int getOtherBrotherViewVisible(View dstView)
    {
        if (dstView != null)
        {
            ViewParent parent = dstView.getParent();
            
            if (parent instanceof ViewGroup)
            {
                View view = null;
                ViewGroup viewGroup = (ViewGroup)parent;
                
                for (int i = 0, n = viewGroup.getChildCount(); i < n; ++i)
                {
                    view = viewGroup.getChildAt(i);
                    
                    if (view != null && view != dstView)
                    {
                        return view.getVisibility();
                    }
                }
            }
        }
        
        return View.GONE;
    }
    
    public static void setText(TextView view, @StringRes int resId)
    {
        if (view == null)
        {
            return;
        }
        
        view.setText(resId);
    }
    
    public static void append(TextView view, String text)
    {
        append(view, text, null);
    }
    
    /**
     * Appends text when it is non-empty, otherwise defText; if both are null or empty nothing is
     * appended and the current text stays.
     */
    public static void append(TextView view, String text, String defText)
    {
        if (view == null)
        {
            return;
        }
        
        if (!TextUtils.isEmpty(text))
        {
            view.append(text);
        }
        else if (!TextUtils.isEmpty(defText))
        {
            view.append(defText);
        }
    }
    
    public static void setText(TextView textView, String text)
    {
        setText(textView, text, "");
    }
    
    /**
     * Empty or null text shows defTxt, or an empty string when defTxt is null, so the view is
     * always overwritten. The two-argument overload passes "", so an empty text clears the view.
     */
    public static void setText(TextView textView, String text, String defTxt)
    {
        if (textView == null)
        {
            return;
        }
        
        if (TextUtils.isEmpty(text))
        {
            if (defTxt == null)
            {
                textView.setText("");
            }
            else
            {
                textView.setText(defTxt);
            }
        }
        else
        {
            textView.setText(text);
        }
    }
    
    public static void startElapsedTime(Chronometer chronometer, long base)
    {
        if (chronometer == null)
        {
            return;
        }
        
        chronometer.setBase(base);
        chronometer.start();
    }
    
    public static void stopElapsedTime(Chronometer chronometer)
    {
        if (chronometer == null)
        {
            return;
        }
        
        chronometer.stop();
    }
    
    /**
     * Stops the chronometer and writes the zero elapsed time through DateUtils, which gives
     * "00:00". The base is left as is, so restart through startElapsedTime with a fresh base.
     */
    public static void resetElapsedTime(Chronometer chronometer)
    {
        if (chronometer == null)
        {
            return;
        }
        
        chronometer.stop();
        // A Chronometer is a TextView, so the String overload of setText here accepts it.
        setText(chronometer, DateUtils.formatElapsedTime(null, 0));
    }
    
    /**
     * false maps to GONE, not INVISIBLE, so the view gives up its layout space.
     */
    public static void setVisibility(View view, boolean visible)
    {
        if (view == null)
        {
            return;
        }
        
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public static void setVisibility(View view, int visibility)
    {
        if (view == null)
        {
            return;
        }
        
        view.setVisibility(visibility);
    }
    
    /**
     * Only direct children are changed; a non-ViewGroup or null view is ignored, and nested
     * children keep their own visibility.
     */
    public static void setChildViewVisibility(View view, int visibility)
    {
        if (!(view instanceof ViewGroup))
        {
            return;
        }
        
        View itemView = null;
        ViewGroup viewGroup = (ViewGroup)view;
        
        for (int i = 0, n = viewGroup.getChildCount(); i < n; ++i)
        {
            itemView = viewGroup.getChildAt(i);
            setVisibility(itemView, visibility);
        }
    }
    
    public static void setImageResource(ImageView v, @DrawableRes int resId)
    {
        if (v == null)
        {
            return;
        }
        
        v.setImageResource(resId);
    }
    
    public static void setRotation(View view, int degree)
    {
        if (view == null)
        {
            return;
        }
        
        view.setRotation(degree);
    }
    
    /**
     * Takes Object so callers can pass any value; null or a non-View gives 0, the same as a view
     * not yet laid out.
     */
    public static int getHeight(Object object)
    {
        if (object instanceof View)
        {
            return ((View)object).getHeight();
        }
        
        return 0;
    }
    
    public static int getTop(Object object)
    {
        if (object instanceof View)
        {
            return ((View)object).getTop();
        }
        
        return 0;
    }
    
    public static void setTranslationX(View view, int translationX)
    {
        if (view == null)
        {
            return;
        }
        
        view.setTranslationX(translationX);
    }
    
    /**
     * Returns PlatformInfo's terminal check unchanged, so callers can test it before calling
     * setTranslationX.
     */
    public static boolean notSupportSetTranslation()
    {
        return PlatformInfo.isTerminalEP820();
    }
    
    /**
     * Adds the four local flag values to the window in one call.
     */
    public static void showWindowAtAnyTime(Window window)
    {
        final int FLAG_KEEP_SCREEN_ON = 128;
        final int FLAG_IGNORE_CHEEK_PRESSES = 32768;
        final int FLAG_SHOW_WHEN_LOCKED = 524288;
        final int FLAG_TURN_SCREEN_ON = 2097152;
        
        if (null != window)
        {
            // The values are combined with bitwise OR; addFlags only sets bits, so flags already
            // on the window stay set.
            int flags = FLAG_KEEP_SCREEN_ON | FLAG_IGNORE_CHEEK_PRESSES | FLAG_SHOW_WHEN_LOCKED | FLAG_TURN_SCREEN_ON;
            window.addFlags(flags);
        }
    }
    
    public static void setImageLevel(ImageView imageView, int level)
    {
        if (imageView == null)
        {
            return;
        }
        
        imageView.setImageLevel(level);
    }
    
    /**
     * Resolves the dimension through the view's own resources. getDimensionPixelOffset truncates,
     * so 10.7px becomes a 10px margin.
     */
    public static boolean setTopMarginByDimen(View view, @DimenRes int dimenResId)
    {
        if (view == null)
        {
            return false;
        }
        
        return setTopMargin(view, view.getResources()
            .getDimensionPixelOffset(dimenResId));
    }
    
    public static boolean setTopMargin(View view, int margin)
    {
        if (view == null)
        {
            return false;
        }
        
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams)
        {
            MarginLayoutParams mlp = (MarginLayoutParams)layoutParams;
            mlp.topMargin = margin;
            // setLayoutParams is called again after mutating the params so the view requests a new
            // layout; false means the params are missing or carry no margins.
            view.setLayoutParams(mlp);
            return true;
        }
        
        return false;
    }
    
    /**
     * -1 is returned both for a null view and for params without margins, so -1 also stands for no
     * margin available.
     */
    public static int getTopMargin(View view)
    {
        if (view == null)
        {
            return -1;
        }
        
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof MarginLayoutParams))
        {
            return -1;
        }
        
        return ((MarginLayoutParams)layoutParams).topMargin;
    }
    
    /**
     * Resolves through RuntimeEnv.appContext, not a view, so that context must be set before this
     * is called.
     */
    public static boolean setMarginByDimen(final ViewGroup.LayoutParams layoutParams, int gravity, @DimenRes int marginResId)
    {
        return setMargin(layoutParams, gravity, RuntimeEnv.appContext.getResources().getDimensionPixelOffset(marginResId));
    }
    
    /**
     * Sets one margin of the params in place without calling setLayoutParams, so the caller must
     * apply them. Returns true only when the gravity is handled.
     */
    @SuppressWarnings("deprecation")
    public static boolean setMargin(final ViewGroup.LayoutParams layoutParams, int gravity, int margin)
    {
        if (!(layoutParams instanceof MarginLayoutParams))
        {
            MyLog.i(TAG, "setMargin layoutParams instanceof ViewGroup.LayoutParams is false");
            return false;
        }
        
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams)layoutParams;
        // The switch compares exact values, so a combined gravity such as TOP|LEFT, or CENTER,
        // falls to default and returns false.
        switch (gravity)
        {
            case Gravity.START:
            case Gravity.LEFT:
            {
                int sdkVersion = Build.VERSION.SDK_INT;
                
                // From API 17 the relative start margin is used, which lands on the right in a
                // right-to-left layout; older versions set the absolute left margin.
                if (sdkVersion >= 17)
                {
                    marginLayoutParams.setMarginStart(margin);
                }
                else
                {
                    marginLayoutParams.leftMargin = margin;
                }
                
                return true;
            }
            case Gravity.TOP:
                marginLayoutParams.topMargin = margin;
                return true;
            case Gravity.END:
            case Gravity.RIGHT:
            {
                int sdkVersion = Build.VERSION.SDK_INT;
                
                if (sdkVersion >= 17)
                {
                    marginLayoutParams.setMarginEnd(margin);
                }
                else
                {
                    marginLayoutParams.rightMargin = margin;
                }
                
                return true;
            }
            case Gravity.BOTTOM:
                marginLayoutParams.bottomMargin = margin;
                return true;
            default:
                break;
        }
        
        MyLog.e(TAG, "setMargin not excepted: gravity = " + gravity);
        return false;
    }
    
    /**
     * Builds params of the same layout family as the view's current ones, so the parent accepts
     * them. Only width and height are set; margins, gravity and rules of the old params are not
     * copied. A null view, null params or an unlisted type gives null after logging.
     */
    public static ViewGroup.LayoutParams createLayoutParams(View view, int width, int height)
    {
        if (view == null)
        {
            MyLog.e(TAG, "createLayoutParams error: view is null");
            return null;
        }
        
        // The instanceof chain takes the first match, so a subclass of a listed type gets fresh
        // params of that listed base type.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null)
        {
            MyLog.e(TAG, "createLayoutParams error: lp is null");
            return null;
        }
        else if (lp instanceof FrameLayout.LayoutParams)
        {
            return new FrameLayout.LayoutParams(width, height);
        }
        else if (lp instanceof RelativeLayout.LayoutParams)
        {
            return new RelativeLayout.LayoutParams(width, height);
        }
        else if (lp instanceof LinearLayout.LayoutParams)
        {
            return new LinearLayout.LayoutParams(width, height);
        }
        else if (lp instanceof ActionBar.LayoutParams)
        {
            return new ActionBar.LayoutParams(width, height);
        }
        else if (lp instanceof AbsListView.LayoutParams)
        {
            return new AbsListView.LayoutParams(width, height);
        }
        else if (lp instanceof WindowManager.LayoutParams)
        {
            return new WindowManager.LayoutParams(width, height);
        }
        else if (lp instanceof Gallery.LayoutParams)
        {
            return new Gallery.LayoutParams(width, height);
        }
        else
        {
            MyLog.e(TAG, "createLayoutParams Unsupported type : lp = " + lp.getClass().getCanonicalName());
            return null;
        }
    }
    
    /**
     * Applies gravity to FrameLayout params directly, or turns it into parent-alignment rules for
     * RelativeLayout params. Other types are logged and left unchanged.
     */
    @SuppressWarnings("deprecation")
    public static void setGravity(ViewGroup.LayoutParams lp, int gravity)
    {
        if (lp == null)
        {
            MyLog.e(TAG, "setGravity error: lp is null");
            return;
        }
        else if (lp instanceof FrameLayout.LayoutParams)
        {
            ((FrameLayout.LayoutParams)lp).gravity = gravity;
        }
        else if (lp instanceof RelativeLayout.LayoutParams)
        {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)lp;
            
            // addRule adds to the rules already on the params and clears none, so a second call
            // with another gravity keeps the earlier alignments too.
            if (BitUtils.hasFlag(gravity, Gravity.TOP))
            {
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            
            if (BitUtils.hasFlag(gravity, Gravity.BOTTOM))
            {
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            
            // START and LEFT both lead to a start rule from API 17, so in a right-to-left layout a
            // LEFT request aligns to the right.
            if (BitUtils.hasFlag(gravity, Gravity.START) || BitUtils.hasFlag(gravity, Gravity.LEFT))
            {
                if (Build.VERSION.SDK_INT >= 17)
                {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_START);
                }
                else
                {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            }
            
            if (BitUtils.hasFlag(gravity, Gravity.END) || BitUtils.hasFlag(gravity, Gravity.RIGHT))
            {
                if (Build.VERSION.SDK_INT >= 17)
                {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                else
                {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
            
            if (BitUtils.hasFlag(gravity, Gravity.CENTER_HORIZONTAL))
            {
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            
            if (BitUtils.hasFlag(gravity, Gravity.CENTER_VERTICAL))
            {
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            
            if (BitUtils.hasFlag(gravity, Gravity.CENTER))
            {
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
        else
        {
            MyLog.e(TAG, "setGravity not excepted: lp = " + lp.getClass().getCanonicalName());
        }
    }
    
    /**
     * Logs and ignores a null view or null params instead of throwing.
     */
    public static void setLayoutParams(View view, ViewGroup.LayoutParams lp)
    {
        if (view == null)
        {
            MyLog.e(TAG, "setLayoutParams error: view is null");
            return;
        }
        else if (lp == null)
        {
            MyLog.e(TAG, "setLayoutParams error: lp is null");
            return;
        }
        
        // Any exception from setLayoutParams is logged and dropped, so the view keeps its previous
        // params.
        try
        {
            view.setLayoutParams(lp);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "setLayoutParams fail", e);
        }
        
    }
}
