package lte.trunk.ecomm.callservice.btrunc;

import lte.trunk.ecomm.callservice.basephone.GroupCallSession;

/***
 * Btrunc group call session.
 */
public class BtruncGroupCallSession extends GroupCallSession
{

}
