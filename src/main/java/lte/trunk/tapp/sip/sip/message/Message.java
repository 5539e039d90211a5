/*
 * Represents a SIP request or response as a request line or status line, an ordered list of
 * generic Header objects and a body string. parse turns received text into this form, expanding
 * compact header names and joining folded lines. Typed getters such as getCSeqHeader wrap the
 * first matching Header in a new typed object, so edits to it reach the message only when a setter
 * writes it back. toString rebuilds the wire form and always recomputes Content-Length from the
 * UTF-8 byte count of the body.
 */
package lte.trunk.tapp.sip.sip.message;

import java.util.Vector;

import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.address.SipURL;
import lte.trunk.tapp.sip.sip.header.AcceptContactHeader;
import lte.trunk.tapp.sip.sip.header.AcceptHeader;
import lte.trunk.tapp.sip.sip.header.AllowEventsHeader;
import lte.trunk.tapp.sip.sip.header.AuthenticationInfoHeader;
import lte.trunk.tapp.sip.sip.header.AuthorizationHeader;
import lte.trunk.tapp.sip.sip.header.CSeqHeader;
import lte.trunk.tapp.sip.sip.header.CallIdHeader;
import lte.trunk.tapp.sip.sip.header.ContactHeader;
import lte.trunk.tapp.sip.sip.header.EventHeader;
import lte.trunk.tapp.sip.sip.header.ExpiresHeader;
import lte.trunk.tapp.sip.sip.header.Header;
import lte.trunk.tapp.sip.sip.header.MultipleHeader;
import lte.trunk.tapp.sip.sip.header.ProxyAuthenticateHeader;
import lte.trunk.tapp.sip.sip.header.ProxyAuthorizationHeader;
import lte.trunk.tapp.sip.sip.header.RequestLine;
import lte.trunk.tapp.sip.sip.header.SessionExpiresHeader;
import lte.trunk.tapp.sip.sip.header.StatusLine;
import lte.trunk.tapp.sip.sip.header.UserAgentHeader;
import lte.trunk.tapp.sip.sip.header.ViaHeader;
import lte.trunk.tapp.sip.sip.header.WwwAuthenticateHeader;

/**
 * A SIP request or response: the first line, the headers in order and the body.
 */
public class Message extends BaseSipMethods
{
    /**
     * A parsed message has exactly one of the request line and status line set; isRequest and
     * isResponse test these two fields.
     */
    private RequestLine mRequestLine;

    private StatusLine mStatusLine;

    /**
     * Headers in wire order; a name may repeat, and every lookup compares names ignoring case.
     */
    private Vector<Header> mHeaders = new Vector<Header>();

    /**
     * Body text after the blank line; null when there is none.
     */
    private String mBody;

    /**
     * Source "ip:port" of a received message, null for one built here.
     */
    private String mRemoteAddress;

    /**
     * An empty message is neither a request nor a response until setRequestLine or setStatusLine
     * is called.
     */
    public Message()
    {
    }

    /**
     * Each Header is duplicated, so editing the headers of the copy leaves the source alone; the
     * first-line objects and the body are shared.
     */
    public Message(Message msg)
    {
        mRequestLine = msg.mRequestLine;
        mStatusLine = msg.mStatusLine;
        for (Header header : msg.mHeaders)
        {
            mHeaders.add(new Header(header));
        }
        mBody = msg.mBody;
        mRemoteAddress = msg.mRemoteAddress;
    }

