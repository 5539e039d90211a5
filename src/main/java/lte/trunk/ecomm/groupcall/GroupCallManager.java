package lte.trunk.ecomm.groupcall;

import android.content.Context;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.poc.PocManager;

/**
 * Process-wide entry point for joining a group and requesting or releasing the floor; each call is
 * forwarded to PocManager.
 */
public class GroupCallManager {
    public static final String ACTION_GROUP_CALL_STATE_CHANGED = "lte.trunk.action.GROUP_CALL_STATE_CHANGED";

    private static final String TAG = "GroupCallManager";

    private static final String PERMISSION_GROUP_CALL_MODIFY_CALL_STATE = "lte.trunk.permission.MODIFY_CALL_STATE";

    /**
     * Created eagerly at class load with whatever RuntimeEnv.appContext holds then. Being final,
     * it keeps that context and its PocManager for the life of the process.
     */
    private static final GroupCallManager sManager = new GroupCallManager(RuntimeEnv.appContext);

    private Context mContext = null;

    /**
     * Holds the result of the latest call from any method, and is -1 until the first call.
     */
    int result = -1;

    private PocManager mPocManager = null;

    private GroupCallManager(Context context) {
        mContext = context;
        mPocManager = new PocManager(mContext);
    }

    /**
     * Get Instance.
     * @return GroupCallManager
     */
    public static synchronized GroupCallManager getInstance() {
        return sManager;
    }

    /**
     * Join Group
     * @param groupId String
     * @return int, the result of the PoC group selection
     */
    public int joinGroup(String groupId) {
        // The PoC call is reached only if the permission check returns normally.
        RuntimeEnv.checkPermission(TAG, mContext, PERMISSION_GROUP_CALL_MODIFY_CALL_STATE, "joinGroup");

        result = mPocManager.pocSelectGroup(true, groupId);
        return result;
    }

    /**
     * request floor
     * @return int, the result of the PoC press
     */
    public int floorRequest() {
        RuntimeEnv.checkPermission(TAG, mContext, PERMISSION_GROUP_CALL_MODIFY_CALL_STATE, "floorRequest");
        result = mPocManager.pocPress();
        return result;
    }

    /**
     * release floor
     * @return int, the result of the PoC release
     */
    public int floorRelease() {
        RuntimeEnv.checkPermission(TAG, mContext, PERMISSION_GROUP_CALL_MODIFY_CALL_STATE, "floorRelease");
        result = mPocManager.pocRelease();
        return result;
    }
}
