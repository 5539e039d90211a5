/*
 * Gives apps one entry point for private SMS/MMS work, passing sends, attachment downloads, read
 * marking and message or chat queries to a TmoSmsServiceProxy built in the constructor. For a
 * conversation lookup, the number and type are first turned into a thread id read from the local
 * thread table, and the proxy is then asked for that thread's messages. Results pushed back by the
 * service reach the inner OnMessageListener, which passes each one to every callback in
 * smsCallbackList. The class also holds the broadcast actions, result codes and extra keys that go
 * with these operations, plus a converter that turns message cursor rows into SmsmmsInfo objects.
 */
package lte.trunk.tapp.sdk.sms;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.api.message.ChatInfo;
import lte.trunk.ecomm.api.message.Message;
import lte.trunk.ecomm.api.message.MessageInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.sms.db.SmsmmsMetaData;
import lte.trunk.tapp.sdk.utils.UserNumberUtil;

public class PrivateMessageManager
{
    private static final String TAG = "PrivateMessageManager";
    
    /**
     * 接收短彩信广播
     */
    public static final String ACTION_SMSMMS_RECEIVED = "lte.trunk.action.MESSAGE_RECEIVED";
    
    /**
     * 会话未读短信数通知广播
     */
    public static final String ACTION_SMS_UNREAD = "lte.trunk.action.SMS_UNREAD";
    
    public static final String PERMISSION_RECEIVER_MESSAGE_UNREAD = "lte.trunk.permission.RECEIVER_MESSAGE_UNREAD";
    
    /**
     * 发送成功
     */
    public static final int SENDSMSMMS_RESULTCODE_SUCC = 1; 
    /**
     * 发送失败
     */
    public static final int SENDSMSMMS_RESULTCODE_FAIL = 0;
    /**
     * 部分成功
     */
    public static final int SENDSMSMMS_RESULTCODE_PARTSUCC = 2;
    /**
     * 本地加密失败
     */
    public static final int SENDSMSMMS_LOCALENCRYPT_FAIL = 5;
    
    public static final String KPI_TAG = "SP_KPI";
    
    /**
     * 解密
     */
    public static final int DECRYPT_TYPE = 0;
    /**
     * 本地加密
     */
    public static final int LOCALENCRYPT_TYPE = 2;
    /**
     * 加密
     */
    public static final int ENCRYPT_TYPE = 3;
    /**
     * 本地解密
     */
    public static final int LOCALDECRYPT_TYPE = 1;
    /**
     * 第三方解密
     */
    public static final int THIRDPARTY_DECRYPT_TYPE = 4;
    /**
     * 解密结果
     */
    public static final int DECRYPT_RESULTCODE_FAIL = 0;
    public static final int DECRYPT_RESULTCODE_SUCC = 1;
    
    /**
     * 本地加密结果
     */
    public static final int LOCALENCRYPT_RESULTCODE_FAIL = 2;
    /**
     * The values 2 and 3 do not overlap the decrypt result codes 0 and 1.
     */
    public static final int LOCALENCRYPT_RESULTCODE_SUCC = 3;
    
    /**
     * 附件已过期
     */
    public static final int DOWNLOADATTACH_RESULTCODE_EXPIRE = 404;
    /**
     * 附件下载成功
     */
    public static final int DOWNLOADATTACH_RESULTCODE_SUCC = 1;
    /**
     * 附件下载失败
     */
    public static final int DOWNLOADATTACH_RESULTCODE_FAIL = 0;
    
    /**
     * 公网彩信加载完成
     */
    public static final int PUBMMS_LOAD_RESULTCODE_FINISH = 0;
    
    public static final int CAMERA_UPLOAD_FAIL = 13;
    
    /**
     * Ends with the platform separator, so a file name can be appended directly, for example
     * "smsmms/" plus a name on Unix-like systems.
     */
    public static final String SMS_DIR = "smsmms" + File.separator;// 目录
    
    // 短信会话
    public static final String CONTENT_SMS_CONVERSATIONS = "content://mms-sms/conversations?simple=true";
    
    // 获取消息
    public static final String CONTENT_CONV_PREFIX = "content://mms-sms/conversations";
    
    public static final String SMS_TAG = "[SMS]";
    
    public static final String SMS_PKG_NAME = "lte.trunk.tapp.telephony";
    
    public static final String APP_SMS_MODULE_NAME = "smsmms";
    
    public static final String SVC_NAME = "smssvc";
    
    /**
     * String keys under which message fields are stored as extras; the literal values must match
     * on the side that reads them.
     */
    public static final String EXTRA_DATA_NAME_MSG_BODY = "msg_body";

    public static final String EXTRA_DATA_NAME_MSG_ADDRESSTYPE = "msg_addresstype";