    /**
     * Parses a received message; returns null when the text is no SIP message.
     */
    public static Message parse(String text, String remoteAddress)
    {
        // The head ends at the first blank line. A CRLF CRLF separator is tried first and a bare
        // LF LF second, and sepLen records the separator's length so the body starts right after
        // it.
        int end = text.indexOf("\r\n\r\n");
        int sepLen = 4;
        if (end < 0)
        {
            end = text.indexOf("\n\n");
            sepLen = 2;
        }
        // With no blank line, the whole text is the head and no body is taken.
        String head = (end < 0) ? text : text.substring(0, end);
        // The optional CR accepts both CRLF and bare LF line endings.
        String[] lines = head.split("\r?\n");
        if (lines.length == 0 || lines[0].trim().length() == 0)
        {
            return null;
        }
        Message msg = new Message();
        msg.mRemoteAddress = remoteAddress;
        // Splitting into at most three parts keeps a reason phrase with spaces whole: "SIP/2.0 404
        // Not Found" gives code 404 and reason "Not Found". The third part of a request line, the
        // version, is ignored.
        String[] first = lines[0].trim().split(" ", 3);
        if (first.length < 2)
        {
            return null;
        }
        try
        {
            // A first word starting with "SIP/" marks a response; anything else is read as a
            // method and a request URI.
            if (first[0].startsWith("SIP/"))
            {
                // A status line without a reason phrase gets an empty reason, not null.
                msg.mStatusLine = new StatusLine(Integer.parseInt(first[1]), (first.length > 2) ? first[2] : "");
            }
            else
            {
                msg.mRequestLine = new RequestLine(first[0], new SipURL(first[1]));
            }
        }
        catch (NumberFormatException e)
        {
            // A non-numeric status code rejects the whole text.
            return null;
        }
        Header last = null;
        for (int i = 1; i < lines.length; i++)
        {
            String line = lines[i];
            // A line starting with a space or tab folds into the previous header, trimmed and
            // joined with one space: "Subject: a" followed by " b" gives "a b".
            if ((line.startsWith(" ") || line.startsWith("\t")) && last != null)
            {
                last.setValue(last.getHeaderValue() + " " + line.trim());
                continue;
            }
            int colon = line.indexOf(':');
            // Lines without a colon, or that start with one, are skipped rather than failing the
            // parse.
            if (colon <= 0)
            {
                continue;
            }
            // Name and value are trimmed, and a one-letter compact name is replaced by its full
            // form.
            last = new Header(fullName(line.substring(0, colon).trim()), line.substring(colon + 1).trim());
            msg.mHeaders.add(last);
        }
        // A body is taken only when text follows the separator.
        if (end >= 0 && end + sepLen < text.length())
        {
            msg.mBody = text.substring(end + sepLen);
            Header length = msg.getHeader("Content-Length");
            if (length != null)
            {
                try
                {
                    int len = Integer.parseInt(length.getHeaderValue().trim());
                    // Content-Length can only shorten the body: with length 5 and body "hello"
                    // plus CRLF, the body becomes "hello", while a body shorter than the length is
                    // kept as received.
                    if (len < msg.mBody.length())
                    {
                        msg.mBody = msg.mBody.substring(0, len);
                    }
                }
                catch (NumberFormatException e)
                {
                    // A non-numeric Content-Length keeps everything after the separator as the
                    // body.
                    msg.mBody = text.substring(end + sepLen);
                }
            }
        }
        return msg;
    }

    /**
     * Expands the compact header forms.
     */
    private static String fullName(String name)
    {
        // Longer names pass through unchanged. A single letter is matched ignoring case, so "I"
        // and "i" both give Call-ID, and an unlisted letter is returned as it came.
        if (name.length() != 1)
        {
            return name;
        }
        switch (Character.toLowerCase(name.charAt(0)))
        {
            case 'i': return "Call-ID";
            case 'm': return "Contact";
            case 'e': return "Content-Encoding";
            case 'l': return "Content-Length";
            case 'c': return "Content-Type";
            case 'f': return "From";
            case 's': return "Subject";
            case 'k': return "Supported";
            case 't': return "To";
            case 'v': return "Via";
            case 'o': return "Event";
            case 'u': return "Allow-Events";
            case 'x': return "Session-Expires";
            default: return name;
        }
    }

    public boolean isRequest()
    {
        return mRequestLine != null;
    }

    public boolean isResponse()
    {
        return mStatusLine != null;
    }

    public void setRequestLine(RequestLine requestLine)
    {
        mRequestLine = requestLine;
    }

    public void setStatusLine(StatusLine statusLine)
    {
        mStatusLine = statusLine;
    }

    public RequestLine getRequestLines()
    {
        return mRequestLine;
    }

    public StatusLine getStatusLines()
    {
        return mStatusLine;
    }

