/*
 * Holds one node of the monitor camera tree: its id, parent id, name, type, the cursor for
 * fetching the next section of children, and a sub-node count. The node can cross processes as a
 * Parcelable; writeToParcel writes the six fields in a fixed order and the protected Parcel
 * constructor reads them back in that same order. deepCopy builds a fresh base node field by
 * field. MonitorCameraEvent reads a nextSectionStartId of "0" as the end of the children, a node
 * type of "1" as a camera end node, and a sub-node count of 0 as a node with nothing to show.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import android.os.Parcel;
import android.os.Parcelable;

/***************************************************************************************************
 * <pre>类描述：</br>
 * 		监控摄像头节点基类，树型结构
 * </pre>
 * 
 **************************************************************************************************/
public class MonitorCameraNode implements Parcelable
{
    /** 节点Id */
    private String mNodeId;
    /** 父节点Id */
    private String mParentNodeId;
    /** 节点名称 */
    private String mNodeName;
    /** 节点类型 */
    private String mNodeType;
    /** 刷新孩子节点时用到，下一次开始节点Id */
    private String mNextSectionStartId;
    /** 子节点个数，目前只用到当其值为零时，根节点（即0）无监控摄像头可显示 */
    private int mSubNodeCount = 0;

    /**
     * <pre>功能描述</br>
     * 			构造方法</br>
     * </pre>
     */
    public MonitorCameraNode()
    {

    }

    /**
     * <pre>功能描述</br>
     * 			构造方法</br>
     * </pre>
     * 
     * @param in
     */
    protected MonitorCameraNode(Parcel in)
    {
        // The read order must match writeToParcel exactly; adding or moving a field in one without
        // the other misaligns every later read. The constructor is protected, so subclasses can
        // chain to it and then read their own fields.
        setNodeId(in.readString());
        setParentNodeId(in.readString());
        setNodeName(in.readString());
        setNodeType(in.readString());
        setNextSectionStartId(in.readString());
        setSubNodeCount(in.readInt());
    }

    /**
     * <pre>信息</br>
     * 			获取节点Id</br>
     * </pre>
     */
    public String getNodeId()
    {
        return mNodeId;
    }

    /**
     * <pre>功能描述</br>
     * 			设置节点Id</br>
     * </pre>
     * 
     * @param nodeId
     */
    public void setNodeId(String nodeId)
    {
        mNodeId = nodeId;
    }

    /**
     * <pre>信息</br>
     * 			获取父节点Id</br>
     * </pre>
     */
    public String getParentNodeId()
    {
        return mParentNodeId;
    }

    /**
     * <pre>功能描述</br>
     * 			设置父节点Id</br>
     * </pre>
     * 
     * @param nodeId
     */
    public void setParentNodeId(String nodeId)
    {
        mParentNodeId = nodeId;
    }

    /**
     * <pre>信息</br>
     * 			获取节点名称</br>
     * </pre>
     */
    public String getNodeName()
    {
        return mNodeName;
    }

    /**
     * <pre>功能描述</br>
     * 			设置节点名称</br>
     * </pre>
     * 
     * @param name
     */
    public void setNodeName(String name)
    {
        mNodeName = name;
    }

    /**
     * <pre>信息</br>
     * 			获取节点类型</br>
     * </pre>
     */
    public String getNodeType()
    {
        return mNodeType;
    }

    /**
     * <pre>功能描述</br>
     * 			设置节点类型</br>
     * </pre>
     * 
     * @param type
     */
    public void setNodeType(String type)
    {
        mNodeType = type;
    }

    /**
     * <pre>信息</br>
     * 			获取刷新孩子节点开始节点</br>
     * </pre>
     */
    public String getNextSectionStartId()
    {
        // Can be null or empty. MonitorCameraEvent fetches from the network in that case and also
        // for any value other than "0".
        return mNextSectionStartId;
    }

    /**
     * <pre>功能描述</br>
     * 			设置刷新孩子节点开始节点</br>
     * </pre>
     * 
     * @param nodeId
     */
    public void setNextSectionStartId(String nodeId)
    {
        mNextSectionStartId = nodeId;
    }

    /**
     * <pre>信息</br>
     * 			获取子节点个数</br>
     * </pre>
     */
    public int getSubNodeCount()
    {
        // Defaults to 0 until set. For a node with no cached children, a count of 0 yields error
        // -3 and a positive count yields -2.
        return mSubNodeCount;
    }

    /**
     * <pre>功能描述</br>
     * 			设置子节点个数</br>
     * </pre>
     * 
     * @param count
     */
    public void setSubNodeCount(int count)
    {
        mSubNodeCount = count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Strings may be null; writeString and readString carry null through unchanged.
        dest.writeString(getNodeId());
        dest.writeString(getParentNodeId());
        dest.writeString(getNodeName());
        dest.writeString(getNodeType());
        dest.writeString(getNextSectionStartId());
        dest.writeInt(getSubNodeCount());
    }

    /** Parcelable 反序列化创建器 */
    public static final Parcelable.Creator<MonitorCameraNode> CREATOR = new Parcelable.Creator<MonitorCameraNode>()
    {
        @Override
        public MonitorCameraNode createFromParcel(Parcel in)
        {
            // The creator always builds the base class, so a subclass instance read through this
            // CREATOR comes back without its extra fields.
            return new MonitorCameraNode(in);
        }

        @Override
        public MonitorCameraNode[] newArray(int size)
        {
            return new MonitorCameraNode[size];
        }
    };

    /**
     * <pre>功能描述</br>
     * 			深度复制对象</br>
     * </pre>
     * 
     * @param node
     */
    public static MonitorCameraNode deepCopy(MonitorCameraNode node)
    {
        // A null input gives null, not an empty node.
        if (null == node)
        {
            return null;
        }

        // The copy is a plain MonitorCameraNode even if the input is a subclass. The Strings are
        // shared, which is harmless because Strings are immutable, and the count is copied by
        // value.
        MonitorCameraNode destNode = new MonitorCameraNode();
        destNode.setNodeId(node.getNodeId());
        destNode.setParentNodeId(node.getParentNodeId());
        destNode.setNodeName(node.getNodeName());
        destNode.setNodeType(node.getNodeType());
        destNode.setNextSectionStartId(node.getNextSectionStartId());
        destNode.setSubNodeCount(node.getSubNodeCount());

        return destNode;
    }
}
