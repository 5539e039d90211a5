/*
 * An abstract listener that keeps a set of watched URI strings; subclasses must handle changes,
 * while the deletion callback does nothing unless overridden. containsUri matches a URI against
 * that set by prefix rules: a watched entry ending in "/" matches any URI starting with it, a
 * queried URI ending in "/" matches any watched entry starting with it, and otherwise only exact
 * equality counts.
 */
package lte.trunk.tms.api.dc;

import java.util.HashSet;
import java.util.Set;

/**
 * 定义一个抽象的类，用于监听uri对应的数据是否被修改
 */
public abstract class DataObserver
{

    // 添加的uri的集合
    public Set<String> uriSet = new HashSet<String>();

    /**
     * uri对应的数据被修改时回调
     * 
     * @param changedUris 被修改的uri集合
     */
    public abstract void onDataChanged(Set<String> changedUris);

    /**
     * uri对应的数据被删除时回调
     * 
     * @param deletedUris 被删除的uri集合
     */
    public void onDataDeleted(Set<String> deletedUris)
    {
    }

    /**
     * 添加监听的uri
     */
    public void addUri(String uri)
    {
        // Null is ignored, and adding the same URI twice keeps one entry.
        if (uri != null)
        {
            uriSet.add(uri);
        }
    }

    /**
     * 移除监听的uri
     */
    public void removeUri(String uri)
    {
        // Removing a URI that is not watched changes nothing.
        uriSet.remove(uri);
    }

    /**
     * 判断uri是否与监听的uri集合匹配
     */
    public boolean containsUri(String uri)
    {
        // The watched set itself collects the matches; every match is already in it, so its
        // contents do not change.
        return containsUri(uri, uriSet);
    }

    /**
     * 判断uri是否与监听的uri集合匹配，匹配到的监听uri加入setContainsUri
     */
    public boolean containsUri(String uri, Set<String> setContainsUri)
    {
        boolean isContained = false;
        // A null uri or a null collector gives false and adds nothing.
        if (uri != null && setContainsUri != null)
        {
            // Example: query "a/b/" matches watched "a/b/c" because that entry starts with the
            // query, and watched "a/" because the query starts with it.
            if (uri.endsWith("/") == true)
            {
                for (String uriInSet : uriSet)
                {
                    if (uriInSet.startsWith(uri) == true
                            || (uriInSet.endsWith("/") == true && uri.startsWith(uriInSet) == true))
                    {
                        // The loop keeps going after a hit, so every matching entry is collected,
                        // not only the first.
                        isContained = true;
                        setContainsUri.add(uriInSet);
                    }
                }
            }
            else
            {
                for (String uriInSet : uriSet)
                {
                    // Example: query "a/b/c" matches watched "a/b/c" exactly and watched "a/b/" by
                    // prefix, but not "a/b" without the trailing slash.
                    if (uriInSet.equals(uri) == true
                            || (uriInSet.endsWith("/") == true && uri.startsWith(uriInSet) == true))
                    {
                        isContained = true;
                        setContainsUri.add(uriInSet);
                    }
                }
            }

        }
        return isContained;
    }
}
