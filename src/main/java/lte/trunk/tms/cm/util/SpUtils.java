package lte.trunk.tms.cm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects (such as the XcapDiff of each profile) in the cm shared preferences as JSON.
 */
public class SpUtils
{
    private static final String SP_NAME = "cm_profile_sp";

    private static SpUtils sInstance;

    private final SharedPreferences mSp;

    private final Gson mGson = new Gson();

    private SpUtils(Context context)
    {
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new SpUtils(context);
        }
        return sInstance;
    }

    public void putObject(String key, Object obj)
    {
        mSp.edit().putString(key, obj == null ? null : mGson.toJson(obj)).apply();
    }

    /**
     * @return the stored object, read as the class of defValue, or defValue when none is stored
     */
    public Object getObject(String key, Object defValue)
    {
        String json = mSp.getString(key, null);
        if (json == null || defValue == null)
        {
            return defValue;
        }
        return mGson.fromJson(json, defValue.getClass());
    }
}
