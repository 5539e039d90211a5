/*
 * Keeps a KdcEncryptCache in step with the encryption adapter and tells one change listener when
 * the cached availability changes. The adapter calls back into an AdapterStateListener, which
 * rereads status, switch and capability from the adapter, then the group list, fetched on a
 * single-thread executor with a three-second wait. Queries such as isEncryptGroup only read the
 * cache. Both inner classes hold the controller through weak references, so neither the adapter's
 * listener nor a pending fetch keeps it alive. The constructor does not fill the cache;
 * initEncryptCache does that.
 */
package lte.trunk.tapp.poc.encrypt.cache;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lte.trunk.tapp.poc.encrypt.IKdcEncryptAdapter;
import lte.trunk.tapp.poc.encrypt.KdcEncryptStateListener;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 用来控制KdcEncryptCache的初始化和状态更新
 *
 */
public class KdcEncryptCacheController {

    private IKdcEncryptAdapter adapter;
    private KdcEncryptCache encryptCache;
    private IKdcEncryptCacheChangeListener changeListener;
    private ExecutorService executor;

    /**
     * 构造KdcEncryptCacheController
     *
     * @param kdcEncryptAdapter 底层加密适配器
     * @param cacheChangeListener 状态监听器
     */
    public KdcEncryptCacheController(IKdcEncryptAdapter kdcEncryptAdapter,
                                     IKdcEncryptCacheChangeListener cacheChangeListener) {
        adapter = kdcEncryptAdapter;
        changeListener = cacheChangeListener;
        init();
    }

