/*
 * Carries out the contact-service operations in the process that holds the group processors,
 * server cookies, push tokens and preference files. To register a callback, it builds a fresh list
 * of group processors from EcontactFactory on each call, picking 3GPP or non-3GPP processors by
 * what TDUtils.is3GPPMode() reports at that moment, and hands the callback to each one. Cookie,
 * token and department calls read or write the AppServerInfo and factory singletons directly.
 * Preference calls go through SharedPreferencesUtil with RuntimeEnv.appContext. The three callback
 * setters catch and log every exception, while the other methods let exceptions reach the caller.
 */
package lte.trunk.terminal.contacts.service;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMembersManager3GPP;
import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.controller.AbstractGroupInfoProcessor;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.SharedPreferencesUtil;

public class ContactServiceManagerProcessor implements IContactServiceManager
{
    private static final String TAG = "ContactService,Manager,Processor";

    /**
     * Builds the processors that receive the general and edit-scan-list callbacks. In 3GPP mode
     * the list holds the 3GPP group info processor plus the GroupMembersManager3GPP singleton;
     * otherwise it holds only the plain group info processor. If a factory lookup throws, the
     * error is logged and that entry is left out, so the list can be shorter than expected or
     * empty.
     */
    private List<AbstractGroupInfoProcessor> getGroupProcessor()
    {
        List<AbstractGroupInfoProcessor> groupProcessors = new ArrayList<>();

        if (TDUtils.is3GPPMode())
        {
            try
            {
                AbstractGroupInfoProcessor groupInfo3GPPProcessor =
                        EcontactFactory.getInstance().getGroupLogManager3GPP().getGroupInfoProcessor3GPP();
                groupProcessors.add(groupInfo3GPPProcessor);
            }
            catch (Exception ex)
            {
                ECLog.e(TAG, "getGroupProcessor, exception ", ex);
            }

            // This is added outside the try, so the members manager is still included when the
            // factory lookup above failed; for example, a throwing getGroupLogManager3GPP() leaves
            // a one-element list holding only this manager.
            AbstractGroupInfoProcessor groupMember3GPPProcessor = GroupMembersManager3GPP.getInstance();
            groupProcessors.add(groupMember3GPPProcessor);
        }
        else
        {
            try
            {
                AbstractGroupInfoProcessor groupInfoProcessor =
                        EcontactFactory.getInstance().getGroupLogManager().getGroupInfoProcessor();
                groupProcessors.add(groupInfoProcessor);
            }
            catch (Exception ex)
            {
                ECLog.e(TAG, "getGroupProcessor, exception ", ex);
            }
        }

        return groupProcessors;
    }

    /**
     * Builds the processors that receive the group-member callback. Unlike getGroupProcessor, the
     * 3GPP branch holds only the 3GPP group info processor and not GroupMembersManager3GPP, so in
     * 3GPP mode member results are wired to the info processor alone. A failed factory lookup is
     * logged and yields an empty list.
     */
    private List<AbstractGroupInfoProcessor> getGroupMemberProcessor()
    {
        List<AbstractGroupInfoProcessor> groupProcessors = new ArrayList<>();

        if (TDUtils.is3GPPMode())
        {
            try
            {
                AbstractGroupInfoProcessor groupInfo3GPPProcessor =
                        EcontactFactory.getInstance().getGroupLogManager3GPP().getGroupInfoProcessor3GPP();
                groupProcessors.add(groupInfo3GPPProcessor);
            }
            catch (Exception ex)
            {
                ECLog.e(TAG, "getGroupMemberProcessor, exception ", ex);
            }
        }
        else
        {

            try
            {
                AbstractGroupInfoProcessor groupInfoProcessor =
                        EcontactFactory.getInstance().getGroupLogManager().getGroupInfoProcessor();
                groupProcessors.add(groupInfoProcessor);
            }
            catch (Exception ex)
            {
                ECLog.e(TAG, "getGroupMemberProcessor, exception ", ex);
            }
        }

        return groupProcessors;
    }

