package lte.trunk.ecomm.callservice.btrunc;

import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;

/***
 * Btrunc private call session.
 */
public class BtruncPrivateCallSession extends PrivateCallSession
{

}