    public static final String EXTRA_DATA_NAME_MSG_NUM = "msg_num";

    public static final String EXTRA_DATA_NAME_MSG_NAME = "msg_name";

    public static final String EXTRA_DATA_NAME_MSG_MSGTYPE = "msg_msgtype";

    public static final String EXTRA_DATA_NAME_MSG_GROUP = "msg_group";

    public static final String EXTRA_DATA_NAME_MSG_ID = "msg_id";

    public static final String EXTRA_DATA_NAME_MSG_DOWNLOADRESULT = "msg_downloadresult";

    public static final String EXTRA_DATA_NAME_MSG_UNREAD_COUNT = "msg_unread_count";

    public static final String EXTRA_DATA_NAME_MSG_UNREAD_NUM_COUNT = "msg_unread_num_count";

    public static final String EXTRA_DATA_NAME_MESSAGESENDINFO = "msg_messagesendinfo";

    /**
     * Set once in the constructor; every public operation except the thread-table lookup goes
     * through this proxy.
     */
    private TmoSmsServiceProxy serviceProxy = null;

    /**
     * Read on every pushed EMessage by OnMessageListener; null entries are logged and skipped
     * rather than removed.
     */
    List<ISmsCallback> smsCallbackList = new ArrayList<ISmsCallback>();
    
    /**
     * Used only to reach the ContentResolver when getMessages looks up the thread id.
     */
    private Context context;
    

    /**
     * 
     * Constructor of PrivateMessageManager
     * 
     * @param context
     *            Context
     */
    public PrivateMessageManager(Context context) {
        this.context = context;
        // The listener is an inner class, so pushed results reach this instance's smsCallbackList.
        serviceProxy = new TmoSmsServiceProxy(
                context, new OnMessageListener());

    }
    
    /**
     * 发送短彩信
     * 
     * @param msg
     *            消息对象
     * @param sentIntent
     *            消息处理完成后接收消息的PendingIntent,通过它可以获取sendSmsMms()函数处理该消息的结果
     */
    public void sendMessage(Message msg, PendingIntent sentIntent)
    {
        // A null message is only logged, and the proxy is never called, so this code never sends
        // sentIntent in that case.
        if (msg != null)
        {
            MyLog.i(TAG, "sendMessage msg : " + msg.toString());
            serviceProxy.sendSmsMms(msg, sentIntent);
        }
        else
        {
            MyLog.e(TAG, "msg=null");
        }
    }
    
    /**
     * 按消息ID下载消息附件
     * 
     * @param messageId
     *            消息ID
     * @param doneIntent
     *            消息处理完成后接收消息的PendingIntent,通过它可以获取downloadAttachment()函数处理该消息的结果
     */
    public void downloadAttachment(int messageId, PendingIntent doneIntent)
    {
        MyLog.i(TAG, "begin downloadAttachment, messageId:" + messageId);
        // The id is not checked here; the proxy gets it as given, and any outcome is reported
        // through doneIntent.
        serviceProxy.downloadMmsAttachment(messageId, doneIntent);
    }
    
    /**
     * 根据号码和会话类型获取list<MessageInfo>，用于会话内
     * 
     * @param number
     *            号码
     * @param type
     *            会话类型
     * @return 通用消息对象列表
     */
    public List<MessageInfo> getMessages(String number, int type)
    {
        int threadId;
        // Null or empty numbers return null, not an empty list, so callers must check for null.
        if (TextUtils.isEmpty(number))
        {
            MyLog.e(TAG, "args err. TextUtils.isEmpty(number)");
            return null;
        }
        // When no thread row matches, the lookup returns 0, and 0 passes the negative check in
        // getChatSmsMsg, so the proxy is then asked for thread 0.
        threadId = getThreadidInThreadTable(number, type, context);
        return getChatSmsMsg(threadId);
    }
    
    /**
     * 由thread_id 生成messageinfo结构的消息列表
     * 
     * @param threadId
     * @return 通用消息对象列表
     */
    private List<MessageInfo> getChatSmsMsg(int threadId)
    {
        // Only negative ids are rejected here; zero and positive ids go to the service.
        if (threadId < 0)
        {
            MyLog.e(TAG, "args err. threadId=" + threadId);
            return null;
        }
        
        return serviceProxy.getChatSmsMsg(threadId);
    }
    
    /**
     * 通过threadType设置会话中所有消息为已读
     * 
     * @param number
     *            会话ID
     * @param threadType
     *            会话类型
     */
    public void setMessageRead(String number, int threadType)
    {
        // Number and type are passed on unchecked; the proxy marks every message of the matching
        // conversation as read.
        serviceProxy.setReadSmsByThreadType(number, threadType);
    }
    
