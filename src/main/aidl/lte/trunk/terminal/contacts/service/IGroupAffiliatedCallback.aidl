package lte.trunk.terminal.contacts.service;

interface IGroupAffiliatedCallback {
    void onAffiliatedFinish(int code);
}
