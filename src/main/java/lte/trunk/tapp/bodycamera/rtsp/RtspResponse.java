/*
 * Parses the text of an RTSP reply into a status code, CSeq number, header map and optional body,
 * then answers lookups on those parts. parseResponse is the only way the fields are filled; it
 * reads lines in a fixed order: status line, then CSeq line, then headers up to a blank line, then
 * everything left as the body. getSessionId reads the stored "Session" header. The media control
 * lookups scan the body as SDP text for a track's control value.
 */
package lte.trunk.tapp.bodycamera.rtsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.tapp.sdk.log.MyLog;

public class RtspResponse
{

public final static int OK = 200;
private static final String TAG = "RtspResponse";

/**
 * Returns null, after logging, when the message is null, has no status line, or its first two
 * lines are not a status line and a CSeq line. Header lines that don't parse are logged and
 * skipped rather than failing the whole reply.
 */
public static RtspResponse parseResponse(final String msg) {

    if (null == msg) {
        MyLog.e(TAG, "parseResponse, msg is null");
        return null;
    }

    // Trimming drops the trailing CRLFs, so a reply with no body leaves no empty last line that
    // could be read as a header terminator.
    final String[] lineArray = msg.trim().split("\r\n");

    final List<String> lineList = new ArrayList<String>();
    for (int i = 0; i < lineArray.length; i++) {
        lineList.add(lineArray[i]);
    }

    final Iterator<String> iterator = lineList.iterator();

    if (!iterator.hasNext()) {
        MyLog.e(TAG, "parseResponse, err, no status line");
        return null;
    }

    String tmpLine = iterator.next();
    Matcher matcher = regexStatus.matcher(tmpLine);
    // statusLine
    if (!matcher.find()) {
        MyLog.e(TAG, "parseResponse, no status:" + tmpLine);
        return null;
    }

    final RtspResponse response = new RtspResponse();
    // For "RTSP/1.0 200 OK", group 1 is "200", so the status is 200.
    response.mStatus = str2int(matcher.group(1));
    response.mResponseLine = tmpLine;

    if (!iterator.hasNext()) {
        MyLog.e(TAG, "parseResponse, err, no CSeq line");
        return null;
    }

    // CSeq is only accepted as the second line and is not stored in the headers map.
    tmpLine = iterator.next();
    matcher = regexCseq.matcher(tmpLine);
    // cseq
    if (!matcher.find()) {
        MyLog.e(TAG, "parseResponse, no cseq line");
        return null;
    }
    response.mCSeq = str2int(matcher.group(1));

    // headers
    while (iterator.hasNext()) {
        tmpLine = iterator.next();
        // An empty line separates headers from the body; every line after it goes to the body.
        if (0 == tmpLine.length()) {
            break;
        }
        matcher = rexegHeader.matcher(tmpLine);
        if (matcher.find()) {
            // The value keeps the text after the colon, including any leading space, so "Session:
            // 12345;timeout=60" stores " 12345;timeout=60". A repeated header name keeps only its
            // last value.
            response.headers.put(matcher.group(1), matcher.group(2)); // header name, value
        } else {
            MyLog.e(TAG, "parseResponse, header format err, line:" + tmpLine);
        }
    }

    // after headers
    StringBuilder builder = new StringBuilder();
    while (iterator.hasNext()) {
        tmpLine = iterator.next();
        // Each body line gets its CRLF back, so the body always ends with CRLF.
        builder.append(tmpLine).append("\r\n");
    }
    if (builder.length() > 0) {
        response.mBody = builder.toString();
    }

    return response;
}

private final static Pattern regexStatus = Pattern.compile("RTSP/\\d.\\d (\\d+) (\\w+)",
        Pattern.CASE_INSENSITIVE);
private final static Pattern regexCseq = Pattern.compile("CSeq: (\\d+)", Pattern.CASE_INSENSITIVE);
private final static Pattern rexegHeader = Pattern.compile("(\\S+):(.+)", Pattern.CASE_INSENSITIVE);
private final static Pattern rexegMediaDesc = Pattern.compile("m=(\\S+) (\\d+) (\\S+) (.+)",
        Pattern.CASE_INSENSITIVE);
private final static Pattern rexegControl = Pattern.compile("a=control:(\\S+)", Pattern.CASE_INSENSITIVE);
private final static Pattern rexegTrack = Pattern.compile("track", Pattern.CASE_INSENSITIVE);
/**
 * Both stay -1 until parseResponse fills them.
 */
private int mCSeq = -1;
private int mStatus = -1;
private String mResponseLine = null;
private Map<String, String> headers = new HashMap<String, String>(5);
private String mBody = null;

public String getH264VideoControl() {
    // Matches only the media type "video"; the format list on the m= line is not checked.
    return getMediaControl(false);
}

public String getAmrAudioControl() {
    return getMediaControl(true);
}

/**
 * Looks in the SDP body for the "m=" line of the given media type and returns the
 * "a=control:" track value that follows it, before the next "m=" line.
 */
private String getMediaControl(final boolean isAudio)
{
    final String mediaType = isAudio ? "audio" : "video";

    if (null == mBody) {
        MyLog.e(TAG, "getMediaControl, mBody is null");
        return null;
    }

    // StringTokenizer treats CR and LF each as delimiters, so empty lines never appear as tokens.
    final StringTokenizer st = new StringTokenizer(mBody, "\r\n");

    while (st.hasMoreTokens())
    {
        String line = st.nextToken();

        if (rexegMediaDesc.matcher(line).find())
        {
            // For "m=video 96 RTP/AVP 96", characters 2 to 6 are "video".
            if (!mediaType.equals(line.substring(2, 7))) {
                continue;
            }
        } else {
            continue;
        }

        while (st.hasMoreTokens())
        {
            line = st.nextToken();

            // A following m= line ends the search with null; later sections of the same type are
            // not tried.
            if (rexegMediaDesc.matcher(line).find())
            {
                // next media
                MyLog.e(TAG, "getMediaControl, track info not found until next m line, mediaType:" + mediaType);
                return null;
            }

            Matcher matcher = rexegControl.matcher(line);
            // The line must both be an a=control line and contain "track" in any case, so
            // "a=control:trackID=1" returns "trackID=1".
            if (matcher.find() && rexegTrack.matcher(line).find()) {
                final String tmp = matcher.group(1);
                MyLog.e(TAG, "getMediaControl, get " + mediaType + " contral:" + tmp);

                return tmp; // TRACK ID
            }
        }
    }
    MyLog.e(TAG, "getMediaControl, track info not found, mediaType:" + mediaType);
    return null;
}

@Override
public String toString()
{
    // Only the status line and CSeq are printed; headers and body are left out.
    return mResponseLine + "\r\nCSeq: " + mCSeq + "\r\n";
}

public int getCSeq()
{
    return mCSeq;
}

public String getSessionId()
{
    // The map lookup is case-sensitive, so a header sent as "session" is not found here.
    final String tmpSessionLine = headers.get("Session");
    if (tmpSessionLine == null)
    {
        MyLog.e(TAG, "getSessionId, no sessionLine!");
        return null;
    }

    String sessionId = null;
    // " 12345;timeout=60" trims to "12345;timeout=60" and the first ';' token gives "12345".
    final String sessionLine = tmpSessionLine.trim();
    final StringTokenizer st = new StringTokenizer(sessionLine, ";");

    if (st.hasMoreTokens())
    {
        sessionId = st.nextToken();
    } else {
        MyLog.e(TAG, "getSessionId, get session failed!");
    }

    return sessionId;
}

public int getStatus()
{
    return mStatus;
}

private static int str2int(final String str) {
    try {
        // A number too large for an int also lands here and yields -1.
        return Integer.valueOf(str);
    } catch (NumberFormatException e) {
        return -1;
    }
}
}
