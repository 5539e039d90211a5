/*
 * Holds the element names, and one plain value, that XmlParser imports statically and matches
 * against tag names read by a pull parser or by line scans. Some lookups compare names without
 * regard to case while the single-name lookup and the line scans compare exactly, so changing the
 * case of a value here can change which tags match.
 */
package lte.trunk.tapp.platform.sip.ua.mcptt;

public class XmlConstant {


    /**
     * Names for a resource-lists document: the root element, a list inside it, and each entry
     * inside a list.
     */
    public static final String RESOURCE_LISTS = "resource-lists";
    public static final String RESOURCE_LISTS_LIST = "list";
    public static final String RESOURCE_LISTS_LIST_ENTRY = "entry";


    /**
     * Element names inside an mcpttinfo body; XmlParser reads session-type and
     * mcptt-calling-user-id as text directly, and reads the group ids and indications as parents
     * whose mcpttURI or mcpttBoolean child holds the text.
     */
    public static final String MCPTT_INFO = "mcpttinfo";
    public static final String SESSION_TYPE = "session-type";
    public static final String MCPTT_REQUEST_URI = "mcptt-request-uri";
    public static final String MCPTT_GROUP_ID = "mcptt-group-id";
    public static final String MCPTT_CALLING_USER_ID = "mcptt-calling-user-id";
    public static final String MCPTT_CALLING_GROUP_ID = "mcptt-calling-group-id";
    public static final String MCPTT_CALLED_PARTRY_ID = "mcptt-called-party-id";
    public static final String MCPTT_CLIENT_ID = "mcptt-client-id";
    public static final String MCPTT_LOCATION_INFO = "location-info";
    public static final String MCPTT_REQUEST_TYPE = "request-type";
    public static final String MCPTT_EMEGENCY_IND = "emergency-ind";
    public static final String MCPTT_ALERT_IND = "alert-ind";
    public static final String PRIVATE_TEMPORARY_IND = "temporary-ind";

    /**
     * Elements of an MBMS usage body: XmlParser collects the TMGI, QCI and mbms-service-areas
     * children once per announcement element, matched without regard to case.
     */
    public static final String MCPTT_ANNOUNCEMENT = "announcement";
    public static final String MCPTT_SA = "mbms-service-areas";
    public static final String MCPTT_BROADCAST_IND = "broadcast-ind";
    public static final String MCPTT_SCOPE = "scope";


    public static final String MCPTT_LOCATION_LONGITUDE = "longitude";
    public static final String MCPTT_LOCATION_LATITUDE = "latitude";

    /**
     * XmlParser takes values from the text of an mcpttURI or mcpttBoolean child under the element
     * it is asked for.
     */
    public static final String MCPTT_PARAMS = "mcptt-Params";
    public static final String MCPTT_QCI = "QCI";
    public static final String MCPTT_AMBIENT_LISTENING_TYPE = "ambient-listening-type";
    public static final String MCPTT_GPMS = "GPMS";
    public static final String MCPTT_URI = "mcpttURI";
    public static final String MCPTT_STRING = "mcpttString";
    public static final String MCPTT_BOOLEAN = "mcpttBoolean";

    /**
     * A value rather than an element name, unlike the constants around it.
     */
    public static final String MCPTT_REQUEST_URI_TYPE_NORMAL = "normal";


    /**
     * Element names used in location reports for areas, cells and coordinates.
     */
    public static final String MCPTT_LOCATION_SAID = "SaId";
    public static final String MCPTT_TMGI = "TMGI";
    public static final String MCPTT_LOCATION_MBMSSAID = "MbmsSaId";
    public static final String MCPTT_LOCATION_MBSFNAREA = "MbsfnArea";
    public static final String MCPTT_LOCATION_MBSFNAREAID = "MbsfnAreaId";
    public static final String MCPTT_LOCATION_THREEBYTES = "threebytes";

    public static final String MCPTT_LOCATION_CURRENTLOCATION = "CurrentLocation";
    public static final String MCPTT_LOCATION_TRIGGERID = "TriggerId";
    public static final String MCPTT_LOCATION_REPORT = "Report";
    public static final String MCPTT_LOCATION_CURRENTSERVINGECGI = "CurrentServingEcgi";
    public static final String MCPTT_LOCATION_NEIGHBOURINGECGI = "NeighbouringEcgi";
    public static final String MCPTT_LOCATION_ECGI = "Ecgi";
    public static final String MCPTT_LOCATION_CURRENTCOORDINATE = "CurrentCoordinate";
}
