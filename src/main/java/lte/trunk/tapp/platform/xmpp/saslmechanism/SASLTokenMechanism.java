/*
 * Reuses the parent mechanism's exchange unchanged, overriding only the advertised name TOKEN and
 * the priority 209.
 */
package lte.trunk.tapp.platform.xmpp.saslmechanism;

public class SASLTokenMechanism extends XmppSASLDigestMD5Mechanism {
    
    private static final int PRIORITY = 209;
    
    public static final String NAME = "TOKEN";
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
