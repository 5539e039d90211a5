// Stand-in for the JPush client SDK's cn.jpush.android.service.PushService (no registry serves the
// Android client): the push connection service.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * No push server is reachable, so it holds no connection and binds to no one.
 */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
