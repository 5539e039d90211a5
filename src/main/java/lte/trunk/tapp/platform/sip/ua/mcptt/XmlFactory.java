/*
 * Builds the XML bodies that the MCPTT client sends: mcpttinfo parameter documents, resource
 * lists, an MBMS usage report, a location report and a presence document. Most public methods
 * follow one path. They get a fresh empty Document from createDocument, call a root helper that
 * attaches the root element and returns the inner container, and append detached child elements
 * built by the small private factories. getOutputStream then serializes the tree and the method
 * returns it as a String. The presence, CMC and GMC builders instead concatenate markup directly
 * into a StringBuffer. No state is shared between calls, and any builder failure is logged and
 * reported to the caller as null.
 */
package lte.trunk.tapp.platform.sip.ua.mcptt;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stateless static utility: every builder method creates its own Document or buffer, so calls do
 * not affect each other.
 */
public class XmlFactory
{
    /**
     * Log tag used by every MyLog.i call in this class; each message names the failing method and
     * exception type.
     */
    private static final String TAG = "XmlFactory";
    
    public static final boolean ISDEBUG = false;
    
    /**
     * create Listening status MCPTT Info Xml
     * 
     * @param mcpttGroupId
     * @return String xml
     * @throws DOMException
     */
    public static String createListeningStatusMcpttInfoXml(String mcpttGroupId)
    {
        // Stays null until serialization has produced a stream, so the finally block only closes a
        // stream that actually exists.
        OutputStream out = null;
        try
        {
            // createDocument has already logged the parser failure, so this caller just returns
            // null without a message of its own.
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            // The helper appends the mcpttinfo root to doc and returns its mcptt-Params child, so
            // everything appended below lands inside mcptt-Params.
            Element eleMcpttParams = createMcpttInfoAndParamsElement(doc);
            // Result shape: <mcpttinfo><mcptt-Params><mcptt-request-uri
            // type="Normal"><mcpttURI>mcpttGroupId</mcpttURI></mcptt-request-uri></mcptt-Params></mcpttinfo>.
            eleMcpttParams.appendChild(createMcpttRequestUriElement(doc, mcpttGroupId));
            
            // Output xml
            out = getOutputStream(doc);
            
            // ByteArrayOutputStream.toString decodes the serialized bytes with the platform
            // default charset, not with the encoding named in the XML declaration.
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            // TransformerConfigurationException extends TransformerException, so this narrower
            // catch must stay before the broader one; both paths log and return null.
            MyLog.i(TAG, "createListeningStatusMcpttInfoXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "createListeningStatusMcpttInfoXml, TransformerException");
            
            return null;
        }
        finally
        {
            // Closing a ByteArrayOutputStream has no effect on its contents; the string has
            // already been taken, so any close failure is only logged.
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "createListeningStatusMcpttInfoXml, Exception");
                }
            }
            
        }
    }
    
    /**
     * create MCPTT Info Xml include request uri.
     * 
     * @param mcpttId
     * @return String xml
     * @throws DOMException
     */
    public static String createRequestUriMcpttInfoXml(String mcpttId)
    {
        // Same pipeline as the listening-status builder; for the same argument both methods
        // produce identical XML, because they call the same two helpers.
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            Element eleMcpttParams = createMcpttInfoAndParamsElement(doc);
            eleMcpttParams.appendChild(createMcpttRequestUriElement(doc, mcpttId));
            
            // Output xml
            out = getOutputStream(doc);
            
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "createRequestUriMcpttInfoXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "createRequestUriMcpttInfoXml, TransformerException");
            
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "createRequestUriMcpttInfoXml, Exception");
                }
            }
        }
    }
    
    /**
     * create MCPTT Info Xml include request uri.
     * 
     * @param mcpttGroupId
     * @return String xml
     * @throws DOMException
     */
    public static String createOnDemandCallMcpttInfoXml(String sessionType, String mcpttGroupId, String mcpttClientId, boolean isEmegency)
    {
        // Null-guarded stream shared with the finally block, as in the other DOM builders.
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            // Children are serialized in append order: session-type, mcptt-client-id,
            // mcptt-request-uri, then the optional emergency pair.
            Element eleMcpttParams = createMcpttInfoAndParamsElement(doc);
            eleMcpttParams.appendChild(createMcpttSessionTypeElement(doc, sessionType));
            eleMcpttParams.appendChild(createMcpttClientIdElement(doc, mcpttClientId));
            eleMcpttParams.appendChild(createMcpttRequestUriElement(doc, mcpttGroupId));
            // For an emergency call, alert-ind (mcpttBoolean false) is added first and
            // emergency-ind (mcpttBoolean true) second; a non-emergency call omits both elements
            // rather than sending false values.
            if (isEmegency)
            {
                eleMcpttParams.appendChild(createMcpttAlertIndElement(doc));
                eleMcpttParams.appendChild(createMcpttEmegencyIndElement(doc));
            }
            
            // Output xml
            out = getOutputStream(doc);
            
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "createOnDemandCallMcpttInfoXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "createOnDemandCallMcpttInfoXml, TransformerException");
            
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "createOnDemandCallMcpttInfoXml, Exception");
                }
            }
            
        }
    }
    
    /**
     * create MCPTT Info Xml include session type and emergency ind.
     * 
     * @param sessionType
     * @return String xml
     * @throws DOMException
     */
    public static String createAudioOrVideoCallMcpttInfoXml(String sessionType, boolean isEmegency)
    {
        // Stream starts null so the finally block can skip closing when serialization never ran.
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            // Only session-type and, optionally, emergency-ind are written; unlike the on-demand
            // call, no alert-ind, client id or request URI is added.
            Element eleMcpttParams = createMcpttInfoAndParamsElement(doc);
            eleMcpttParams.appendChild(createMcpttSessionTypeElement(doc, sessionType));
            if (isEmegency)
            {
                eleMcpttParams.appendChild(createMcpttEmegencyIndElement(doc));
            }
            
            // Output xml
            out = getOutputStream(doc);
            
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "createAudioOrVideoCallMcpttInfoXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "createAudioOrVideoCallMcpttInfoXml, TransformerException");
            
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "createAudioOrVideoCallMcpttInfoXml, Exception");
                }
            }
            
        }
    }
    
    /**
     * create MCPTT Info Xml include request uri and request type of group selection change.
     * 
     * @param mcpttGroupId
     * @param requestType
     * @return String xml
     * @throws DOMException
     */
    public static String createGroupSelectionChangeMcpttInfoXml(String mcpttGroupId, String requestType)
    {
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            // Produces request-uri first and request-type second, for example <mcptt-request-uri
            // type="Normal"><mcpttURI>G</mcpttURI></mcptt-request-uri><request-type
            // type="Normal"><mcpttString>R</mcpttString></request-type>.
            Element eleMcpttParams = createMcpttInfoAndParamsElement(doc);
            
            eleMcpttParams.appendChild(createMcpttRequestUriElement(doc, mcpttGroupId));
            eleMcpttParams.appendChild(createMcpttRequestTypeElement(doc, requestType));
            
            // Output xml
            out = getOutputStream(doc);
            
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "createGroupSelectionChangeMcpttInfoXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "createGroupSelectionChangeMcpttInfoXml, TransformerException");
            
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "createGroupSelectionChangeMcpttInfoXml, Exception");
                }
            }
            
        }
    }
    
    /**
     * createEntryListResourceListXml
     * 
     * @param entryUri
     *            基本会话URI（一般包括user与host两部分）
     * @param copyControl
     *            value of the cc:copyControl attribute.
     * @return String xml
     * @throws DOMException
     */
    public static String createEntryListResourceListXml(String entryUri, String copyControl)
    {
        // Stream starts null so the finally block only closes one that exists.
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            // The resource-lists root declares the cc prefix that the entry's copyControl
            // attribute depends on, so the root must be created before the entry is attached.
            Element resourceListsListEle = createResourceListsAndListElement(doc);
            // With entryUri "U" and copyControl "C" the body is <resource-lists ...><list><entry
            // uri="U" cc:copyControl="C"/></list></resource-lists>, holding exactly one entry.
            resourceListsListEle.appendChild(createResourceListsEntryElement(doc, entryUri, copyControl));
            
            // Output xml
            out = getOutputStream(doc);
            
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "createEntryListResourceListXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "createEntryListResourceListXml, TransformerException");
            
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "createEntryListResourceListXml, Exception");
                }
            }
            
        }
    }
    
    /**
     * domCreatMcpttMbmsUsageInfoXml:<br>
     * create MbmsUsage xml.
     * 
     * @param isListening
     * @param sessionId<br>
     *            could be null.
     * @param isApplicationTmgiChanged<br>
     *            add the general-purpose element only when true.
     * @param tmgiList<br>
     *            could be null.
     */
    public static String domCreatMcpttMbmsUsageInfoXml(boolean isListening, String sessionId, boolean isApplicationTmgiChanged, List<String> tmgiList)
    {
        // Stream starts null so the finally block can tell whether serialization ran.
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            // The root is built inline here, not through createMcpttInfoAndParamsElement, so it
            // carries only the default namespace and no xsi declaration.
            Element eleMcpttMbmsUsageInfo = doc.createElement("mcptt-mbms-usage-info");
            eleMcpttMbmsUsageInfo.setAttribute("xmlns", "urn:3gpp:ns:mcpttInfo:1.0");
            doc.appendChild(eleMcpttMbmsUsageInfo);
            
            // This outer mbms-listening-status is a container; the status text goes into a nested
            // element of the same name, and the optional children are siblings of that nested
            // element.
            Element eleMbmsListeningStatus = doc.createElement("mbms-listening-status");
            eleMcpttMbmsUsageInfo.appendChild(eleMbmsListeningStatus);
            
            Element eleMbmsListeningStatusItem = doc.createElement("mbms-listening-status");
            // isListening true gives "listening", false gives "not-listening".
            String listeningStatus = isListening ? "listening" : "not-listening";
            eleMbmsListeningStatusItem.appendChild(doc.createTextNode(listeningStatus));
            eleMbmsListeningStatus.appendChild(eleMbmsListeningStatusItem);
            
            // TextUtils.isEmpty is true for both null and "", so neither value produces a
            // session-identity element.
            if (!TextUtils.isEmpty(sessionId))
            {
                Element eleSessionIdentity = doc.createElement("session-identity");
                eleSessionIdentity.appendChild(doc.createTextNode(sessionId));
                eleMbmsListeningStatus.appendChild(eleSessionIdentity);
            }
            
            if (isApplicationTmgiChanged)
            {
                Element eleGeneralPurpose = doc.createElement("general-purpose");
                // The text of general-purpose mirrors isListening; isApplicationTmgiChanged only
                // decides whether the element appears. For example, isListening false with the
                // flag true yields <general-purpose>false</general-purpose>.
                String purpose = isListening ? "true" : "false";
                eleGeneralPurpose.appendChild(doc.createTextNode(purpose));
                eleMbmsListeningStatus.appendChild(eleGeneralPurpose);
            }
            
            // A null or empty list adds no TMGI element; otherwise each string becomes one TMGI
            // element, in list order, after any session-identity and general-purpose.
            if (null != tmgiList && !tmgiList.isEmpty())
            {
                Element eleTmgi;
                for (String tmgi : tmgiList)
                {
                    eleTmgi = doc.createElement("TMGI");
                    eleTmgi.appendChild(doc.createTextNode(tmgi));
                    eleMbmsListeningStatus.appendChild(eleTmgi);
                }
            }
            
            // version is appended to the root after the listening-status container, so it always
            // serializes last, with the fixed text 1.
            Element eleVersion = doc.createElement("version");
            eleVersion.appendChild(doc.createTextNode("1"));
            eleMcpttMbmsUsageInfo.appendChild(eleVersion);
            
            // Output xml
            out = getOutputStream(doc);
            
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "domCreatMcpttMbmsUsageInfoXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "domCreatMcpttMbmsUsageInfoXml, TransformerException");
            
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "domCreatMcpttMbmsUsageInfoXml, Exception");
                }
            }
            
        }
    }
    
    /**
     * Builds the same elements as the on-demand call builder, but in a different order:
     * session-type, mcptt-request-uri, then mcptt-client-id, followed by the optional alert-ind
     * and emergency-ind pair.
     */
    public static String createMcpttReferMcpttInfoXml(int type, String sessionType, String mcpttGroupId, String mcpttClientId, boolean isEmegency)
    {
        // Stream starts null so the finally block only closes one that exists.
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            Element eleMcpttParams = createMcpttInfoAndParamsElement(doc);
            eleMcpttParams.appendChild(createMcpttSessionTypeElement(doc, sessionType));
            eleMcpttParams.appendChild(createMcpttRequestUriElement(doc, mcpttGroupId));
            eleMcpttParams.appendChild(createMcpttClientIdElement(doc, mcpttClientId));
            
            if (isEmegency)
            {
                eleMcpttParams.appendChild(createMcpttAlertIndElement(doc));
                eleMcpttParams.appendChild(createMcpttEmegencyIndElement(doc));
            }
            
            // Output xml
            out = getOutputStream(doc);
            
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "createMcpttReferMcpttInfoXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "createMcpttReferMcpttInfoXml, TransformerException");
            
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "createMcpttReferMcpttInfoXml, Exception");
                }
            }
            
        }
    }
    
    /**
     * domCreatMcpttRegisterInfoXml:<br>
     * create mcptt register info xml.
     * 
     * @param accessToken<br>
     *            could be null or "".
     * @param mcpttClientId<br>
     *            could be null or "".
     */
    public static String domCreatMcpttRegisterInfoXml(String accessToken, String mcpttClientId)
    {
        // Stream starts null so the finally block can skip the close.
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            // Root built inline without the xsi namespace that createMcpttInfoAndParamsElement
            // adds.
            Element eleMcpttInfo = doc.createElement("mcpttinfo");
            eleMcpttInfo.setAttribute("xmlns", "urn:3gpp:ns:mcpttInfo:1.0");
            doc.appendChild(eleMcpttInfo);
            
            Element eleMcpttParams = doc.createElement("mcptt-Params");
            eleMcpttInfo.appendChild(eleMcpttParams);
            
            // Here each value sits in an mcpttString child, whereas createMcpttClientIdElement
            // wraps the client id in mcpttURI, so the two forms are not interchangeable.
            Element eleMcpttAccessToken = doc.createElement("mcptt-access-token");
            eleMcpttAccessToken.setAttribute("type", "Normal");
            eleMcpttParams.appendChild(eleMcpttAccessToken);
            
            Element eleMcpttStringAccessToken = doc.createElement("mcpttString");
            eleMcpttStringAccessToken.appendChild(doc.createTextNode(accessToken));
            eleMcpttAccessToken.appendChild(eleMcpttStringAccessToken);
            
            // The client id element follows the access token element in the output, because of the
            // append order.
            Element eleMcpttClientId = doc.createElement("mcptt-client-id");
            eleMcpttClientId.setAttribute("type", "Normal");
            eleMcpttParams.appendChild(eleMcpttClientId);
            
            Element eleMcpttStringMcpttClientId = doc.createElement("mcpttString");
            eleMcpttStringMcpttClientId.appendChild(doc.createTextNode(mcpttClientId));
            eleMcpttClientId.appendChild(eleMcpttStringMcpttClientId);
            
            // Output xml
            out = getOutputStream(doc);
            
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "domCreatMcpttRegisterInfoXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "domCreatMcpttRegisterInfoXml, TransformerException");
            
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "domCreatMcpttRegisterInfoXml, Exception");
                }
            }
            
        }
    }
    
    /**
     * Serializes the whole Document into an in-memory byte stream, which the caller converts to a
     * String and closes. A new TransformerFactory and Transformer are created on every call, so no
     * transformer is shared between threads.
     */
    private static OutputStream getOutputStream(Document doc)
        throws TransformerConfigurationException, TransformerException
    {
        // Output xml
        Properties props = new Properties();
        props.setProperty("indent", "yes"); // set the output according to the format
        // Sets the output encoding and the encoding named in the XML declaration; callers still
        // decode the bytes with the default charset in toString.
        props.setProperty("encoding", "utf8");
        // mark the document as standalone in the xml declaration
        doc.setXmlStandalone(true);
        // TransformerFactory.newInstance picks the platform's default JAXP implementation; a
        // configuration failure surfaces as TransformerConfigurationException to the caller.
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer t = tf.newTransformer();
        // Properties are applied before transform runs, so both indentation and encoding affect
        // the single serialization below.
        t.setOutputProperties(props);
        DOMSource source = new DOMSource(doc);
        OutputStream out = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(out);
        // Writes the full tree, including the XML declaration, into the ByteArrayOutputStream.
        t.transform(source, result);
        
        return out;
    }
    
    /**
     * Returns a new empty Document for each call, or null after logging if no DocumentBuilder can
     * be configured; every caller checks for null before building.
     */
    private static Document createDocument()
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try
        {
            db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            
            return doc;
        }
        catch (ParserConfigurationException e)
        {
            MyLog.i(TAG, "createDocument, ParserConfigurationException");
        }
        
        return null;
    }
    
    /**
     * Attaches the mcpttinfo root directly to doc and returns its mcptt-Params child. A Document
     * holds only one element child, so this must be called once per document, before any other
     * root is appended. The namespaces are plain attributes on a non-namespace-aware element,
     * written out exactly as set.
     */
    private static Element createMcpttInfoAndParamsElement(Document doc)
    {
        Element eleMcpttInfo = doc.createElement("mcpttinfo");
        eleMcpttInfo.setAttribute("xmlns", "urn:3gpp:ns:mcpttInfo:1.0");
        eleMcpttInfo.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        doc.appendChild(eleMcpttInfo);
        
        Element eleMcpttParams = doc.createElement("mcptt-Params");
        eleMcpttInfo.appendChild(eleMcpttParams);
        
        return eleMcpttParams;
    }
    
    /**
     * Returns a detached element; the caller decides where to append it, and therefore its
     * position among siblings.
     */
    private static Element createMcpttRequestUriElement(Document doc,
        String uriValue)
    {
        // group ID or MCPTT ID
        Element eleMcpttRequestUri = doc.createElement("mcptt-request-uri");
        // Every request URI carries type="Normal"; the value itself goes in the nested mcpttURI
        // text.
        eleMcpttRequestUri.setAttribute("type", "Normal");
        
        Element eleMcpttUri = doc.createElement("mcpttURI");
        eleMcpttUri.appendChild(doc.createTextNode(uriValue));
        eleMcpttRequestUri.appendChild(eleMcpttUri);
        
        return eleMcpttRequestUri;
    }
    
 /**
  * Same shape as the request URI element, mcpttURI inside a type="Normal" wrapper, only with the
  * mcptt-client-id tag.
  */
 private static Element createMcpttClientIdElement(Document doc, String mcpttClientId)
    {
        // client ID
        Element eleMcpttRequestUri = doc.createElement("mcptt-client-id");
        eleMcpttRequestUri.setAttribute("type", "Normal");
        
        Element eleMcpttUri = doc.createElement("mcpttURI");
        eleMcpttUri.appendChild(doc.createTextNode(mcpttClientId));
        eleMcpttRequestUri.appendChild(eleMcpttUri);
        
        return eleMcpttRequestUri;
    }
 
    /**
     * session-type has neither a type attribute nor a wrapper; the argument is its direct text
     * content.
     */
    private static Element createMcpttSessionTypeElement(Document doc,
        String sessionType)
    {
        Element eleMcpttSessionType = doc.createElement("session-type");
        eleMcpttSessionType.appendChild(doc.createTextNode(sessionType));
        
        return eleMcpttSessionType;
    }

    
    /**
     * Always emits the value true; callers express "not an emergency" by leaving the element out,
     * except createReinviteCallMcpttInfoXml, which always adds it.
     */
    private static Element createMcpttEmegencyIndElement(Document doc)
    {
        // Emegency-ind
        Element eleMcpttEmegencyInd = doc.createElement("emergency-ind");
        eleMcpttEmegencyInd.setAttribute("type", "Normal");
        
        Element eleMcpttBoolean = doc.createElement("mcpttBoolean");
        eleMcpttBoolean.appendChild(doc.createTextNode("true"));
        eleMcpttEmegencyInd.appendChild(eleMcpttBoolean);
        
        return eleMcpttEmegencyInd;
    }
    
    /**
     * Always emits false inside mcpttBoolean; it is only added alongside emergency-ind in the
     * on-demand and refer builders.
     */
    private static Element createMcpttAlertIndElement(Document doc)
    {
        // alert-ind
        Element eleMcpttAlertInd = doc.createElement("alert-ind");
        eleMcpttAlertInd.setAttribute("type", "Normal");
        
        Element eleMcpttBoolean = doc.createElement("mcpttBoolean");
        eleMcpttBoolean.appendChild(doc.createTextNode("false"));
        eleMcpttAlertInd.appendChild(eleMcpttBoolean);
        
        return eleMcpttAlertInd;
    }
    
    /**
     * The request type string goes into an mcpttString child of a type="Normal" request-type
     * element.
     */
    private static Element createMcpttRequestTypeElement(Document doc,
        String mcpttRequestType)
    {
        // request-type
        Element eleMcpttRequestType = doc.createElement("request-type");
        eleMcpttRequestType.setAttribute("type", "Normal");
        
        Element eleMcpttString = doc.createElement("mcpttString");
        eleMcpttString.appendChild(doc.createTextNode(mcpttRequestType));
        eleMcpttRequestType.appendChild(eleMcpttString);
        
        return eleMcpttRequestType;
    }
    
    /**
     * Attaches resource-lists as the document root, with the default resource-lists namespace and
     * the cc prefix bound, and returns its single list child for entries to be added to.
     */
    private static Element createResourceListsAndListElement(Document doc)
    {
        // resourceList ele
        Element resourceListsEle = doc.createElement("resource-lists");
        resourceListsEle.setAttribute("xmlns",
            "urn:ietf:params:xml:ns:resource-lists");
        resourceListsEle.setAttribute("xmlns:cc",
            "urn:ietf:params:xml:ns:copycontrol");
        doc.appendChild(resourceListsEle);
        
        // list ele
        Element resourceListsListEle = doc.createElement("list");
        resourceListsEle.appendChild(resourceListsListEle);
        
        return resourceListsListEle;
    }
    
    /**
     * Builds a detached entry element whose uri and cc:copyControl attributes take the arguments
     * as given; cc resolves only because the root declares that prefix.
     */
    private static Element createResourceListsEntryElement(Document doc,
        String entryUri, String copyControl)
    {
        // entry Element
        Element eleEntryElement = doc.createElement("entry");
        eleEntryElement.setAttribute("uri", entryUri);
        eleEntryElement.setAttribute("cc:copyControl", copyControl);
        
        return eleEntryElement;
    }
    
    /**
     * Builds a detached broadcast-ind element with the fixed text true and no type attribute or
     * wrapper.
     */
    private static Element createMcpttBroadcastIndElement(Document doc)
    {
        // broadcast-Ind
        Element eleMcpttBroadcastInd = doc.createElement("broadcast-ind");
        eleMcpttBroadcastInd.appendChild(doc.createTextNode("true"));
        
        return eleMcpttBroadcastInd;
    }
    
    /**
     * create MCPTT Info Xml used when session reinvite.
     * 
     * @param sessionType
     * @param groupId
     * @throws DOMException
     * @return String xml
     */
    public static String createReinviteCallMcpttInfoXml(String sessionType, String groupId)
    {
        // Stream starts null so the finally block only closes one that exists.
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            Element eleMcpttParams = createMcpttInfoAndParamsElement(doc);
            // session-type is always first, then the optional request URI, then emergency-ind.
            eleMcpttParams.appendChild(createMcpttSessionTypeElement(doc,
                sessionType));
            // A null or empty groupId skips the request URI, so the document then holds only
            // session-type and emergency-ind.
            if (!TextUtils.isEmpty(groupId))
            {
                eleMcpttParams.appendChild(createMcpttRequestUriElement(doc,
                    groupId));
            }
            // Appended on every reinvite, whatever the arguments, always with the value true.
            eleMcpttParams.appendChild(createMcpttEmegencyIndElement(doc));
            
            // Output xml
            out = getOutputStream(doc);
            
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "createReinviteCallMcpttInfoXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "createReinviteCallMcpttInfoXml, TransformerException");
            
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "createReinviteCallMcpttInfoXml, Exception");
                }
            }
        }
    }
    
    public static String createLocationMcpttInfoXml(List<String> mSaidLists,
        LocationConfigInfo locationConfig, String mcpttGroupID)
    {
        // Stream starts null so the finally block can skip the close.
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            // create Location report xml
            Element eleMcpttParams = createLocationMcpttInfoAndParamsElement(doc);
            
            // Report children are written in this order: TriggerId, CurrentLocation, then the
            // optional mcptt-group-id.
            eleMcpttParams.appendChild(createLocationTriggeridElement(doc));
            
            eleMcpttParams.appendChild(createLocationSaidInfoElement(doc,
                mSaidLists, locationConfig));
            
            // The group element is added only for a non-null, non-empty group id.
            if (!TextUtils.isEmpty(mcpttGroupID))
            {
                eleMcpttParams.appendChild(createMcpptGroupElement(doc,
                    mcpttGroupID));
            }
            
            // Output xml
            out = getOutputStream(doc);
            String xml = out.toString();
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "createLocationMcpttInfoXml, TransformerConfigurationException");
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "createLocationMcpttInfoXml, TransformerException");
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "createLocationMcpttInfoXml, Exception");
                }
            }
        }
    }
    
    /**
     * create affiliation group presence xml
     * 
     * @return String xml
     */
    
    public static String createAffiliationGroupMcpttInfoXml(
        AffiliatedGroupInfo groupInfo,
        String mcpttClientId, String callId)
    {
        // The presence body is assembled as text rather than DOM, every line ending in CRLF.
        // Values are inserted as given, so callers must pass strings that are already valid XML
        // attribute and text content. groupInfo must be non-null because its getters are called
        // unconditionally.
        StringBuffer affiliationGroupXmlInfo = new StringBuffer();
        // The declaration is fixed to UTF-8 here, separately from the serializer settings in
        // getOutputStream.
        affiliationGroupXmlInfo.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        // mcpttClientId is used twice: as the presence entity attribute here and as the tuple id
        // below.
        String presenceLine = "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" xmlns:mcpttPI10=\"urn:3gpp:ns:mcpttPresInfo:1.0\" entity=\""
            + mcpttClientId + "\">\r\n";
        affiliationGroupXmlInfo.append(presenceLine);
        String tupleLine = "<tuple id=\"" + mcpttClientId + "\">\r\n";
        affiliationGroupXmlInfo.append(tupleLine);
        affiliationGroupXmlInfo.append("<status>\r\n");
        // A null map still produces an empty status element; otherwise each key adds one
        // self-closing affiliation line, and the map's values are ignored.
        if (groupInfo.getmAffiliatedGroup() != null)
        {
            Set<String> groupNumSet = groupInfo.getmAffiliatedGroup().keySet();
            for (String groupNum : groupNumSet)
            {
                String groupNumLine = "<mcpttPI10:affiliation group=\""
                    + groupNum + "\"/>\r\n";
                affiliationGroupXmlInfo.append(groupNumLine);
            }
            
        }
        affiliationGroupXmlInfo.append("</status>\r\n");
        affiliationGroupXmlInfo.append("</tuple>\r\n");
        // callId is wrapped in literal square brackets, so callId "k" produces
        // <mcpttPI10:p-id>[k]</mcpttPI10:p-id>.
        String PILine = "<mcpttPI10:p-id>[" + callId + "]</mcpttPI10:p-id>\r\n";
        affiliationGroupXmlInfo.append(PILine);
        affiliationGroupXmlInfo.append("<UEScanningSwitch>");
        // StringBuffer.append writes the string form of whatever getmScanSwitch returns as the
        // element text.
        affiliationGroupXmlInfo.append(groupInfo.getmScanSwitch());
        affiliationGroupXmlInfo.append("</UEScanningSwitch>\r\n");
        affiliationGroupXmlInfo.append("</presence>\r\n");
        return affiliationGroupXmlInfo.toString();
    }
    
    /**
     * creatMcpttAccessTokenAndRestartInfoXml:<br>
     * create mcptt access-token and restart ind xml.
     * 
     * @param accessToken<br>
     *            could be null or "".
     * @param isRestart<br>
     *            a restart element with TRUE is added only when true.
     */
    public static String creatMcpttAccessTokenAndRestartInfoXml(String accessToken, boolean isRestart)
    {
        // Stream starts null so the finally block only closes one that exists.
        OutputStream out = null;
        try
        {
            Document doc = createDocument();
            if (null == doc)
            {
                return null;
            }
            
            Element eleMcpttInfo = doc.createElement("mcpttinfo");
            eleMcpttInfo.setAttribute("xmlns", "urn:3gpp:ns:mcpttInfo:1.0");
            doc.appendChild(eleMcpttInfo);
            
            Element eleMcpttParams = doc.createElement("mcptt-Params");
            eleMcpttInfo.appendChild(eleMcpttParams);
            
            // Unlike the register builder, the access token is the direct text of
            // mcptt-access-token, with no mcpttString wrapper and no type attribute.
            Element eleMcpttStringAccessToken = doc.createElement("mcptt-access-token");
            eleMcpttStringAccessToken.appendChild(doc.createTextNode(accessToken));
            eleMcpttParams.appendChild(eleMcpttStringAccessToken);
            
            // restart is written only when requested, with the upper-case text TRUE, between the
            // token and cap.
            if (isRestart)
            {
                Element eleMcpttStringRestart = doc.createElement("restart");
                eleMcpttStringRestart.appendChild(doc.createTextNode("TRUE"));
                eleMcpttParams.appendChild(eleMcpttStringRestart);
            }

			// Logged on every call, since cap is appended unconditionally.
			MyLog.i(TAG, "add cap/xdiff");
            
             // cap with text xdiff is always the last child of mcptt-Params.
             Element elemCap = doc.createElement("cap");
             elemCap.appendChild(doc.createTextNode("xdiff"));
             eleMcpttParams.appendChild(elemCap);
            
            // Output xml
            out = getOutputStream(doc);
            
            String xml = out.toString();
            
            return xml;
        }
        catch (TransformerConfigurationException e)
        {
            MyLog.i(TAG, "creatMcpttAccessTokenAndRestartInfoXml, TransformerConfigurationException");
            
            return null;
        }
        catch (TransformerException e)
        {
            MyLog.i(TAG, "creatMcpttAccessTokenAndRestartInfoXml, TransformerException");
            
            return null;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    MyLog.i(TAG, "creatMcpttAccessTokenAndRestartInfoXml, Exception");
                }
            }
            
        }
    }
    
    /**
     * creatMcpttCMCInfoXml: <br>
     * create mcptt cmc info xml
     */
    public static String creatMcpttCMCInfoXml(List<String> configInfo)
    {
        // Each list string is pasted in as the attribute text of a self-closing entry, so it must
        // already be a well-formed attribute list. For example ["uri=\"a\""] yields <entry
        // uri="a"/>. A null list yields an empty list element.
        StringBuffer cmcConfigInfoXmlInfo = new StringBuffer();
        cmcConfigInfoXmlInfo.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        String resourceLine = "<resource-lists xmlns=\"urn:ietf:params:xml:ns:resource-lists\">\r\n";
        cmcConfigInfoXmlInfo.append(resourceLine);
        cmcConfigInfoXmlInfo.append("<list>\r\n");
        if (configInfo != null)
        {
            for (String config : configInfo)
            {
                String entryLine = "<entry " + config + "/>\r\n";
                cmcConfigInfoXmlInfo.append(entryLine);
            }
        }
        cmcConfigInfoXmlInfo.append("</list>\r\n");
        cmcConfigInfoXmlInfo.append("</resource-lists>\r\n");
        return cmcConfigInfoXmlInfo.toString();
        
    }
    
    /**
     * creatMcpttGMCInfoXml: <br>
     * create mcptt gmc info xml
     */
    public static String creatMcpttGMCInfoXml(List<String> groupInfo)
    {
        // Same layout as the CMC builder, except each entry is written as an explicit start and
        // end tag pair, for example <entry uri="a"></entry>, which XML treats the same as a
        // self-closing entry.
        StringBuffer gmcConfigInfoXmlInfo = new StringBuffer();
        gmcConfigInfoXmlInfo.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        String resourceLine = "<resource-lists xmlns=\"urn:ietf:params:xml:ns:resource-lists\">\r\n";
        gmcConfigInfoXmlInfo.append(resourceLine);
        gmcConfigInfoXmlInfo.append("<list>\r\n");
        if (groupInfo != null)
        {
            for (String config : groupInfo)
            {
                String entryLine = "<entry " + config + "></entry>\r\n";
                gmcConfigInfoXmlInfo.append(entryLine);
            }
        }
        gmcConfigInfoXmlInfo.append("</list>\r\n");
        gmcConfigInfoXmlInfo.append("</resource-lists>\r\n");
        return gmcConfigInfoXmlInfo.toString();
        
    }
    
    /**
     * Attaches location-info as the document root and returns its Report child, so it carries the
     * same one-root-per-document rule as the mcpttinfo helper.
     */
    private static Element createLocationMcpttInfoAndParamsElement(
        Document doc)
    {
        Element eleMcpttInfo = doc.createElement("location-info");
        eleMcpttInfo.setAttribute("xmlns", "urn:3gpp:ns:mcpttInfo:1.0");
        eleMcpttInfo.setAttribute("xmlns:xsi",
            "http://www.w3.org/2001/XMLSchema-instance");
        doc.appendChild(eleMcpttInfo);
        
        Element eleMcpttParams = doc.createElement("Report");
        // The report type attribute is the fixed value NonEmergency for every report built here.
        eleMcpttParams.setAttribute("ReportType", "NonEmergency");
        eleMcpttInfo.appendChild(eleMcpttParams);
        
        return eleMcpttParams;
    }
    
    /**
     * TriggerId always holds the fixed text Periodic.
     */
    private static Element createLocationTriggeridElement(Document doc)
    {
        Element eleLocationTriggerid = doc.createElement("TriggerId");
        eleLocationTriggerid.appendChild(doc.createTextNode("Periodic"));
        
        return eleLocationTriggerid;
    }
    
    /**
     * Builds CurrentLocation from the config flags; each section is added only when its flag
     * equals exactly 1, and any other value skips it. The Ecgi, MbsfnAreaId and coordinate texts
     * are fixed literals, not values taken from locationConfig or any argument.
     */
    private static Element createLocationSaidInfoElement(Document doc,
        List<String> mSaidLists, LocationConfigInfo locationConfig)
    {
        if (locationConfig == null)
        {
            return null;
        }
        // The sections are appended in a fixed order: serving ECGI, neighbouring ECGI, MBMS SA
        // ids, MBSFN area, then coordinates.
        Element eleLocationCurrentlocation = doc.createElement("CurrentLocation");
        if (locationConfig.getServingEcgiReport() == 1)
        {
            Element eleLocationMbmsCurrentECGI = doc.createElement("CurrentServingEcgi");
            eleLocationMbmsCurrentECGI.setAttribute("type", "Normal");
            Element eleLocationCECGI = doc.createElement("Ecgi");
            eleLocationCECGI.appendChild(doc.createTextNode("4600601001111100111110011111001111"));
            eleLocationMbmsCurrentECGI.appendChild(eleLocationCECGI);
            eleLocationCurrentlocation.appendChild(eleLocationMbmsCurrentECGI);
        }
        
        if (locationConfig.getNeighbouringEcgiReport() == 1)
        {
            Element eleLocationMbmsNeighbouECGI = doc.createElement("NeighbouringEcgi");
            eleLocationMbmsNeighbouECGI.setAttribute("type", "Normal");
            Element eleLocationNECGI = doc.createElement("Ecgi");
            eleLocationNECGI.appendChild(doc.createTextNode("4600601001111100111110011111001111"));
            eleLocationMbmsNeighbouECGI.appendChild(eleLocationNECGI);
            eleLocationCurrentlocation.appendChild(eleLocationMbmsNeighbouECGI);
        }
        
        if (locationConfig.getMbmsSaIdReport() == 1)
        {
            Element eleLocationMbmssaid = doc.createElement("MbmsSaId");
            eleLocationMbmssaid.setAttribute("type", "Normal");
            // A non-empty list gives one SaId per string, in list order; for example ["a","b"]
            // produces <SaId>a</SaId><SaId>b</SaId>.
            if (mSaidLists != null && mSaidLists.size() > 0)
            {
                for (int i = 0; i < mSaidLists.size(); i++)
                {
                    Element eleLocationSaid = doc.createElement("SaId");
                    eleLocationSaid.appendChild(doc.createTextNode(mSaidLists.get(i)));
                    eleLocationMbmssaid.appendChild(eleLocationSaid);
                }
                eleLocationCurrentlocation.appendChild(eleLocationMbmssaid);
            }
            else
            {
                // With the SA id flag set but a null or empty list, a single SaId with empty text
                // is still written, so MbmsSaId is never left without children.
                Element eleLocationSaid = doc.createElement("SaId");
                eleLocationSaid.appendChild(doc.createTextNode(""));
                eleLocationMbmssaid.appendChild(eleLocationSaid);
                eleLocationCurrentlocation.appendChild(eleLocationMbmssaid);
            }
        }
        
        if (locationConfig.getMbsfnAreaReport() == 1)
        {
            Element eleLocationMbmsArea = doc.createElement("MbsfnArea");
            eleLocationMbmsArea.setAttribute("type", "Normal");
            Element eleLocationArea = doc.createElement("MbsfnAreaId");
            eleLocationArea.appendChild(doc.createTextNode("1"));
            eleLocationMbmsArea.appendChild(eleLocationArea);
            eleLocationCurrentlocation.appendChild(eleLocationMbmsArea);
        }
        
        if (locationConfig.getGeographicalCoordinateReport() == 1)
        {
            // CurrentCoordinate itself has no type attribute; its longitude and latitude children
            // each carry type="Normal" and a threebytes value, longitude first.
            Element eleLocationMbmsCoordinate = doc.createElement("CurrentCoordinate");
            Element eleLocationMbmsLongitude = doc.createElement("longitude");
            eleLocationMbmsLongitude.setAttribute("type", "Normal");
            Element eleLocationLongitudeValue = doc.createElement("threebytes");
            eleLocationLongitudeValue.appendChild(doc.createTextNode("16639587"));
            eleLocationMbmsLongitude.appendChild(eleLocationLongitudeValue);
            eleLocationMbmsCoordinate.appendChild(eleLocationMbmsLongitude);
            
            Element eleLocationMbmsLatitude = doc.createElement("latitude");
            eleLocationMbmsLatitude.setAttribute("type", "Normal");
            Element eleLocationLatitudeValue = doc.createElement("threebytes");
            eleLocationLatitudeValue.appendChild(doc.createTextNode("4032351"));
            eleLocationMbmsLatitude.appendChild(eleLocationLatitudeValue);
            eleLocationMbmsCoordinate.appendChild(eleLocationMbmsLatitude);
            eleLocationCurrentlocation.appendChild(eleLocationMbmsCoordinate);
        }
        
        return eleLocationCurrentlocation;
    }
    
    /**
     * Builds a detached mcptt-group-id element whose direct text is the group id, with no type
     * attribute or wrapper.
     */
    private static Element createMcpptGroupElement(Document doc, String groupId)
    {
        Element eleMcpptGroupId = doc.createElement("mcptt-group-id");
        eleMcpptGroupId.appendChild(doc.createTextNode(groupId));
        return eleMcpptGroupId;
        
    }
}