    /**
     * 初始化KdcEncryptCacheController
     */
    public void init() {
        //注册状态监听器
        MyLog.i("KDC-Delay", "init()");
        // The constructor calls this once; each further call registers another listener and
        // replaces the cache and the executor.
        adapter.addKdcStatusListener(new AdapterStateListener(this));
        encryptCache = new KdcEncryptCache();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 查询KDC加密是否可用
     *
     * @return 加密状态，1表示加密可用
     */
    public int isEncryptAvailable() {
        return encryptCache.isEncryptAvailable();
    }

    /**
     * 判断kdc加密开关是否开
     *
     * @return KDC加密开关状态，true: 开；false: 关
     */
    public boolean isEncryptSwitch() {
        return encryptCache.isKdcEncryptSwitch();
    }

    /**
     * 查询groupId是否为加密的Group
     *
     * @param groupId kdc_group
     * @return true:目标为加密组
     */
    public boolean isEncryptGroup(String groupId) {
        return encryptCache.isEncryptGroup(groupId);
    }

    /**
     * 更新KDC加密状态至缓存
     */
    public void updateEncryptCache() {
        // Availability is sampled before and after the refresh, and the listener hears only of a
        // change: a switch turned on, with capability and status 1, moves the code from 0 to 1 and
        // fires onEncryptStateChange(1) then onReqKeyChange, while a refresh that stays at 1 fires
        // nothing.
        int oldAvailable = isEncryptAvailable();
        // refreshState must run first, because refreshGroups decides whether to fetch from the
        // availability the new state yields.
        refreshState();
        refreshGroups();

        int newAvailable = isEncryptAvailable();
        if (oldAvailable != newAvailable) {
            notifyCacheChanged();
        }
        MyLog.i("KDC-Delay", "updateEncryptCache old oldAvailable="
                + oldAvailable + ", newAvailable=" + newAvailable);
    }

    /**
     * 初始化KDC缓存，在外部需要在一开始初始化一次
     */
    public void initEncryptCache() {
        // Same two refreshes as updateEncryptCache but without the before/after comparison, so the
        // listener is not called.
        refreshState();
        refreshGroups();
    }

    /**
     * 缓存中的数据变动通知出去
     */
    private void notifyCacheChanged() {
        onStateChange(isEncryptAvailable());
        notifyReqKeyChange();
    }
    
// --------------------------------- 缓存更新统一入口 ---------------------------------

    /**
     * 更新groups缓存
     */
    private void refreshGroups() {
        String[] encryptGrpInfo = null;
        // Groups are fetched only when availability is exactly 1; otherwise encryptGrpInfo stays
        // null and the cached group list is cleared below.
        if (isEncryptAvailable() == 1) {
            FutureTask<String[]> updateGroupTask = new FutureTask<>(new EncryptGroupFetcher(this));
            executor.submit(updateGroupTask);
            try {
                // The caller blocks for at most 3000 ms while the adapter call runs on the
                // executor thread; on timeout, interruption or a thrown fetch error the task is
                // cancelled with interruption and null is stored, emptying the group list.
                encryptGrpInfo = updateGroupTask.get(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                MyLog.i("KDC-Delay", "KDC-ERROR updateEncryptCache() catch Exception");
                updateGroupTask.cancel(true);
            }
        }

        KdcEncryptCache encCache = getEncryptCache();
        if (encCache == null) {
            MyLog.i("KDC-Delay", "ERR, encCache is null");
            return;
        }
        encCache.updateEncryptGroupsCache(encryptGrpInfo);
    }

    /**
     * 更新加密状态缓存
     */
    private void refreshState() {
        //加密管理能力
        IKdcEncryptAdapter encAdapter = getAdapter();
        KdcEncryptCache encCache = getEncryptCache();
        if (encAdapter == null || encCache == null) {
            MyLog.i("KDC-Delay", "ERR, encAdapter or encCache is null");
            return;
        }

        // The three adapter reads are stored in one updateEncryptStateCache call, which also
        // clears the groups if the combined result is not 1.
        int encryptStatus = encAdapter.getKdcEncryptStatus();
        boolean kdcEncryptSwitch = encAdapter.isKdcEncryptEnable();
        boolean hasGrpEncryptCapability = encAdapter.hasGrpEncryptCapability();
        //加密相关开关
        encCache.updateEncryptStateCache(encryptStatus,
                kdcEncryptSwitch, hasGrpEncryptCapability);
        MyLog.i("KDC-Delay", "updateStateCache new encryptStatus="
                + encryptStatus + ", kdcEncryptSwitch=" + kdcEncryptSwitch
                + ", hasGrpEncryptCapability=" + hasGrpEncryptCapability);
    }
// --------------------------------------- 基础工具 ----------------------------------------------

    /**
     * 获取底层适配器
     *
     * @return 底层加密适配器
     */
    private IKdcEncryptAdapter getAdapter() {
        return adapter;
    }

    /**
     * 获取kdc加密缓存类
     *
     * @return kdc加密缓存类
     */
    private KdcEncryptCache getEncryptCache() {
        return encryptCache;
    }

    /**
     * Reads the capability from the last refresh, not from the adapter; false if the cache has not
     * been built.
     */
    public boolean hasGrpEncryptCapability() {
        KdcEncryptCache encCache = getEncryptCache();
        if (encCache == null) {
            MyLog.i("KDC-Delay", "ERR, encCache is null");
            return false;
        }
        return encCache.hasEncryptCapability();
    }
// ---------------------------------- 对外监听器通知 ------------------------------------

    /**
     * 通知请求密钥变化
     */
    private void notifyReqKeyChange() {
        // Read into a local once so the null check and the call use the same reference.
        IKdcEncryptCacheChangeListener listener = changeListener;
        if (listener == null) {
            return;
        }

        listener.onReqKeyChange();
    }

    /**
     * 通知KDC加密能力改变
     *
     * @param encryptStatus 状态改变后的状态码
     */
    private void onStateChange(int encryptStatus) {
        IKdcEncryptCacheChangeListener listener = changeListener;
        if (listener == null) {
            return;
        }

        // Receives the combined availability code from the cache, not the adapter's raw status.
        listener.onEncryptStateChange(encryptStatus);
    }

    /**
     * 负责在子线程中请求加密group
     */
    private static class EncryptGroupFetcher implements Callable {

        /**
         * Weak so a queued or running fetch does not keep the controller from being collected;
         * once it is gone fetchGroupInfo returns null, which clears the groups.
         */
        private WeakReference<KdcEncryptCacheController> controllerRef;
        @Override
        public Object call() throws Exception {
            return fetchGroupInfo();
        }

        EncryptGroupFetcher(KdcEncryptCacheController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        public String[] fetchGroupInfo() throws Exception {
            KdcEncryptCacheController cacheController = controllerRef.get();
            if (cacheController == null) {
                MyLog.i("KDC-Delay", "KDC-ERROR call() the encryptController is null, return;");
                return null;
            }
            IKdcEncryptAdapter encAdapter = cacheController.getAdapter();
            if (encAdapter == null) {
                MyLog.i("KDC-Delay", "KDC-ERROR call() the encAdapter is null, return;");
                return null;
            }
            // Runs on the executor thread; its result, null included, is what refreshGroups
            // stores.
            return encAdapter.getEncryptGrpInfo();  // 耗时操作
        }
    }

    /**
     * 接收底层状态变化的监听器
     */
    static class AdapterStateListener implements KdcEncryptStateListener {

        /**
         * Weak so the adapter's hold on this listener does not keep the controller alive; once it
         * is collected, each callback logs and returns.
         */
        private WeakReference<KdcEncryptCacheController> controllerRef;

        AdapterStateListener(KdcEncryptCacheController cacheController) {
            controllerRef = new WeakReference<>(cacheController);
        }

        @Override
        public void onKdcEncryptStateChange(int encryptState) {
            // The reported state is only logged; handleStateChange rereads every value from the
            // adapter.
            MyLog.i("KDC-Delay", "onKdcEncryptStateChange state=" + encryptState);
            // 根据状态处理逻辑
            handleStateChange();
        }

        @Override
        public void onKdcGroupOrReqKeyChange() {
            MyLog.i("KDC-Delay", "onKdcGroupOrReqKeyChange group or reqkey change");
            // 根据群组的变化进行处理
            handleGroupOrReqKeyChange();
        }

        private KdcEncryptCacheController getController() {
            if (controllerRef == null) {
                return null;
            }
            return controllerRef.get();
        }

        /**
         * 处理加密状态变化
         */
        private void handleStateChange() {

            // 检查cacheController是否可用
            KdcEncryptCacheController cacheController = getController();
            if (cacheController == null) {
                MyLog.i("KDC-Delay", "cacheController is null, return;");
                return;
            }

            // 更新Encrypt缓存
            cacheController.updateEncryptCache();
        }

        /**
         * 群组发生变化时,进行处理
         */
        private void handleGroupOrReqKeyChange() {
            // 检查cacheController 是否可用
            KdcEncryptCacheController cacheController = getController();
            if (cacheController == null) {
                MyLog.i("KDC-Delay", "cacheController is null, return;");
                return;
            }

            // 更新加密组缓存并通知请求密钥变化
            cacheController.refreshGroups();
            // A group or request-key change always fires onReqKeyChange after the groups are
            // refetched, but never onEncryptStateChange, even if the refetch emptied the list.
            cacheController.notifyReqKeyChange();
        }
    }
}
