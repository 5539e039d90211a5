/*
 * Keeps an in-memory copy of camera tree nodes, keyed by node id in insertion order, backed by
 * MonitorCameraDB. On creation it preloads up to 20 nodes from the database. Reads page through
 * the children of a parent in map order, topping up from the database when the map runs short;
 * writes go to both map and database. All map access holds mNodeLock, and readers get deep copies
 * rather than the live cached objects. Status updates change cached end nodes in place and persist
 * each one.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lte.trunk.tapp.sdk.log.MyLog;

/***
 * <内存缓存，实时更新摄像机状态>
 */
public class MonitorCameraCache {
    private static final String TAG = "MonitorCameraModule_Cache";
    private static MonitorCameraCache mInstance = null;
    /**
     * loadMoreNodes returns a count, so 0 coincides with RESULT_NO_MORE; it returns
     * RESULT_OTHER_ERROR for bad arguments.
     */
    public static final int RESULT_NO_MORE = 0;
    public static final int RESULT_OTHER_ERROR = -1;
    /**
     * Putting an existing id replaces its value but keeps its position; paging and
     * getPreviousNodeId rely on this order.
     */
    private LinkedHashMap<String, MonitorCameraNode> mCameraNodes = new LinkedHashMap<>();

    private final Object mNodeLock = new Object();

    public static synchronized MonitorCameraCache getInstance() {
        if (mInstance == null) {
            mInstance = new MonitorCameraCache();
        }
        return mInstance;
    }

    private LinkedHashMap<String, MonitorCameraNode> getNodeMap() {
        return mCameraNodes;
    }

    /**
     * <构造函数>
     */
    private MonitorCameraCache() {
        initCache();
    }

    private void initCache() {
        int defaultSize = 20;
        // Uses MONITOR_CAMERA_LEVEL_NODE as the parent id with an empty offset; a null result
        // leaves the cache empty.
        ArrayList<MonitorCameraNode> nodes = MonitorCameraDB.getInstance()
                .queryNodes(MonitorCameraConstants.MONITOR_CAMERA_LEVEL_NODE, "", defaultSize);
        if (nodes == null) {
            MyLog.e(TAG, "Init cache, db no data");
            return;
        }
        setCacheNodes(nodes);
    }

    /***
     * <保存单个摄像机节点>
     * @param cameraNode
     */
    public void saveNode(MonitorCameraNode cameraNode) {
        if (cameraNode == null) {
            MyLog.e(TAG, "Invalid node");
            return;
        }
        synchronized (mNodeLock) {
            //内存缓存更新
            if (getNodeMap().containsKey(cameraNode.getNodeId())) {
                getNodeMap().put(cameraNode.getNodeId(), cameraNode);
            } else {
                getNodeMap().put(cameraNode.getNodeId(), cameraNode);
            }
        }
        //数据库更新
        ArrayList<MonitorCameraNode> nodes = new ArrayList<>();
        nodes.add(cameraNode);
        // The database write runs outside the lock, so other threads can see the cached node
        // before it is stored.
        MonitorCameraDB.getInstance().initDB();
        MonitorCameraDB.getInstance().insertNodes(nodes);
    }

    /***
     * <存储节点集合>
     * @param nodes
     */
    private void setCacheNodes(ArrayList<MonitorCameraNode> nodes) {
        // Null or empty lists are ignored; within a list a later node with the same id overwrites
        // an earlier one.
        if (nodes == null || nodes.size() == 0) {
            MyLog.e(TAG, "Invalid nodes");
            return;
        }
        synchronized (mNodeLock) {
            for (MonitorCameraNode node : nodes) {
                if (getNodeMap().containsKey(node.getNodeId())) {
                    getNodeMap().put(node.getNodeId(), node);
                } else {
                    getNodeMap().put(node.getNodeId(), node);
                }
            }
        }
    }

    /***
     * <获取单个摄像机节点>
     * @param nodeId
     */
    public MonitorCameraNode getNode(String nodeId) {
        if (TextUtils.isEmpty(nodeId)) {
            MyLog.e(TAG, "nodeId is null");
            return null;
        }
        MonitorCameraNode returnNode = null;
        synchronized (mNodeLock) {
            MonitorCameraNode cacheNode = getNodeMap().get(nodeId);
            // End nodes go through MonitorCameraEndNode.deepCopy so the copy keeps the end-node
            // type; an unknown id returns null.
            if (cacheNode != null) {
                //只返回深拷贝的摄像机节点，防止多线程访问异常
                if (cacheNode.getNodeType()
                        .compareTo(MonitorCameraConstants.MONITOR_CAMERA_END_NODE) == 0) {
                    returnNode = MonitorCameraEndNode.deepCopy((MonitorCameraEndNode) cacheNode);
                } else {
                    returnNode = MonitorCameraNode.deepCopy(cacheNode);
                }
            }
        }
        return returnNode;
    }

