/*
 * Maps a SIP response status code to its reason phrase. A code listed in the switch returns its
 * fixed phrase. Any other code falls through to a class phrase chosen by its hundreds range. A
 * code outside 100 to 699 gives null. MessageFactory.createResponse calls this when the caller
 * supplies no reason.
 */
package lte.trunk.tapp.sip.sip.message;

/**
 * Reason phrases of the SIP response codes (RFC 3261 section 21 and the extensions in use).
 */
public class SipResponses
{
    /**
     * For example, 486 returns "Busy Here", 499 has no case and returns "Client Error", and 700
     * returns null.
     */
    public static String reasonOf(int code)
    {
        switch (code)
        {
            case 100: return "Trying";
            case 180: return "Ringing";
            case 181: return "Call Is Being Forwarded";
            case 182: return "Queued";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 202: return "Accepted";
            case 300: return "Multiple Choices";
            case 301: return "Moved Permanently";
            case 302: return "Moved Temporarily";
            case 305: return "Use Proxy";
            case 380: return "Alternative Service";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 402: return "Payment Required";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 406: return "Not Acceptable";
            case 407: return "Proxy Authentication Required";
            case 408: return "Request Timeout";
            case 410: return "Gone";
            case 413: return "Request Entity Too Large";
            case 414: return "Request-URI Too Long";
            case 415: return "Unsupported Media Type";
            case 416: return "Unsupported URI Scheme";
            case 420: return "Bad Extension";
            case 421: return "Extension Required";
            case 422: return "Session Interval Too Small";
            case 423: return "Interval Too Brief";
            case 480: return "Temporarily Unavailable";
            case 481: return "Call/Transaction Does Not Exist";
            case 482: return "Loop Detected";
            case 483: return "Too Many Hops";
            case 484: return "Address Incomplete";
            case 485: return "Ambiguous";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 488: return "Not Acceptable Here";
            case 489: return "Bad Event";
            case 491: return "Request Pending";
            case 493: return "Undecipherable";
            case 500: return "Server Internal Error";
            case 501: return "Not Implemented";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Server Time-out";
            case 505: return "Version Not Supported";
            case 513: return "Message Too Large";
            case 600: return "Busy Everywhere";
            case 603: return "Decline";
            case 604: return "Does Not Exist Anywhere";
            case 606: return "Not Acceptable";
            default:
                // Breaking instead of returning lets unlisted codes reach the range checks below.
                break;
        }
        // Each range includes its lower bound and excludes its upper bound, so 199 is
        // "Provisional" and 200 matches its own case.
        if (code >= 100 && code < 200) return "Provisional";
        if (code >= 200 && code < 300) return "Success";
        if (code >= 300 && code < 400) return "Redirection";
        if (code >= 400 && code < 500) return "Client Error";
        if (code >= 500 && code < 600) return "Server Error";
        if (code >= 600 && code < 700) return "Global Failure";
        // Null for codes below 100 or from 700 up. Callers that put the result in a status line
        // get no phrase.
        return null;
    }
}
