/*
 * Maps a network mode constant to the XMPP message converter for that network, so callers convert
 * messages through the common interface without naming either concrete converter; BTRUNC_MODE and
 * WITEN_MODE are the only modes it recognizes.
 */
package lte.trunk.eccom.service.message.util;

/**
 * 消息转换器工厂，返回需要的消息转换器，这样消息转换人就不需要知道具体的转换做法，只需要使用正确的接口即可<br/>
 * 
 */
public class XmppMessageConverterFactory {
    public static final int WITEN_MODE = 0;

    public static final int BTRUNC_MODE = 1;

    // 按网络模式返回对应的xmpp消息转换器，未知模式返回null
    public static XmppMessageConverter getXmppMessageConvertor(int net) {
        if (BTRUNC_MODE == net) {
            return BtruncXmppConverter.getInstance();
        }
        else if (net == WITEN_MODE) {
            return WitenXmppConverter.getInstance();
        }
        return null;
    }
}
