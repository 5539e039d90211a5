/*
 * Walks a call log cursor once, top to bottom, and reports runs of adjacent rows that belong
 * together. A row joins the current run only when three checks all pass: equalCallTypes puts its
 * type in the same family as the run's first row, equalNumbers judges the numbers equal, and
 * compareExceptZero accepts them. Otherwise the run closes and a new one starts at that row. Only
 * runs of two or more rows reach the GroupCreator given at construction, as a start position and a
 * size.
 */
package lte.trunk.terminal.contacts.calllog;

import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * 需求： 对通话记录按相邻相同相同电话号码、相同通话类型进行分组。
 *
 */
public class CallLogGroupBuilder
{
    private final String TAG = "CallLogGroupBuilder";

    /**
     * Receives every group found by addGroups; set once in the constructor.
     */
    private final GroupCreator mGroupGreator;

    private static final boolean DEBUG = false;

    /**
     * cursorPosition is the cursor index of the group's first row and size its row count.
     * addGroups never passes a size below 2 and always passes expanded as false.
     */
    public interface GroupCreator
    {
        public void addGroup(int cursorPosition, int size, boolean expanded, int numbertype);
    }

    /**
     * 构造方法。
     *
     * @param groupCreator 用于新建组。
     */
    public CallLogGroupBuilder(GroupCreator groupCreator)
    {
        mGroupGreator = groupCreator;
    }

