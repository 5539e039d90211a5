package lte.trunk.terminal.contacts.service;

interface IGroupProcessorMemberCallback {
    void OnGroupMemberUpdateMessage(in List<String> list);
}
