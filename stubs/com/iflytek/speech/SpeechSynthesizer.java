// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SpeechSynthesizer (no registry serves
// this SDK), a client of the iFlytek speech service app.
package com.iflytek.speech;

import android.content.Context;

/**
 * That app is not installed here: the module never binds (InitListener is not called) and every
 * synthesis call is refused with NO_SERVICE.
 */
public class SpeechSynthesizer implements ISpeechModule {
    private static final int NO_SERVICE = -1;

    public SpeechSynthesizer(Context context, InitListener listener) {
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        return NO_SERVICE;
    }

    public int stopSpeaking(SynthesizerListener listener) {
        return NO_SERVICE;
    }

    public int pauseSpeaking(SynthesizerListener listener) {
        return NO_SERVICE;
    }

    public int resumeSpeaking(SynthesizerListener listener) {
        return NO_SERVICE;
    }

    public boolean destory() {
        return true;
    }
}
