/*
 * No-op OnRecorderErrorListener binder stub; subclasses override onError, which receives a code
 * and a task id.
 */
package lte.trunk.ecomm.media.api.listener;

import lte.trunk.tapp.sdk.media.OnRecorderErrorListener;

public class OnRecorderErrorAdaptor extends OnRecorderErrorListener.Stub{

    @Override
    public void onError(int what, int taskId) {
        /* subclass implement，保留得空实现 */
    }

}
