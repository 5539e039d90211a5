/*
 * Android service base that lets registered listeners hook into the lifecycle. onBeforeCreate runs
 * before the parent's onCreate, onCreate runs after it, and onDestroy runs after the parent's
 * onDestroy, each in registration order.
 */
package lte.trunk.tapp.video.service;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.server.BaseService;

abstract class BaseLifeService extends BaseService {
    BaseLifeService(){}
    
    protected final String TAG = "BaseLifeService";

    /**
     * Null is ignored on add and remove. Duplicates are kept, so a listener added twice is called
     * twice, and one remove drops only its first occurrence.
     */
    private ArrayList<LifeServiceListener> listeners = new ArrayList<LifeServiceListener>();

    interface LifeServiceListener {
        void onBeforeCreate();

        void onCreate();

        void onDestroy();
    }

    /**
     * No-op implementation, so a subclass overrides only the callbacks it needs.
     */
    static public class DefLifeServiceListener implements LifeServiceListener {
        public void onBeforeCreate() {
        }

        public void onCreate() {
        }

        public void onDestroy() {
        }
    }

    public void addLifeServiceListener(LifeServiceListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeLifeServiceListener(LifeServiceListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCreate() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onBeforeCreate();
        }
        super.onCreate();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDestroy();
        }
    }
}
