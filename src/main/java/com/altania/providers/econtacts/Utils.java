package com.altania.providers.econtacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.tapp.platform.appdal.TdEnvironment;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Utility methods for the contacts provider.
 */
public class Utils {

    /**
     * boolean check value if it is debug mode
     */
    private static final boolean DEBUG = false;

    /**
     * TAG
     */
    private static final String TAG = "Utils";


    protected static final String TAPP_PACKAGE_NAME = "lte.trunk.tapp";

    protected static final String CONTACT_PROVIDER_PACKAGE_NAME = "com.altania.providers.econtacts";

    /**
     * readBooleanQueryParameter
     * 
     * @param uri
     * @param parameter
     * @param defaultBoolean
     * @return false if the parameter is set to "0" or "false", the default
     *         value if the parameter is absent, true otherwise.
     */
    public static boolean readBooleanQueryParameter(Uri uri, String parameter,
                                                    boolean defaultBoolean) {
        String queryString = uri.getEncodedQuery();
        if (queryString == null) {
            return defaultBoolean;
        }
        // Only the first place the parameter text occurs in the encoded query is examined.
        int index = queryString.indexOf(parameter);
        if (index == -1) {
            return defaultBoolean;
        }
        index += parameter.length();
        // "=0" is compared case-sensitively and "=false" case-insensitively. The value must end at
        // '&' or at the end of the query, so "x=0&y" gives false, while "x=01" gives true.
        return !matchQueryParameter(queryString, index, "=0", false)
                && !matchQueryParameter(queryString, index, "=false", true);
    }

    /**
     * matchQueryParameter
     * 
     * @param queryString
     * @param index
     * @param parameterString
     * @param ignoreCase
     * @return boolean value
     */
    private static boolean matchQueryParameter(String queryString, int index,
                                               String parameterString, boolean ignoreCase) {
        int len = parameterString.length();
        // regionMatches is false when the region runs past the end, so it is true only when index
        // + len <= length. The length check then comes before charAt, so charAt is never out of
        // range.
        return queryString.regionMatches(ignoreCase, index, parameterString, 0,
                len) && (queryString.length() == index + len
                        || queryString.charAt(index + len) == '&');
    }

    public static final String ADDRESS_BOOK_INDEX_EXTRAS = "address_book_index_extras";

    /**
     * The address book index titles.
     */
    public static final String EXTRA_ADDRESS_BOOK_INDEX_TITLES =
            "address_book_index_titles";

    /**
     * The counts of the address book indices.
     */
    public static final String EXTRA_ADDRESS_BOOK_INDEX_COUNTS =
            "address_book_index_counts";

    public static final String PHONEBOOK_BUCKET_PRIMARY = "phonebook_bucket";

    public static final String PHONEBOOK_BUCKET_ALTERNATIVE = "phonebook_bucket_alt";

    public static final String PHONEBOOK_LABEL_PRIMARY = "phonebook_label";

    public static final String PHONEBOOK_LABEL_ALTERNATIVE = "phonebook_label_alt";

    public static final String PHONEBOOK_COLLATOR_NAME = "PHONEBOOK";

    public static final String QUERY_PARAMETER_ACCOUNT_NAME = "account_name";

    public static final String QUERY_PARAMETER_ACCOUNT_TYPE = "account_type";

