package lte.trunk.terminal.contacts;

interface IPageRouteInjection {
    void setPageInfo(int pageId, String packageName, String className);
    void clearPageInfo();
    void setDownloadContacts(boolean val);
}
