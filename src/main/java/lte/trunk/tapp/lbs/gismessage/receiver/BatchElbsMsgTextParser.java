/*
 * Turns a bracketed list of brace-delimited records into a batch location message that holds one
 * per-terminal message for each record. parseMsg copies the recipient, sender, group and direction
 * of a source message onto a new batch. It then hands the text to parseText, which slices each
 * record into a sender number and a body. When isBtrunc is set, btrunc2Witen first rewrites each
 * body, reordering its semicolon-separated fields and mapping its status and result codes through
 * tables held by BtrancReceiveRouter.
 */
package lte.trunk.tapp.lbs.gismessage.receiver;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.BatchElbsMsg;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;

public class BatchElbsMsgTextParser
{
    private static final String TAG="BatchElbsMsgTextParser";
    /**
     * Greedy match from the first '{' to the last '}' within a single comma-separated piece, so a
     * record must contain no commas.
     */
    private static Pattern pattern = Pattern.compile("\\{.+\\}");
    public static BatchElbsMsg parseMsg(String text, ELbsMsg sourceElbsMsg,boolean isBtrunc)
    {
        // Either missing input yields null rather than an empty batch, so callers must check the
        // return value.
        if (TextUtils.isEmpty(text))
        {
            MyLog.e(TAG, "input text is empty");
            return null;
        }
        
        if (sourceElbsMsg == null)
        {
            MyLog.e(TAG, "sourceElbsMsg is null");
            return null;
        }
        
        BatchElbsMsg batchElbsMsg = new BatchElbsMsg();
        batchElbsMsg.setTo(sourceElbsMsg.getTo());
        batchElbsMsg.setFrom(sourceElbsMsg.getFrom());
        // The batch gets the fixed type "0019" and keeps the raw text, while each child message
        // built by parseText gets the type "0006".
        batchElbsMsg.setMsgType("0019");
        batchElbsMsg.setMsgText(text);
        batchElbsMsg.setMsgGroup(sourceElbsMsg.getMsgGroup());
        batchElbsMsg.setDirection(sourceElbsMsg.getDirection());
        
        List<ELbsMsg> elbsMsgs = parseText(text,
                sourceElbsMsg.getTo(),
                sourceElbsMsg.getMsgGroup(),
                sourceElbsMsg.getDirection(),isBtrunc);
        batchElbsMsg.clearElbsMsgs();
        batchElbsMsg.addElbsMsgs(elbsMsgs);
        return batchElbsMsg;
    }
    
    
    /**
     * 根据batchNumText数据批量拼装ElbsMsg对象.
     * <br>
     * 
     * 
     * @param text
     * @param mTo
     * @param msgGroup
     * @param direction
     * @param isBtrunc
     * @return always non-null
     */
    static List<ELbsMsg> parseText(String text, String mTo,
            String msgGroup, int direction,boolean isBtrunc)
    {
        // 初始化
        List<ELbsMsg> resultElbsMsgs = new ArrayList<ELbsMsg>();
        if (TextUtils.isEmpty(text))
        {
            MyLog.e(TAG, "input text is empty");
            return resultElbsMsgs;
        }
        
        if (!text.startsWith("[") || !text.endsWith("]"))
        {
            MyLog.e(TAG, "input text is not start with [ or end with ]");
            return resultElbsMsgs;
        }
        
        // Splitting on commas separates the records. For example, "[{123;a;b},{456;c}]" gives
        // "[{123;a;b}" and "{456;c}]", from which the pattern extracts "{123;a;b}" and "{456;c}".
        // Pieces without braces are skipped silently.
        String[] splitTexts = text.split(",");
        if (splitTexts == null || splitTexts.length <= 0)
        {
            MyLog.e(TAG, "text is error");
            return resultElbsMsgs;
        }
        MyLog.i(TAG, "text size: " + splitTexts.length);
        
        ELbsMsg elbsMsg = null;
        StringBuffer numBuf = new StringBuffer();
        numBuf.append("pased numbers:");
        
        for (String splitText : splitTexts)
        {
            Matcher m = pattern.matcher(splitText);
            if (m.find())
            {
                String slicedText = m.group();
                int firstIndexOfDot = -1;
                String number = null;
                String subMsgText = null;
                
                firstIndexOfDot = slicedText.indexOf(";");
                // An index above 1 means at least one character sits between '{' and the first
                // ';'. For "{123;a;b}" the index is 4 and the number is "123"; otherwise the
                // number stays null.
                if(firstIndexOfDot > 1)
                {
                    number = slicedText.substring(1, firstIndexOfDot);
                    numBuf.append(Utils.toSafeText(number)+",");
                }
                
                // The body runs from just after the first ';' to just before the closing '}',
                // giving "a;b" in the example. An empty body leaves it null.
                if(slicedText.length()-1 > firstIndexOfDot + 1)
                {
                    subMsgText=slicedText.substring(firstIndexOfDot + 1, slicedText.length()-1);
                }
                if(isBtrunc)
                {
                    // btrunc2Witen turns a null body into an empty string, so in this mode a
                    // child's text is never null.
                    subMsgText=btrunc2Witen(subMsgText);
                }
                elbsMsg = new ELbsMsg(mTo, number,
                        "0006",
                        subMsgText,
                        msgGroup,
                        direction);
                
                resultElbsMsgs.add(elbsMsg);
            }
        }
        MyLog.i(TAG, numBuf.toString());
        return resultElbsMsgs;
   }
    /**
     * Rebuilds a semicolon-separated record in a new field order: input fields 1, 3, 4, 5, 0 and 6
     * become output fields 0 to 5, and field 2 is dropped. For example, "R;S;x;a;b;c;d" with
     * integers R and S yields "S';a;b;c;R';d". Here S' and R' are the table values when the codes
     * are keys, or the codes unchanged otherwise. A missing field, or a non-integer code, leaves
     * an empty slot but keeps its separator. Non-empty input therefore always yields five
     * semicolons, and empty input yields an empty string.
     */
    static String btrunc2Witen(String sourceText)
    {
        StringBuffer ret=new StringBuffer("");
        if (!TextUtils.isEmpty(sourceText))
        {
            String parameters[]=sourceText.split(";");
            try
            {
                int status=Integer.valueOf(parameters[1]);
                if(BtrancReceiveRouter.statusTable.containsKey(status))
                {
                    status=BtrancReceiveRouter.statusTable.get(status).intValue();
                }
                ret.append(status);
                ret.append(";");
            }
            catch(Exception e)
            {
                MyLog.e(TAG,e.getClass().getName() + ",sourceText="
                        + Utils.toSafeText(sourceText));
                ret.append(";");
            }
            try
            {
                ret.append(parameters[3]);
                ret.append(";");
            }
            catch(Exception e)
            {
                MyLog.e(TAG,e.getClass().getName() + ",sourceText="
                        + Utils.toSafeText(sourceText));
                ret.append(";");
            }
            try
            {
                ret.append(parameters[4]);
                ret.append(";");
            }
            catch(Exception e)
            {
                MyLog.e(TAG,e.getClass().getName() + ",sourceText="
                        + Utils.toSafeText(sourceText));
                ret.append(";");
            }
            try
            {
                ret.append(parameters[5]);
                ret.append(";");
            }
            catch(Exception e)
            {
                MyLog.e(TAG,e.getClass().getName() + ",sourceText="
                        + Utils.toSafeText(sourceText));
                ret.append(";");
            }
            try
            {
                int result=Integer.valueOf(parameters[0]);
                if(BtrancReceiveRouter.resultTable.containsKey(result))
                {
                    result=BtrancReceiveRouter.resultTable.get(result).intValue();
                }
                ret.append(result);
                ret.append(";");
            }
            catch(Exception e)
            {
                MyLog.e(TAG,e.getClass().getName() + ",sourceText="
                        + Utils.toSafeText(sourceText));
                ret.append(";");
            }
            try
            {
                ret.append(parameters[6]);
            }
            catch(Exception e)
            {
                MyLog.e(TAG,e.getClass().getName() + ",sourceText="
                        + Utils.toSafeText(sourceText));
            }
        }
        return ret.toString();
    }
}