    /**
     * The method of the request line, or of the CSeq for a response.
     */
    public String getMethodId()
    {
        if (mRequestLine != null)
        {
            return mRequestLine.getMethod();
        }
        // The only method a response carries is the CSeq one, so a 200 to an INVITE gives
        // "INVITE"; the result is null when the response has no CSeq.
        return getTransactionSipMethod();
    }

    /**
     * The method of the CSeq header, which names the transaction of a request and its responses.
     */
    public String getTransactionSipMethod()
    {
        CSeqHeader cseq = getCSeqHeader();
        return (cseq == null) ? null : cseq.getMethod();
    }

    public void setRemoteAddress(String remoteAddress)
    {
        mRemoteAddress = remoteAddress;
    }

    public String getRemoteAddress()
    {
        return mRemoteAddress;
    }

    public String getBody()
    {
        return mBody;
    }

    public boolean hasBody()
    {
        // Null and the empty string both count as no body.
        return mBody != null && mBody.length() > 0;
    }

    /**
     * Sets Content-Type (and Content-Disposition when given) with the body; a null body removes
     * all three.
     */
    public void setBody(String contentType, String contentDisposition, String body)
    {
        // The old Content-Type and Content-Disposition are removed first, so a new body never
        // keeps the previous body's type; an empty content type adds no header.
        removeHeader("Content-Type");
        removeHeader("Content-Disposition");
        mBody = body;
        if (body != null && contentType != null && contentType.length() > 0)
        {
            setHeader(new Header("Content-Type", contentType));
        }
        if (body != null && contentDisposition != null)
        {
            setHeader(new Header("Content-Disposition", contentDisposition));
        }
    }

    public void setBody(String body)
    {
        // Replaces only the body text; the content headers stay as they are.
        mBody = body;
    }

    // ------------------------------------------------------------------ generic header access

    public boolean hasHeader(String name)
    {
        return getHeader(name) != null;
    }

    /**
     * The first header of this name.
     */
    public Header getHeader(String name)
    {
        // Returns the first match in wire order, so for Via this is the top header.
        for (Header header : mHeaders)
        {
            if (header.getName().equalsIgnoreCase(name))
            {
                return header;
            }
        }
        return null;
    }

    public Vector<Header> getHeaders(String name)
    {
        // Always a new vector, empty when nothing matches, but it holds the message's own Header
        // objects, so changing them changes the message.
        Vector<Header> result = new Vector<Header>();
        for (Header header : mHeaders)
        {
            if (header.getName().equalsIgnoreCase(name))
            {
                result.add(header);
            }
        }
        return result;
    }

    /**
     * Replaces every header of this name by the given one, at the place of the first.
     */
    public void setHeader(Header header)
    {
        int index = -1;
        // The backward scan keeps indices valid while removing and leaves index at the first
        // match: [A, X, B, X] with a new X removes positions 3 and 1, then inserts at 1, giving
        // [A, X', B].
        for (int i = mHeaders.size() - 1; i >= 0; i--)
        {
            if (mHeaders.get(i).getName().equalsIgnoreCase(header.getName()))
            {
                mHeaders.remove(i);
                index = i;
            }
        }
        if (index < 0)
        {
            // With no header of this name, the new one goes to the bottom.
            mHeaders.add(header);
        }
        else
        {
            mHeaders.add(index, header);
        }
    }

    /**
     * Adds a header at the top (true) or after the last header of its name, else at the bottom.
     */
    public void addHeader(Header header, boolean top)
    {
        if (top)
        {
            mHeaders.add(0, header);
            return;
        }
        // The backward search finds the last header of the same name, so a new Contact, for
        // example, lands right after the existing ones and same-name headers stay together.
        for (int i = mHeaders.size() - 1; i >= 0; i--)
        {
            if (mHeaders.get(i).getName().equalsIgnoreCase(header.getName()))
            {
                mHeaders.add(i + 1, header);
                return;
            }
        }
        mHeaders.add(header);
    }

    public void addHeaders(Vector<Header> headers, boolean top)
    {
        for (int i = 0; headers != null && i < headers.size(); i++)
        {
            if (top)
            {
                // Inserting at index i rather than 0 keeps the given list in its own order at the
                // top; a null list adds nothing.
                mHeaders.add(i, headers.get(i));
            }
            else
            {
                addHeader(headers.get(i), false);
            }
        }
    }

