package lte.trunk.terminal.contacts.egroup.groupmembers;

import lte.trunk.terminal.contacts.egroup.groupmembers.IDownloadCallBack;

interface IDownloadService {
    void registerCallback(IDownloadCallBack db);
    void unregisterCallback(IDownloadCallBack db);
    void setCurentGroupDN(String groupDNList);
}
