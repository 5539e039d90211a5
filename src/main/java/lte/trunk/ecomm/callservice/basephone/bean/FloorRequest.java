/*
 * Carries the inputs of a floor request: request type, group id, call attribute, local audio and
 * video IpParam, the e2eKye string, a fast PTT flag and a Container. Instances come only from
 * Builder.build(), because the constructor is private; the builder collects values through chained
 * calls and the constructor copies each one across. After building, plain setters can still change
 * any field, so a FloorRequest is not fixed once created.
 */
package lte.trunk.ecomm.callservice.basephone.bean;

import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

public class FloorRequest
{
    private int type;

    private String groupId;

    private CallAttribute callAttribute;

    private IpParam localAudio;

    private IpParam localVideo;

    private String e2eKye;

    private boolean isFastPttMod;

    private Container container;

    /**
     * Copies references, not objects: the IpParam, CallAttribute and Container given to the
     * builder are shared with every request built from it.
     */
    private FloorRequest(Builder builder)
    {
        type = builder.type;
        groupId = builder.groupId;
        callAttribute = builder.callAttribute;
        localAudio = builder.localAudio;
        localVideo = builder.localVideo;
        e2eKye = builder.e2eKye;
        isFastPttMod = builder.isFastPttMod;
        container = builder.container;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public CallAttribute getCallAttribute()
    {
        return callAttribute;
    }

    public void setCallAttribute(CallAttribute callAttribute)
    {
        this.callAttribute = callAttribute;
    }

    public IpParam getLocalAudio()
    {
        return localAudio;
    }

    public void setLocalAudio(IpParam localAudio)
    {
        this.localAudio = localAudio;
    }

    public IpParam getLocalVideo()
    {
        return localVideo;
    }

    public void setLocalVideo(IpParam localVideo)
    {
        this.localVideo = localVideo;
    }

    public String getE2eKye()
    {
        return e2eKye;
    }

    public void setE2eKye(String e2eKye)
    {
        this.e2eKye = e2eKye;
    }

    public boolean isFastPttMod()
    {
        return isFastPttMod;
    }

    public void setFastPttMod(boolean fastPttMod)
    {
        isFastPttMod = fastPttMod;
    }

    public Container getContainer()
    {
        return container;
    }

    public void setContainer(Container container)
    {
        this.container = container;
    }

    /**
     * Values never set stay at their defaults: type 0, isFastPttMod false, and null for every
     * reference field, including groupId and callAttribute.
     */
    public static class Builder
    {

        private int type = 0;

        private String groupId;

        private CallAttribute callAttribute;

        private IpParam localAudio = null;

        private IpParam localVideo = null;

        private String e2eKye = null;

        private boolean isFastPttMod = false;

        private Container container = null;

        /**
         * May be called repeatedly; each call creates a new FloorRequest from the builder's
         * current values, and later builder calls do not alter requests already built.
         */
        public FloorRequest build()
        {
            return new FloorRequest(this);
        }

        public Builder type(int type)
        {
            this.type = type;
            return this;
        }

        public Builder groupId(String groupId)
        {
            this.groupId = groupId;
            return this;
        }

        public Builder callAttribute(CallAttribute callAttribute)
        {
            this.callAttribute = callAttribute;
            return this;
        }

        public Builder localAudio(IpParam localAudio)
        {
            this.localAudio = localAudio;
            return this;
        }

        public Builder localVideo(IpParam localVideo)
        {
            this.localVideo = localVideo;
            return this;
        }

        public Builder isFastPttMod(boolean isFastPttMod)
        {
            this.isFastPttMod = isFastPttMod;
            return this;
        }

        /**
         * Stores into the e2eKye field, which the built request exposes through getE2eKye().
         */
        public Builder e2eKey(String e2eKye)
        {
            this.e2eKye = e2eKye;
            return this;
        }

        public Builder container(Container container)
        {
            this.container = container;
            return this;
        }
    }
}
