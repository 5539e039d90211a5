/*
 * Computes the Digest request-digest for a SIP request and builds the Authorization or
 * Proxy-Authorization header that carries it. The two public constructors that take a challenge
 * read realm, nonce and opaque from it. When a qop is chosen, they also make a fresh cnonce with
 * nonce count 00000001. The constructor that takes an AuthorizationHeader instead reads every
 * parameter from existing credentials. getResponse hashes the stored fields, and fill writes those
 * same fields plus getResponse into a header, so a built header always carries the digest its
 * parameters produce.
 */
package lte.trunk.tapp.sip.sip.authentication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import lte.trunk.tapp.sip.sip.header.AuthHeader;
import lte.trunk.tapp.sip.sip.header.AuthorizationHeader;
import lte.trunk.tapp.sip.sip.header.ProxyAuthenticateHeader;
import lte.trunk.tapp.sip.sip.header.ProxyAuthorizationHeader;
import lte.trunk.tapp.sip.sip.header.WwwAuthenticateHeader;

/**
 * HTTP Digest authentication of SIP requests (RFC 2617, MD5, qop "auth" and "auth-int").
 */
public class DigestAuthentication
{
    private String mMethod;

    private String mUri;

    private String mBody;

    private String mUsername;

    private String mPasswd;

    private String mRealm;

    private String mNonce;

    private String mOpaque;

    private String mQop;

    private String mCnonce;

    private String mNc;

    /**
     * Answers a challenge. qop is the chosen protection ("auth") or null.
     */
    public DigestAuthentication(String method, String uri, WwwAuthenticateHeader challenge, String qop,
            String body, String username, String passwd)
    {
        // The cast makes this call pick the private AuthHeader constructor. Without it, the most
        // specific overload would be this same constructor, which Java rejects as a recursive
        // constructor invocation.
        this(method, uri, (AuthHeader) challenge, qop, body, username, passwd);
    }

    public DigestAuthentication(String method, String uri, ProxyAuthenticateHeader challenge, String qop,
            String body, String username, String passwd)
    {
        this(method, uri, (AuthHeader) challenge, qop, body, username, passwd);
    }

    /**
     * Shared by both challenge kinds because AuthHeader provides the realm, nonce and opaque
     * getters. The challenge must not be null, since its getters are called unconditionally.
     */
    private DigestAuthentication(String method, String uri, AuthHeader challenge, String qop,
            String body, String username, String passwd)
    {
        mMethod = method;
        mUri = uri;
        mBody = body;
        mUsername = username;
        mPasswd = passwd;
        mRealm = challenge.getRealmParameter();
        mNonce = challenge.getNonceParameter();
        mOpaque = challenge.getOpaqueParameter();
        mQop = qop;
        // With no qop, cnonce and nc stay null, and getResponse and fill then use the form that
        // has no nc, cnonce or qop.
        if (qop != null)
        {
            // Masking with Long.MAX_VALUE clears the sign bit, so the hex cnonce never starts with
            // a digit above 7. Leading zeros are dropped, so it can be shorter than 16 digits.
            mCnonce = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
            // The count is eight hex digits. Nothing here increments it, so every digest built by
            // this instance uses the first count.
            mNc = "00000001";
        }
    }

    /**
     * Checks or completes existing credentials: the values come from the header.
     */
    public DigestAuthentication(String method, AuthorizationHeader credentials, String body, String passwd)
    {
        mMethod = method;
        mBody = body;
        mPasswd = passwd;
        mUsername = credentials.getUsernameParameter();
        mRealm = credentials.getRealmParameter();
        mNonce = credentials.getNonceParameter();
        mUri = credentials.getUriParameter();
        mOpaque = credentials.getOpaqueParameter();
        mQop = credentials.getQopParameter();
        mCnonce = credentials.getCnonceParameter();
        mNc = credentials.getNcParameter();
    }

    /**
     * The request-digest of RFC 2617 section 3.2.2.1.
     */
    public String getResponse()
    {
        // HA1 = MD5(username:realm:password). A null password hashes as empty, so user "alice" in
        // realm "r" hashes "alice:r:".
        String ha1 = md5Hex(mUsername + ":" + mRealm + ":" + ((mPasswd == null) ? "" : mPasswd));
        String a2 = mMethod + ":" + mUri;
        // Only "auth-int", in any letter case, adds the body hash to A2. A null body hashes as the
        // empty string, so A2 becomes "INVITE:uri:" plus the MD5 of "".
        if ("auth-int".equalsIgnoreCase(mQop))
        {
            a2 = a2 + ":" + md5Hex((mBody == null) ? "" : mBody);
        }
        String ha2 = md5Hex(a2);
        if (mQop == null)
        {
            // Without qop this is MD5(HA1:nonce:HA2), with no nc or cnonce.
            return md5Hex(ha1 + ":" + mNonce + ":" + ha2);
        }
        // With qop the digest is MD5(HA1:nonce:nc:cnonce:qop:HA2). A null cnonce, possible when
        // credentials lack one, is hashed as empty.
        return md5Hex(ha1 + ":" + mNonce + ":" + mNc + ":" + ((mCnonce == null) ? "" : mCnonce) + ":"
                + mQop + ":" + ha2);
    }

    /**
     * The algorithm is always written as MD5, matching md5Hex. qop, nc and cnonce are added only
     * with a qop, and the response is computed last from the same fields, so header and digest
     * agree.
     */
    private void fill(AuthHeader header)
    {
        header.addUsernameParameter(mUsername);
        header.addRealmParameter(mRealm);
        header.addNonceParameter(mNonce);
        header.addUriParameter(mUri);
        header.addAlgorithmParameter("MD5");
        if (mQop != null)
        {
            header.addQopParameter(mQop);
            header.addNcParameter(mNc);
            header.addCnonceParameter(mCnonce);
        }
        header.addOpaqueParameter(mOpaque);
        header.addResponseParameter(getResponse());
    }

    public AuthorizationHeader getAuthorizationHeader()
    {
        AuthorizationHeader header = new AuthorizationHeader("Digest");
        fill(header);
        return header;
    }

    /**
     * The same credentials; an MCPTT registration answers with them too.
     */
    public AuthorizationHeader getMcpttAuthorizationHeader()
    {
        return getAuthorizationHeader();
    }

    public ProxyAuthorizationHeader getProxyAuthorizationHeader()
    {
        ProxyAuthorizationHeader header = new ProxyAuthorizationHeader("Digest");
        fill(header);
        return header;
    }

    private static String md5Hex(String text)
    {
        try
        {
            // The text is hashed as UTF-8, and each of the 16 digest bytes becomes two lowercase
            // hex digits, giving 32 characters. The & 0xff stops sign extension, so byte -1 prints
            // as "ff" rather than a longer value.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Java SE platforms must support MD5, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
