package lte.trunk.terminal.contacts;

interface IEcontactsSession {
    String getEContactsServerSessionId();
    void invalidEcontactsSessionId(int errcode);
}