    /**
     * 设置群成员得到的信息的回调函数
     * 
     * @param callback callback
     */
    @Override
    public void setGroupMemberMessageCallback(IGroupProcessorMemberCallback callback)
    {
        // The mode is read when this runs, so the callback lands only on the processors of the
        // mode in force now; after a switch between 3GPP and non-3GPP modes it must be set again
        // to reach the other processors. Null entries are skipped, and any exception is logged
        // instead of thrown, so a failed registration shows only in the log.
        try
        {
            ECLog.i(TAG, "setGroupMemberMessageCallback, callback : " + callback);

            List<AbstractGroupInfoProcessor> groupProcessors = getGroupMemberProcessor();
            if (groupProcessors != null)
            {
                for (AbstractGroupInfoProcessor groupProcessor : groupProcessors)
                {
                    if (groupProcessor != null)
                    {
                        groupProcessor.setGroupMemberMessageCallback(callback);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ECLog.e(TAG, "setGroupMemberMessageCallback, Exception ", ex);
        }
    }

    /**
     * Registers the edit-scan-list callback on every processor from getGroupProcessor, so in 3GPP
     * mode both the 3GPP info processor and the members manager receive it; exceptions are logged
     * and not passed on.
     */
    @Override
    public void setOnProcessEditScanListMessageCallback(IGroupProcessorEditScanCallback callback)
    {
        try
        {
            ECLog.i(TAG, "setOnProcessEditScanListMessageCallback, callback : " + callback);

            List<AbstractGroupInfoProcessor> groupProcessors = getGroupProcessor();
            if (groupProcessors != null)
            {
                for (AbstractGroupInfoProcessor groupProcessor : groupProcessors)
                {
                    if (groupProcessor != null)
                    {
                        groupProcessor.setOnProcessEditScanListMessageCallback(callback);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ECLog.e(TAG, "setOnProcessEditScanListMessageCallback, Exception ", ex);
        }
    }

    /**
     * 设置通讯录业务处理后得到的信息的回调函数
     * 
     * @param callback callback
     */
    @Override
    public void setOnProcessMessageCallback(IGroupProcessorCallback callback)
    {
        try
        {
            ECLog.i(TAG, "setOnProcessMessageCallback, callback : " + callback);

            // The same fan-out as the edit-scan registration: the general processing callback goes
            // to each non-null processor that getGroupProcessor returns at this moment.
            List<AbstractGroupInfoProcessor> groupProcessors = getGroupProcessor();
            if (groupProcessors != null)
            {
                for (AbstractGroupInfoProcessor groupProcessor : groupProcessors)
                {
                    if (groupProcessor != null)
                    {
                        groupProcessor.setOnProcessMessageCallback(callback);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ECLog.e(TAG, "setOnProcessMessageCallback, Exception ", ex);
        }
    }

    /**
     * 获取通讯录服务器cookie
     * 
     * @return cookie cookie
     */
    @Override
    public String getAddressbookServerCookie()
    {
        ECLog.i(TAG, "getAddressbookServerCookie");
        // Nothing is caught here, so any exception from the AppServerInfo chain reaches the
        // caller, unlike in the callback setters.
        return AppServerInfo.getInstance().getAddressbookServer().getCookie();
    }

    /**
     * 获取群组服务器cookie
     * 
     * @return cookie cookie
     */
    @Override
    public String getGroupServerCookie()
    {
        ECLog.i(TAG, "getGroupServerCookie");
        return AppServerInfo.getInstance().getGroupServer().getCookie();
    }

    /**
     * 设置通讯录服务器cookie
     * 
     * @param value cookie
     */
    @Override
    public void setAddressbookServerCookie(String value)
    {
        ECLog.i(TAG, "setAddressbookServerCookie");
        // The value is stored on the AppServerInfo singleton, so later getAddressbookServerCookie
        // calls in this process read it back.
        AppServerInfo.getInstance().getAddressbookServer().setCookie(value);
    }

    /**
     * 设置群组服务器cookie
     * 
     * @param value cookie
     */
    @Override
    public void setGroupServerCookie(String value)
    {
        ECLog.i(TAG, "setGroupServerCookie");
        // Stored on the group-server object of the same singleton, kept apart from the
        // address-book cookie.
        AppServerInfo.getInstance().getGroupServer().setCookie(value);
    }

    /**
     * 获取群组Push Token
     * 
     * @return token
     */
    @Override
    public String getGroupPushToken()
    {
        ECLog.i(TAG, "getGroupPushToken");
        // The token is read from the factory's push status client on every call; nothing is cached
        // in this class.
        return EcontactFactory.getInstance().getPushStatusClient().getGroupPushToken();
    }

    /**
     * 获取通讯录Push Token
     * 
     * @return token
     */
    @Override
    public String getContactPushToken()
    {
        ECLog.i(TAG, "getContactPushToken");
        // The contact token comes from the same push status client as the group token, through its
        // separate contacts getter.
        return EcontactFactory.getInstance().getPushStatusClient().getEontactsPushToken();
    }

    @Override
    public <T> void setSharedPreferencesValue(String xmlName, String name, T value)
    {
        ECLog.i(TAG, "setSharedPreferencesValue");
        // Uses the application context of the process running this code, so xmlName names a
        // preference file in that process.
        SharedPreferencesUtil.setSharedPreferenceValue(RuntimeEnv.appContext, xmlName, name, value);
    }

    @Override
    /**
     * 获取集群通讯录的sharedpreferences的值.
     * @param name 值在sp对应的键值.
     * @param cls 保存的值类型
     * @param defValue 默认值
     * @return 键值的内容.
     */
    public <T> T getSharedPreferencesValue(String xmlName, String name, Class<T> cls, T defValue)
    {
        ECLog.i(TAG, "getSharedPreferencesValue");
        // xmlName selects the preference file; the result and its fallback come from
        // SharedPreferencesUtil, given cls and defValue.
        return SharedPreferencesUtil.getSharedPreferenceValue(RuntimeEnv.appContext, xmlName, name, cls, defValue);
    }

    /**
     * 删除sharedpreferences中的值
     * 
     * @return void
     */
    @Override
    public void removeSharedPreferenceValue(String xmlName, String key)
    {
        ECLog.i(TAG, "removeSharedPreferenceValue");
        // Removal targets the same appContext preference file that the setter and getter use.
        SharedPreferencesUtil.removeSharedPreferenceValue(RuntimeEnv.appContext, xmlName, key);
    }

    @Override
    public String getDepartmentName3GPP()
    {
        ECLog.i(TAG, "getDepartmentName3GPP");
        // Always goes through the 3GPP group info processor, whatever TDUtils.is3GPPMode()
        // reports, and catches nothing, so a failure anywhere in this chain reaches the caller.
        return EcontactFactory.getInstance().getGroupLogManager3GPP().getGroupInfoProcessor3GPP().getDepartment();
    }
}
