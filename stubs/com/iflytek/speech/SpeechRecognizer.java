// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SpeechRecognizer (no registry serves
// this SDK), a client of the iFlytek speech service app.
package com.iflytek.speech;

import android.content.Context;

/**
 * That app is not installed here: the module never binds (InitListener is not called) and every
 * recognition is refused with NO_SERVICE.
 */
public class SpeechRecognizer implements ISpeechModule {
    private static final int NO_SERVICE = -1;

    public SpeechRecognizer(Context context, InitListener listener) {
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        return NO_SERVICE;
    }

    public int stopListening(RecognizerListener listener) {
        return NO_SERVICE;
    }

    public int cancel(RecognizerListener listener) {
        return NO_SERVICE;
    }

    public boolean destory() {
        return true;
    }
}