    /**
     * 根据消息id获取消息
     * 
     * @param id
     *            消息id
     * @return 消息对象
     */
    public MessageInfo getMessageInfo(int id)
    {
        return serviceProxy.getMessageInfo(id);
    }
    
    /**
     * 查询会话信息列表
     * 
     * @return 消息会话情况list
     */
    public List<ChatInfo> queryChatList(){
        List<ChatInfo> sessionUsers = null;
        // The list comes straight from the proxy; this method neither copies it nor checks it for
        // null.
        sessionUsers = serviceProxy.getSmsmmsThreadInfoList();
        
        return sessionUsers;
        
    }
    
    /**
     * 从Thread表读取threadid
     * 
     * @param address
     * @param threadType
     * @param context
     * @return
     */
    private static int getThreadidInThreadTable(String address, int threadType, Context context)
    {
        // Stays 0 when the query returns no cursor or no rows, so 0 means no thread was found.
        int tid = 0;
        ContentResolver resolver = context.getContentResolver();
        // The two placeholders are bound to selectionArgs in order, so whatever selection
        // UserNumberUtil returns must still hold exactly two '?' in the order recipient, then
        // type.
        String select = "recipient=? and thread_type =? ";
        String selection = getThreadSelectionForCCAdrress(address,select);
        // The recipient column is compared with the number after its country code is removed, so a
        // number with and without its code resolves to the same thread.
        String addressWithNoCC = getNumberOffCountryCode(address);
        
        String[] selectionArgs = {addressWithNoCC, String.valueOf(threadType) };
        Cursor c = resolver.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);
        
