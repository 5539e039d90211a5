/*
 * Static helpers for the SMS/MMS code. They build comma-joined strings, SQL LIKE patterns and
 * placeholder lists for database queries, turn phone numbers into jid strings of the form
 * number@host and back, build upload URLs and attachment paths, and search contacts and groups by
 * a text fragment. The methods share no state beyond TAG. The search methods read contacts from a
 * new Contact and groups from GroupManager's Group, and collect the matching numbers. They pass
 * those numbers to SmsQuerySwitchInfo.querySmsDbByNumberAndRefresh with the caller's manager,
 * result list and listener, and stop early once the given SmsQuerySwitchInfo has mSwitch cleared.
 * getSQLLikeString escapes with '/', and getSQLLikeEscapeString supplies the clause that declares
 * that escape character, so the two are used together.
 */
package lte.trunk.tapp.sdk.sms;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.contacts.Contact;
import lte.trunk.tapp.sdk.dc.contacts.ContactItem;
import lte.trunk.tapp.sdk.dc.contacts.Group;
import lte.trunk.tapp.sdk.dc.contacts.GroupItem;
import lte.trunk.tapp.sdk.dc.contacts.GroupMemBerItem;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.utils.GroupManager;
import lte.trunk.tapp.sdk.sms.utils.SmsDeUtils;
import lte.trunk.tms.api.sm.SMManager;

/**
 * All members are static; the class holds no instance state.
 */
public class SmsStringUtil
{
    private static final String TAG = "SmsStringUtil";
    
    /**
     * 返回组合字符串，中间用逗号连接
     * @param objects
     * @return
     */
    public static String getArrayString(Object[] objects) 
    {
        // Null or empty input yields null rather than an empty string, so callers must check
        // before using the result.
        if (objects == null || objects.length == 0)
        {
            return null;
        }
        StringBuilder stringBuff = new StringBuilder();
        // Each element is appended through its toString, so a null element becomes the text null.
        // A comma follows each element except the last, so {1, 2, 3} gives "1,2,3".
        for (int i = 0; i < objects.length; i++) 
        {
            stringBuff.append(objects[i]);
            if (i != objects.length - 1)
            {
                stringBuff.append(",");
            }
        }
        String str = stringBuff.toString();
        // Every space is removed after joining, including spaces inside elements: {"1 2", "3"}
        // becomes "12,3".
        str = str.replace(" ", "");
        return str;
    }
    
    /**
     * 返回组合字符串
     * @param whereSelection
     * @param objects
     * @return
     */
    public static String getwhereSelectionString(String whereSelection, Object[] objects) 
    {
        // With no arguments the selection is returned unchanged; otherwise one LIKE clause is
        // added per element.
        if (objects == null || objects.length == 0)
        {
            return whereSelection;
        }
        StringBuilder stringBuff = new StringBuilder();
        stringBuff.append(whereSelection);
        // Only the number of elements matters. Their values are not written into the string and
        // must be bound by the caller as the ? arguments in the same order. For two elements and
        // "a=1" the result is "a=1 or address like ? escape '/' or address like ? escape '/'".
        for (int i = 0; i < objects.length; i++) 
        {
            stringBuff.append(" or address like ? " + getSQLLikeEscapeString());
        }
        return stringBuff.toString();
    }
    
    public static String getSetString(HashSet<Integer> set) 
    {
        // Null or empty sets give an empty string, which also guards the unconditional first
        // next() call below.
        if (set == null || set.size() == 0)
        {
            return "";
        }
        StringBuilder stringBuff = new StringBuilder();
        // The first element is written without a comma and each later one is preceded by one. The
        // order follows HashSet iteration and is not sorted.
        Iterator<Integer> iterrator = set.iterator();
        stringBuff.append(iterrator.next());
        while (iterrator.hasNext())
        {
            stringBuff.append(",");
            stringBuff.append(iterrator.next());
        }
        return stringBuff.toString();
    }
    
