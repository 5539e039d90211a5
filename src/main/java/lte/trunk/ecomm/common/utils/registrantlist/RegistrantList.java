package lte.trunk.ecomm.common.utils.registrantlist;

import android.os.Handler;

import java.util.ArrayList;

/**
 * The listeners of one event. Each one gets its own message on its handler.
 */
public class RegistrantList {
    private final ArrayList<Registrant> mRegistrants = new ArrayList<Registrant>();

    /**
     * Adds the handler, replacing an earlier registration of the same handler.
     */
    public synchronized void addUnique(Handler h, int what, Object obj) {
        remove(h);
        mRegistrants.add(new Registrant(h, what, obj));
    }

    public synchronized void remove(Handler h) {
        for (int i = mRegistrants.size() - 1; i >= 0; i--) {
            if (mRegistrants.get(i).getHandler() == h) {
                mRegistrants.remove(i);
            }
        }
    }

    public synchronized int size() {
        return mRegistrants.size();
    }

    public synchronized Object get(int index) {
        return mRegistrants.get(index);
    }

    public void notifyRegistrants(AsyncResult ar) {
        for (Registrant r : snapshot()) {
            r.notifyRegistrant(ar);
        }
    }

    public void notifyResult(Object result) {
        for (Registrant r : snapshot()) {
            r.notifyResult(result);
        }
    }

    private synchronized ArrayList<Registrant> snapshot() {
        return new ArrayList<Registrant>(mRegistrants);
    }
}
