package lte.trunk.terminal.contacts.service;

interface IGroupProcessorCallback {
    void onProcessMessage(String result, int errorCode, String failUserCause);
}