    /**
     * buildExtraBundle
     * 
     * @param titles
     * @param counts
     * @return Bundle
     */
    public static final Bundle buildExtraBundle(String[] titles,
                                                int[] counts) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(EXTRA_ADDRESS_BOOK_INDEX_TITLES, titles);
        bundle.putIntArray(EXTRA_ADDRESS_BOOK_INDEX_COUNTS, counts);
        return bundle;
    }

    /**
     * getQueryParameter
     * 
     * @param uri
     * @param parameter
     * @return String
     */
    static String getQueryParameter(Uri uri, String parameter) {
        String queryString = uri.getEncodedQuery();
        if (queryString == null) {
            return null;
        }
        int queryLength = queryString.length();
        int parameterLength = parameter.length();
        int index = 0;
        while (true) {
            index = queryString.indexOf(parameter, index);
            if (index == -1) {
                return null;
            }
            // A name only counts if it starts the query or follows '?' or '&'. Any other hit is
            // skipped and the search goes on after it.
            if (index > 0) {
                char prevChar = queryString.charAt(index - 1);
                if (prevChar != '?' && prevChar != '&') {
                    index += parameterLength;
                    continue;
                }
            }
            index += parameterLength;
            // A name at the very end with no '=' ends the search with null.
            if (queryLength == index) {
                return null;
            }
            // If the name is followed by something other than '=', the loop searches again. So in
            // "account_name_x=1&account_name=2" the lookup for account_name finds "2".
            if (queryString.charAt(index) == '=') {
                index++;
                break;
            }
        }
        int ampIndex = queryString.indexOf('&', index);
        String value = null;
        if (ampIndex == -1) {
            value = queryString.substring(index);
        }
        else {
            value = queryString.substring(index, ampIndex);
        }
        // The value runs up to the next '&' and is percent-decoded. "a=" yields "", not null.
        return Uri.decode(value);
    }

    /**
     * checks if the projection contains the given column (case-insensitive)
     * 
     * @param set string_array of projections
     * @param strUnit which value to be checked
     * @return position of the column if contained, -1 if not or if set is null
     */
    public static int hasColumn(String[] set, String strUnit) {
        if (set != null) {
            boolean bFound = false;
            int memberCountPos = -1;
            for (String s : set) {
                memberCountPos++;
                // Comparison ignores case and the first match wins. Elements must not be null.
                if (s.equalsIgnoreCase(strUnit)) {
                    bFound = true;
                    break;
                }
            }
            if (bFound) {
                return memberCountPos;
            }
            else {
                return -1;
            }
        }
        else {
            return -1;
        }
    }

    /**
     * appends the first column of a sort order to a projection
     * 
     * @param projectionOld string set
     * @param sortColumn
     * @return
     */
    public static String[] appendColumn(String[] projectionOld, String sortColumn) {
        // A null projection is treated as empty, so the result holds only the sort column.
        if (projectionOld == null) {
            projectionOld = new String[] { };
        }
        if (sortColumn == null) {
            return projectionOld;
        }
        // Only the column name before the first whitespace is used: "date DESC" gives "date". The
        // match against existing columns ignores case.
        String[] atom = sortColumn.split("\\s");
        if (-1 < hasColumn(projectionOld, atom[0].trim())) {
            return projectionOld;
        }

        String[] projectionNew = new String[projectionOld.length + 1];
        for (int i = 0; i < projectionOld.length; i++) {
            projectionNew[i] = projectionOld[i];
        }
        projectionNew[projectionOld.length] = atom[0].trim();
        return projectionNew;
    }

    /**
     * can't remove item from string set directly, it must generate a new set.
     * remove a column from a possible column set
     * 
     * @param set
     * @param columnToBeRemoved
     * @return null if set is null<br>
     *         the unchanged set if it does not contain the column<br>
     *         otherwise a new set without the column
     * @see hasColumn()
     */
    public static String[] removeColumn(String[] set, String columnToBeRemoved) {
        String[] newSet;
        if (set == null) {
            return null;
        }
        // When the column is absent, the same array instance is returned, not a copy.
        if (-1 == hasColumn(set, columnToBeRemoved)) {
            return set;
        }
        newSet = new String[set.length - 1];
        int i = 0;
        for (String s : set) {
            if (s.equalsIgnoreCase(columnToBeRemoved)) {
                continue;
            }
            newSet[i++] = s;
        }
        return newSet;
    }

    /**
     * for sql.
     * 
     * @param strSelection
     * @param args selection args array
     * @return
     */
    public static String buildSelectionClause(String strSelection,
                                              String[] args) {
        if (null == args) {
            return strSelection;
        }
        // Each '?' is replaced in order by an inlined literal. Spare args are ignored, and '?'
        // marks beyond the args stay as they are. For example "a=? AND b=?" with {"5", "x'y"}
        // gives "a=5 AND b='x''y'".
        StringBuilder newSelection = new StringBuilder();
        int start = 0;
        int i = 0;
        for (; i < args.length; i++) {
            int mark = strSelection.indexOf('?', start);
            if (mark == -1) {
                break;
            }
            newSelection.append(strSelection, start, mark);
            newSelection.append(toSqlLiteral(args[i]));
            start = mark + 1;
        }
        newSelection.append(strSelection.substring(start));
        return newSelection.toString();
    }

    /**
     * Only plain decimals such as "-12" or "3.5" stay unquoted. "+1", ".5" and "1e3" are escaped
     * as strings.
     */
    private static final Pattern SQL_NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private static String toSqlLiteral(String arg) {
        // A null arg becomes the SQL keyword NULL, so "a=?" becomes "a=NULL". That never matches a
        // row, since IS NULL is needed.
        if (arg == null) {
            return "NULL";
        }
        if (SQL_NUMBER.matcher(arg).matches()) {
            return arg;
        }
        return DatabaseUtils.sqlEscapeString(arg);
    }

    /**
     * Returns the last run of digits that follows the given keyword and
     * whitespace, case-insensitive, or null if there is none.
     * 
     * @param info_contacter any sql string
     * @param field the keyword before the value
     */
    public static String getSqlClauseValue(String info_contacter, String field) {
        // The field text is placed into the regex unescaped, and Java look-behind needs a bounded
        // length, hence the 1 to 10 whitespace limit. The digits must follow the whitespace
        // directly, so "id 5" yields "5" but "id = 5" yields null.
        Pattern p = Pattern.compile("(?<=" + field + "\\s{1,10})\\d{1,30}",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(info_contacter);
        String result = null;
        // Every match overwrites the last, so the final occurrence wins: "raw_contact_id 5 or
        // raw_contact_id 7" gives "7".
        while (m.find()) {
            result = m.group(0);
        }
        return result;
    }

    /**
     * generate unified_column by selection_column and column_name
     * 
     * @param columnsNative
     * @param columns
     * @return the columns contained in both arrays
     */
    public static String[] getCommonColumns(String[] columnsNative,
                                            String[] columns) {
        boolean bFound = false;
        ArrayList<String> arrayTmp = new ArrayList<String>();
        String[] unifiedColumn;
        // The result keeps the order of columns, and the comparison is case-sensitive.
        for (String columnECalls : columns) {
            bFound = false;
            for (String columnNative : columnsNative) {
                if (columnECalls.equals(columnNative)) {
                    bFound = true;
                    break;
                }
            }
            if (bFound) {
                arrayTmp.add(columnECalls);
            }
        }

        unifiedColumn = new String[arrayTmp.size()];
        for (int i = 0; i < arrayTmp.size(); i++) {
            unifiedColumn[i] = arrayTmp.get(i);
        }
        return unifiedColumn;
    }

    /**
     * get the primary order column, sort_order is like "date desc ,calls_id
     * desc"
     * 
     * @param sortOrder
     * @return null or the primary ordering column, if sortOrder is like "date
     *         desc ,calls_id desc", return date
     */
    public static String getPrimarySortKey(String sortOrder) {
        if (sortOrder != null) {
            // The split is on single whitespace characters, so "date,calls_id desc" gives
            // "date,calls_id", and "" gives "", not null.
            String[] atom = sortOrder.split("\\s");
            if (atom.length > 0) {
                return atom[0];
            }
        }
        return null;
    }

    /**
     * append a selection to current selection, joined with " AND ".
     * 
     * @param selection whereClause
     * @param strSelection it is a simple string to be appended to whereClause
     * @return composite selection, or strSelection if selection is null
     */
    public static String appendSelection(String selection, String strSelection) {
        // No parentheses are added, and AND binds tighter than OR. A selection containing OR must
        // be bracketed by the caller.
        if (null == selection) {
            return strSelection;
        }
        String strSelectionAdapted = selection;
        strSelectionAdapted += " AND ";
        strSelectionAdapted += strSelection;
        return strSelectionAdapted;
    }

    /**
     * append a selection's parameters to current parameters.
     * 
     * @param selectArgs
     * @param selectionArgsToAppend
     * @return
     */
    public static String[] appendSelectionArgs(String[] selectArgs,
                                               String[] selectionArgsToAppend) {
        // A null or empty selectArgs returns selectionArgsToAppend itself, not a copy, which may
        // be null. Otherwise selectionArgsToAppend must not be null.
        if ((selectArgs != null) && (selectArgs.length > 0)) {
            String[] newSelectionArgs =
                    new String[selectArgs.length + selectionArgsToAppend.length];
            for (int i = 0; i < selectArgs.length; i++) {
                newSelectionArgs[i] = selectArgs[i];
            }
            for (int i = 0; i < selectionArgsToAppend.length; i++) {
                newSelectionArgs[selectArgs.length + i] =
                        selectionArgsToAppend[i];
            }
            return newSelectionArgs;
        }

        return selectionArgsToAppend;
    }

    private static final String[] SQL_KEYWORD = { "AND", "and" };

    /**
     * split sql string in where clause to subclauses. Example:<br>
     * "a=1 AND b=2"->"a=1"<br>
     * "b=2"
     * 
     * @param selection multiple selection clause
     * @return sub-clause, for example, a=1 AND b=2 will be divided to a=1 and
     *         b=2
     */
    public static String[] getSubClauses(String selection, String reToken) {
        // The spaces around the token stay: "a=1 AND b=2" gives "a=1 " and " b=2". Trailing empty
        // pieces are dropped.
        String[] subClause = selection.split(reToken);
        return subClause;
    }

    /**
     * get the regular expression as a token to split strings
     * 
     * @return division token
     */
    public static String getRegularExpressionToken() {
        // Builds the alternation "AND|and". It has no word boundaries, so it also matches inside
        // names such as "brand".
        String reToken = "";
        for (int i = 0; i < SQL_KEYWORD.length - 1; i++) {
            reToken += SQL_KEYWORD[i];
            reToken += "|";
        }
        reToken += SQL_KEYWORD[SQL_KEYWORD.length - 1];
        return reToken;
    }

    /**
     * get tokens in sql
     * 
     * @param selection
     * @param reToken
     * @return
     */
    public static String[] getLogicTokens(String selection, String reToken) {
        String[] subClause = selection.split(reToken);
        String[] logicToken;

        Pattern p = Pattern.compile(reToken);
        Matcher m = p.matcher(selection);
        logicToken = new String[subClause.length - 1];
        int i = 0;
        while (m.find()) {
            logicToken[i++] = m.group(0);
        }
        return subClause;
    }

    /**
     * join selection to a complete selection string, according to the logic
     * token where logic token is AND/OR such as <br>
     * "simple-selection1","simple-selection2" --> on "AND" -> <br>
     * "simple-selection1" AND "simple-selection2" <br>
     * remember to modify selection args
     * 
     * @param selectionClause
     * @param logicToken
     * @return the whole selection clause of a sql
     */
    public static String getAdaptedSelection(String[] selectionClause,
                                             String logicToken) {
        // The inverse of the split, with single spaces around the token. The array must not be
        // empty.
        String resultSelection = "";
        for (int i = 0; i < selectionClause.length - 1; i++) {
            resultSelection += selectionClause[i];
            resultSelection += " ";
            resultSelection += logicToken;
            resultSelection += " ";
        }
        resultSelection +=
                selectionClause[selectionClause.length - 1];
        return resultSelection;
    }

    /**
     * get key from a single sub clause such as raw_contact_id = 1023432794.
     * space between the result key is trimed;
     * 
     * @param subClause
     * @return key inly the number_id for person, raw_contact_id, mimetype_id
     */
    public static String getKeyFromSingleClause(String subClause) {
        // Takes the text before the first '=': "raw_contact_id = 1023432794" gives
        // "raw_contact_id".
        String[] subString = subClause.split("=");
        return subString[0].trim();
    }

    /**
     * get value from a single sub clause such as raw_contact_id = 1023432794
     * 
     * @param subClause
     * @return -1 if there is no value
     */
    public static int getValueFromSingleClause(String subClause) {
        String[] subString = subClause.split("=");
        if (1 < subString.length) {
            // Only the part between the first and second '=' is parsed. Non-integers, or values
            // beyond int range such as 3000000000, throw NumberFormatException. A real value of -1
            // cannot be told apart from a missing one.
            return Integer.valueOf(subString[1].trim());
        }
        return -1;
    }

    /**
     * stringArrayToString
     * 
     * @param stringArray
     * @param singleLine
     * @return String
     */
    public static String stringArrayToString(String[] stringArray,
                                             boolean singleLine) {
        if (singleLine) {
            return Utils.stringArrayToStringSingleline(stringArray);
        }
        return Utils.stringArrayToStringMultiline(stringArray);
    }

    /**
     * stringArrayToStringSingleline
     * 
     * @param stringArray
     * @return String
     */
    private static String stringArrayToStringSingleline(String[] stringArray) {
        String string = "";
        if (stringArray != null) {
            // A non-null array must have at least one element. The output looks like "[0]a [1]b".
            string += "[0]" + stringArray[0];
            for (int i = 1; i < stringArray.length; i++) {
                string += " [" + i + "]" + stringArray[i];
            }
        }
        return string;
    }

    /**
     * stringArrayToStringMultiline
     * 
     * @param stringArray
     * @return String
     */
    private static String stringArrayToStringMultiline(String[] stringArray) {
        String string = "";
        if (stringArray != null) {
            // The output looks like "\n [0] a\n [1] b".
            string += "\n" + " [0] " + stringArray[0];
            for (int i = 1; i < stringArray.length; i++) {
                string += "\n" + " [" + i + "] " + stringArray[i];
            }
        }
        return string;
    }

    public static String getConfusedText(String orgText) {

        String confusedText = null;
        // Null and "" are returned unchanged.
        if (TextUtils.isEmpty(orgText)) {
            confusedText = orgText;
        }
        else {
            // The mask is always eight characters, so the output never reveals the length. "a" and
            // "ab" give "a*******", "abc" gives "a******c", "abcd" gives "a*****cd", and
            // "13800001234" gives "13****34".
            StringBuffer buf = new StringBuffer("********");
            int len = orgText.length();
            if (len <= 0) {
                return "";
            }
            switch (len) {
            case 1:
                buf.setCharAt(0, orgText.charAt(0));
                break;
            case 2:
                buf.setCharAt(0, orgText.charAt(0));
                break;
            case 3:
                buf.setCharAt(0, orgText.charAt(0));
                buf.setCharAt(7, orgText.charAt(2));
                break;
            case 4:
                buf.setCharAt(0, orgText.charAt(0));
                buf.setCharAt(6, orgText.charAt(len - 2));
                buf.setCharAt(7, orgText.charAt(len - 1));
                break;
            default:
                buf.setCharAt(0, orgText.charAt(0));
                buf.setCharAt(1, orgText.charAt(1));
                buf.setCharAt(6, orgText.charAt(len - 2));
                buf.setCharAt(7, orgText.charAt(len - 1));
                break;
            }
            confusedText = buf.toString();
        }

        return confusedText;
    }

    public static String getConfusedText(String[] textArr) {
        StringBuffer sbConfused = new StringBuffer();
        // A null or empty array gives "". {"abc", null} gives "[a******c, ]".
        if (textArr == null || textArr.length <= 0) {
            // DO NOTHING
        }
        else {
            for (int i = 0; i < textArr.length; i++) {
                if (i == 0) {
                    sbConfused.append("[");
                }
                else {
                    sbConfused.append(", ");
                }

                String confusedText = getConfusedText(textArr[i]);
                if (confusedText == null) {
                    confusedText = "";
                }
                sbConfused.append(confusedText);

                if (i == textArr.length - 1) {
                    sbConfused.append("]");
                }
            }
        }

        return sbConfused.toString();
    }

    public static String getConfusedText(ArrayList<String> textList) {
        // Unlike the array form, a null list gives the text "null".
        String ret = "null";
        if (textList != null) {
            String[] textArr = textList.toArray(new String[textList.size()]);
            ret = getConfusedText(textArr);
        }
        return ret;
    }

    public static String getConfusedText(ContentValues contentValues) {
        StringBuilder sb = new StringBuilder();

        if (contentValues == null || contentValues.size() <= 0) {
            // DO NOTHING
        }
        else {
            String valueStr;

            // Keys are masked as well as values. A null value is masked as the text "null", giving
            // "nu****ll". Each entry is written as "key : value . ".
            for (Map.Entry<String, Object> item : contentValues.valueSet()) {
                sb.append(getConfusedText(item.getKey()));
                sb.append(" : ");

                if (item.getValue() == null) {
                    valueStr = "null";
                }
                else {
                    valueStr = item.getValue().toString();
                }

                sb.append(getConfusedText(valueStr));
                sb.append(" . ");
            }
        }

        return sb.toString();
    }

    public static String trimAllSpace(String orin) {
        String dest = "";
        // Splits on spaces and trims each piece, so "1 38 00" gives "13800". The input must not be
        // null.
        String[] sub = orin.split(" ");
        for (String s : sub) {
            dest += s.trim();
        }
        return dest;
    }

    public static int getArrayId(Context context, String arrayName) {
        // The id is looked up in the context's own package. It is 0 when the array does not exist.
        int resid = context.getResources().getIdentifier(arrayName, "array",
                context.getPackageName());
        if (resid == 0) {
            ECLog.e(TAG, "Can not find the layout resource:" + arrayName);
        }

        return resid;
    }

    public static final int ONLINE_LOGIN_STATUS = 0;

    public static final int OFFLINE_LOGIN_STATUS = 1;

    public static final String ONLINE = "online";

    public static final String OFFLINE = "offline";

    public static final String PROVIDERSTATUS = "providerstatus";

    public static final String PROVIDERSTATUS_CHANGED =
            "lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED";

    public static final String USERDN = "userDn";

    public static final String LOGIN_MODE = "loginMode";

    public static final String PERSON_ID = "personId";

    public static boolean isUserLogin() {
        String user;
        // Terminal type decides which user source is read. A null or empty user means logged out.
        if (!BuildUtil.isTdTerminal()) {
            user = UserInfoPublic.getInstance().getCurrentUser();
        }
        else {
            user = UserInfo.getInstance().getCurrentUser();
        }
        return !TextUtils.isEmpty(user);
    }

    public static final String SOLUTION_MODE_UNKNOWN = "unknown";

    public static final String SOLUTION_MODE_BTRUNC = "B-TrunCR2";

    public static final int SOLUTION_TYPE_UNKNOWN = 0;
    public static final int SOLUTION_TYPE_3GPP = 1;
    public static final int SOLUTION_TYPE_BTRUNC = 2;
    public static final int SOLUTION_TYPE_WITEN = 3;

    public static final String SOLUTION_MODE_3GPP = "3GPPOnly";
    public static final String SOLUTION_MODE_3GPP_BTRUNC = "3GPPandBtrunc";

    public static boolean isBtruncMode() {
        Boolean value = false;
        if (BuildUtil.isTdTerminal()) {
            int mode = RadioModeManager.getInstance().getSolutionType();
            ECLog.i(TAG, "isBtruncMode,the mode is = " + mode
                    + ", (Btrunc/3GPP/Witen indicate " +
                    SOLUTION_TYPE_BTRUNC + "/" + SOLUTION_TYPE_3GPP + "/"
                    + SOLUTION_TYPE_WITEN + ")");
            // Only the B-Trunc solution type counts. 3GPP and Witen give false.
            if (mode == SOLUTION_TYPE_BTRUNC) {
                value = true;
            }
        }
        else {

            final String uriSolutionMode = DataManager.getUriFor(
                    "storedata", "SOLUTION_MODE_TYPE");
            String pocMode = DataManager.getDefaultManager().getString(
                    uriSolutionMode, SOLUTION_MODE_UNKNOWN);
            ECLog.i(TAG, "isBtruncMode,the pocMode is = " + pocMode
                    + ", (pocMode/" + SOLUTION_MODE_BTRUNC);
            // Only the exact string "B-TrunCR2" counts. "3GPPandBtrunc" or a missing entry
            // ("unknown") gives false.
            if (SOLUTION_MODE_BTRUNC.equals(pocMode)) {
                value = true;
            }
        }
        return value;
    }

    public static boolean isCcmd() {
        String CcmdVer = SMManager.getDefaultManager().getDeviceRspValue("CCMDServer");
        boolean isCCMD = false;
        // An empty reply, or the literal text "null" in any case, means no CCMD server.
        if (!TextUtils.isEmpty(CcmdVer) && !CcmdVer.toLowerCase().equals("null")) {
            isCCMD = true;
        }
        ECLog.i(TAG, "CCMD Ver is: " + CcmdVer + ",isCCMD = " + isCCMD);
        return isCCMD;
    }

    public static final String EP681 = "EP681";
    public static final String EP630 = "EP630";
    public static final String EP631S = "EP631S";
    public static final String EP631 = "EP631";
    public static final String ALKAID = "ALKAID";

    public static boolean isSmallScreen() {
        // The first three names are compared with Build.PRODUCT and the last two with Build.MODEL.
        return EP681.equals(android.os.Build.PRODUCT)
                || ALKAID.equals(android.os.Build.PRODUCT)
                || EP630.equals(android.os.Build.PRODUCT)
                || EP631S.equals(android.os.Build.MODEL)
                || EP631.equals(android.os.Build.MODEL);
    }

    public static StringBuilder getLog(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        if (context == null) {
            ECLog.i(TAG, "getLog context is null");
            return stringBuilder;
        }

        final PackageManager pm = context.getPackageManager();
        // Outside a binder call this is this process's own uid. A shared uid can map to several
        // packages, hence the list branch.
        int callUid = Binder.getCallingUid();
        // The text starts with ", " so it can be appended to an existing log message.
        stringBuilder.append(", calling user: ");
        String callName = pm.getNameForUid(callUid);
        if (callName != null) {
            stringBuilder.append(callName);
        }
        else {
            // The numeric uid is logged when the uid has no name.
            stringBuilder.append(callUid);
        }
        String[] callPackages = pm.getPackagesForUid(callUid);
        if (callPackages != null && callPackages.length > 0) {
            if (callPackages.length == 1) {
                stringBuilder.append(", calling package:");
                stringBuilder.append(callPackages[0]);
            }
            else {
                stringBuilder.append(", calling package is one of: [");
                for (int i = 0; i < callPackages.length; ++i) {
                    if (i != 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(callPackages[i]);
                }
                stringBuilder.append("]");
            }
        }
        return stringBuilder;
    }

    /**
     * is private number
     * 
     * @param number
     * @return true - is private<br>
     *         false - not private
     */
    public static boolean isPrivateNumber(String number) {
        boolean isPrivateNumber = false;
        if (!TextUtils.isEmpty(number)) {
            try {
                final String prefixTel = "tel:";
                String regex;

                // The prefix test ignores case, but replace only removes the lowercase "tel:".
                if (number.toLowerCase().startsWith(prefixTel)) {
                    number = number.replace(prefixTel, "");
                    // After "tel:" only digits are allowed, at least one. Without the prefix at
                    // least two characters are needed, and a leading '+' is accepted, as in
                    // "+8613800001234".
                    regex = "^[0-9]+$";
                }
                else {
                    regex = "^[\\+|0-9][0-9]+$";
                }

                Pattern pattern = Pattern.compile(regex);
                Matcher matcher;
                matcher = pattern.matcher(number);

                isPrivateNumber = matcher.matches();
            }
            catch (Exception e) {
                ECLog.e(TAG, "isPrivateNumber exception:", e);
                isPrivateNumber = false;
            }
        }
        // Both the result and the number are masked before logging.
        ECLog.i(TAG, "isPrivateNumber, result:"
                + Utils.getConfusedText(String.valueOf(isPrivateNumber))
                + " , number:" + Utils.getConfusedText(number));

        return isPrivateNumber;
    }

    /**
     * removes every occurrence of the country code from the user dn
     * @param userDN country code + number
     * @param countryCode the country code to remove
     * @return userdn which without country code
     */
    public static String replaceNumberCountryCode(String userDN, String countryCode) {
        String userDnNoCountryCode = userDN;
        if (!TextUtils.isEmpty(userDN)
                && !TextUtils.isEmpty(countryCode)) {
            // Every occurrence is removed, not just a leading one: "8686123" with "86" gives
            // "123".
            userDnNoCountryCode = userDN.replace(countryCode, "");
        }
        return userDnNoCountryCode;
    }

    /**
     * Suffix of the application shared preferences directory.
     */
    private static final String SHARED_PREFS_PATH = "/shared_prefs";

    /**
     * Suffix of the application user directory.
     */
    private static final String USER_PATH = "/Users";

    /**
     * Masks s for logs.
     */
    protected static String toSafeText(String s) {
        return Utils.getConfusedText(s);
    }

    /**
     * Get the directory path of the application user path. 
     * 
     * @param packageName indicates the package name of application installed.
     * @return The directory path of the application user path.
     */
    protected static String getUserDirectoryPath(String packageName) {
        String path = getDirectoryPath(packageName, USER_PATH);
        return path;
    }

    /**
     * Get the directory path of the application persistent data storage.
     * 
     * @param packageName indicates the package name of application installed.
     * @return The directory path of the application SharedPreferences.
     */
    protected static String getSharedPrefsDirectoryPath(String packageName) {
        String path = getDirectoryPath(packageName, SHARED_PREFS_PATH);
        return path;
    }
    
    /**
     * The common method to get the directory path of the application user path and shared_prefs path.
     * The user path looks like : &ltdata directory&gt/&ltpackagename&gt/Users 
     * The shared_prefs path looks like : &ltdata directory&gt/&ltpackagename&gt/shared_prefs 
     * @param packageName indicates the package name of application installed.
     * @param suffix indicates the the suffix of storage directory.
     * @return The directory path of the application user path or shared_prefs path.
     */
    protected static String getDirectoryPath(String packageName,
                                             String suffix) {
        // Empty names are rejected too, not only null.
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException(
                    "The package name cannot be null!");
        }
        if (TextUtils.isEmpty(suffix)) {
            throw new IllegalArgumentException("The suffix cannot be null!");
        }
        final String prefix = TdEnvironment.getDataDirectoryPath();
        // Only one "/" is inserted, so the suffix must begin with '/'. For example the prefix plus
        // "/com.altania.providers.econtacts/shared_prefs".
        final String path = prefix + "/" + packageName + suffix;
        // Only the prefix is logged, masked to its first two and last two characters.
        ECLog.i(TAG, "prefix  = " + toSafeText(prefix));
        return path;
    }
}
