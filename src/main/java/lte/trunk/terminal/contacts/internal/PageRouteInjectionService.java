/*
 * Lets other processes set or clear page routing information and a contact-download flag through
 * an AIDL binder. The binder is created in onCreate and handed to each client by onBind. Each
 * binder method logs the call and forwards it unchanged to the PageRouteInjectionManager
 * singleton. A static lock lets only one forwarded call run at a time.
 */
package lte.trunk.terminal.contacts.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import lte.trunk.terminal.contacts.IPageRouteInjection;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.PageRouteInjectionManager;

public class PageRouteInjectionService extends Service {

    private static final String TAG = "PageRouteInjectionService";

    /**
     * Null until onCreate; the framework runs onCreate before onBind, so clients receive the
     * created binder.
     */
    private PageBinder mBinder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        ECLog.i(TAG,"onBind.");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new PageBinder();
        ECLog.i(TAG,"onCreate.");
    }

    private static final class PageBinder extends IPageRouteInjection.Stub {

        /**
         * Shared by the three methods; incoming binder calls can run on different binder threads,
         * and the lock keeps their manager updates from interleaving.
         */
        private static final Object SYNC_LOCK = new Object();

        @Override
        public void setPageInfo(int pageId, String packageName, String className) throws RemoteException {
            synchronized (SYNC_LOCK) {
                ECLog.i(TAG,"setPageInfo, pageId:" + pageId + ", packageName:" + packageName + ", className:" + className);
                // pageId, packageName and className are passed on as received, with no validation;
                // nulls reach the manager unchanged.
                PageRouteInjectionManager.getInstance().setPageInfo(pageId, packageName, className);
            }
        }

        @Override
        public void clearPageInfo() throws RemoteException {
            synchronized (SYNC_LOCK) {
                ECLog.i(TAG,"clearPageInfo");
                PageRouteInjectionManager.getInstance().clearPageInfo();
            }
        }

        @Override
        public void setDownloadContacts(boolean val) throws RemoteException {
            synchronized (SYNC_LOCK) {
                ECLog.i(TAG,"setDownloadContacts, downloadContacts:" + val);
                PageRouteInjectionManager.getInstance().setDownloadContacts(val);
            }
        }

    }
}