    /**
     * 从jid中取出用户的电话号码
     * @param jid
     * @return
     */
    public static String generateUserNumByJid(String jid)
    {
        String user = null;
        if (!TextUtils.isEmpty(jid))
        {
            // The number is everything before the first '@', so "123@host" gives "123". A jid that
            // starts with '@' or contains none gives null.
            int firstTag = jid.indexOf("@");
            if (firstTag > 0)
            {
                user = jid.substring(0, firstTag);
            }
        }
        return user;
    }
    
    /**
     * 根据用户电话号码组成发送jid
     * 
     * @param userNum
     * @param xmpphost
     * @return
     */
    public static String generateToJidByNum(String userNum, String xmpphost)
    {
        // Both parts are required. On failure both values are logged through Utils.toSafeText and
        // the caller gets null.
        if (TextUtils.isEmpty(userNum) || TextUtils.isEmpty(xmpphost))
        {
            MyLog.e(TAG, "args err, userNum=" + Utils.toSafeText(userNum) + ",xmpphost="
                    + Utils.toSafeText(xmpphost));
            return null;
        }
        
        StringBuffer jidStringBuffer = new StringBuffer(userNum);
        if (userNum.indexOf("@") < 0)
        {
            jidStringBuffer.append("@broadcast.");
            jidStringBuffer.append(xmpphost);
        }
        
        return jidStringBuffer.toString();
    }
    
    /**
     * 根据用户电话号码组成"from jid"
     * 
     * @param userNum
     * @param xmpphost
     * @return
     */
    public static String generateFromJidByNum(String userNum, String xmpphost)
    {
        // Both parts are required; on failure the values are logged through Utils.toSafeText and
        // null is returned.
        if (TextUtils.isEmpty(userNum) || TextUtils.isEmpty(xmpphost))
        {
            MyLog.e(TAG, "args err, userNum=" + Utils.toSafeText(userNum) + ",xmpphost="
                    + Utils.toSafeText(xmpphost));
            return null;
        }
        
        StringBuffer jidStringBuffer = new StringBuffer(userNum);
        // Unlike generateToJidByNum, no broadcast. prefix is added: "123" with host "h" gives
        // "123@h". A value containing '@' is returned unchanged.
        if (userNum.indexOf("@") < 0)
        {
            jidStringBuffer.append("@");
            jidStringBuffer.append(xmpphost);
        }
        
        return jidStringBuffer.toString();
    }
    
    /**
     * 纠正地址簿串
     * 
     * @param nums
     * @return
     */
    public static String crrectAddress(String nums)
    {
        // Null or empty input gives null.
        if (TextUtils.isEmpty(nums))
        {
            return null;
        }
        
        ArrayList<String> numList = new ArrayList<String>();
        String[] numStrings = nums.split(",");
        // Entries are trimmed, blank ones are dropped, and a repeated entry is kept only once.
        for (String string : numStrings)
        {
            string = string.trim();
            
            if (!TextUtils.isEmpty(string) && !numList.contains(string))
            {
                numList.add(string);
            }
        }
        
        if (numList.size() > 0)
        {
            String[] newNum = new String[numList.size()];
            numList.toArray(newNum);
            // The sort is lexicographic on strings, so " 3,10,9,3" ends as "10,3,9" after
            // getArrayString joins it.
            Arrays.sort(newNum);
            
            String correctString = getArrayString(newNum);
            return correctString;
        }
        
        // Reached when every entry was blank, for example ", ,".
        return null;
    }
    
    /**
     * 生成上传文件url
     * 
     * @param hostUrl http URL host
     * @param userId userid user number
     * @param packageId context creating date
     * @return static http string
     */
    
    public static String getUploadPath_2(String hostUrl, String userId, Long packageId)
    {
        // An empty host or user id is logged and returns an empty string, not null.
        if (TextUtils.isEmpty(hostUrl))
        {
            MyLog.e(TAG, "arg err: hostUrl is emtpy");
            return "";
        }
        
        if (TextUtils.isEmpty(userId))
        {
            MyLog.e(TAG, "arg err: userId is empty");
            return "";
        }
        
        String url = hostUrl + "upload?" + "userid=" + userId + "&date=" + packageId;
        
        return url;
    }
    
