// Stand-in for the iFlytek speech SDK's com.iflytek.speech.InitListener: told when a module has
// bound to the speech service app.
package com.iflytek.speech;

public interface InitListener {
    void onInit(ISpeechModule module, int code);
}
