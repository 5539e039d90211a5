/*
 * Holds the token result codes shared by the audio token managers, static predicates that classify
 * an integer call type, and a factory that picks the manager implementation from a private flag.
 * The predicates compare against fixed type numbers and several of them group more than one type,
 * so isVideoCall and isVideo both accept the audio call type 4.
 */
package lte.trunk.tapp.platform.audio;

import android.content.Context;

public abstract class AbstractAudioTokenManager implements IAudioTokenManager
{
	 public static final int TOKEN_REJECT = 1;
	    /**
	     * TOKEN_ALLOW is 2 and TOKEN_REJECT_MULTILINE is 4, so together with TOKEN_REJECT they
	     * each occupy a separate single bit.
	     */
	    public static final int TOKEN_ALLOW = 1 << 1;
	    public static final int TOKEN_WAIT = 3;
	    public static final int TOKEN_REJECT_MULTILINE = 1 << 2;
	    public static final int TOKEN_HIJACKED = 11;
	    public static final int TOKEN_NONE = 12;
	    private static boolean useNewVersion = true;


	    // type 1: video call, 4: audio call
	    public static boolean isVideoCall(int type)
	    {
	        return type == 1
	        		|| type == 4;
	    }
	    
	    public static boolean isPureVideoCall(int type)
	    {
	        return type == 1;
	    }
	    
	    
	    public static boolean isAudioCall(int type)
	    {
	        return type == 4;
	    }
	    
	    // type 5: poc, 9: group video
	    public static boolean isPoc(int type)
	    {
	        return type == 5
	        		|| type == 9;
	    }

	    public static boolean isPocVideo(int type)
	    {
	        return type == 9;
	    }

	    // type 10: half duplex call, 11: ambient call
	    public static boolean isHalfDuplexCall(int type)
	    {
	        return type == 10
	        		|| type == 11;
	    }
	    
	    public static boolean isAmbientCall(int type)
	    {
	        return type == 11;
	    }

	    // type 2: video monitor, 3: video upload
	    public static boolean isVideoMonitor(int type)
	    {
	        return type == 2
	        		|| type == 3;
	    }
	    
	    public static boolean isPureVideoMonitor(int type)
	    {
	        return type == 2;
	    }
	    
	    public static boolean isVideoUpload(int type)
	    {
	        return type == 3;
	    }

	    public static boolean isVideo(int type)
	    {
	        // Accepts types 1, 2, 3 and 4; type 4 counts because isVideoCall includes the audio
	        // call.
	        return isVideoCall(type) || isVideoMonitor(type);
	    }

	    static AbstractAudioTokenManager getInstance(
	            ITokenManagerCallback callback, final Context context)
	    {
	        // The shown code never changes useNewVersion from true, so this returns an
	        // AudioTokenConflictManager.
	        return useNewVersion ? new AudioTokenConflictManager(callback, context) : new AudioTokenManager(callback, context);
	    }


}
