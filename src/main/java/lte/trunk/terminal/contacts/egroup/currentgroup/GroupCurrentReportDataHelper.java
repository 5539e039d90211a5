/*
 * Caches, per logged-on user, the cluster and group last uploaded as current, plus a group value
 * obtained from UDC, in the cross-process shared preference store "current_uploaded". A
 * constructor fixes the user DN once, stripping the country code in Btrunc mode. Every key is a
 * fixed prefix joined with that DN, so entries for different DNs stay separate. Saves and reads go
 * through saveValueByName and getValueByName, which catch storage exceptions and fall back to
 * false or a default, while the remove methods call the store directly. isSameGroupDn compares a
 * locally held group DN with one from UDC and tolerates a leading country code on either side.
 */
package lte.trunk.terminal.contacts.egroup.currentgroup;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import lte.trunk.terminal.contacts.utils.SharedPreferencesUtil;

/**
 * Contacts provider group current report data cache helper
 * 
 * */
public class GroupCurrentReportDataHelper
{

    /**
     * Log cat tag
     */
    private static final String TAG = "GroupCurrentReportDataHelper";

    /**
     * Shared Preferences store the current upload for group/cluster/UDC.
     */
    private static final String NAME_CURRENT_UPLOADED = "current_uploaded";

    
    /**
     * Shared Preferences key name for GroupCurrentData.
     */
    private static final String KEY_CURRENT_CLUSTER = "cluster_";

    /**
     * Shared Preferences key name for GroupCurrentData.
     */
    private static final String KEY_CURRENT_GROUP = "group_";
    
    /**
     * Shared Preferences key name for GroupCurrentData.
     */
    private static final String KEY_CURRENT_GROUP_FROM_UDC = "group_udc_";

    /**
     * No data current group UDC.
     */
    private static final String NODATA_CURRENT_GROUP_UDC = "-1";
    
     /**
     *  User DN
     * */
    private String mUserDN;


    /**
     * Constructor
     */
    public GroupCurrentReportDataHelper()
    {
        // The DN is read from TDUtils only here, so keys keep addressing this user's entries even
        // if the logged-on user later changes; a new helper is needed for another user.
        String logOnUserDN = TDUtils.getLogOnUserDN();
        
        ECLog.i(TAG, "Constructor, logOnUserDN : " + IoUtils.getConfusedText(logOnUserDN));

        // Removing the country code before the DN is stored lets a login DN with and without the
        // code map to the same preference entries in Btrunc mode.
        logOnUserDN = replaceUserDNCountryCode(logOnUserDN);

        // A null DN becomes "", so keys then reduce to bare prefixes such as "cluster_".
        mUserDN = (logOnUserDN == null) ? "" : logOnUserDN;

        ECLog.i(TAG, "Constructor, mUserDN : " + IoUtils.getConfusedText(mUserDN));
    }


    /**
     * Use user DN as sharepreference key 
     * @param userDN
     */
    public GroupCurrentReportDataHelper(String userDN)
    {
        // Same normalisation as the no-argument constructor, but applied to a caller-supplied DN
        // instead of the logged-on one.
        String logOnUserDN = replaceUserDNCountryCode(userDN);
        
        ECLog.i(TAG, "Constructor, logOnUserDN : " + IoUtils.getConfusedText(logOnUserDN));

        mUserDN = (logOnUserDN == null) ? "" : logOnUserDN;

        ECLog.i(TAG, "Constructor, mUserDN : " + IoUtils.getConfusedText(mUserDN));
    }

     
    /**
     * Key for the current cluster; for example DN "123" yields "cluster_123".
     */
    private String getKeyNameOfCurrentCluster()
    {
        return KEY_CURRENT_CLUSTER + mUserDN;
    }

    private String getKeyNameOfCurrentGroup()
    {
        return KEY_CURRENT_GROUP + mUserDN;
    }
    
    /**
     * The UDC key has its own prefix "group_udc_"; "group_udc_123" begins with "group_", but keys
     * are matched exactly, so it never collides with the "group_" entry.
     */
    private String getKeyNameOfCurrentGroupFromUDC()
    {
        return KEY_CURRENT_GROUP_FROM_UDC + mUserDN;
    }


    /**
     * Returns the input unchanged when it is null or empty, when not in Btrunc mode, or when no
     * country code is available. Otherwise String.replace removes every occurrence of the code,
     * not only a leading one: code "7" and DN "7123" give "123".
     */
    private String replaceUserDNCountryCode(String logOnUserDN)
    {
        String logOnUserDNNoCC = logOnUserDN;

        if (!TextUtils.isEmpty(logOnUserDN))
        {
            if (TDUtils.isBtruncMode())
            {
                String cc = CountryCodeUtils.getCountryCode();
    
                if (!TextUtils.isEmpty(cc))
                {
                    logOnUserDNNoCC = logOnUserDN.replace(cc, "");
                }
            }
        }

        return logOnUserDNNoCC;
    }

