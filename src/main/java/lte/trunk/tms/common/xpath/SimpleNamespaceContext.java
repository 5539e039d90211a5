/*
 * Resolves namespace prefixes while XPath expressions are evaluated. The xml and xmlns prefixes
 * map to their fixed URIs and back again, and every other prefix resolves to no namespace.
 */
package lte.trunk.tms.common.xpath;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * The namespace context of Xpath: the paths carry no prefixes (initXpathStr removes "*:"), so
 * only the predefined xml and xmlns prefixes are bound.
 */
public class SimpleNamespaceContext implements NamespaceContext
{
    @Override
    public String getNamespaceURI(String prefix)
    {
        if (XMLConstants.XML_NS_PREFIX.equals(prefix))
        {
            return XMLConstants.XML_NS_URI;
        }
        if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix))
        {
            return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
        }
        // Any other prefix, including the empty default, yields the empty URI, so names match only
        // elements without a namespace.
        return XMLConstants.NULL_NS_URI;
    }

    @Override
    public String getPrefix(String namespaceURI)
    {
        if (XMLConstants.XML_NS_URI.equals(namespaceURI))
        {
            return XMLConstants.XML_NS_PREFIX;
        }
        if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespaceURI))
        {
            return XMLConstants.XMLNS_ATTRIBUTE;
        }
        // URIs other than the two fixed ones have no prefix.
        return null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI)
    {
        String prefix = getPrefix(namespaceURI);
        // The iterator is empty or holds one prefix.
        return (prefix == null) ? Collections.<String>emptyIterator() : Collections.singletonList(prefix).iterator();
    }
}
