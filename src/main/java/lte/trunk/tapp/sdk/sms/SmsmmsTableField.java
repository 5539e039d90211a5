package lte.trunk.tapp.sdk.sms;

import android.provider.BaseColumns;

/**
 * smsmms表字段定义
 *
 */
public final class SmsmmsTableField implements BaseColumns
{
    /**
     * Table and column names for the smsmms table. BaseColumns adds _ID and _COUNT. Changing a
     * value here changes the SQL names that queries use.
     */
    public static final String TABLE_NAME = "smsmms";

    /** Message threads: 会话id */
    public static final String THREAD_ID = "thread_id";

    /** Message address: 联系人地址号码 */
    public static final String ADDRESS = "address";

    /** Message direction: 短信息方向 */
    public static final String DIRECTION = "direction";

    /** Message sendtime: 短信息时间 */
    public static final String HAP_TIME = "time";

    /** Message read: 消息读取状态 */
    public static final String READ = "read";

    /** Message status: 点对点时可显示消息状态为待发送，已发送 */
    public static final String STATUS = "status";

    /** Message type: 消息类型 */
    public static final String TYPE = "type";

    /** Message subject: 消息主题 */
    public static final String SUBJECT = "subject";

    /** Message body: 消息内容 */
    public static final String BODY = "body";

    /** Message attachpath: 附件存储路径 */
    public static final String ATTACH = "attach";

    /** Message attach_time: 紧急消息阅读时间（接收方） */
    public static final String ATTACHTIME = "attach_time";

    /** Message encryptstatus: 加密状态 */
    public static final String ENCRYPTSTATUS = "encryptstatus";

    /**
     * Private so this constants holder cannot be instantiated.
     */
    private SmsmmsTableField() {

    }
}
