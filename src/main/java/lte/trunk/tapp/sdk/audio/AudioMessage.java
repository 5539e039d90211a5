package lte.trunk.tapp.sdk.audio;

import lte.trunk.tapp.sdk.server.EMessage;

/**
 * 音频服务发给各监听者的消息
 */
public class AudioMessage extends EMessage
{
    /**
     * 构造方法
     * @param msgid 消息id
     * @param description 消息描述信息
     * @param obj 消息对象
     */
    public AudioMessage(int msgid, String description, Object obj)
    {
        super(msgid, description, obj);
    }
}