    /**
     * remove current upload data in shared preferences.
     * 
     * */
    public void removeCurrentUploadDataInLocal(Context context)
    {

        // ret only feeds the log line; the caller is told nothing about success or failure.
        boolean ret = false;

        try
        {
            // All three of this user's entries are cleared, the UDC one included; an exception on
            // an earlier removal skips the later ones.
            SharedPreferencesUtil.removeSharedPreferenceValueSupportCrossProcess(NAME_CURRENT_UPLOADED, getKeyNameOfCurrentCluster());
            SharedPreferencesUtil.removeSharedPreferenceValueSupportCrossProcess(NAME_CURRENT_UPLOADED, getKeyNameOfCurrentGroup());
            SharedPreferencesUtil.removeSharedPreferenceValueSupportCrossProcess(NAME_CURRENT_UPLOADED, getKeyNameOfCurrentGroupFromUDC());

            ret = true;
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "removeCurrentUploadDataInLocal, exception : " + Arrays.toString(e.getStackTrace()));
        }

        ECLog.i(TAG, "removeCurrentUploadDataInLocal, ret is " + ret);
    }


    /**
     * save current upload data to shared preferences
     * 
     * @param context
     * @param currentCluster
     * @param currentGroup
     */
    public void saveCurrentUploadDataToLocal(Context context, String currentCluster, String currentGroup)
    {
        ECLog.i(TAG, "saveCurrentUploadDataToLocal, currentCluster : " 
               + IoUtils.getConfusedText(currentCluster) + " , currentGroup : " + IoUtils.getConfusedText(currentGroup));

        // A null cluster or group is stored as "", which reads back the same as an absent entry
        // because the getters default to "".
        boolean retCluster = saveValueByName(context, getKeyNameOfCurrentCluster(), (currentCluster == null) ? "" : currentCluster);
        boolean retGroup = saveValueByName(context, getKeyNameOfCurrentGroup(), (currentGroup == null) ? "" : currentGroup);
        

        // Both saves are attempted even if the first fails; the combined result is only logged.
        boolean ret = retCluster && retGroup;
        ECLog.i(TAG, "saveCurrentUploadDataToLocal, ret is " + ret);
    }


    /**
     * getCurrentUploadCluster
     * 
     * @param context
     */
    public String getCurrentUploadCluster(Context context)
    {

        // Returns "" when nothing is stored, when the context is null, or when the read throws.
        String currentClusterDn = getValueByName(context, getKeyNameOfCurrentCluster(), "");
        
        ECLog.i(TAG, "getCurrentUploadCluster, currentClusterDn : " + IoUtils.getConfusedText(currentClusterDn));

        return currentClusterDn;
    }


    /**
     * getCurrentUploadGroup
     * 
     * @param context
     */
    public String getCurrentUploadGroup(Context context)
    {

        String currentGroupDn = getValueByName(context, getKeyNameOfCurrentGroup(), "");
        
        ECLog.i(TAG, "getCurrentUploadGroup, currentGroupDn : " + IoUtils.getConfusedText(currentGroupDn));

        return currentGroupDn;
    }

    /***
     * getCurrentUploadGroupFromUDC
     * */
    public String getCurrentUploadGroupFromUDC(Context context)
    {
        // Unlike the other getters, the default here is the "-1" sentinel, so callers test the
        // result with isNoCurrentGroupFromUDC rather than for emptiness.
        String currentGroupDn = getValueByName(context, getKeyNameOfCurrentGroupFromUDC(), NODATA_CURRENT_GROUP_UDC);
        
        ECLog.i(TAG, "getCurrentUploadGroupFromUDC, currentGroupDn : " + IoUtils.getConfusedText(currentGroupDn));
        
        return currentGroupDn;   
    }

    public boolean isNoCurrentGroupFromUDC(String currentGroupUDC)
    {
        boolean ret = false;
        
        // Calling equals on the constant makes a null argument yield false instead of throwing.
        if (NODATA_CURRENT_GROUP_UDC.equals(currentGroupUDC))
        {
            ret = true;
        }
        
        ECLog.i(TAG, "isNoCurrentGroupFromUDC, ret : " + IoUtils.getConfusedText(String.valueOf(ret)));
        
        return ret;   
    }


    public boolean saveUDCCurrentGroupToLocal(Context context, String currentGroupUDC)
    {
        ECLog.i(TAG, "saveUDCCurrentGroupToLocal, currentGroupUDC : " 
               + IoUtils.getConfusedText(currentGroupUDC));
        

        String saveCurrentGroupUDC = currentGroupUDC;

        
        // Null is replaced by the "-1" sentinel, so a later read cannot tell a saved null from an
        // entry never saved; an empty string is stored as is.
        if (currentGroupUDC == null)
        {
            saveCurrentGroupUDC = NODATA_CURRENT_GROUP_UDC;

            ECLog.i(TAG, "saveUDCCurrentGroupToLocal, currentGroupUDC is null, save NODATA_CURRENT_GROUP_UDC.");
        }
        
        boolean ret = saveValueByName(context, getKeyNameOfCurrentGroupFromUDC(), saveCurrentGroupUDC);

        ECLog.i(TAG, "saveUDCCurrentGroupToLocal, ret : " + IoUtils.getConfusedText(String.valueOf(ret)));

        return ret;
    }

    public void removeUDCCurrentGroupInLocal(Context context)
    {
        boolean ret = false;

        try
        {
            // Removes only the UDC entry; the cluster and group entries stay.
            SharedPreferencesUtil.removeSharedPreferenceValueSupportCrossProcess(NAME_CURRENT_UPLOADED, getKeyNameOfCurrentGroupFromUDC());

            ret = true;
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "removeUDCCurrentGroupInLocal, exception : " + Arrays.toString(e.getStackTrace()));
        }

        ECLog.i(TAG, "removeUDCCurrentGroupInLocal, ret is " + ret);

    }


    /**
     * save the specific key value pair for current report.
     * 
     * @param context
     * @param keyName
     * @param value
     * @return true for success
     */
    public boolean saveValueByName(Context context, String keyName, String value)
    {
        ECLog.i(TAG, "saveValueByName, keyName : " + IoUtils.getConfusedText(keyName) + " , value : " 
                 + IoUtils.getConfusedText(value));

        boolean ret = false;

        // A null context only causes a false return; the store call below does not take the
        // context.
        if (context == null)
        {
            ECLog.e(TAG, "saveValueByName, context is null.");
        }
        else
        {
            try
            {
                // Any exception from the store is caught and turned into a false return rather
                // than propagated.
                SharedPreferencesUtil.setSharedPreferenceValueSupportCrossProcess(NAME_CURRENT_UPLOADED, keyName, value);

                ret = true;
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "saveValueByName, sp commit exception : " + Arrays.toString(e.getStackTrace()));
            }
        }

        ECLog.i(TAG, "saveValueByName, ret is " + ret);
        return ret;
    }


    /***
     * get value by keyName
     * 
     * @param context
     * @param keyName
     * @param defaultValue
     * @return
     */
    private String getValueByName(Context context, String keyName, String defaultValue)
    {
        // Starting from the default means both a null context and a thrown exception return
        // defaultValue.
        String value = defaultValue;

        if (context == null)
        {
            ECLog.e(TAG, "getValueByName, context is null.");
        }
        else
        {   
            try
            {
                value = SharedPreferencesUtil.getSharedPreferenceValueSupportCrossProcess(NAME_CURRENT_UPLOADED, keyName, 
                    String.class, defaultValue);
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "getValueByName, sp exception : " + Arrays.toString(e.getStackTrace()));
            }
        }

        ECLog.i(TAG, "getValueByName, value : " + IoUtils.getConfusedText(value));

        return value; 

    }


    /**
     * check whether the current group uploaded from UDC is the same one from
     * myGroup
     * 
     * @param currentGroupDnFromLocal
     * @param currentGroupDnFromUDC
     * @param cc
     * @return
     */
    public boolean isSameGroupDn(String currentGroupDnFromLocal, String currentGroupDnFromUDC, String cc)
    {
        boolean isSame = false;

        // Null inputs are treated as "", so two nulls compare equal.
        String currentGroupDnFromLocalNoCC = (currentGroupDnFromLocal == null) ? "" : currentGroupDnFromLocal;
        String currentGroupDnFromUDCNoCC = (currentGroupDnFromUDC == null) ? "" : currentGroupDnFromUDC;

        if (currentGroupDnFromLocalNoCC.equals(currentGroupDnFromUDCNoCC))
        {
            ECLog.i(TAG, "isSameGroupDn, local equal with UDC.");

            isSame = true;
        }
        else
        {
            ECLog.i(TAG, "isSameGroupDn, cc : " + IoUtils.getConfusedText(cc));
            
            // The country-code comparison is tried only when the direct comparison failed and cc
            // is non-empty.
            if (!TextUtils.isEmpty(cc))
            {
                if (currentGroupDnFromLocalNoCC.startsWith(cc))
                {
                    // A DN that starts with cc has every occurrence of cc removed. Example: cc
                    // "7", local "7123" and UDC "123" become "123" and "123", so the result is
                    // true.
                    currentGroupDnFromLocalNoCC = currentGroupDnFromLocalNoCC.replace(cc, "");
                }

                if (currentGroupDnFromUDCNoCC.startsWith(cc))
                {
                    currentGroupDnFromUDCNoCC = currentGroupDnFromUDCNoCC.replace(cc, "");
                }

                ECLog.i(TAG, "isSameGroupDn, replace cc, currentGroupLocalNoCC : " 
                         + IoUtils.getConfusedText(currentGroupDnFromLocalNoCC) + " , currentGroupUDCNoCC : " 
                         + IoUtils.getConfusedText(currentGroupDnFromUDCNoCC));

                if (currentGroupDnFromLocalNoCC.equals(currentGroupDnFromUDCNoCC))
                {
                    ECLog.i(TAG, "isSameGroupDn, replace cc, local equal with UDC.");

                    isSame = true;
                }

            }
        }

        ECLog.i(TAG, "isSameGroupDn, isSame is " + IoUtils.getConfusedText(String.valueOf(isSame)));

        return isSame;
    }

}