    /**
     * Finds groups of adjacent entries in the call log which share the same number and call type
     * and creates groups for them.
     * <p>
     * The {@link GroupCreator#addGroup} method of the creator is only called for contiguous groups
     * of calls with more than one call.
     *
     * @param cursor The call log cursor to include in the calls.
     */
    public void addGroups(Cursor cursor)
    {
        final int count = cursor.getCount();
        // An empty cursor creates no groups and the cursor is not moved.
        if (count == 0)
        {
            return;
        }

        // These lookups throw if the cursor lacks any of the three columns, so the query's
        // projection must include them.
        int numberColumnIndex = cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER);
        int typeColumnIndex = cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE);
        int phoneNumberTypeColumnIndex =
                cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE);

        // 记录新组第一条通话记录的电话号码和类型。
        int groupNumberType = 0;
        // The first row seeds the run: every later row is compared with its number and call type
        // until the run breaks.
        cursor.moveToFirst();
        String firstNumber = cursor.getString(numberColumnIndex);
        int firstCallType = cursor.getInt(typeColumnIndex);
        int phoneNumberType = cursor.getInt(phoneNumberTypeColumnIndex);
        groupNumberType = phoneNumberType;

        int currentGroupSize = 1;
        ECLog.d(TAG, " firstNumber = " + IoUtils.getConfusedText(firstNumber) + " firstCallType = "
                + firstCallType);

        while (cursor.moveToNext())
        {
            String number = cursor.getString(numberColumnIndex);
            int type = cursor.getInt(typeColumnIndex);
            phoneNumberType = cursor.getInt(phoneNumberTypeColumnIndex);

            // A number starting with "00" that passes the first two checks is still split off
            // unless both strings are identical.
            boolean isSameNumber = false;
            if (equalCallTypes(firstCallType, type) && equalNumbers(firstNumber, number))
            {
                if (compareExceptZero(firstNumber, number))
                {
                    isSameNumber = true;
                    // A zero cached type never overwrites the group's type. The group therefore
                    // reports the last non-zero type among its later rows, or the first row's
                    // value if none has one.
                    if (phoneNumberType != 0)
                    {
                        groupNumberType = phoneNumberType;
                    }
                }
                else
                {
                    isSameNumber = false;
                }
            }

            if (isSameNumber)
            {
                currentGroupSize++;
            }
            else
            {
                // Single-row runs are dropped. Example: rows A, A, A, B with matching types. The
                // run reaches size 3, and when row B breaks it the cursor sits at position 3, so
                // addGroup(3 - 3 = 0, 3, ...) covers rows 0 to 2.
                if (currentGroupSize > 1)
                {
                    ECLog.d(TAG, "currentPosition = " + (cursor.getPosition() - currentGroupSize)
                            + " currentGroupSize = " + currentGroupSize + " phoneNumberType = "
                            + groupNumberType);
                    mGroupGreator.addGroup(cursor.getPosition() - currentGroupSize, currentGroupSize,
                            false, groupNumberType);
                }
                // The breaking row starts the next run, so its number, type and cached number type
                // become the new reference values.
                currentGroupSize = 1;
                firstNumber = number;
                firstCallType = type;
                groupNumberType = phoneNumberType;
            }
        }

        // 处理最后一组。
        if (currentGroupSize > 1)
        {
            // After the loop the cursor is past the end, so the start comes from count. With rows
            // A, B, B the final run has size 2 and starts at 3 - 2 = 1.
            ECLog.d(TAG, "currentPosition = " + (count - currentGroupSize) + " currentGroupSize = "
                    + currentGroupSize + " phoneNumberType = " + groupNumberType);
            mGroupGreator.addGroup(count - currentGroupSize, currentGroupSize, false,
                    groupNumberType);
        }
    }

    /**
     * Compares the phone numbers in the call log.
     *
     */
    boolean equalNumbers(String number1, String number2)
    {
        // 末两位不同的号码直接判定为不相等。
        if (null != number1 && null != number2 && number1.length() > 1 && number2.length() > 1)
        {
            // This is a cheap pre-check: if the last or second-to-last code points differ, as in
            // "1234" against "1243", the numbers are unequal without calling PhoneNumberUtils.
            // Null or one-character numbers skip it and go straight to strict compare.
            if (number1.codePointAt(number1.length() - 1) != number2.codePointAt(number2.length()
                    - 1) || number1.codePointAt(number1.length() - 2) != number2.codePointAt(
                    number2.length() - 2))
            {
                return false;
            }
        }
        return compare(number1, number2, true);
    }

    // 以00开头的号码需完全相同。
    private boolean compareExceptZero(String number1, String number2)
    {
        // If either number starts with "00", only an exact string match passes. When neither does,
        // this check always passes and equalNumbers alone decides.
        try
        {
            Pattern p = Pattern.compile("^00");
            Matcher m1 = p.matcher(number1);
            Matcher m2 = p.matcher(number2);
            if (m1.lookingAt() || m2.lookingAt())
            {
                return number1.equals(number2);
            }
        }
        catch (Exception e)
        {
            ECLog.d(TAG, "compareExceptZero Exception: " + e.toString());
            // Any exception is logged and treated as a match, leaving the decision to the earlier
            // checks.
            return true;
        }

        return true;
    }

    /**
     * Returns true if a and b contain the same phone numbers. Uses the hidden
     * PhoneNumberUtils.compare(String, String, boolean) when available, otherwise
     * PhoneNumberUtils.compare(String, String).
     */
    private boolean compare(String a, String b, boolean useStrictComparation)
    {
        try
        {
            // getMethod finds only public methods. If the three-argument compare cannot be found
            // or invoked, the fallback is the two-argument form, which takes no strictness flag.
            Class<PhoneNumberUtils> mclass = PhoneNumberUtils.class;
            Method method = mclass.getMethod("compare", String.class, String.class, boolean.class);
            method.setAccessible(true);
            return (Boolean) method.invoke(null, a, b, useStrictComparation);
        }
        catch (Exception e)
        {
            return PhoneNumberUtils.compare(a, b);
        }
    }

    /**
     * 通话类型是否一致。
     *
     */
    boolean equalCallTypes(int type1, int type2)
    {
        // Two types match when both fall in the same family. Any member of {3, 103, 106, 115}
        // matches any other member, and likewise for {5, 119, 117, 116}.
        if (type1 == 3 || type1 == 103 || type1 == 106 || type1 == 115)
        {
            return type2 == 3 || type2 == 103 || type2 == 106 || type2 == 115;
        }
        else if (type1 == 5 || type1 == 119 || type1 == 117 || type1 == 116)
        {
            return type2 == 5 || type2 == 119 || type2 == 117 || type2 == 116;

        }

        else if (equalMonitorCallTypes(type1, type2))
        {
            // Types 107, 108, 109, 118 and 300 to 303 match only themselves, so 108 groups with
            // 108 but not with 107.
            return true;
        }

        else if (equalMonitorCameraCallTypes(type1, type2))
        {
            return true;
        }

        else
        {
            // The remaining pairs are incoming with outgoing, 101 with 102, 104 with 105, and 113
            // with 114. A type listed nowhere returns false even against itself, so such rows
            // never group.
            return (type1 == CallLog.Calls.INCOMING_TYPE || type1 == CallLog.Calls.OUTGOING_TYPE)
                    && (type2 == CallLog.Calls.INCOMING_TYPE || type2 == CallLog.Calls.OUTGOING_TYPE)
                   || (type1 == 101
                    || type1 == 102)
                    && (type2 == 101
                    || type2 == 102)
                    || (type1 == 104
                    || type1 == 105)
                     && (type2 == 104
                      || type2 == 105)
                    || (type1 == 113
                    || type1 == 114)
                     && (type2 == 113
                      || type2 == 114);
        }

    }

    // 监控类呼叫只与完全相同的类型归为一组。
    private boolean equalMonitorCallTypes(int type1, int type2)
    {
        // True only when both are the same one of 107, 108, 109 or 118.
        return (type1 == 108
                    && type2 == 108)
               || (type1 == 107
                  && type2 == 107)
               || (type1 == 109
                  && type2 == 109)
               || (type1 == 118
                  && type2 == 118);
    }

    /**
     * Same rule for 300 to 303: a type matches only itself.
     */
    private boolean equalMonitorCameraCallTypes(int type1, int type2)
    {
        return (type1 == 301
                    && type2 == 301)
               || (type1 == 300
                  && type2 == 300)
               || (type1 == 302
                  && type2 == 302)
               || (type1 == 303
                  && type2 == 303);
    }
}
