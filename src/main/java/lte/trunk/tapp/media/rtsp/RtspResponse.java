/*
 * Turns the raw text of an RTSP response into a status code, a CSeq number, a header map and an
 * optional body, and then answers questions about them. parseResponse splits the message into
 * lines and requires the status line and the CSeq line to come first. It collects "name: value"
 * headers until the first line that has no header name, and keeps that line and every later line
 * as the body. getSessionId reads the stored Session header. The two control getters scan the body
 * as SDP for the track control of the media section whose rtpmap matches a fixed format.
 */
package lte.trunk.tapp.media.rtsp;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.tapp.media.utils.MediaLog;

public class RtspResponse {
    public static final int OK = 200; // standard success response
    private static final String AUDIO_FORMAT = "AMR/8000"; // Audio format
    private static final String VIDEO_FORMAT = "H264/90000"; // Video format

    private static final String TAG = "RtspResponse";

    /**
     * The dot in the version part matches any character, and find() allows text before "RTSP".
     * Group 1 is the numeric code, for example 200 from "RTSP/1.0 200 OK".
     */
    private static final Pattern regexStatus = Pattern.compile("RTSP/\\d.\\d (\\d+) (\\w+)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern regexCseq = Pattern.compile("CSeq: (\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * The value group keeps everything after the colon, including the leading space. For "Session:
     * 1234" the stored value is " 1234", so callers must trim it.
     */
    private static final Pattern rexegHeader = Pattern.compile("(\\S+):(.+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern rexegAuthenticate = Pattern.compile("realm=\"(.+)\",\\s+nonce=\"(\\w+)\"",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern rexegSession = Pattern.compile("(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern rexegTransport = Pattern.compile(
            "client_port=(\\d+)-(\\d+).+server_port=(\\d+)-(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern rexegMediaDesc = Pattern.compile("m=(\\S+) (\\d+) (\\S+) (.+)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern rexegRtpMap = Pattern.compile("a=rtpmap:(\\d+) (\\S+)",Pattern.CASE_INSENSITIVE);

    private static final Pattern rexegControl = Pattern.compile("a=control:(\\S+)",Pattern.CASE_INSENSITIVE);
    private static final Pattern rexegTrack = Pattern.compile("track",Pattern.CASE_INSENSITIVE);

    /**
     * Both fields stay at -1 until parseResponse sets them. str2int also gives -1 when the digits
     * overflow an int.
     */
    private int cseqID = -1; // response message sequence ID
    private int mStatus = -1; // response message status
    private String mResponseLine = null;
    private Map<String, String> headers = new HashMap<String, String>(5); // all headers
    private String body = null;

    @Override
    public String toString() {
        // return responses line and sequence ID
        return mResponseLine + "\r\nCSeq: " + cseqID + "\r\n";
    }

    public int cseq() {
        // return sequence ID
        return cseqID;
    }

    public int status() {
        // return response message status
        return mStatus;
    }
    
    /**
     * The lookup is case-sensitive on the name exactly as it appeared in the message. The value is
     * returned untrimmed.
     */
    public String getHeaderVal(String key){
    	return headers.get(key);
    }
    
    /**
     * Returns the part before the first ';', so " 12345678;timeout=60" gives "12345678". It
     * returns null if there is no "Session" key or if the value is only spaces or semicolons.
     */
    public String getSessionId() {
    	String tmpSessionLine;
    	String sessionLine;
        // return the session number
        tmpSessionLine = headers.get("Session");
        if (tmpSessionLine == null) {
        	MediaLog.e(TAG, "getSessionId, no sessionLine!");
            return null;
        }
        
        sessionLine = tmpSessionLine.trim();
        StringTokenizer st = new StringTokenizer(sessionLine, ";");
        String session = null;
        if (st.hasMoreTokens()) {
        	session = st.nextToken();
        } else {
        	MediaLog.e(TAG, "getSessionId, get session failed!");
        }
        return session;
    }
   
    public static RtspResponse parseResponse(String msg) {
        Matcher matcher;
        RtspResponse response;
        int index;
        StringBuilder sb = new StringBuilder();
        boolean isHeadComplete = false;
        
        // parse response message
        
        // check response message
        if (msg == null) {
            MediaLog.e(TAG, "parseResponse, msg is null");
            return null;
        }     
        // The delimiters are single characters, and empty tokens are skipped. Blank lines,
        // including the one before an SDP body, therefore disappear, and the body is found by its
        // content rather than by a blank line.
        StringTokenizer st = new StringTokenizer(msg, "\r\n");
        
        // check the first line for status
        if (!st.hasMoreTokens()) {
            // if no more tokens, this is not legal sub-string
        	MediaLog.e(TAG, "parseResponse, no status line");
            return null;
        }
        String line = st.nextToken();
        matcher = regexStatus.matcher(line);
        if (!matcher.find()) {
            // if no status, this is not a response message
        	MediaLog.e(TAG, "parseResponse, no status:" + line);
            return null;
        }
        response = new RtspResponse();
        response.mStatus = str2int(matcher.group(1));
        response.mResponseLine = line;

        // check the second line for CSeq
        if (!st.hasMoreTokens()) {
            // if no more tokens, this is not legal sub-string
        	MediaLog.e(TAG, "parseResponse, no cseq line");
            return null;
        }
        line = st.nextToken();
        matcher = regexCseq.matcher(line);
        if (!matcher.find()) {
            // if no cseq, this is not a response message
        	MediaLog.e(TAG, "parseResponse, no cseq:" + line);
            return null;
        }
        response.cseqID = str2int(matcher.group(1));

        // parse response message content
        while (true) {
            // check to see if has all tokens
            if (!st.hasMoreTokens()) {
                break;
            }
            
            line = st.nextToken();
            index = line.indexOf(":");
            // Once set, isHeadComplete sends every later line to the body, even SDP lines that
            // contain colons, such as "a=control:trackID=1". A colon at index 0 also counts as a
            // line with no header name.
            if (index <= 0 || isHeadComplete) {
                // a line without a header name ends the headers;
                // it and all following lines form the body
            	isHeadComplete = true;
            	
            	sb.append(line);
            	sb.append("\r\n");
                continue;
            }
            
            // check header
            matcher = rexegHeader.matcher(line);
            // Lines with a colon that the pattern rejects, such as "Public:" with nothing after
            // it, are dropped. A repeated header name overwrites the earlier value.
            if (!matcher.find()) {
                // skip lines that are not headers
                continue;
            }
            response.headers.put(matcher.group(1), matcher.group(2));          
        }
        
        // body stays null when no line ended the headers, and the control getters then return
        // null.
        if(sb.length() > 0){
        	response.body = sb.toString();
        }
        return response;
    }
    
    public String getH264VideoControl() {
    	String control;
    	control = getMediaControlAttribute(false);
    	return control;
    }

    public String getAmrAudioControl() {
    	String control;
    	control = getMediaControlAttribute(true);
    	return control;
    }

    /**
     * Scans the SDP body line by line. Each m= line resets the search, a matching rtpmap sets the
     * flag, and a control value containing "track" is remembered. The scan stops once both are
     * found in the same section. For "m=video 0 RTP/AVP 96", "a=rtpmap:96 H264/90000",
     * "a=control:trackID=1" the video call returns "trackID=1".
     */
    private String getMediaControlAttribute(boolean isAudio){    	  
    	StringTokenizer st;
    	Matcher matcher;
    	String line;
    	String control = null;
    	boolean isFoundRtpMap = false;
    	String media = "video";
    	String rtpMap = VIDEO_FORMAT;
    	
    	if (this.body == null) {
    		MediaLog.i(TAG, "getH264VideoTrack, no body data");
    		return null;
    	}

    	if (isAudio) {
    		media = "audio";
    		rtpMap = AUDIO_FORMAT;
    	}
    	
		st = new StringTokenizer(this.body,"\r\n");
    	while(st.hasMoreTokens()){		
    		line = st.nextToken();
    		matcher = rexegMediaDesc.matcher(line);
    		if(matcher.find()){
    			MediaLog.i(TAG, "getMediaTrack, " + matcher.group(1));
    			matcher.group(1).compareToIgnoreCase(media);
    			// each media description starts a new search
    			isFoundRtpMap = false;
    			control = null;
    			continue;
    		} 
			
			matcher = rexegRtpMap.matcher(line);	
			if(matcher.find()){
				MediaLog.i(TAG, "getRtpMap, " + matcher.group(2));
				// The comparison uses only the first token after the payload type. So "AMR/8000/1"
				// does not equal "AMR/8000".
				if(matcher.group(2).compareToIgnoreCase(rtpMap) == 0){
					isFoundRtpMap = true;
					if(control != null){
						break;
					}
				}
				continue;
			}
			matcher = rexegControl.matcher(line);	
			if(matcher.find()){	
				if(rexegTrack.matcher(matcher.group(1)).find()){
					MediaLog.i(TAG, "getControl, " + matcher.group(1));
					control = matcher.group(1);
					if(isFoundRtpMap == true){
						break;
					}	
				}
			}
		}

		// Discards a control that came from a section without the wanted format. If the format
		// matched in the last section but that section had no control, null is returned as well.
		if(isFoundRtpMap == false){
			control = null;
		}

    	return control;
    }

    /**
     * The patterns only pass digits here, so -1 comes only from overflow, for example
     * "2147483648".
     */
    private static int str2int(String str) {
        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
