package lte.trunk.tapp.frmlib;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int icon_desk = 2131165411;
        public static final int icon_message = 2131165412;
        public static final int icon_notif_large = 2131165413;
        public static final int icon_notif_large_ep920 = 2131165414;
        public static final int icon_notif_large_ev751 = 2131165415;
        public static final int icon_notif_small = 2131165416;
        public static final int icon_notif_small_ep920 = 2131165417;
        public static final int icon_notif_small_ev751 = 2131165418;
        public static final int icon_tapp = 2131165419;
    }

    public static final class id_2 {
        private id_2() {}

        public static final int bigIcon_920 = 2131230772;
        public static final int bigTitle_920 = 2131230773;
        public static final int notice_view = 2131230986;
    }

    public static final class layout {
        private layout() {}

        public static final int om_view_custom_button = 2131361908;
    }

    public static final class raw {
        private raw() {}

        public static final int configure = 2131558404;
        public static final int diagnose_error = 2131558405;
        public static final int ep820trust = 2131558407;
        public static final int high_1 = 2131558408;
        public static final int high_1_hifi = 2131558409;
        public static final int low_1 = 2131558410;
        public static final int low_2 = 2131558411;
        public static final int ringback = 2131558412;
        public static final int second_call = 2131558413;
        public static final int upgrade = 2131558414;
        public static final int voice_ring = 2131558416;
    }

    public static final class string {
        private string() {}

        public static final int ecomm_name = 2131624079;
        public static final int frm_name = 2131624100;
        public static final int permission_audio_des = 2131624149;
        public static final int permission_audio_lab = 2131624150;
        public static final int permission_filetransfer_des = 2131624153;
        public static final int permission_filetransfer_lab = 2131624154;
        public static final int permission_group_tapp_lab = 2131624155;
        public static final int permission_lbs_des = 2131624156;
        public static final int permission_lbs_lab = 2131624157;
        public static final int permission_media_des = 2131624158;
        public static final int permission_media_lab = 2131624159;
        public static final int permission_poc_des = 2131624160;
        public static final int permission_poc_in_des = 2131624161;
        public static final int permission_poc_in_lab = 2131624162;
        public static final int permission_poc_lab = 2131624163;
        public static final int permission_pushmgr_des = 2131624164;
        public static final int permission_pushmgr_lab = 2131624165;
        public static final int permission_pushuser_des = 2131624166;
        public static final int permission_pushuser_lab = 2131624167;
        public static final int permission_receive_tapp_broadcast_des = 2131624168;
        public static final int permission_receive_tapp_broadcast_lab = 2131624169;
        public static final int permission_sms_des = 2131624170;
        public static final int permission_sms_lab = 2131624171;
        public static final int permission_tapp_service_user_des = 2131624172;
        public static final int permission_tapp_service_user_lab = 2131624173;
        public static final int permission_unreadsms_des = 2131624174;
        public static final int permission_unreadsms_lab = 2131624175;
        public static final int permission_video_des = 2131624176;
        public static final int permission_video_in_des = 2131624177;
        public static final int permission_video_in_lab = 2131624178;
        public static final int permission_video_lab = 2131624179;
        public static final int state_disconnect = 2131624208;
        public static final int state_registered = 2131624209;
        public static final int state_service_unavailable = 2131624210;
        public static final int state_sms_disable = 2131624211;
        public static final int state_unregistered = 2131624212;
        public static final int state_video_disable = 2131624213;
    }
}
