/*
 * Holds the cached KDC encryption state and the list of encrypted groups, so other code can query
 * them without calling the adapter. The state is three values (encryption status, KDC switch,
 * local capability) kept in a CacheState, and isEncryptAvailable combines them into one code. The
 * group list is guarded by a separate lock object. Callers must write the state before the groups,
 * since updateEncryptStateCache clears the groups whenever the combined code is not 1.
 */
package lte.trunk.tapp.poc.encrypt.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * KdcEncryptCache维护加密相关缓存数据，并提供线程安全的更新和获取方法
 *
 */
public class KdcEncryptCache {

    /**
     * 加密组缓存数据
     */
    private List<String> groups = new ArrayList<>();

    /**
     * 线程安全锁，用于更新缓存时进行同步
     */
    private final Object lock = new Object();

    /**
     * 加密状态缓存
     */
    private CacheState cacheState = new CacheState();

    /**
     * Package-private, so instances are created only inside this package, such as by the
     * controller's init.
     */
    KdcEncryptCache() {
    }

// -------------------------------------------Public 方法----------------------------------------------------

    /**
     * 更新加密状态缓存， 需要外部传入透出的加密信息。
     *
     * @param encryptState 加密状态
     * @param encryptSwitch KDC加密开关状态, true：开; false：关
     * @param hasCapability 本地能力集是否支持kdc加密, true：支持; false：不支持
     */
    public void updateEncryptStateCache(int encryptState, boolean encryptSwitch, boolean hasCapability) {
        //更新本地缓存
        cacheState.setEncryptCapability(hasCapability);
        // All three values are written before the availability check below, so the check sees this
        // call's inputs; for example encryptState 2 with switch and capability on yields 2, not 1,
        // and the groups are cleared.
        cacheState.setState(encryptState);
        cacheState.setKdcEncryptSwitch(encryptSwitch);
        //加密不可用时清空加密组缓存
        if (isEncryptAvailable() != 1) {
            updateEncryptGroupsCache(null);
        }
    }

    /**
     * 更新加密组缓存
     *
     * @param grps encryptGrpInfo 需要外部传入的加密组，如果为 null/empty 将本地的加密组置空
     */
    public void updateEncryptGroupsCache(String[] grps) {
        //查询结果为空
        List<String> newEncGrps = toGroupList(grps);
        // A null or empty array ends here with an empty list; the clear and its log run only when
        // groups held something, so repeated empty updates log nothing.
        if (newEncGrps == null || newEncGrps.isEmpty()) {
            synchronized (lock) {
                if (!groups.isEmpty()) {
                    groups.clear();
                    logGroups(groups);
                }
            }
            return;
        }

        //可信赖的情况
        synchronized (lock) {
            // The list is swapped for a fresh copy rather than filled in place, so later changes
            // to the caller's array do not reach the cache.
            groups = newEncGrps;
            logGroups(groups);
        }
    }

    /**
     * 状态-是否加密可用，涉及加密方面的逻辑应优先调用
     *
     * @return 加密状态，KDC加密开关关闭或无加密能力时返回0
     */
    public int isEncryptAvailable() {
        // Switch and capability gate the stored status: with either one off the result is 0
        // whatever status was stored, and only with both on is the raw status returned.
        if (!isKdcEncryptSwitch()) {
            return 0;
        }
        if (!hasEncryptCapability()) {
            return 0;
        }
        return cacheState.getState();
    }

    /**
     * 根据加密组缓存结果，判断是否为加密组
     *
     * @param group 用于判断是否为加密组的group
     * @return 如果是加密组返回true，否则返回false
     */
    public boolean isEncryptGroup(String group) {
        if (TextUtils.isEmpty(group)) {
            MyLog.i("",  "KDC-ERROR group is null");
            return false;
        }

        // The scan holds the same lock as the writers, so it never sees the list cleared or
        // swapped mid-loop; matching is exact string equality.
        synchronized (lock) {
            Iterator<String> iterator = groups.iterator();
            while (iterator.hasNext()) {
                String groupCache = iterator.next();
                if (TextUtils.equals(groupCache, group)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 返回KDC加密是否开启
     *
     * @return KDC加密开关状态，true: 开；false: 关
     */
    public boolean isKdcEncryptSwitch() {
        return cacheState.isKdcEncryptSwitch();
    }

    /**
     * 返回本地能力集是否支持kdc加密
     *
     * @return KDC加密能力状态，true: 支持；false: 不支持
     */
    public boolean hasEncryptCapability() {
        return cacheState.hasEncryptCapability();
    }

// -------------------------------------------private 方法----------------------------------------------------

    /**
     * 将String[]格式的groups转为List<String>
     *
     * @param grps 需要转换的groups数组，允许为 null/empty
     * @return groups经过转换的结果
     */
    private List<String> toGroupList(String[] grps) {
        // Null is passed through so the caller treats it like an empty array; a non-null array is
        // copied element by element, null entries included.
        if (grps == null) {
            return null;
        }

        List<String> tmpEncGrps = new ArrayList<>();
        int size = grps.length;
        for (int i = 0; i < size; i++) {
            tmpEncGrps.add(grps[i]);
        }
        return tmpEncGrps;
    }

    /**
     * 打印groups集合中的数据
     *
     * @param groups 需要记录日志的加密组
     */
    private void logGroups(List<String> groups) {
        if (groups == null) {
            return;
        }

        // Each group goes through Utils.toSafeText before logging, and every entry, the last one
        // included, is followed by a comma and a space.
        StringBuilder builder = new StringBuilder();
        for (String group : groups) {
            builder.append(Utils.toSafeText(group));
            builder.append(", ");
        }
        MyLog.i("KDC-Delay", "kdc encrypt new groups= " + builder.toString());
    }


// ----------------------------------------内部类------------------------------------------------


    /**
     * 缓存类 状态 和 KDC加密、和加密能力开关
     */
    static class CacheState {

        /**
         * 加密状态
         */
        private int encryptState;

        /**
         * KDC加密开关状态, true：开; false：关
         */
        private boolean kdcEncryptSwitch;

        /**
         * 加密能力状态, true：支持; false：不支持
         */
        private boolean encryptCapability;

        /**
         * Each accessor locks this CacheState instance on its own, separate from the outer lock,
         * so isEncryptAvailable reads the three values in three separate calls.
         */
        synchronized int getState() {
            return encryptState;
        }

        synchronized void setState(int stateCache) {
            this.encryptState = stateCache;
        }

        synchronized boolean isKdcEncryptSwitch() {
            return kdcEncryptSwitch;
        }

        synchronized void setKdcEncryptSwitch(boolean kdcEncryptSwitch) {
            this.kdcEncryptSwitch = kdcEncryptSwitch;
        }

        synchronized boolean hasEncryptCapability() {
            return encryptCapability;
        }

        synchronized void setEncryptCapability(boolean hasEncryptCapability) {
            this.encryptCapability = hasEncryptCapability;
        }
    }
}
