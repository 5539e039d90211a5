package lte.trunk.tapp.sdk.dc;

import android.os.Bundle;
import lte.trunk.tapp.sdk.server.IMessageManager;

interface IDataCenter {
    String getValue(String url);
    Bundle getValues(in List<String> urls);
    Bundle getValuesByPart(String url);
    boolean setValue(String url, String value);
    boolean setValues(in Bundle values);
    boolean setValuesByPart(String url, in Bundle values, boolean clear);
    boolean delValue(String url);
    boolean delValues(in List<String> urls);
    boolean delValuesByPart(String url);
    void setTappChange(boolean tappChange);
    String getAESInfo(String MOID);
    IMessageManager getMessageMgr();
    boolean loadUser(String userName);
    String getTableDataVersion(String talbeNameKey);
    List<String> getMutliTableNameList(int groupId);
    List<String> getTableNameList(int categoryID);
    void clearUserDataCache(String userName);
}
