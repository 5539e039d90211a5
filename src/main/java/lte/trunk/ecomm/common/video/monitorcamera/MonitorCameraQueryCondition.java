/*
 * Holds the parameters of a camera query: node id, paging start id, offset sub-node id, unique
 * tag, task id and count. Setters store values as given without checks. The strings start null and
 * the count starts at 0.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

public class MonitorCameraQueryCondition
{

    private String mNodeId = null;

    private String mNextSectionStartId = null;

    private String mOffsetSubNodeId = null;

    private String mUniqueTag = null;

    private String mTaskId = null;

    /**
     * Starts at 0, and setCount accepts any int, including negatives.
     */
    private int mCount = 0;

    public String getNodeId()
    {
        return mNodeId;
    }

    public void setNodeId(String nodeId)
    {
        mNodeId = nodeId;
    }

    public String getNextSectionStartId()
    {
        return mNextSectionStartId;
    }

    public void setNextSectionStartId(String nextSectionStartId)
    {
        mNextSectionStartId = nextSectionStartId;
    }

    public String getOffsetSubNodeId()
    {
        return mOffsetSubNodeId;
    }

    public void setOffsetSubNodeId(String offsetSubNodeId)
    {
        mOffsetSubNodeId = offsetSubNodeId;
    }

    public String getUniqueTag()
    {
        return mUniqueTag;
    }

    public void setUniqueTag(String uniqueTag)
    {
        mUniqueTag = uniqueTag;
    }

    public String getTaskId()
    {
        return mTaskId;
    }

    public void setTaskId(String taskId)
    {
        mTaskId = taskId;
    }

    public int getCount()
    {
        return mCount;
    }

    public void setCount(int count)
    {
        mCount = count;
    }

}
