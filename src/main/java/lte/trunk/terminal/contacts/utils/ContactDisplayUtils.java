/*
 * Fixed integer codes, 1 through 5, one for each kind of contact interaction, such as a call, an
 * SMS or a video call.
 */
package lte.trunk.terminal.contacts.utils;

public class ContactDisplayUtils {

    /**
     * 个呼
     */
    public static final int INTERACTION_CALL = 1;

    /**
     * 短信
     */
    public static final int INTERACTION_SMS = 2;

    /**
     * IP呼叫
     */
    public static final int INTERACTION_IPCALL = 3;

    /**
     * 一键通
     */
    public static final int INTERACTION_PTP_CALL = 4;

    /**
     * 可视电话
     */
    public static final int INTERACTION_VIDEO_CALL = 5;
}
