/*
 * Plain Serializable holder for a message id and two unread counters, with unchecked getters and
 * setters.
 */
package lte.trunk.ecomm.api.message;

import java.io.Serializable;

/**
 * <p>类名称: MessageSendInfo</p>
 * <p>类描述: 封装发短信时所需要的信息类</p>
 * <p>功能描述: 封装发短信时所需要的信息类</p>
 */
public class MessageSendInfo implements Serializable
{
	/*
	 * id 短信ID
	 * unreadCount 未读数
	 * unreadNumCount
	 */
	
	String id;
	
	/**
	 * Both counters start at 0 and id at null until set.
	 */
	int unreadCount;
	
	int unreadNumCount;
	
	public MessageSendInfo()
	{
		
	}

	public int getUnreadCount()
	{
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount)
	{
		this.unreadCount = unreadCount;
	}

	public int getUnreadNumCount()
	{
		return unreadNumCount;
	}

	public void setUnreadNumCount(int unreadNumCount)
	{
		this.unreadNumCount = unreadNumCount;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

}
