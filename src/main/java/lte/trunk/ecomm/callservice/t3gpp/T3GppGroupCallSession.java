/*
 * Group call session subclass for the T3Gpp classes; it adds no members.
 */
package lte.trunk.ecomm.callservice.t3gpp;

import lte.trunk.ecomm.callservice.basephone.GroupCallSession;

public class T3GppGroupCallSession extends GroupCallSession
{
}
