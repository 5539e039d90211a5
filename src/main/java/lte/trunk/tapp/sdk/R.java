package lte.trunk.tapp.sdk;

public final class R {
    public static final class array {
        public static final int ErrorString = 2130837506;

        private array() {
        }
    }

    public static final class drawable {
        public static final int icon_notif_small = 2131165416;
        public static final int statu_notify_arrow = 2131165459;
        public static final int statu_notify_offline = 2131165460;
        public static final int statu_notify_online = 2131165461;
        public static final int statue_notify_logout = 2131165462;
        public static final int statue_notify_offline = 2131165463;
        public static final int statue_notify_online = 2131165464;

        private drawable() {
        }
    }

    public static final class id_2 {
        public static final int img_arrow = 2131230929;
        public static final int img_head = 2131230930;
        public static final int img_status = 2131230931;
        public static final int rl_center = 2131231061;
        public static final int rl_left = 2131231062;
        public static final int tv_name = 2131231179;
        public static final int tv_num = 2131231182;
        public static final int tv_status = 2131231183;

        private id_2() {
        }
    }

    public static final class layout {
        public static final int notify_status = 2131361907;

        private layout() {
        }
    }

    public static final class raw {
        public static final int ep820trust = 2131558407;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131624033;
        public static final int permission_denied_rationale = 2131624151;
        public static final int permission_dialog_title = 2131624152;
        public static final int permission_unreadsms_des = 2131624174;
        public static final int permission_unreadsms_lab = 2131624175;
        public static final int user_status_not_login = 2131624257;
        public static final int user_status_offline = 2131624258;
        public static final int user_status_online = 2131624259;

        private string() {
        }
    }

    private R() {
    }
}