    public void removeHeader(String name)
    {
        // The scan runs backward, so a removal never shifts a header that is still to be checked.
        for (int i = mHeaders.size() - 1; i >= 0; i--)
        {
            if (mHeaders.get(i).getName().equalsIgnoreCase(name))
            {
                mHeaders.remove(i);
            }
        }
    }

    /**
     * A parameter of the first header that carries it, e.g. "priority" or "tag".
     */
    public String getParameter(String name)
    {
        // Every header is searched in order, not just one name, so "tag" comes from whichever of
        // From or To appears first.
        for (Header header : mHeaders)
        {
            String value = header.getParameter(name);
            if (value != null)
            {
                return value;
            }
        }
        return null;
    }

    public boolean hasParameter(String name)
    {
        return getParameter(name) != null;
    }

    // ------------------------------------------------------------------ typed headers

    public CSeqHeader getCSeqHeader()
    {
        Header header = getHeader("CSeq");
        // Typed getters wrap the first header of their name in a new object, or return null; edits
        // to that object reach the message only through a setter.
        return (header == null) ? null : new CSeqHeader(header);
    }

    public boolean hasCSeqHeader()
    {
        return hasHeader("CSeq");
    }

    public void setCSeqHeader(CSeqHeader header)
    {
        // Typed setters use setHeader, so they replace every header of that name, at the place of
        // the first.
        setHeader(header);
    }

    public CallIdHeader getCallIdHeader()
    {
        Header header = getHeader("Call-ID");
        return (header == null) ? null : new CallIdHeader(header);
    }

    public boolean hasCallIdHeader()
    {
        return hasHeader("Call-ID");
    }

    public void setCallIdHeader(CallIdHeader header)
    {
        setHeader(header);
    }

    public String getCallId()
    {
        CallIdHeader header = getCallIdHeader();
        return (header == null) ? null : header.getCallId();
    }

    public boolean hasContactHeader()
    {
        return hasHeader("Contact");
    }

    public MultipleHeader getContactHeaders()
    {
        Vector<Header> contacts = getHeaders("Contact");
        // Returns null rather than an empty group when no Contact exists; the grouped Header
        // objects are the stored ones.
        return contacts.isEmpty() ? null : new MultipleHeader(contacts);
    }

    public ContactHeader getContactHeader()
    {
        Header header = getHeader("Contact");
        return (header == null) ? null : new ContactHeader(header);
    }

    public void setContactHeader(ContactHeader header)
    {
        setHeader(header);
    }

    public void setContactHeaders(MultipleHeader headers)
    {
        // After all Contacts are removed, the first given header goes to the bottom and each next
        // one right after the last, so they end in the given order.
        removeHeader("Contact");
        for (Header header : headers.getHeaders())
        {
            addHeader(header, false);
        }
    }

    public ExpiresHeader getExpiresHeader()
    {
        Header header = getHeader("Expires");
        return (header == null) ? null : new ExpiresHeader(header);
    }

    public void setExpiresHeader(ExpiresHeader header)
    {
        setHeader(header);
    }

    public boolean hasAuthenticationInfoHeader()
    {
        return hasHeader("Authentication-Info");
    }

    public AuthenticationInfoHeader getAuthenticationInfoHeader()
    {
        Header header = getHeader("Authentication-Info");
        return (header == null) ? null : new AuthenticationInfoHeader(header);
    }

    public boolean hasWwwAuthenticateHeader()
    {
        return hasHeader("WWW-Authenticate");
    }

    public WwwAuthenticateHeader getWwwAuthenticateHeader()
    {
        Header header = getHeader("WWW-Authenticate");
        return (header == null) ? null : new WwwAuthenticateHeader(header);
    }

    public boolean hasProxyAuthenticateHeader()
    {
        return hasHeader("Proxy-Authenticate");
    }

    public ProxyAuthenticateHeader getProxyAuthenticateHeader()
    {
        Header header = getHeader("Proxy-Authenticate");
        return (header == null) ? null : new ProxyAuthenticateHeader(header);
    }

