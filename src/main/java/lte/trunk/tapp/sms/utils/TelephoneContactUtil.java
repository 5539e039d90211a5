/*
 * Read-only lookups for messaging: turning space-separated recipient ids into a comma-joined
 * address string from the canonical-addresses provider, and filtering contacts or groups by a
 * case-insensitive substring of their names to return phone or group numbers. The contact and
 * group queries go through the SDK Contact class and GroupManager's Group. Each query is
 * independent and keeps no state between calls.
 */
package lte.trunk.tapp.sms.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.dc.contacts.Contact;
import lte.trunk.tapp.sdk.dc.contacts.ContactItem;
import lte.trunk.tapp.sdk.dc.contacts.Group;
import lte.trunk.tapp.sdk.dc.contacts.GroupItem;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.utils.GroupManager;

/**
 * 数据库工具类
 * 
 *
 */
public class TelephoneContactUtil
{
    private static final String TAG = "TelephoneContactUtil";
    /**
     * Content URI of the table that maps recipient ids to address strings.
     */
    private static Uri sAllCanonical = Uri.parse("content://mms-sms/canonical-addresses");
    
    /**
     * 获取唯一标识的号码
     * 
     * @param recipient_ids String canonical-addresses表的_id列值
     * @param context Context
     * @return String
     */
    public static String getAddress(String recipient_ids, Context context)
    {
        if (TextUtils.isEmpty(recipient_ids))
        {
            MyLog.e(TAG, "recipient_ids is empty");
            return null;
        }

        StringBuffer addressResult = new StringBuffer();    
        String[] ids = recipient_ids.split(" ");

        // Ids are visited from last to first, so the output reverses their order: "3 7" gives
        // "<address of 7>,<address of 3>".
        for (int i = ids.length - 1; i >= 0; i--) 
        {
            String condition = "_id=?";
            String[] conditionArgs = new String[] {ids[i]};
            Cursor cursor = null;
            try 
            {
                cursor = context.getContentResolver().query(sAllCanonical,
                    new String[] {"address"}, condition, conditionArgs, null);
                // An id with no row adds nothing; a comma is still appended after every address
                // found for any id except the first, so a missing first id leaves a trailing
                // comma.
                while (cursor != null && cursor.moveToNext())
                {
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    addressResult.append(address);
                    
                    //非最后一个添加“，”
                    if (i > 0) 
                    {
                        addressResult.append(",");
                    }
                }
            } 
            finally 
            {
                if (cursor != null) 
                {
                    // The cursor is closed in finally for each id even when the query or read
                    // throws; exceptions still propagate to the caller.
                    cursor.close();
                }
            }   
        }

        return addressResult.toString();
    }

    /**
     * 查询出所有联系人
     * 
     * @param strSearchTxt 待搜索的关键字
     * @param type 联系人类型
     * @return String[] 返回联系人列表
     */
    public static String[] queryPhoneNumList(String strSearchTxt, int type)
    {
        if (strSearchTxt == null)
        {
            MyLog.i(TAG, "queryPhoneNumList strSearchTxt is null.");
            return null;
        }
        
        Contact contacts = new Contact();
        List<ContactItem> contactItemList;
        ArrayList<String> phoneNumberSet = new ArrayList<String>();
        String activePart;

        switch (type)
        {
            // 0：PUB联系人
            case 0:
                contactItemList = contacts.queryAllPubPhoneNum();
                if (contactItemList == null)
                {
                    MyLog.i(TAG, "queryAllContacts is null.");
                    return null;
                }
                    
                for (int i = 0; i < contactItemList.size(); i++)
                {
                    // Matching is a case-insensitive substring test on the display name; an empty
                    // search text matches every item with a non-null name.
                    if (contactItemList.get(i) != null && contactItemList.get(i).getDisplay_name() != null
                        && contactItemList.get(i).getDisplay_name().toUpperCase().contains(strSearchTxt.toUpperCase()))
                    {
                        if (null == contactItemList.get(i).getPhoneforPUB())
                        {
                            continue;
                        }
                        // Spaces and hyphens are removed, then the number is prefixed with "%".
                        activePart = contactItemList.get(i).getPhoneforPUB().replaceAll(" ", "").replaceAll("-", "");
                        //对于带+86的号码，去掉+86
                        if (activePart.startsWith("+"))
                        {
                            // A leading '+' drops the first three characters, assuming a two-digit
                            // country code: "+86 138-0000" becomes "+861380000" and then
                            // "%1380000".
                            activePart = "%" + activePart.substring(3);
                            phoneNumberSet.add(activePart);
                        }
                        else
                        {
                            activePart = "%" + activePart;
                            phoneNumberSet.add(activePart);
                        }
                    }
                }
                break;
                
            // 1：TD联系人
            case 1:
                contactItemList = contacts.queryAllTDPhoneNum();
                if (contactItemList == null)
                {
                    MyLog.i(TAG, "queryAllTDPhoneNum is null.");
                    return null;
                }
                
                for (int i = 0; i < contactItemList.size(); i++)
                {
                    if (contactItemList.get(i) != null
                        && contactItemList.get(i).getDisplay_name() != null
                        && contactItemList.get(i).getDisplay_name().toUpperCase().contains(strSearchTxt.toUpperCase()))
                    {
                        // TD numbers are added as stored, with no cleanup or "%" prefix, and may
                        // be null.
                        phoneNumberSet.add(contactItemList.get(i).getPhoneforTD());
                    }
                }
                break;
                
            // Any other type returns an empty array, unlike a null search text or a null list,
            // which return null.
            default:
                break;
        }
        return phoneNumberSet.toArray(new String[phoneNumberSet.size()]);
    }

    /**
     * 查询所有群组列表 
     * 
     * @param strSearchTxt String
     * @return String[] 返回所有群组列表
     */
    public static String[] queryGroupNumList(String strSearchTxt)
    {
        if (strSearchTxt == null)
        {
            MyLog.i(TAG, "queryGroupNumList strSearchTxt is null.");
            return null;
        }

        Group group = GroupManager.getInstance().getGroup();
        ArrayList<String> groupNumberSet = new ArrayList<String>();

        List<GroupItem> groupItemsList = group.queryAllGroups();
        if (groupItemsList == null)
        {
            MyLog.i(TAG, "queryAllGroups is null.");
            return null;
        }

        for (int i = 0; i < groupItemsList.size(); i++)
        {
            if (groupItemsList.get(i) != null && groupItemsList.get(i).getGroupName() != null
                && groupItemsList.get(i).getGroupName().toUpperCase().contains(strSearchTxt.toUpperCase()))
            {
                // Group numbers are added without null checks, so the result may contain nulls.
                groupNumberSet.add(groupItemsList.get(i).getGroupNumber());
            }
        }

        return groupNumberSet.toArray(new String[groupNumberSet.size()]);
    }
}