        try
        {
            // Only the first row is read; with no sort order given, the provider decides which
            // thread wins when several match.
            if (c != null && c.moveToNext())
            {
                tid = c.getInt(c.getColumnIndex("_id"));
            }
        }
        finally
        {
            // The finally block closes the cursor even if reading the id throws.
            if (c != null)
            {
                c.close();
            }
        }
        return tid;
        
    }
    
    /**
     * Turns each row of a message cursor into a SmsmmsInfo. It returns null for a null or empty
     * cursor, and also null, dropping rows already built, when a content attachment has a badly
     * placed '|'. Column indexes are looked up once before the loop. The cursor is moved but not
     * closed, so the caller still owns it.
     */
    private ArrayList<SmsmmsInfo> structSmsmmsInfoList(Cursor cursor)
    {
        ArrayList<SmsmmsInfo> infoList = new ArrayList<SmsmmsInfo>();
        if (cursor == null || cursor.getCount() == 0)
        {
            return null;
        }
        int idColumnIndex = cursor.getColumnIndex("_id");
        
        int threadidColumnIndex = cursor.getColumnIndex("thread_id");
        
        int addressColumnIndex = cursor.getColumnIndex("address");
        
        int ccColumnIndex = cursor.getColumnIndex("cc_code");
        
        int directionColumnIndex = cursor
            .getColumnIndex("direction");
        
        int timeColumnIndex = cursor.getColumnIndex("time");
        
        int readColumnIndex = cursor.getColumnIndex("read");
        
        int statusColumnIndex = cursor.getColumnIndex("status");
        
        int typeColumnIndex = cursor.getColumnIndex("type");
        
        int bodyColumnIndex = cursor.getColumnIndex("body");
        
        int groupColumnIndex = cursor.getColumnIndex("groupid");
        
        int subjectColumnIndex = cursor
            .getColumnIndex("subject");

        int attachColumnIndex = cursor.getColumnIndex("attach");

        int attatchtimeColumnIndex = cursor.getColumnIndex("attach_time");

        int encryptstatusColmunIndex = cursor.getColumnIndex("encryptstatus");

        int attatchthumbColumnIndex = cursor.getColumnIndex("attachthumb");

        int attatchencColumnIndex = cursor.getColumnIndex("attachenc");

        int msgkeyColumnIndex = cursor.getColumnIndex("msgkey");

        int msgsizeColumnIndex = cursor.getColumnIndex("msgsize");
        int onlythumbColumnIndex = cursor.getColumnIndex("onlythumb");
        
        // The audioinfo column is read as a long and stored through setAudioinfo.
        int voiceLenColumnIndex = cursor.getColumnIndex("audioinfo");

        // moveToFirst rewinds the cursor, so the result does not depend on where the caller left
        // it.
        if (cursor.moveToFirst())
        {
            do
            {
                int id = cursor.getInt(idColumnIndex);
                int threadid = cursor.getInt(threadidColumnIndex);
                String address = cursor.getString(addressColumnIndex);
                String cc_code = cursor.getString(ccColumnIndex);
                int direction = cursor.getInt(directionColumnIndex);
                long time = cursor.getLong(timeColumnIndex);
                int read = cursor.getInt(readColumnIndex);
                int status = cursor.getInt(statusColumnIndex);
                String type = cursor.getString(typeColumnIndex);
                String body = cursor.getString(bodyColumnIndex);
                String group = cursor.getString(groupColumnIndex);
                String subject = cursor.getString(subjectColumnIndex);

                String attach = cursor.getString(attachColumnIndex);

                long attatch_time = cursor.getLong(attatchtimeColumnIndex);

                int encryptstatus = cursor.getInt(encryptstatusColmunIndex);

                String attachthumb = cursor.getString(attatchthumbColumnIndex);

                String attachenc = cursor.getString(attatchencColumnIndex);

                String msgkey = cursor.getString(msgkeyColumnIndex);

                int msgsize = cursor.getInt(msgsizeColumnIndex);
                int onlythumb = cursor.getInt(onlythumbColumnIndex);
                long voice_len = cursor.getLong(voiceLenColumnIndex);

                SmsmmsInfo info = new SmsmmsInfo();
                info.setId(id);
                info.setThreadid(threadid);
                // Joins the stored country code and number again, the reverse of the stripping
                // done for the thread lookup.
                String addressWithCC = contactCCodeAndNumber(cc_code, address);
                info.setAddress(addressWithCC);
                info.setDirection(direction);
                info.setTime(time);
                info.setRead(read);
                info.setStatus(status);
                info.setType(type);
                info.setBody(body);
                info.setGroup(group);
                info.setSubject(subject);

                info.setEncryptstatus(encryptstatus);

                info.setAttach(attach);

                info.setAttachThumb(attachthumb);

                info.setAttachEnc(attachenc);

                info.setMsgKey(msgkey);

                info.setMsgsize(msgsize);

                info.setOnlyThumb(onlythumb);

                info.setAudioinfo(voice_len);

                // Rows with a null or empty attach get no attachment list; the others get a list
                // with exactly one entry.
                if (attach != null && !attach.isEmpty())
                {
                    ArrayList<MmsAttachInfo> attachlist = new ArrayList<MmsAttachInfo>();
                    Uri uri = null;
                    // Checks whether "content" appears anywhere in the string, not just at the
                    // start. A value holding "content" but no '|' leaves uri null, and an entry
                    // with a null uri is still added.
                    if (attach.contains("content"))
                    {
                        if (attach.contains("|"))
                        {

                            int index = attach.indexOf("|");

                            if (index <= 0 || index == attach.length() - 1)
                            {
                                MyLog.e(TAG,
                                    "MMSInfo.load failed. attach start with 'content://' must include '|'  attach = "
                                        + Utils.toSafeText(attach));
                                // Returns null for the whole cursor, not just this row, so the
                                // rows already collected are lost.
                                return null;
                            }

                            String contentUri = attach.substring(0, index);
                            uri = Uri.parse(contentUri);
                        }
                    }
                    else if (attach.startsWith("file://"))
                    {
                        uri = Uri.parse(attach);
                    }
                    else
                    // 本地路径
                    {
                        uri = Uri.fromFile(new File(attach));
                    }
                    // Only the uri is filled in; the other three constructor arguments are null.
                    attachlist.add(new MmsAttachInfo(null, uri,null,null));
                    info.setAttachList(attachlist);

                }
                // Set for every row, with or without an attachment.
                info.setAttatch_time(attatch_time);
                infoList.add(info);
            } while (cursor.moveToNext());
        }

        return infoList;
    }
    
    /**
     * These private helpers pass their arguments unchanged to UserNumberUtil, which holds all the
     * country-code logic.
     */
    private static String getThreadSelectionForCCAdrress(String address, String inputWhereString)
    {
        return UserNumberUtil.getThreadSelectionForCCAdrress(address, inputWhereString);
    }
    
    private static String getCountryCodeFromFullNumber(String inputNumber)
    {
        return UserNumberUtil.getCCCodeFromAddress(inputNumber);
    }
    
    private static String getNumberOffCountryCode(String inputNumber)
    {
        return UserNumberUtil.getNumberWithoutCountryCode(inputNumber);
    }
    
    private static String contactCCodeAndNumber(String cc_code, String number)
    {
        return UserNumberUtil.contactCCodeAndNumber(cc_code, number);
    }
    
    /***
     * 短彩信结果推送回调接口
     */
    private final class OnMessageListener extends IMessageListener.Stub
    {
        @Override
        public void processMessage(EMessage eMessage)
            throws RemoteException
        {
            // With a remote caller this runs on a binder thread. Callbacks run in list order, and
            // an exception thrown by one stops delivery to those after it.
            for (ISmsCallback smsCallback : smsCallbackList){
                if (smsCallback != null)
                {
                    smsCallback.onMessage(eMessage);
                } else
                {
                    MyLog.e(TAG,"smsCallback=null");
                }
            }
        }
    }

}