    /**
     * 附件字符串转码
     * 
     * @param attachment String
     * @return encoded string
     */
    
    public static String encodingAttachment(String attachment)
    {
        // attachment must not be null. Characters are encoded one at a time. A space becomes %20
        // instead of the '+' that URLEncoder would produce, and every other character goes through
        // URLEncoder with UTF-8, so "a b/c" becomes "a%20b%2Fc".
        char[] ch = attachment.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ch.length; i++)
        {
            char c = ch[i];
            if (' ' == c)
            {
                sb.append("%20"); // 空格转成%20
            }
            else
            {
                try
                {
                    String str = URLEncoder.encode(String.valueOf(c), "UTF-8");
                    sb.append(str);
                }
                catch (UnsupportedEncodingException e)
                {
                    // UTF-8 is a charset every Java platform must support. If this were ever
                    // thrown, that character would simply be left out of the result.
                    MyLog.e(TAG, "UnsupportedEncodingException ", e);
                }
                
            }
        }
        
        return sb.toString();
    }
    
    /**
     * 对文件名转移处理
     * 
     * @param fileName
     *            String
     * @return encoded string
     */
    public static String processFileName(String fileName)
    {
        // fileName must not be null. Only one kind of character is replaced. When the name has a
        // '#', every '#' becomes '_' and any '*' stays; only a name without '#' has its '*'
        // replaced. For example, "a#b*c" gives "a_b*c".
        String name = fileName;
        
        // 转换#为_
        if (-1 != fileName.indexOf("#"))
        {
            name = fileName.replace("#", "_");
        }
        
        else if (-1 != fileName.indexOf("*"))
        {
            name = fileName.replace("*", "_");
        }
        
        return name;
    }
    
    /**
     * 获取指定彩信附件目录路径
     * 
     * @param packageId long
     * @return 目录路径
     */
    
    public static String getAttachDir(long packageId)
    {
        // The path is the app context's files directory, then SmsManager.SMS_DIR and the package
        // id, ending in a separator. This method only builds the string.
        String relativePath = SmsManager.SMS_DIR + packageId + File.separator;
        String fileDir = RuntimeEnv.appContext.getFilesDir() + File.separator + relativePath;
        
        return fileDir;
    }
    
    /**
     * 获取并创建指定彩信附件目录路径
     * 
     * @param packageId long
     * @return 目录路径
     */
    
    public static String getAndMakeAttachDir(long packageId)
    {
        // Uses the same relative path as getAttachDir, but RuntimeEnv.getDataAbsolutePath resolves
        // it to the absolute path.
        String relativePath = SmsManager.SMS_DIR + packageId + File.separator;
        String fileDir = RuntimeEnv.getDataAbsolutePath(relativePath);
        
        return fileDir;
    }
    
    /**
     * 获取mms附件下载路径
     * 
     * @param username
     * @param filename
     * @param packId
     * @return 附件绝对路径
     */
    public static String getAttachDownloadPathFile(String username,
            String filename,
            String packId) throws Exception
    {
        String directory = "";
        
        // The base directory comes from the SM manager. It is replaced by the DE directory's files
        // folder when SmsDeUtils.isSupportDe is set.
        directory = SMManager.getDefaultManager().getFilesMainPath();
        
        if (SmsDeUtils.isSupportDe)
        {
            directory = SmsDeUtils.getDeFileDir() + File.separator + "files";
        }
        
        String downloadDir = directory + File.separator + "lte_download";
        // Attachments land in <base>/lte_download/<packId>/<filename>.
        String fileDir = downloadDir
                + File.separator + packId + File.separator;
        
        // Both checks compare canonical paths. The first keeps packId from leaving lte_download,
        // and the second keeps filename from leaving the package folder. A packId of "../x" or a
        // filename of "../y" resolves outside and is rejected. So is an empty packId or filename,
        // because the target then resolves to the base itself.
        if (!isInsideDir(new File(downloadDir), new File(fileDir))
                || !isInsideDir(new File(fileDir), new File(fileDir + filename)))
        {
            MyLog.e(TAG, "invalid attachment path, packId=" + Utils.toSafeText(packId)
                    + ",FileName  = " + Utils.toSafeText(filename));
            throw new IllegalArgumentException("invalid attachment path");
        }
        
        // Validation runs before FileUtility.mkdirs, so a rejected path throws before that call is
        // reached.
        FileUtility.mkdirs(fileDir);
        
        MyLog.i(TAG, "fileDir=" + Utils.toSafeText(fileDir) + ",FileName  = "
                + Utils.toSafeText(filename));
        
        // fileDir ends with a separator, so plain concatenation forms the full file path.
        String pathName = fileDir + filename;
        
        return pathName;
        
    }
    
    /**
     * Both paths are made canonical, which resolves "..", "." and links, so the comparison is on
     * real locations. Any IOException from getCanonicalPath propagates to the caller.
     */
    private static boolean isInsideDir(File base, File target) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling sharing the prefix is not taken as inside:
        // with base /d/a, the path /d/ab does not start with /d/a/. A target equal to base also
        // fails, since its canonical form has no trailing separator.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }
    
    /**
     * 防SQL注入：含单引号、分号或双横线的字符串替换为空格
     */
    
    public static String transactSQLInjection(String str)
    {
        // str must not be null. The pattern spans the whole line, so a single-line string
        // containing a single quote, a semicolon or "--" is replaced by one space, and anything
        // else is returned unchanged. For example, "ab;c" gives " " and "abc" gives "abc". Since
        // '.' does not match line breaks, each line of a multi-line string is tested on its own.
        return str.replaceAll(".*([';]+|(--)+).*", " ");
    }
    
    /**
     * 根据group计算PUB联系人电话号码
     */
    public static String[] queryPhoneNumList(String strSearchTxt, int type)
    {
        // Short form with no manager, switch, result list or listener; for type 1 those nulls are
        // passed on to querySmsDbByNumberAndRefresh.
        return queryPhoneNumList(null, null, strSearchTxt, type, null, null);
    }
    
    /**
     * 根据group计算PUB联系人电话号码
     */
    public static String[] queryPhoneNumList(SmsManager smsManager,
                                             SmsQuerySwitchInfo querySwitchInfo,
                                             String strSearchTxt,
                                             int type,
                                             ArrayList<SmsmmsInfo> result,
                                             OnProcessSearchResultListener listener)
    {
        // A null search text returns null. An empty one matches every non-null name, since every
        // string contains "".
        if (null == strSearchTxt)
        {
            MyLog.i(TAG, "queryPhoneNumList strSearchTxt is null.");
            return null;
        }
        
        // type 0 searches PUB contacts by display name only. type 1 searches TMO contacts and
        // group members by name or number. Any other type returns an empty array.
        Contact contacts = new Contact();
        Group group = GroupManager.getInstance().getGroup();
        
        ArrayList<String> phoneNumberSet = new ArrayList<String>();
        
        List<ContactItem> contactItemListForPub = null;
        List<ContactItem> contactItemListForTMO = null;
        List<GroupItem> groupItemsList = null;
        ArrayList<String> tmpPhoneNumberSet = new ArrayList<String>();
        
        switch (type)
        {
            case 0: // PUB联系人搜索
                // Matching here is case-insensitive on the display name, and spaces are removed
                // from the PUB number. No result refresh is triggered, so smsManager, result and
                // listener go unused in this branch.
                contactItemListForPub = contacts.queryAllPubPhoneNum();
                
                if (null == contactItemListForPub)
                {
                    MyLog.i(TAG, "queryAllContacts is null.");
                    return null;
                }
                
                for (int i = 0; i < contactItemListForPub.size(); i++)
                {
                    // 根据PUB号码来查询
                    if (contactItemListForPub.get(i) != null
                            && null != contactItemListForPub.get(i)
                                    .getDisplay_name()
                            && contactItemListForPub
                                    .get(i)
                                    .getDisplay_name()
                                    .toUpperCase()
                                    .contains(strSearchTxt.toUpperCase())
                            && null != contactItemListForPub.get(i)
                                    .getPhoneforPUB())
                    {
                        String phoneNumber = contactItemListForPub.get(i)
                                .getPhoneforPUB().replaceAll(" ", "");
                        phoneNumberSet.add(phoneNumber);
                    }
                }
                
                break;
            
            case 1: // TMO联系人搜索
                // needRefreshList is recomputed after each group query to throttle the
                // intermediate refreshes below.
                boolean needRefreshList;
                // 查询所有TD联系人
                contactItemListForTMO = contacts.queryAllSMSPhoneNum();
                
                if (null == contactItemListForTMO)
                {
                    MyLog.i(TAG, "queryAllTDPhoneNum is null.");
                    return null;
                }
                // For each TMO contact, a non-null native name is tested first, and the display
                // name is tested only when the native name is null. A name hit adds the TD number
                // and moves on to the next contact. Without a name hit, the TD number itself is
                // searched for the text, case-sensitively.
                for (int i = 0; i < contactItemListForTMO.size(); i++)
                {
                    
                    // Clearing mSwitch elsewhere ends the scan early; whatever was collected so
                    // far is still passed on below.
                    if (querySwitchInfo != null
                            && !querySwitchInfo.mSwitch)
                    {
                        break;// 如果已经关闭掉了搜索或者已经跳转到其他界面了，就停止遍历
                    }
                    
                    if (contactItemListForTMO.get(i) != null
                            && null != contactItemListForTMO.get(i)
                                    .getNative_name())
                    {
                        if (contactItemListForTMO
                                .get(i)
                                .getNative_name()
                                .toUpperCase()
                                .contains(strSearchTxt.toUpperCase()))
                        {
                            // Every hit goes into both lists. phoneNumberSet becomes the returned
                            // array, and tmpPhoneNumberSet is what the SMS database refresh
                            // receives. Duplicates are not filtered.
                            phoneNumberSet.add(contactItemListForTMO.get(i)
                                    .getPhoneforTD());
                            tmpPhoneNumberSet.add(contactItemListForTMO.get(i)
                                    .getPhoneforTD());
                            continue;
                        }
                    }
                    else if (contactItemListForTMO.get(i) != null
                            && null != contactItemListForTMO.get(i)
                                    .getDisplay_name()
                            && contactItemListForTMO
                                    .get(i)
                                    .getDisplay_name()
                                    .toUpperCase()
                                    .contains(strSearchTxt.toUpperCase()))
                    {
                        phoneNumberSet.add(contactItemListForTMO.get(i)
                                .getPhoneforTD());
                        tmpPhoneNumberSet.add(contactItemListForTMO.get(i)
                                .getPhoneforTD());
                        continue;
                    }
                    
                    // Adding "" turns the number into a string before the substring test.
                    if (contactItemListForTMO.get(i) != null
                            && (contactItemListForTMO.get(i).getPhoneforTD() + "")
                                    .contains(strSearchTxt))
                    {
                        phoneNumberSet.add(contactItemListForTMO.get(i)
                                .getPhoneforTD());
                        tmpPhoneNumberSet.add(contactItemListForTMO.get(i)
                                .getPhoneforTD());
                    }
                    
                }
                // The first refresh uses the contact hits before the group scan starts; the
                // group-number argument is always an empty list in this method.
                SmsQuerySwitchInfo.querySmsDbByNumberAndRefresh(querySwitchInfo,
                        smsManager,
                        tmpPhoneNumberSet,
                        new ArrayList<String>(),
                        result,
                        listener);
                
                // A null group list returns null even though contact matches were already found
                // and refreshed.
                groupItemsList = group.queryAllGroups(); // 查询所有分组联系人
                
                if (null == groupItemsList)
                {
                    MyLog.i(TAG, "queryPhoneNumList group is null.");
                    return null;
                }
                
                // startTime marks the last refresh and is reset each time one runs.
                long startTime = System.currentTimeMillis();
                for (int i = 0; i < groupItemsList.size(); i++)
                {
                    if (querySwitchInfo != null
                            && !querySwitchInfo.mSwitch)
                    {
                        break;// 如果已经关闭掉了搜索或者已经跳转到其他界面了，就停止遍历
                    }
                    
                    if (groupItemsList.get(i) != null)
                    {
                        String groupnum = groupItemsList.get(i)
                                .getGroupNumber();
                        GroupItem groupItem = group.queryGroupMember(querySwitchInfo,
                                groupnum);
                        long curTime = System.currentTimeMillis();
                        // After each group member query, the numbers found so far are refreshed
                        // again if more than 2000 ms have passed since the last refresh. With
                        // group queries taking 800 ms each, refreshes fall after roughly the
                        // third, sixth and ninth group. Math.abs keeps a clock set backwards from
                        // blocking refreshes.
                        needRefreshList =
                                Math.abs(curTime - startTime) > 2000L;
                        if (needRefreshList)
                        {
                            startTime = curTime;
                            SmsQuerySwitchInfo.querySmsDbByNumberAndRefresh(querySwitchInfo,
                                    smsManager,
                                    tmpPhoneNumberSet,
                                    new ArrayList<String>(),
                                    result,
                                    listener);
                        }
                        // Member matching mirrors the contact rules. The note name is tested
                        // first, and the member name only when the note name is null. Without a
                        // name hit, the member number is searched as a case-sensitive substring.
                        if (groupItem != null && groupItem.getList() != null)
                        {
                            for (int j = 0; j < groupItem.getList().size(); j++)
                            {
                                
                                // This break leaves only the member loop. The outer group loop
                                // sees the cleared switch at the start of its next pass and stops
                                // too.
                                if (querySwitchInfo != null
                                        && !querySwitchInfo.mSwitch)
                                {
                                    break;// 如果已经关闭掉了搜索或者已经跳转到其他界面了，就停止遍历
                                }
                                
                                // Elements of getList are cast to GroupMemBerItem, so the list
                                // must hold only that type.
                                if (groupItem.getList().get(j) != null
                                        && null != ((GroupMemBerItem) groupItem.getList()
                                                .get(j))
                                                .getGroupMemBerNoteName())
                                {
                                    if (((GroupMemBerItem) groupItem.getList()
                                            .get(j))
                                            .getGroupMemBerNoteName()
                                            .toUpperCase()
                                            .contains(strSearchTxt.toUpperCase()))
                                    {
                                        phoneNumberSet
                                                .add(((GroupMemBerItem) groupItem.getList()
                                                        .get(j))
                                                        .getGroupMemBerNumber()); // 根据GroupNoteName来查询
                                        tmpPhoneNumberSet
                                                .add(((GroupMemBerItem) groupItem.getList()
                                                        .get(j))
                                                        .getGroupMemBerNumber()); // 根据GroupNoteName来查询
                                        continue;
                                    }
                                }
                                else if (groupItem.getList().get(j) != null
                                        && null != ((GroupMemBerItem) groupItem.getList()
                                                .get(j))
                                                .getGroupMemBerName()
                                        && ((GroupMemBerItem) groupItem.getList()
                                                .get(j))
                                                .getGroupMemBerName()
                                                .toUpperCase()
                                                .contains(strSearchTxt.toUpperCase()))
                                {
                                    phoneNumberSet
                                            .add(((GroupMemBerItem) groupItem.getList()
                                                    .get(j))
                                                    .getGroupMemBerNumber()); // 根据GroupMemBerName来查询
                                    tmpPhoneNumberSet
                                            .add(((GroupMemBerItem) groupItem.getList()
                                                    .get(j))
                                                    .getGroupMemBerNumber()); // 根据GroupMemBerName来查询
                                    continue;
                                }
                                
                                if (groupItem.getList().get(j) != null
                                        && (((GroupMemBerItem) groupItem.getList()
                                                .get(j)).getGroupMemBerNumber() + "")
                                                .contains(strSearchTxt))
                                {
                                    phoneNumberSet
                                            .add(((GroupMemBerItem) groupItem.getList()
                                                    .get(j))
                                                    .getGroupMemBerNumber());
                                    tmpPhoneNumberSet
                                            .add(((GroupMemBerItem) groupItem.getList()
                                                    .get(j))
                                                    .getGroupMemBerNumber());
                                }
                            }
                        }
                    }
                }
                // The final refresh uses every number collected, and it also runs after an early
                // stop.
                SmsQuerySwitchInfo.querySmsDbByNumberAndRefresh(querySwitchInfo,
                        smsManager,
                        tmpPhoneNumberSet,
                        new ArrayList<String>(),
                        result,
                        listener);
                
                break;
            
            default:
                break;
        }
        
        // Returns the hits in the order found, possibly with repeats. The array is empty when
        // nothing matched or the type was unknown.
        return phoneNumberSet.toArray(new String[phoneNumberSet.size()]);
    }
    
    /**
     * 根据group计算Group群组
     */
    public static String[] queryGroupNumList(String strSearchTxt)
    {
        // Short form without manager, switch, result list or listener.
        return queryGroupNumList(null, null, strSearchTxt, null, null);
    }
    
    /**
     * 根据group计算Group群组
     */
    public static String[] queryGroupNumList(SmsManager smsManager,
                                             SmsQuerySwitchInfo querySwitchInfo,
                                             String strSearchTxt,
                                             ArrayList<SmsmmsInfo> result,
                                             OnProcessSearchResultListener listener)
    {
        // A null search text returns null.
        if (null == strSearchTxt)
        {
            MyLog.i(TAG, "queryGroupNumList strSearchTxt is null.");
            return null;
        }
        Group group = GroupManager.getInstance().getGroup();
        
        List<GroupItem> groupItemsList = null;
        
        ArrayList<String> groupNumberSet = new ArrayList<String>();
        
        groupItemsList = group.queryAllGroups();
        
        if (null == groupItemsList)
        {
            MyLog.i(TAG, "queryAllGroups is null.");
            return null;
        }
        for (int i = 0; i < groupItemsList.size(); i++)
        {
            if (querySwitchInfo != null
                    && !querySwitchInfo.mSwitch)
            {
                break;// 如果已经关闭掉了搜索或者已经跳转到其他界面了，就停止遍历
            }
            // A group matches when its number contains the text case-sensitively or its name
            // contains it case-insensitively; groups with a null name are skipped. For example,
            // the search "ab" matches the name "LAB-1".
            if (groupItemsList.get(i) != null
                    && groupItemsList.get(i).getGroupName() != null
                    && (groupItemsList.get(i).getGroupNumber()
                            .contains(strSearchTxt) || groupItemsList.get(i)
                            .getGroupName()
                            .toUpperCase()
                            .contains(strSearchTxt.toUpperCase())))
            {
                groupNumberSet.add(groupItemsList.get(i).getGroupNumber());
            }
        }
        // One refresh at the end, with the matched group numbers in the group argument and an
        // empty phone number list.
        SmsQuerySwitchInfo.querySmsDbByNumberAndRefresh(querySwitchInfo,
                smsManager,
                new ArrayList<String>(),
                groupNumberSet,
                result,
                listener);
        
        // Matched group numbers in group-list order; empty when nothing matched.
        return (String[]) groupNumberSet.toArray(new String[groupNumberSet.size()]);
    }
    
    /**
     * 判断文件夹是否为空
     **/
    public static boolean checkDirectoryEmpty(String filePath)
    {
        File file = null;
        MyLog.i(TAG, "file path is " + Utils.toSafeText(filePath));
        // filePath must not be null, since new File rejects it.
        file = new File(filePath);
        // A missing path or a plain file counts as empty, so true does not mean a directory
        // exists.
        if (!file.exists() || !file.isDirectory())
        {
            /* 如果传入的文件不存在或者不是文件夹 */
            return true;
        }
        MyLog.i(TAG, "file is folder");
        String[] subfileNames = file.list();
        // file.list returns null on an I/O error, and that case is also reported as empty.
        if (subfileNames == null || subfileNames.length == 0)
        {
            MyLog.i(TAG,
                    "subfileNames length"
                            + (subfileNames != null ? subfileNames.length : 0));
            return true;
        }
        return false;
    }
    
    /**
     * 生成Like的String
     **/
    public static String getSQLLikeString(String inputString)
    {
        // The text is wrapped in % on both ends for a contains match. LIKE wildcards and brackets
        // are escaped with '/', the escape character that getSQLLikeEscapeString declares, while a
        // single quote is doubled instead. For example, "a_b'" becomes "%a/_b''%". inputString
        // must not be null.
        StringBuffer sb = new StringBuffer();
        sb.append("%");
        // Characters are handled one at a time. '[', ']', '%', '&', '_', '(' and ')' get a '/'
        // prefix, '/' itself becomes "//", and anything else is copied.
        for (int i = 0; i <= inputString.length() - 1; i++)
        {
            String character = inputString.substring(i, i + 1);
            if (character.equals("/"))
            {
                sb.append("//");
            }
            else
                if (character.equals("'"))
                {
                    sb.append("''");
                }
                else
                    if (character.equals("["))
                    {
                        sb.append("/[");
                    }
                    else
                        if (character.equals("]"))
                        {
                            sb.append("/]");
                        }
                        else
                            if (character.equals("%"))
                            {
                                sb.append("/%");
                            }
                            else
                                if (character.equals("&"))
                                {
                                    sb.append("/&");
                                }
                                else
                                    if (character.equals("_"))
                                    {
                                        sb.append("/_");
                                    }
                                    else
                                        if (character.equals("("))
                                        {
                                            sb.append("/(");
                                        }
                                        else
                                            if (character.equals(")"))
                                            {
                                                sb.append("/)");
                                            }
                                            else
                                            {
                                                sb.append(character);
                                            }
        }
        sb.append("%");
        return sb.toString();
    }
    
    /**
     * 生成Like的Escape String
     **/
    public static String getSQLLikeEscapeString()
    {
        // Must follow every LIKE that uses a pattern from getSQLLikeString, so that '/' is read as
        // the escape character.
        return "escape '/'";
    }
    
    /**
     * 创建占位符
     * @param size
     * @return
     */
    public static String createPlaceHolder(int size)
    {
        StringBuilder builer = new StringBuilder();
        String placeHolder = null;
        
        // size 3 gives "?,?,?"; zero or a negative size gives null, not an empty string.
        if (size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                builer.append("?,");
            }
            
            // Drops the trailing comma left by the loop.
            placeHolder = builer.substring(0, builer.length() - 1);
        }
        
        return placeHolder;
    }
    
    /**
     * 转换为字符串数组
     * @param ids
     * @return
     */
    public static String[] transportToStringArray(Integer[] ids)
    {
        String[] ret = null;
        
        // Null or empty input gives null. Each value is converted with String.valueOf, so a null
        // element becomes "null".
        if (null != ids && ids.length > 0)
        {
            ret = new String[ids.length];
            for (int i = 0; i < ids.length; i++)
            {
                ret[i] = String.valueOf(ids[i]);
            }
            
        }
        
        return ret;
    }
    
    public static String[] transportToStringArray(String strs)
    {
        String[] ret = null;
        
        // Splits on commas: "1,2" gives {"1","2"} and "" gives {""}. Trailing empty entries are
        // dropped, so "1,2," also gives {"1","2"}. Null input gives null.
        if (null != strs)
        {
            ret = strs.split(",");
        }
        
        return ret;
    }
    
    /**
     * 检查发送短信携带的号码是否是符合规范的
     * @param numbers
     * @return
     */
    public static boolean checkNumbersFormat(String[] numbers)
    {
        boolean ret = true;
        
        // A null or empty array, or any null element, makes the result false.
        if (null != numbers && 0 != numbers.length)
        {
            // [0-9]{0,} accepts digits only and also the empty string, so {"123", ""} passes while
            // {"123", "12a"} fails.
            Pattern pattern = Pattern.compile("[0-9]{0,}");
            // The loop does not stop at the first failure; ret only ever changes from true to
            // false.
            for (int i = 0; i < numbers.length; i++)
            {
                String num = numbers[i];
                if (num == null)
                {
                    ret = false;
                }
                else
                {
                    Matcher m = pattern.matcher(num);
                    if (null != m && !m.matches())
                    {
                        ret = false;
                    }
                }
            }
        }
        else
        {
            ret = false;
        }
        
        return ret;
    }
}
