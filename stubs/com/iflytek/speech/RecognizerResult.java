// Stand-in for the iFlytek speech SDK's com.iflytek.speech.RecognizerResult: one recognition
// result as JSON text.
package com.iflytek.speech;

public class RecognizerResult {
    private final String mResultString;

    public RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
