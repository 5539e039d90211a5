package lte.trunk.tapp.sdk.common;

import android.content.Context;
import android.content.res.Resources;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Looks resources up by name in the context's own package, so that code shared between apps does
 * not depend on one app's R. An id is 0 when the resource does not exist.
 */
public class ResourceUtil
{
    private static final String TAG = "ResourceUtil";

    public static int getId(Context context, String name)
    {
        return getResId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name)
    {
        return getResId(context, name, "layout");
    }

    public static int getStringId(Context context, String name)
    {
        return getResId(context, name, "string");
    }

    public static int getStyleId(Context context, String name)
    {
        return getResId(context, name, "style");
    }

    public static int getDrawableId(Context context, String name)
    {
        return getResId(context, name, "drawable");
    }

    public static int getRawId(Context context, String name)
    {
        return getResId(context, name, "raw");
    }

    public static int getColorId(Context context, String name)
    {
        return getResId(context, name, "color");
    }

    public static int getDimenId(Context context, String name)
    {
        return getResId(context, name, "dimen");
    }

    public static int getArrayId(Context context, String name)
    {
        return getResId(context, name, "array");
    }

    /**
     * The string of that name, or "" when there is none.
     */
    public static String getString(Context context, String name)
    {
        return getString(context, name, "");
    }

    /**
     * The string of that name, or defValue when there is none.
     */
    public static String getString(Context context, String name, String defValue)
    {
        int id = getStringId(context, name);
        return id == 0 ? defValue : context.getResources().getString(id);
    }

    private static int getResId(Context context, String name, String type)
    {
        if (context == null || name == null)
        {
            MyLog.e(TAG, "getResId: context or name is null, type=" + type);
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(name, type, context.getPackageName());
        if (id == 0)
        {
            MyLog.e(TAG, "Can not find the " + type + " resource:" + name);
        }
        return id;
    }
}
