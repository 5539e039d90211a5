// Stand-in for the iFlytek speech SDK's com.iflytek.speech.ISpeechModule (no registry serves this
// SDK): a recognizer or synthesizer module bound to the iFlytek speech service app.
package com.iflytek.speech;

public interface ISpeechModule {
}
