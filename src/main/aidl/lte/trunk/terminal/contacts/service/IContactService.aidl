package lte.trunk.terminal.contacts.service;

import lte.trunk.terminal.contacts.service.IGroupProcessorCallback;
import lte.trunk.terminal.contacts.service.IGroupProcessorMemberCallback;
import lte.trunk.terminal.contacts.service.IGroupProcessorEditScanCallback;
import lte.trunk.terminal.contacts.service.IGroupAffiliatedCallback;

interface IContactService {
    void setGroupMemberMessageCallback(IGroupProcessorMemberCallback callback);
    void setOnProcessEditScanListMessageCallback(IGroupProcessorEditScanCallback callback);
    void setOnProcessMessageCallback(IGroupProcessorCallback callback);
    String getAddressbookServerCookie();
    String getGroupServerCookie();
    void setAddressbookServerCookie(String value);
    void setGroupServerCookie(String value);
    String getGroupPushToken();
    String getContactPushToken();
    void setSharedPreferencesStringValue(String spName, String key, String value);
    String getSharedPreferencesStringValue(String spName, String key, String defValue);
    void setSharedPreferencesIntValue(String spName, String key, int value);
    int getSharedPreferencesIntValue(String spName, String key, int defValue);
    void setSharedPreferencesLongValue(String spName, String key, long value);
    long getSharedPreferencesLongValue(String spName, String key, long defValue);
    void setSharedPreferencesBoolValue(String spName, String key, boolean value);
    boolean getSharedPreferencesBoolValue(String spName, String key, boolean defValue);
    void setSharedPreferencesFloatValue(String spName, String key, float value);
    float getSharedPreferencesFloatValue(String spName, String key, float defValue);
    void removeSharedPreferenceValue(String spName, String key);
    void setAffiliatedGroups(in List<String> uriList, IGroupAffiliatedCallback callback);
    String getDepartmentName3GPP();
}
