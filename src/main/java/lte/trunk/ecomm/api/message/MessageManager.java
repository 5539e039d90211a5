/*
 * Exposes one process-wide entry point for sending messages, downloading attachments, querying
 * chats and messages, and marking messages read. getInstance creates a single instance lazily from
 * the runtime application context. Each operation forwards to the PrivateMessageManager built in
 * the constructor, and only sendMessage and getMessages check their arguments first. The constants
 * name the module directory, the broadcast actions and permission, the intent extra key, and the
 * result codes callers compare against.
 */
package lte.trunk.ecomm.api.message;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.PrivateMessageManager;

/**
 * <p>项目名称: lte/trunk/ecomm/api</p>
 * <p>类名称: MessageManager</p>
 * <p>类描述: 短信相关</p>
 * <p>功能描述: 短信相关</p>
 */
public class MessageManager
{
	private static final String TAG = "MessageManager";
    
    /**
     * 定制为智能平台短信目录
     */
    public final static String SMS_DIR = MessageManager.APP_MESSAGE_MODULE_NAME + File.separator;
    
    
	/**
	 * 对应tapp的packagemanager中appInfo的moduleid字段
	 */
	public static final String APP_MESSAGE_MODULE_NAME = "smsmms";

	/**
	 * 短信未读时发该广播。广播通过Intent传递参数：action，UnreadCount，UnreadNumCount
	 */
	public static final String ACTION_MESSAGE_UNREAD = "lte.trunk.action.SMS_UNREAD";

	/**
	 * 接收短信未读广播所需的权限
	 */
	public static final String PERMISSION_RECEIVER_MESSAGE_UNREAD = "lte.trunk.permission.RECEIVER_MESSAGE_UNREAD";

	/**
	 * 长时间等待附件下载时判断是否返回了所等附件的下载信息或是否有通知下载
	 */
	public static final String ACTION_MESSAGE_RECEIVED = "lte.trunk.action.MESSAGE_RECEIVED";

	/**
	 * 每个应用与SDK交互的Intent中，应使用这个名字来传递MessageSendInfo数据
	 */
	public static final String EXTRA_DATA_NAME_MESSAGESENDINFO = "msg_messagesendinfo";

	/**
	 * 附件结果码：成功
	 */
	public static final int DOWNLOADATTACH_RESULTCODE_SUCC = 1;

	/**
	 * 附件结果码：失败
	 */
	public static final int DOWNLOADATTACH_RESULTCODE_FAIL = 0;

	/**
	 * 附件结果码：过期
	 */
	public static final int DOWNLOADATTACH_RESULTCODE_EXPIRE = 404;
	
	/** 短信/彩信发送结果：成功 */
	public final static int MESSAGE_RESULTCODE_SUCC = 1;

	/** 短信/彩信发送结果：失败 */
	public final static int MESSAGE_RESULTCODE_FAIL = 0;
	
	/** 短信/彩信发送结果：部分成功 */
	public final static int MESSAGE_RESULTCODE_PARTSUCC = 2;
	
	private PrivateMessageManager privateMessageManager;
	
	/**
	 * volatile makes the reference written inside the synchronized block visible to threads
	 * reading it on the unlocked fast path of getInstance.
	 */
	private static volatile MessageManager sManager;

	/**
	 * Kept from the first getInstance call for the life of the singleton; the
	 * PrivateMessageManager is built with the same context.
	 */
	private Context context;

	private MessageManager(Context context)
	{
		this.context = context;
		privateMessageManager = new PrivateMessageManager(context);
	}

	public static MessageManager getInstance()
	{
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from each building one.
		if (null == sManager)
		{
			synchronized (MessageManager.class)
			{
				if (null == sManager)
				{
					// Whatever RuntimeEnv.appContext holds at this first call is captured
					// permanently; later calls ignore any change to it.
					sManager = new MessageManager(RuntimeEnv.appContext);
				}
			}
		}
		return sManager;
	}

	/** 方法说明: 发送短信/彩信
	 * @param msg tapp消息bean
	 * @param sentIntent 发送监听callback
	 * 返回类型：void
	 */
	public void sendMessage(Message msg, PendingIntent sentIntent)
	{
		// A null msg is only logged, so nothing is sent and this class fires no PendingIntent.
		if (msg != null)
		{
			MyLog.i(TAG, "sendMessage msg : " + msg.toString());
			privateMessageManager.sendMessage(msg, sentIntent);
		}
		else
		{
			MyLog.e(TAG, "msg=null");
		}
	}

	/** 方法说明: 下载附件
	 * @param messageId 短信ID
	 * @param doneIntent 完成callback
	 * 返回类型：void
	 */
	public void downloadAttachment(int messageId, PendingIntent doneIntent)
	{
		MyLog.i(TAG, "begin downloadAttachment, messageId:" + messageId);
		privateMessageManager.downloadAttachment(messageId, doneIntent);
	}

	/** 方法说明: 查询符合条件的会话消息，返回MessageInfo列表
	 * @param chatIdentify 本数据的会话标识。如果是1对1会话，传入号码。如果是群组会话，则传入群组号码
	 * @param messageCount 本结果返回的消息条数
	 * @return List<MessageInfo>
	 */
	public List<MessageInfo> getMessages(String chatIdentify, int messageCount)
	{
		// TextUtils.isEmpty covers both null and "". This path returns null rather than an empty
		// list, so callers must null-check the result.
		if (TextUtils.isEmpty(chatIdentify))
		{
			MyLog.e(TAG,"args err. TextUtils.isEmpty(number)");
			return null;
		}
		return privateMessageManager.getMessages(chatIdentify, messageCount);
	}

	/** 方法说明: 将符合条件的短信或短信群组的状态标识为已读
	 * @param chatIdentify 如果是1对1，传入号码。如果是群组，则传入群组号码。
	 * @param readStatus 将本会话内已读性质小于此值的消息标识为已读
	 * 返回类型：void
	 */
	public void setMessageRead(String chatIdentify, int readStatus)
	{
		// Neither argument is checked here, unlike getMessages.
		privateMessageManager.setMessageRead(chatIdentify, readStatus);
	}

	/** 方法说明: 根据id查询消息
	 * @param msgId 要查询的短信id
	 * @return MessageInfo
	 */
	public MessageInfo getMessageInfo(int msgId)
	{
		return privateMessageManager.getMessageInfo(msgId);
	}

	/** 方法说明: 查询所有会话列表
	 * @return List<ChatInfo>
	 */
	public List<ChatInfo> queryChatList()
	{
		return privateMessageManager.queryChatList();
	}
}
