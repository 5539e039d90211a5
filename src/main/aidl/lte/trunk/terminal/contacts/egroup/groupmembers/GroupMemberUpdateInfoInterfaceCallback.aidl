package lte.trunk.terminal.contacts.egroup.groupmembers;

interface GroupMemberUpdateInfoInterfaceCallback {
    void OnProgressGroupMemberUpdate(String groupIdList);
}