    public void setAuthorizationHeader(AuthorizationHeader header)
    {
        setHeader(header);
    }

    public void setProxyAuthorizationHeader(ProxyAuthorizationHeader header)
    {
        setHeader(header);
    }

    public UserAgentHeader getUserAgentHeader()
    {
        Header header = getHeader("User-Agent");
        if (header == null)
        {
            // A response carries Server in this role; the wrapper keeps the name of the header it
            // found.
            header = getHeader("Server");
        }
        return (header == null) ? null : new UserAgentHeader(header);
    }

    /**
     * The top Via header (a copy: change it, then removeViaHeader and addViaHeader).
     */
    public ViaHeader getViaHeader()
    {
        Header header = getHeader("Via");
        return (header == null) ? null : new ViaHeader(header);
    }

    public void addViaHeader(ViaHeader header)
    {
        // Goes to the top of the whole header list, not only above the other Via headers.
        addHeader(header, true);
    }

    /**
     * Removes the top Via header.
     */
    public void removeViaHeader()
    {
        for (int i = 0; i < mHeaders.size(); i++)
        {
            if (mHeaders.get(i).getName().equalsIgnoreCase("Via"))
            {
                mHeaders.remove(i);
                return;
            }
        }
    }

    public EventHeader getEventHd()
    {
        Header header = getHeader("Event");
        return (header == null) ? null : new EventHeader(header);
    }

    public void setEventHd(EventHeader header)
    {
        setHeader(header);
    }

    public void setAllowEventsHd(AllowEventsHeader header)
    {
        setHeader(header);
    }

    public SessionExpiresHeader getSessionExpiresHd()
    {
        Header header = getHeader("Session-Expires");
        return (header == null) ? null : new SessionExpiresHeader(header);
    }

    public void setAcceptHeader(AcceptHeader header)
    {
        setHeader(header);
    }

    public void removeAcceptHeader()
    {
        removeHeader("Accept");
    }

    public void setAcceptContactHeader(AcceptContactHeader header)
    {
        setHeader(header);
    }

    public NameAddress getFromAddress()
    {
        return addressOf(getHeader("From"));
    }

    public NameAddress getToAddress()
    {
        return addressOf(getHeader("To"));
    }

    public String getFromTag()
    {
        Header header = getHeader("From");
        // Header.getParameter skips any ';' inside angle brackets, so a URI parameter is never
        // taken for the tag.
        return (header == null) ? null : header.getParameter("tag");
    }

    public String getToTag()
    {
        Header header = getHeader("To");
        return (header == null) ? null : header.getParameter("tag");
    }

    private static NameAddress addressOf(Header header)
    {
        if (header == null)
        {
            return null;
        }
        String value = header.getHeaderValue();
        int gt = value.indexOf('>');
        // The address ends at the first ';' after the closing '>', so header parameters such as
        // tag are dropped while any ';' inside the brackets stays. "<sip:a@h;user=phone>;tag=9"
        // gives "<sip:a@h;user=phone>". With no '>', the search starts at 0 and cuts at the first
        // ';'.
        int semi = value.indexOf(';', Math.max(gt, 0));
        return new NameAddress((semi < 0) ? value : value.substring(0, semi));
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Writes the request line when present, otherwise the status line.
        sb.append(isRequest() ? mRequestLine.toString() : mStatusLine.toString());
        for (Header header : mHeaders)
        {
            // Any stored Content-Length is skipped and a fresh one is written last, so the sent
            // length matches the body even after setBody.
            if (!header.getName().equalsIgnoreCase("Content-Length"))
            {
                sb.append(header);
            }
        }
        String body = (mBody == null) ? "" : mBody;
        int length;
        try
        {
            // Counts UTF-8 bytes, so an é in the body adds 2; the catch falls back to the
            // character count.
            length = body.getBytes("UTF-8").length;
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            length = body.length();
        }
        // Content-Length is followed by the blank line and then the body; a null body goes out as
        // an empty one with length 0.
        sb.append("Content-Length: ").append(length).append("\r\n\r\n").append(body);
        return sb.toString();
    }
}
