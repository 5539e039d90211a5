package lte.trunk.ecomm.framework.common;

public final class R {
    private R() {}

    public static final class array {
        public static final int ErrorString = 2130837506;

        private array() {}
    }
    public static final class drawable {
        public static final int icon_notif_small = 2131165416;
        public static final int statu_notify_arrow = 2131165459;
        /** 通知栏离线 */
        public static final int statu_notify_offline = 2131165460;
        /** 通知栏在线 */
        public static final int statu_notify_online = 2131165461;
        public static final int statue_notify_logout = 2131165462;
        /** 通知栏离线 */
        public static final int statue_notify_offline = 2131165463;
        /** 通知栏在线 */
        public static final int statue_notify_online = 2131165464;

        private drawable() {}
    }
    public static final class id {
        /** 状态通知的箭头 */
        public static final int img_arrow = 2131230929;
        /** 状态通知的头像 */
        public static final int img_head = 2131230930;
        /** 状态通知的状态 */
        public static final int img_status = 2131230931;
        /** status通知的中间布局 */
        public static final int rl_center = 2131231061;
        /** status通知的左边布局 */
        public static final int rl_left = 2131231062;
        /** status通知的名字 */
        public static final int tv_name = 2131231179;
        /** 电话号码 */
        public static final int tv_num = 2131231182;
        /** status通知显示的状态 在线/离线 */
        public static final int tv_status = 2131231183;

        private id() {}
    }
    public static final class layout {
        /** status通知view */
        public static final int notify_status = 2131361907;

        private layout() {}
    }
    public static final class raw {
        public static final int ep820trust = 2131558407;

        private raw() {}
    }
    public static final class string {
        public static final int app_name = 2131624033;
        public static final int permission_denied_rationale = 2131624151;
        public static final int permission_dialog_title = 2131624152;
        /** 概述信息 */
        public static final int permission_unreadsms_des = 2131624174;
        /** 权限名称 */
        public static final int permission_unreadsms_lab = 2131624175;
        /** 获取用户当前的状态：未登录 */
        public static final int user_status_not_login = 2131624257;
        /** 获取用户当前的状态：离线 */
        public static final int user_status_offline = 2131624258;
        /** 获取用户当前的状态：在线 */
        public static final int user_status_online = 2131624259;

        private string() {}
    }
}
