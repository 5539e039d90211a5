/*
 * Group call tracker bound to a T3GppGroupCallSession and an I3GppCommandInterface whose media
 * hooks are all stubs: both description builders return null and both parameter updaters leave
 * their arguments untouched, so all other group call behaviour comes from GroupCallTracker.
 */
package lte.trunk.ecomm.callservice.t3gpp;

import lte.trunk.ecomm.callservice.basephone.AudioParam;
import lte.trunk.ecomm.callservice.basephone.GroupCallTracker;
import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.VideoParam;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.sipcomponent.I3GppCommandInterface;

public class T3GppGroupCallTracker extends GroupCallTracker
{

    public T3GppGroupCallTracker(T3GppGroupCallSession gcs, I3GppCommandInterface ci)
    {
        super(gcs, ci);
    }

    @Override
    protected AudioDescription generateAudioDescription(IpParam info, int callType)
    {
        // Returns null for every IpParam and call type.
        return null;
    }

    @Override
    protected VideoDescription generateVideoDescription(IpParam info, int callType)
    {
        return null;
    }

    @Override
    protected void updateAudioParam(AudioParam param, AudioDescription desc)
    {
    }

    /**
     * Leaves the VideoParam exactly as it was passed in.
     */
    @Override
    protected void updateVideoParam(VideoParam param, VideoDescription videoDesc)
    {
    }
}
