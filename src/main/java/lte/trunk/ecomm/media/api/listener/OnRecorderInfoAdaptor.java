/*
 * No-op OnRecorderInfoListener binder stub; subclasses override onInfo, which receives a code and
 * a task id.
 */
package lte.trunk.ecomm.media.api.listener;

import lte.trunk.tapp.sdk.media.OnRecorderInfoListener;

public class OnRecorderInfoAdaptor extends OnRecorderInfoListener.Stub{

    @Override
    public void onInfo(int what, int taskId) {
        /* subclass implement，保留得空实现 */
    }

}
