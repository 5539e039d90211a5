/*
 * Network capability flags for group broadcast, video group, video pull and group join, each a
 * plain boolean with a getter and setter, plus a toString that prints all four.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 网络能力
 */
public class PrivateNetCapability {
    /**
     * 是否具备群组广播业务能力
     */
    private boolean isBroadcast;

    /**
     * 是否具备视频广播组呼业务能力
     */
    private boolean isVideoGroup;

    /**
     * 是否具备视频召回业务能力。1-支持，0-不支持
     */
    private boolean isVideoPull;

    /**
     * 是否具备强插业务能力,默认不支持
     */
    private boolean isGroupJoin;

    /**
     * The fields have no initializers, so Java's defaults leave all four false after this
     * constructor; a new instance prints isBroadcast=false, isVideoGroup=false, isVideoPull=false,
     * isGroupJoin=false.
     */
    public PrivateNetCapability() {
    }

    @Override
    public String toString() {
        return "PrivateNetCapability{" +
                "isBroadcast=" + isBroadcast +
                ", isVideoGroup=" + isVideoGroup +
                ", isVideoPull=" + isVideoPull +
                ", isGroupJoin=" + isGroupJoin +
                '}';
    }

    public boolean isBroadcast() {
        return isBroadcast;
    }

    public void setBroadcast(boolean broadcast) {
        isBroadcast = broadcast;
    }

    public boolean isVideoGroup() {
        return isVideoGroup;
    }

    public void setVideoGroup(boolean videoGroup) {
        isVideoGroup = videoGroup;
    }

    public boolean isVideoPull() {
        return isVideoPull;
    }

    public void setVideoPull(boolean videoPull) {
        isVideoPull = videoPull;
    }


    public boolean isGroupJoin() {
        return isGroupJoin;
    }

    public void setGroupJoin(boolean groupJoin) {
        isGroupJoin = groupJoin;
    }

}
