/*
 * Watches several group-related content providers and relays every change to registered listeners.
 * One shared ContentObserver is registered for four URIs in the constructor; each change posts
 * GROUP_DATA_CHANGE to the handler, and handleMessage then calls notifyToUI, which invokes
 * dataChangeCallBack on each listener under the list lock. getInstance gives a lazily created
 * process-wide instance built from RuntimeEnv.appContext.
 */
package lte.trunk.tapp.sdk.dc.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupDataManager {
	public static final String TAG = "Group";
	private static final Object mLock = new Object();
	/**
	 * Created only inside getInstance while mLock is held; volatile keeps other threads from
	 * seeing a half-built object.
	 */
	private static volatile GroupDataManager mGroupDataManager = null;
	Context mContext = null;

	public static final int GROUP_DATA_CHANGE = 0;

        // 群组参数
        public String Authorities = "com.altania.egroups";

	public String ECLUSTER_UPDATE_STATUS_AUTHORITY = "com.altania.ecluster.status";
	public String PTT_POC_SYNSTATUS_AUTHORITY = "com.altania.ecluster.syncstatus";

	public ContentResolver resolver = null;
	public GroupContentObserver contentObserver = null;
	List<IGroupDataObserver> mGroupDataObservers = new ArrayList<IGroupDataObserver>();
	public String Authorities_BTRUNC = "com.altania.ecluster";

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * that thread must have a Looper and all listener callbacks run on it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GROUP_DATA_CHANGE:
				notifyToUI();

				MyLog.i(TAG, "notifyToUI:-----groups datachange");
				break;
			default:
				break;
			}
		}
	};

	public void addGroupListener(IGroupDataObserver observer) {
		// Duplicates are detected with contains, which uses equals, and are only logged, so each
		// listener is called at most once per change.
		synchronized (mGroupDataObservers) {
			if (mGroupDataObservers.contains(observer)) {
				MyLog.i(TAG,
						"addGroupDataObserver,observer is already existed["
								+ observer + "]");
			} else {
				mGroupDataObservers.add(observer);
			}

		}
	}

	public void removeGroupListener(IGroupDataObserver observer) {
		MyLog.i(TAG, "removeGroupDataObserver : " + observer);
		synchronized (mGroupDataObservers) {
			mGroupDataObservers.remove(observer);
		}
	}

	public void notifyToUI() {
		synchronized (mGroupDataObservers) {
			// Listeners are called while the list is iterated and locked, so a callback must not
			// add or remove listeners on this thread or the iteration breaks.
			for (IGroupDataObserver item : mGroupDataObservers) {
				item.dataChangeCallBack();
			}
		}
	}

	public GroupDataManager(Context context) {
	    
		this.mContext = context;
		resolver = mContext.getContentResolver();
		contentObserver = new GroupContentObserver(mHandler);

		// The second argument true also reports changes to descendant paths under each URI, for
		// example rows beneath updatestatus.
		resolver.registerContentObserver(Uri.withAppendedPath(
				Uri.parse("content://" + ECLUSTER_UPDATE_STATUS_AUTHORITY),
				GroupConstants.GROUP_CLUSTER_UPDATE_STATUS_SUFFIX), true,
				contentObserver);
		resolver.registerContentObserver(Uri.withAppendedPath(
				Uri.parse("content://" + PTT_POC_SYNSTATUS_AUTHORITY),
				GroupConstants.GROUP_CLUSTER_SYNC_STATUS_SUFFIX), true,
				contentObserver);
		// The suffix gets "property" appended, so this watches the path groupsproperty under the
		// Authorities value.
		resolver.registerContentObserver(Uri.withAppendedPath(
				Uri.parse("content://" + Authorities),
				GroupConstants.GROUPS_NORMAL_SUFFIX+"property"), true,
				contentObserver);
		resolver.registerContentObserver(Uri.withAppendedPath(
				Uri.parse("content://" + Authorities_BTRUNC),
				GroupConstants.GROUP_CLUSTER_BTRUNC_SUFFIX), true,
				contentObserver);
	}

	/**
	 * Turns every provider notification into a handler message, so observers see a bare "something
	 * changed" signal with no URI or row detail.
	 */
	public class GroupContentObserver extends ContentObserver {
		public GroupContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Sent as an empty message; a burst of changes posts one message each, so listeners
			// may be called several times in a row.
			mHandler.sendEmptyMessage(GROUP_DATA_CHANGE);
		}
	}

	public static GroupDataManager getInstance() {
		synchronized (mLock) {
			// The check runs under mLock so concurrent first calls build only one instance; the
			// public constructor can still create separate, independently registered managers.
			if (mGroupDataManager == null) {
				mGroupDataManager = new GroupDataManager(RuntimeEnv.appContext);
			}
			return mGroupDataManager;
		}
	}
}
