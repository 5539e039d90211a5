package lte.trunk.terminal.contacts.egroup.groupmembers;

interface IDownloadCallBack {
    void OnProgressChanged(String groupDN, int progress, int total);
}
