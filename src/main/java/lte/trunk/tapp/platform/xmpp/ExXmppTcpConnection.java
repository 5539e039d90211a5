/*
 * Extends the Smack TCP connection with three things: reading credentials from the active
 * configuration, overriding the XMPP service domain by reflection, and switching the TOKEN SASL
 * mechanism on or off. resetXmppDomin writes the same domain into both the connection and its
 * configuration so the two agree. getUsername and getPwd read that configuration and feed the
 * same-credentials check in setLoginInfo. Token mode edits Smack's static SASL registry, so it
 * applies to every connection in the process, not only this instance.
 */
package lte.trunk.tapp.platform.xmpp;

import android.text.TextUtils;

import java.lang.reflect.Field;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.platform.xmpp.saslmechanism.SASLTokenMechanism;
import lte.trunk.tapp.sdk.log.MyLog;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.stringprep.XmppStringprepException;

public class ExXmppTcpConnection extends XMPPTCPConnection
{

    public ExXmppTcpConnection(ConnectionConfiguration config)
    {
        // The cast means only an XMPPTCPConnectionConfiguration can be passed; any other
        // ConnectionConfiguration subtype fails here with a ClassCastException.
        super((XMPPTCPConnectionConfiguration)config);
    }

    /**
     * 重置XmppDomin
     */
    public void resetXmppDomin(DomainBareJid xmppDominJid)
    {
        // A null domain leaves both the connection and the configuration unchanged and only logs.
        if (xmppDominJid == null)
        {
            MyLog.i("XMPP", "reset XmppDomain is null");
            return;
        } 
        
        MyLog.i("XMPP", "reset XmppDomain" + LogUtils.toSafeText(xmppDominJid.toString()));
        try
        {
            // The domain field is private in AbstractXMPPConnection, so it is set by reflection;
            // each write has its own try block, so a failure here still lets the configuration
            // copy below be updated.
            Field field = AbstractXMPPConnection.class.getDeclaredField("xmppServiceDomain");
            field.setAccessible(true);
            field.set(this, xmppDominJid);
        }
        catch (Exception e)
        {
            MyLog.e("XMPP", "reset connection XmppDomain failed" + LogUtils.toSafeText(xmppDominJid.toString()), e);
        }
        
        try
        {
            Field field = ConnectionConfiguration.class.getDeclaredField("xmppServiceDomain");
            field.setAccessible(true);
            MyLog.i("XMPP", "reset config XmppDomain" + LogUtils.toSafeText(xmppDominJid.toString()));
            // Writing the configuration as well keeps getConfiguration() reporting the same domain
            // that the connection itself now holds.
            field.set(super.getConfiguration(), xmppDominJid);
        }
        catch (Exception e)
        {
            MyLog.e("XMPP", "reset config XmppDomain failed" + LogUtils.toSafeText(xmppDominJid.toString()), e);
        }
    }
    
    protected void setLoginInfo(String userName, String pwd, String resource)
    {
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd))
        {
            MyLog.i("XMPP", "old user:" + LogUtils.toSafeText(getUsername()) + ",new user:" + LogUtils.toSafeText(userName));
            // The early return needs both the name and the password to match the current
            // configuration; a change to either one passes through.
            if (userName.equals(getUsername()) && pwd.equals(getPwd()))
            {
                MyLog.i("XMPP", "userName & pwd is same as old. no need setLoginInfo!");
                return;
            }
  
            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
            try {
            builder.setUsernameAndPassword(userName, pwd).setResource(String.valueOf(resource));
            } catch (XmppStringprepException e) {
            	MyLog.i("XMPP", "setLoginInfo  error, resource prepared error");
            }
        }
        else
        {
            MyLog.i("XMPP", "userName or pwd is empty!");
        }
    }
    
    public String getPwd()
    {
        if (null == super.getConfiguration())
        {
            return null;
        }
        
        return super.getConfiguration().getPassword();
    }
    
    public String getUsername() 
    {
        if (null == super.getConfiguration())
        {
            return null;
        }
        
        // String.valueOf turns a null username into the text "null" rather than null, while a
        // missing configuration still yields a real null.
        return String.valueOf(super.getConfiguration().getUsername());
    }


    /**
     * 设置Token鉴权
     */
    public void setXmppTokenAuthMode(boolean setTokenAuth)
    {
        if (setTokenAuth)
        {
            MyLog.i("XMPP", "TokenSelectedSaslAuthentication create");
            
            // Registration and the blacklist are static in SASLAuthentication, so enabling both
            // adds the mechanism and lifts any earlier block on "TOKEN" for all connections.
            SASLAuthentication.registerSASLMechanism(new SASLTokenMechanism());
            SASLAuthentication.unBlacklistSASLMechanism("TOKEN");
        }
        else 
        {
            MyLog.i("XMPP", "TokenSelectedSaslAuthentication removed");
            
            // Disabling unregisters by class name and also blacklists "TOKEN", so the mechanism is
            // excluded by name as well as removed from the registry.
            SASLAuthentication.unregisterSASLMechanism (SASLTokenMechanism.class.getName());
            SASLAuthentication.blacklistSASLMechanism("TOKEN");
        }
    }
}
