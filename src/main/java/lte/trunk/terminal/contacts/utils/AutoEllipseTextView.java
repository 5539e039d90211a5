/*
 * Shows text cut at the layout's ellipsis point. After each layout, if the first line reports
 * hidden characters, the text is shortened by that many characters and "..." is appended, which
 * triggers a new layout. The view also always reports itself as focused.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

/**
 * 自动加省略号的TextView
 */
public class AutoEllipseTextView extends TextView {
    public AutoEllipseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoEllipseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoEllipseTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int mLastEllipses = getLayout().getEllipsisCount(0);
        if (mLastEllipses > 0) {
            CharSequence sub = getText();
            int len = sub.length();
            len -= mLastEllipses;
            if (len > 0) {
                sub = sub.subSequence(0, len) + "...";
                setText(sub);
            }
        }
    }

    @ViewDebug.ExportedProperty(category = "focus")
    @Override
    public boolean isFocused() {
        return true;
    }

}
