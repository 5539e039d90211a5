/*
 * Splits user numbers of the form "+<country code><number>" using a table of country codes and
 * names, and reads the current user's own number. The table is loaded once from a string array
 * resource. getIdNumber does the split; the other helpers reuse it, or repeat its prefix test, to
 * strip, extract or check the code. isSameUser compares two numbers with their codes removed. The
 * table is a static field built at class load and reloaded only by isSameUser when it is empty.
 */
package lte.trunk.ecomm.common.utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class UserNumberUtil
{
    private static final String TAG = "UserNumberUtil";
    
    public static class UserNumber
    {
        public String countryNumber;
        
        public String countryName;
        
        public String userNumber;
        
        /**
         * Used when no code is found; countryNumber and countryName stay empty strings.
         */
        public UserNumber(String number)
        {
            countryNumber = "";
            countryName = "";
            userNumber = number;
        }
        
        public UserNumber(String number, String code, String name)
        {
            countryNumber = code;
            countryName = name;
            userNumber = number;
        }
    }
    
    /**
     * Built when the class loads, so RuntimeEnv.appContext must be ready first; a missing resource
     * leaves the table empty.
     */
    private static SparseArray<String> mCCInfoSpArray = getCountryCodeInfo();
    
    /**
     * 
     * <p>签名：UserNumber getIdNumber(String originIdNumber)<br/>
     * <功能详述>
     * 		用户号码可能带国家码或不带国家码<br/>
     * @return
     * <p></p>
     */
    public static UserNumber getIdNumber(String originIdNumber)
    {
        // Null or empty input, or any number without a leading "+", is returned whole, and a null
        // number stays null.
        if (TextUtils.isEmpty(originIdNumber) || !originIdNumber.startsWith("+"))
        {
            return new UserNumber(originIdNumber);
        }
        
        // SparseArray keys are visited in ascending numeric order, so the smallest code that
        // prefixes the digits wins: with 1 and 12 loaded, "+1234" yields "+1" and "234".
        for (int i = 0; i < mCCInfoSpArray.size(); i++)
        {
            Integer id = mCCInfoSpArray.keyAt(i);
            if (originIdNumber.startsWith(String.valueOf(id), 1))
            {
                String name = mCCInfoSpArray.get(id);
                
                UserNumber userNumber = new UserNumber(originIdNumber);
                userNumber.countryNumber = "+" + id;
                userNumber.countryName = name;
                // Drops the "+" and the code digits, so "+8613800" with code 86 leaves "13800".
                userNumber.userNumber = originIdNumber.substring(userNumber.countryNumber.length());
                
                return userNumber;
            }
        }
        
        return new UserNumber(originIdNumber);
    }
    
    public static String getNoCCNumber(String originNumber)
    {
        if (!TextUtils.isEmpty(originNumber) && originNumber.startsWith("+"))
        {
            for (int i = 0; i < mCCInfoSpArray.size(); i++)
            {
                Integer id = mCCInfoSpArray.keyAt(i);
                // Uses the same prefix test as getIdNumber; when nothing matches, the number comes
                // back unchanged, "+" included.
                if (originNumber.startsWith(String.valueOf(id), 1))
                {
                    String countyNumber = "+" + id;
                    return originNumber.substring(countyNumber.length());
                }
            }
        }
        
        return originNumber;
    }
    
    public static String getNumberWithoutCountryCode(String number)
    {
        // This guard turns null into "", where getIdNumber would return a null number.
        if (TextUtils.isEmpty(number))
        {
            return "";
        }
        
        UserNumber userNumber = getIdNumber(number);
        return userNumber.userNumber;
    }
    
    public static String getCCCodeFromAddress(String number)
    {
        if (TextUtils.isEmpty(number))
        {
            return "";
        }
        
        UserNumber userNumber = getIdNumber(number);
        if (TextUtils.isEmpty(userNumber.countryNumber))
        {
            return "";
        }
        
        return userNumber.countryNumber;
    }
    
    public static boolean isCCFormate(String number)
    {
        if (TextUtils.isEmpty(number))
        {
            return false;
        }
        
        UserNumber userNumber = getIdNumber(number);
        return !TextUtils.isEmpty(userNumber.countryNumber);
    }
    
    
    public static boolean isSameUser(String number1, String number2)
    {
        // Reloads the table when it is empty, so a failed load at class init can recover.
        if (mCCInfoSpArray == null || mCCInfoSpArray.size() == 0)
        {
            mCCInfoSpArray = getCountryCodeInfo();
        }
        
       
        String noCCNumber1 = getNoCCNumber(number1);
        String noCCNumber2 = getNoCCNumber(number2);
       
        
        // TextUtils.equals treats two nulls as equal; "+8613800" and "13800" match when code 86 is
        // loaded.
        return TextUtils.equals(noCCNumber1, noCCNumber2);
        
    }
    
    public static String getUserNumber()
    {
        String sCurUserNumber = null;
        
        String solutionMode = PlatformOperator.getLocalSolutionName();
        
        // Picks the number getter by solution name; an unknown name leaves the value null, which
        // then becomes "".
        switch (solutionMode)
        {
            case "Btrunc":
            {
                sCurUserNumber = SMManager.getDefaultManager().getBtruncUserdn();
            }
                break;
            case "3GPP":
            {
                sCurUserNumber = SMManager.getDefaultManager().getUserdn();
            }
                break;
            case "WITEN":
            {
                sCurUserNumber = SMManager.getDefaultManager().getUserdn();
            }
            break;
            default:
            {
                
            }
                break;
        }
       
        
        if (sCurUserNumber == null)
        {
            sCurUserNumber = "";
        }
        
        return sCurUserNumber;
    }
    
    private static SparseArray<String> getCountryCodeInfo()
    {
        SparseArray<String> ccSparseArray = new SparseArray<String>();
        try
        {
            String[] conutryCodeInfoArray = RuntimeEnv.appContext
                    .getResources().getStringArray(
                            R.array.CountryCodeString);
            for (String countryCodeString : conutryCodeInfoArray)
            {
                // Each entry is "code,name". Entries with fewer than two comma-separated fields
                // are skipped, and a later duplicate code overwrites the earlier name.
                String[] strSplit = countryCodeString.split(",");
                if (strSplit.length >= 2)
                {
                    ccSparseArray.put(
                            Integer.parseInt(strSplit[0]),
                            strSplit[1]);
                }
                
            }
            
        }
        catch (Resources.NotFoundException e)
        {
            // The exception comes from the resource lookup, before any entry is added, so an empty
            // table is returned.
            MyLog.e(TAG, "getCountryCodeInfo country resources not found exception \r\n" + e.toString());
        }
        
        
        return ccSparseArray;
    }
}
