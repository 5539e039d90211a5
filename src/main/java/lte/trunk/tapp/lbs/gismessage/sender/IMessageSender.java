/*
 * Describes a sender for one transport, where T is the message it converts and V the packet it
 * sends. The implementations shown return 0 on success and -1 on failure, and chain validity
 * check, preparation, conversion, network check and send inside sendMessage.
 */
package lte.trunk.tapp.lbs.gismessage.sender;

import android.content.Intent;

import lte.trunk.tapp.sdk.lbs.ELbsMsg;

public interface IMessageSender<T,V> {
	 
	int sendMessage(ELbsMsg msg,Intent inPendingIntent);
	/**
	 * 检查合法性，是否支持
	 */
	int checkValidity(ELbsMsg eLbsMsg,Intent inPendingIntent);
	/**
	 * 检查网络状态，状态可用 ，可以发送
	 */
	int checkNetStatus();
	
	/**
	 * 发送之前的准备工作
	 */
	int prepareForSend();
	
	/**
	 * 进行协议转化
	 */
	V converToPacket(T msg);
	
	/**
	 * 发送协议包
	 */
	int sendPacket(V packet);
}
