package lte.trunk.tapp.platform.xmpp.saslmechanism;

import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;

/**
 * Smack's DIGEST-MD5 mechanism; each authentication gets a new instance of the registered class,
 * so a subclass that only renames the mechanism (SASLTokenMechanism) also authenticates under its
 * own name.
 */
public class XmppSASLDigestMD5Mechanism extends SASLDigestMD5Mechanism {

    @Override
    public SASLDigestMD5Mechanism newInstance() {
        try {
            return getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
