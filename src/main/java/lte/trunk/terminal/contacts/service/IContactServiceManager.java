package lte.trunk.terminal.contacts.service;

/**
 * Implemented by ContactServiceManagerProcessor, which does the work in the service process, and
 * by ContactServiceProxy, which forwards over binder. The proxy returns "" or defValue when the
 * service cannot be reached.
 */
public interface IContactServiceManager
{
    /**
     * 设置群成员得到的信息的回调函数
     * 
     * @param callback 回调函数
     */
    void setGroupMemberMessageCallback(IGroupProcessorMemberCallback callback);

    /**
     * 设置通讯录接收EditScanList消息后返回的信息的回调函数
     * 
     * @param callback callback
     */
    void setOnProcessEditScanListMessageCallback(IGroupProcessorEditScanCallback callback);

    /**
     * 设置通讯录业务处理后得到的信息的回调函数
     * 
     * @param callback callback
     */
    void setOnProcessMessageCallback(IGroupProcessorCallback callback);

    /**
     * 获取通讯录服务器cookie
     * 
     * @return cookie cookie
     */
    String getAddressbookServerCookie();

    /**
     * 设置通讯录服务器cookie
     * 
     * @param value cookie
     */
    void setAddressbookServerCookie(String value);

    /**
     * 获取群组服务器cookie
     * 
     * @return cookie cookie
     */
    String getGroupServerCookie();

    /**
     * 设置群组服务器cookie
     * 
     * @param value cookie
     */
    void setGroupServerCookie(String value);

    /**
     * 获取群组Push Token
     * 
     * @return token
     */
    String getGroupPushToken();

    /**
     * 保存sharedpreferences的值.
     * 
     * @param name 需要保存的值在sp对应的键值.
     * @param value 需要保存的值.
     */
    <T> void setSharedPreferencesValue(String xmlName, String name, T value);

    /**
     * 获取sharedpreferences的值.
     * 
     * @param name 需要保存的值在sp对应的键值.
     * @param cls 保存的值类型
     * @param defValue 默认值
     * 
     * @return 键值的内容，如果不存在就返回defValue.
     */
    <T> T getSharedPreferencesValue(String xmlName, String name, Class<T> cls, T defValue);

	/**
     * 获取通讯录Push Token
     * @return token
     */
    String getContactPushToken();
	
	/**
	 * Department name from the 3GPP group info processor. Through the proxy it is "" when the
	 * service cannot be reached.
	 */
	String getDepartmentName3GPP();

    /**
     * 删除sharedpreferences中的值
     * @param xmlName sharedPreferencesName
     * @param key key
     */
    void removeSharedPreferenceValue(String xmlName, String key);
}
