/*
 * Extends Smack's version IQ with an optional capability child element. Serialization writes the
 * standard name, version and os children and then capability. VspProvider parses incoming query
 * elements back into a VersionPro, and PacketUtil registers it under this element and namespace.
 */
package lte.trunk.tapp.platform.xmpp.packet;

import android.text.TextUtils;

import lte.trunk.tapp.sdk.log.MyLog;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.iqversion.packet.Version;
import org.xmlpull.v1.XmlPullParser;

public class VersionPro extends Version
{

    public static final String NAMESPACE = "jabber:iq:version";

    public static final String ELEMENT = "query";

    /**
     * May be null; optElement then writes no capability element.
     */
    private String capability;

    public VersionPro(String name, String version, String os, String capability)
    {
        super(name, version, os);
        this.capability = capability;
    }

    /**
     * Leaves every field unset; VersionTranslatorPro uses such an instance only as a type-check
     * target.
     */
    protected VersionPro()
    {
    }

    public String getCapability()
    {
        return capability;
    }

    public void setCapability(String capability)
    {
        this.capability = capability;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        super.getIQChildElementBuilder(xml);
        xml.optElement("capability", capability);
        return xml;
    }

    // 版本查询包的解析，包含capability扩展
    public static class VspProvider extends IQProvider
    {
        private static final String TAG = "VspProvider";

        @Override
        public Element parse(XmlPullParser parser, int initialDepth) throws Exception
        {
            String name = null;
            String version = null;
            String os = null;
            String capability = null;
            boolean done = false;
            MyLog.d(TAG, TAG + "  parseIQ");
            while (!done)
            {
                int eventType = parser.next();
                // Read for every event, but used only in the start and end tag branches, where an
                // element name is present.
                String localName = parser.getName();
                if (eventType == XmlPullParser.START_TAG)
                {
                    if (localName.equals("name"))
                    {
                        // nextText consumes the element's text and its closing tag, so the end
                        // tags of these children never reach the END_TAG branch.
                        name = parser.nextText();
                    }
                    else if (localName.equals("version"))
                    {
                        version = parser.nextText();
                    }
                    else if (localName.equals("os"))
                    {
                        os = parser.nextText();
                    }
                    else if (localName.equals("capability"))
                    {
                        capability = parser.nextText();
                    }
                }
                else if (eventType == XmlPullParser.END_TAG)
                {
                    // Parsing ends only at the query closing tag on the starting depth.
                    if (parser.getDepth() == initialDepth && localName.equals(ELEMENT))
                    {
                        done = true;
                    }
                }
            }

            // Capability is set only when non-empty, so an empty capability element leaves it null
            // and it is then omitted on serialization.
            VersionPro result = new VersionPro(name, version, os, null);
            if (!TextUtils.isEmpty(capability))
            {
                result.setCapability(capability);
            }
            MyLog.i(TAG, TAG + "  parseIQ capability=" + capability);

            return result;
        }
    }
}