    /***
     * <从内存缓存中获取节点列表数据，只返回深拷贝的节点列表>
     * @param parentNodeId
     * @param offsetNodeId
     * @param loadNum 查询数量
     */
    public ArrayList<MonitorCameraNode> getNodes(String parentNodeId, String offsetNodeId,
            int loadNum) {
        ArrayList<MonitorCameraNode> monitorCameraNodes = new ArrayList<>();

        synchronized (mNodeLock) {
            LinkedHashMap<String, MonitorCameraNode> nodes = getNodeMap();
            int returnIndex = 0;
            // A non-empty offset skips entries up to the offset id, which is itself included if it
            // is a child; an offset never found gives an empty list. Example: children A, B, C,
            // offset B, loadNum 2 returns copies of B and C.
            boolean isOffsetMatched = TextUtils.isEmpty(offsetNodeId);
            for (Map.Entry<String, MonitorCameraNode> entry : nodes.entrySet()) {
                String nodeId = entry.getKey();
                if (!isOffsetMatched) {
                    if (nodeId.compareTo(offsetNodeId) == 0) {
                        isOffsetMatched = true;
                    } else {
                        continue;
                    }
                }
                if (nodeId.compareTo(MonitorCameraConstants.ROOT_NODE_ID) == 0) {
                    continue;
                }
                MonitorCameraNode cameraNode = entry.getValue();
                String parentId = cameraNode.getParentNodeId();
                // parentNodeId must be non-null, since compareTo(null) throws.
                if (parentId.compareTo(parentNodeId) == 0) {
                    //只返回深拷贝的摄像机节点，防止多线程访问异常
                    if (cameraNode.getNodeType()
                            .compareTo(MonitorCameraConstants.MONITOR_CAMERA_END_NODE) == 0) {
                        MonitorCameraEndNode endNode =
                                MonitorCameraEndNode.deepCopy((MonitorCameraEndNode) cameraNode);
                        monitorCameraNodes.add(endNode);
                    } else {
                        MonitorCameraNode node =
                                MonitorCameraNode.deepCopy(cameraNode);
                        monitorCameraNodes.add(node);
                    }
                    returnIndex++;
                }
                // Checked after every scanned entry; a negative loadNum never matches, so all
                // matching children are returned.
                if (returnIndex == loadNum) {
                    break;
                }
            }
            return monitorCameraNodes;
        }
    }

    /***
     * <加载摄像机节点列表数据。优先从内存缓存中加载，不足时再从数据库读取>
     * @param parentNodeId
     * @param offsetSubNodeId
     * [
     * 0: 偏移节点ID，从该节点之后开始读取
     * 1: 返回加载到的首个节点ID
     * ]
     * @param loadNum 查询数量
     */
    public int loadMoreNodes(String parentNodeId, String[] offsetSubNodeId, int loadNum) {
        // Otherwise returns RESULT_OTHER_ERROR (-1) and leaves the array unchanged.
        if (TextUtils.isEmpty(parentNodeId) || offsetSubNodeId == null || loadNum <= 0
                || offsetSubNodeId.length != 2) {
            MyLog.e(TAG, "Invalid params");
            return RESULT_OTHER_ERROR;
        }
        // Slots: 0 the caller's offset, 1 the first child loaded, 2 the last child found in the
        // cache, where the database read resumes.
        String[] offsetStatus = new String[3];
        offsetStatus[0] = offsetSubNodeId[0];
        offsetStatus[1] = null;
        offsetStatus[2] = null;

        //先从内存缓存中查询
        int findResult = findCachedNodes(parentNodeId, offsetStatus, loadNum);
        // Slot 1 is copied back after each phase, so the caller gets the first loaded id whether
        // it came from the map or the database.
        offsetSubNodeId[1] = offsetStatus[1];
        MyLog.i(TAG, "findCachedNodes " + findResult);
        if (findResult == loadNum) {
            return loadNum;
        }

        //从数据库中查询缓存
        int leftNum = loadNum - findResult;
        int cacheResult = loadMoreNodesFromDB(parentNodeId, offsetStatus, leftNum);
        offsetSubNodeId[1] = offsetStatus[1];
        MyLog.i(TAG, "loadMoreCache " + cacheResult);
        if (cacheResult == leftNum) {
            return loadNum;
        }
        return findResult + cacheResult;
    }

    /**
     * Unlike getNodes, the offset node itself is skipped and counting starts after it. If the
     * offset is absent, nothing is counted and slots 1 and 2 stay null, so the database read
     * starts from the caller's offset.
     */
    private int findCachedNodes(String parentNodeId, String[] offsetStatus, int loadNum) {
        int findNum = 0;
        String startId = null;
        String endId = null;
        synchronized (mNodeLock) {
            LinkedHashMap<String, MonitorCameraNode> nodes = getNodeMap();
            boolean isOffsetMatched = TextUtils.isEmpty(offsetStatus[0]);
            for (Map.Entry<String, MonitorCameraNode> entry : nodes.entrySet()) {
                MonitorCameraNode cameraNode = entry.getValue();
                //偏移节点本身不计入结果
                if (!isOffsetMatched) {
                    if (cameraNode.getNodeId().compareTo(offsetStatus[0]) == 0) {
                        isOffsetMatched = true;
                    }
                    continue;
                }
                if (cameraNode.getNodeId().compareTo(MonitorCameraConstants.ROOT_NODE_ID) == 0) {
                    continue;
                }

                String parentId = cameraNode.getParentNodeId();
                if (parentId.compareTo(parentNodeId) == 0) {
                    findNum++;
                    if (findNum == 1) {
                        startId = cameraNode.getNodeId();
                    }
                    endId = cameraNode.getNodeId();

                    if (findNum == loadNum) {
                        break;
                    }
                }
            }
            offsetStatus[1] = startId;
            offsetStatus[2] = endId;
            return findNum;
        }
    }

