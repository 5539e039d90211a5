// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SpeechUtility (no registry serves this
// SDK): the SDK's per-process settings.
package com.iflytek.speech;

import android.content.Context;

/**
 * With no speech service app installed the app id has no one to go to.
 */
public class SpeechUtility {
    private static SpeechUtility sUtility;

    public static synchronized SpeechUtility getUtility(Context context) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }

    public void setAppid(String appId) {
    }
}
