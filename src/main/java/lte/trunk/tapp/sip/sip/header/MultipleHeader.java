/*
 * Groups headers that share one name, in insertion order; toString joins the wire lines of the
 * headers, one line per header.
 */
package lte.trunk.tapp.sip.sip.header;

import java.util.Vector;

/**
 * Several headers of one name, kept in order.
 */
public class MultipleHeader
{
    private String mName;

    private Vector<Header> mHeaders = new Vector<Header>();

    public MultipleHeader(String name)
    {
        mName = name;
    }

    public MultipleHeader(Vector<Header> headers)
    {
        // The name is taken from the first header and is null for an empty list; the names of
        // later headers are not checked.
        mName = headers.isEmpty() ? null : headers.elementAt(0).getName();
        mHeaders.addAll(headers);
    }

    public String getName()
    {
        return mName;
    }

    public void addBottom(Header header)
    {
        mHeaders.add(header);
    }

    public Vector<Header> getHeaders()
    {
        // Returns the live vector, so changes made through it change this group.
        return mHeaders;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (Header header : mHeaders)
        {
            sb.append(header);
        }
        return sb.toString();
    }
}