    private int loadMoreNodesFromDB(String parentNodeId, String[] offsetSubNodeId, int loadNum) {
        // Resume after the last cached child if there was one, otherwise after the caller's
        // offset.
        String offsetNodeId = TextUtils.isEmpty(offsetSubNodeId[2]) ? offsetSubNodeId[0]
                : offsetSubNodeId[2];
        ArrayList<MonitorCameraNode> nodes =
                MonitorCameraDB.getInstance().queryNodes(parentNodeId, offsetNodeId, loadNum);
        // Counts as zero loaded and leaves the cache and slots untouched.
        if (nodes == null) {
            MyLog.i(TAG, "DB nodes is null");
            return 0;
        }

        if (nodes.size() > 0) {
            //首次缓存时，记录首个节点
            if (TextUtils.isEmpty(offsetSubNodeId[1])) {
                offsetSubNodeId[1] = nodes.get(0).getNodeId();
            }
            //从DB读取新数据更新缓存
            setCacheNodes(nodes);
        }
        return nodes.size();
    }

    /***
     * <实时更新摄像机状态>
     * @param cameraStatusMap
     */
    public void setCameraEndNodeStatus(HashMap<String, Integer> cameraStatusMap) {
        // Keys are camera DNs matched against cached end nodes; DNs with no cached node are
        // ignored and nothing is inserted.
        if (cameraStatusMap == null || cameraStatusMap.size() == 0) {
            MyLog.e(TAG, "setEndNodeStatus Invalid params");
            return;
        }
        synchronized (mNodeLock) {
            LinkedHashMap<String, MonitorCameraNode> nodes = getNodeMap();
            for (Map.Entry<String, MonitorCameraNode> entry : nodes.entrySet()) {
                MonitorCameraNode cameraNode = entry.getValue();
                if (cameraNode.getNodeType()
                        .compareTo(MonitorCameraConstants.MONITOR_CAMERA_END_NODE) == 0) {
                    MonitorCameraEndNode endNode = (MonitorCameraEndNode) cameraNode;
                    // Changes the cached object itself, so copies handed out earlier keep the old
                    // status; each change is written to the database while the lock is held.
                    if (cameraStatusMap.containsKey(endNode.getCameraDN())) {
                        //更新摄像机的状态
                        endNode.setStatus(cameraStatusMap.get(endNode.getCameraDN()));
                        //更新摄像机数据
                        MonitorCameraDB.getInstance().updateNode(endNode);
                    }
                }
            }
        }
    }

    /***
     * <清除缓存>
     * @param isClearDB
     */
    public void clearCache(boolean isClearDB) {
        MyLog.i(TAG, "clearCache");
        synchronized (mNodeLock) {
            getNodeMap().clear();
            // With false, only memory is cleared and database rows remain for the loadMoreNodes
            // fallback.
            if (isClearDB) {
                MonitorCameraDB.getInstance().deleteTable();
            }
        }
    }

    /***
     * <缓存大小>
     */
    public int getSize() {
        synchronized (mNodeLock) {
            return getNodeMap().size();
        }
    }

    /***
     * <获取前一个的节点ID>
     * @param parentNodeId
     * @param offsetNodeId
     */
    public String getPreviousNodeId(String parentNodeId, String offsetNodeId) {
        // Returns the child of parentNodeId just before offsetNodeId in map order, skipping the
        // root. Example: children A, B, C: offset C gives B; A, or an id not among them, gives
        // null.
        if (TextUtils.isEmpty(parentNodeId) || TextUtils.isEmpty(offsetNodeId)) {
            return null;
        }

        String tmpNodeId = null;
        String resultNodeId = null;
        synchronized (mNodeLock) {
            LinkedHashMap<String, MonitorCameraNode> nodes = getNodeMap();
            for (Map.Entry<String, MonitorCameraNode> entry : nodes.entrySet()) {
                MonitorCameraNode cameraNode = entry.getValue();
                String parentId = cameraNode.getParentNodeId();
                if (parentId.compareTo(parentNodeId) == 0) {
                    if (cameraNode.getNodeId()
                            .compareTo(MonitorCameraConstants.ROOT_NODE_ID) == 0) {
                        continue;
                    }
                    //找到节点
                    if (cameraNode.getNodeId().compareTo(offsetNodeId) == 0) {
                        resultNodeId = tmpNodeId;
                        break;
                    }
                    tmpNodeId = cameraNode.getNodeId();
                }
            }
            return resultNodeId;
        }
    }
}
