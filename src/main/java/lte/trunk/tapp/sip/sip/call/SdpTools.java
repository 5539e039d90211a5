/*
 * Computes the media product of two SDP descriptions. Each local media section is kept, in local
 * order, when some section of the other side has the same media type. The result is a new
 * description that carries the local origin, session name, connection and time fields and only the
 * kept sections.
 */
package lte.trunk.tapp.sip.sip.call;

import java.util.Vector;

import lte.trunk.tapp.sip.sdp.MediaDescriptor;
import lte.trunk.tapp.sip.sdp.SessionDescriptor;

/**
 * SDP offer/answer helpers.
 */
public class SdpTools
{
    /**
     * Keeps the media sections of the session whose type is also among the given media, and
     * drops the others.
     */
    public static SessionDescriptor sdpMediaProduct(SessionDescriptor sdp, Vector<MediaDescriptor> media)
    {
        // A null list means no filtering: the same descriptor object comes back, not a new one.
        if (media == null)
        {
            return sdp;
        }
        Vector<MediaDescriptor> kept = new Vector<MediaDescriptor>();
        for (MediaDescriptor local : sdp.getMediaDescriptors())
        {
            String type = local.getMediaField().getMediaField();
            for (MediaDescriptor remote : media)
            {
                if (remote.getMediaField().getMediaField().equals(type))
                {
                    kept.add(local);
                    break;
                }
            }
        }
        SessionDescriptor product = new SessionDescriptor(sdp.getOriginField(), sdp.getSessionNameField(),
                sdp.getConnectionField(), sdp.getTimeField());
        product.addMediaDescriptors(kept);
        return product;
    }
}
