package lte.trunk.tms.push.sasl;

/**
 * The DIGEST-MD5 mechanism that the push connection registers: Smack's own
 * (smack-sasl-provided).
 */
public class SASLDigestMD5Mechanism extends org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism
{
}
