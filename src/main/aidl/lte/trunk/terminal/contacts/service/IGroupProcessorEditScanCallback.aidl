package lte.trunk.terminal.contacts.service;

interface IGroupProcessorEditScanCallback {
    void onProcessMessage(String result, int errorCode);
}
