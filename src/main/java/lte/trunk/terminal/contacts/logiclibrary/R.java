package lte.trunk.terminal.contacts.logiclibrary;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int authenticator = 2131820544;

        public static final int enterprise_authenticator = 2131820548;

        public static final int enterprise_syncadapter = 2131820549;

        public static final int phone_authenticator = 2131820551;

    }

    public static final class string {
        private string() {
        }

        public static final int app_name_public_contacts = 2131624035;

        public static final int contactlist_content_description_no_contact = 2131624052;

        public static final int contactlist_content_description_none = 2131624053;

        public static final int contactlist_content_description_search = 2131624054;

        public static final int contactlist_content_description_search_clear = 2131624055;

        public static final int contactlist_enterprise_online_contact_entry = 2131624056;

        public static final int contactlist_login_button = 2131624057;

        public static final int contactlist_menu_import_contacts = 2131624058;

        public static final int contactlist_new_button = 2131624059;

        public static final int contactlist_new_contact_from_enterprise_online = 2131624060;

        public static final int contactlist_phone_contact_entry = 2131624061;

        public static final int contactlist_pick_contact_tab_lcoal_contact = 2131624062;

        public static final int contactlist_pick_contact_tab_phone_contact = 2131624063;

        public static final int contactlist_search_hint = 2131624064;

        public static final int contacts = 2131624065;

        public static final int egrouplist_scan_group_title = 2131624080;

        public static final int enterprise_account_name = 2131624088;

        public static final int group = 2131624101;

        public static final int sim_account_name = 2131624207;

        public static final int str_phoneaccount_name = 2131624215;

        public static final int view_more_econtacts = 2131624266;

    }

    public static final class layout {
        private layout() {
        }

        public static final int contactlist_activity_layout = 2131361843;

        public static final int contactlist_activity_pick_layout = 2131361844;

        public static final int contactlist_alpha_scroller_listview = 2131361845;

        public static final int contactlist_call_interaction_item = 2131361846;

        public static final int contactlist_call_interaction_title = 2131361847;

        public static final int contactlist_item = 2131361848;

        public static final int contactlist_item_checkable = 2131361849;

        public static final int contactlist_item_egroup_checkable = 2131361850;

        public static final int contactlist_item_emember_checkable = 2131361851;

        public static final int contactlist_item_enterprise_entry = 2131361852;

        public static final int contactlist_item_header = 2131361853;

        public static final int contactlist_item_phone_entry = 2131361854;

        public static final int contactlist_item_phone_indicator = 2131361855;

        public static final int contactlist_item_selectall = 2131361856;

        public static final int contactlist_layout = 2131361857;

        public static final int contactlist_pick_layout_compact = 2131361858;

        public static final int contactlist_pick_layout_noscroller = 2131361859;

        public static final int contactlist_searchbar = 2131361860;

        public static final int contactlist_stub_specialinfo = 2131361861;

        public static final int contactlist_stub_title = 2131361862;

        public static final int ecluster_scanned_list_item_egroup_checkable = 2131361863;

        public static final int ecluster_scanned_list_item_emember_checkable = 2131361864;

        public static final int egrouplist_item = 2131361865;

    }

    public static final class id {
        private id() {
        }

        public static final int alpha_scroller_listview = 2131230759;

        public static final int alpha_scroller_slider = 2131230760;

        public static final int button_import_contact = 2131230818;

        public static final int button_import_contact_layout = 2131230819;

        public static final int button_login = 2131230820;

        public static final int button_login_frame = 2131230821;

        public static final int button_new_contact = 2131230822;

        public static final int button_new_contact_frame = 2131230823;

        public static final int button_new_contact_from_enterprise_online = 2131230824;

        public static final int button_new_contact_from_enterprise_online_frame = 2131230825;

        public static final int checkbox = 2131230842;

        public static final int contact_edit_star_layout = 2131230848;

        public static final int contact_info = 2131230849;

        public static final int contact_name = 2131230850;

        public static final int contactlist_menu = 2131230851;

        public static final int container = 2131230852;

        public static final int count = 2131230856;

        public static final int dot_position_0 = 2131230875;

        public static final int dot_position_1 = 2131230876;

        public static final int dot_track = 2131230877;

        public static final int edit = 2131230884;

        public static final int edit_icon = 2131230885;

        public static final int edit_sim_layout = 2131230887;

        public static final int egroup_name = 2131230888;

        public static final int encrypt_bg = 2131230891;

        public static final int encrypt_bg2 = 2131230892;

        public static final int float_letter = 2131230904;

        public static final int group_checkbox = 2131230909;

        public static final int group_indicator = 2131230910;

        public static final int group_item = 2131230911;

        public static final int header_label = 2131230913;

        public static final int header_label_secondary = 2131230914;

        public static final int horizontal_divider = 2131230918;

        public static final int image_button = 2131230925;

        public static final int indicator = 2131230932;

        public static final int label = 2131230949;

        public static final int list = 2131230955;

        public static final int ll_egroup_name = 2131230961;

        public static final int member_checkbox = 2131230966;

        public static final int member_item = 2131230967;

        public static final int name = 2131230971;

        public static final int name_frame = 2131230972;

        public static final int number = 2131230990;

        public static final int pager = 2131230995;

        public static final int phone_count_label = 2131230999;

        public static final int phone_entry_layout = 2131231000;

        public static final int photo = 2131231001;

        public static final int photo_frame = 2131231002;

        public static final int scan_text = 2131231067;

        public static final int search_clear = 2131231075;

        public static final int search_icon = 2131231079;

        public static final int search_layout = 2131231080;

        public static final int search_more = 2131231082;

        public static final int search_result = 2131231084;

        public static final int search_text = 2131231086;

        public static final int secondary = 2131231088;

        public static final int selectall_text = 2131231090;

        public static final int sim_icon = 2131231096;

        public static final int special_button = 2131231106;

        public static final int special_icon = 2131231107;

        public static final int special_info = 2131231108;

        public static final int special_layout = 2131231109;

        public static final int special_layout_id = 2131231110;

        public static final int special_text = 2131231111;

        public static final int star_icon = 2131231120;

        public static final int status = 2131231122;

        public static final int tab_contacts = 2131231127;

        public static final int tab_egroup = 2131231128;

        public static final int tab_local_contacts = 2131231129;

        public static final int tab_multi = 2131231130;

        public static final int tab_phone_contacts = 2131231131;

        public static final int tab_single = 2131231132;

        public static final int text = 2131231148;

        public static final int title = 2131231159;

        public static final int type = 2131231191;

    }

    public static final class drawable {
        private drawable() {
        }

        public static final int btn_check_off_disable = 2131165270;

        public static final int btn_check_on_disable = 2131165271;

        public static final int checkbox_off = 2131165293;

        public static final int checkbox_on = 2131165294;

        public static final int contactlist_actionbar_negative = 2131165295;

        public static final int contactlist_actionbar_negative_pressed = 2131165296;

        public static final int contactlist_actionbar_positive = 2131165297;

        public static final int contactlist_actionbar_positive_pressed = 2131165298;

        public static final int contactlist_bt_label_selector = 2131165299;

        public static final int contactlist_bt_next_click = 2131165300;

        public static final int contactlist_bt_next_normal = 2131165301;

        public static final int contactlist_bt_special_bg_selector = 2131165302;

        public static final int contactlist_custom_edit_normal = 2131165303;

        public static final int contactlist_divider = 2131165304;

        public static final int contactlist_favourite_star = 2131165305;

        public static final int contactlist_indexer_color_selector = 2131165306;

        public static final int contactlist_item_secondary_text_color_selector = 2131165307;

        public static final int contactlist_item_text_color_selector = 2131165308;

        public static final int contactlist_menu_add = 2131165309;

        public static final int contactlist_menu_add_click = 2131165310;

        public static final int contactlist_menu_background = 2131165311;

        public static final int contactlist_menu_contact = 2131165312;

        public static final int contactlist_menu_contact_click = 2131165313;

        public static final int contactlist_menu_edit_note = 2131165314;

        public static final int contactlist_menu_edit_note_pressed = 2131165315;

        public static final int contactlist_menu_select_all = 2131165316;

        public static final int contactlist_menu_select_all_pressed = 2131165317;

        public static final int contactlist_menu_select_none = 2131165318;

        public static final int contactlist_menu_select_none_pressed = 2131165319;

        public static final int contactlist_menu_shape = 2131165320;

        public static final int contactlist_menu_star = 2131165321;

        public static final int contactlist_menu_star_pressed = 2131165322;

        public static final int contactlist_menu_star_selected = 2131165323;

        public static final int contactlist_menu_star_selected_pressed = 2131165324;

        public static final int contactlist_menu_trash = 2131165325;

        public static final int contactlist_menu_trash_click = 2131165326;

        public static final int contactlist_menu_trash_disabled = 2131165327;

        public static final int contactlist_no_contact_icon = 2131165328;

        public static final int contactlist_no_contacts_bt_bg_normal = 2131165329;

        public static final int contactlist_no_contacts_bt_bg_press = 2131165330;

        public static final int contactlist_no_local_contact_icon = 2131165331;

        public static final int contactlist_no_phone_contact_icon = 2131165332;

        public static final int contactlist_pick_egroup_collapsed = 2131165333;

        public static final int contactlist_pick_egroup_collapsed_pressed = 2131165334;

        public static final int contactlist_pick_egroup_expanded = 2131165335;

        public static final int contactlist_pick_egroup_expanded_pressed = 2131165336;

        public static final int contactlist_portrait_bg_enterprise = 2131165337;

        public static final int contactlist_portrait_bg_item = 2131165338;

        public static final int contactlist_portrait_bg_phone = 2131165339;

        public static final int contactlist_portrait_enterprise = 2131165340;

        public static final int contactlist_portrait_phone = 2131165341;

        public static final int contactlist_scroller_indexer_float_bg = 2131165342;

        public static final int contactlist_search_clear = 2131165343;

        public static final int contactlist_search_icon = 2131165344;

        public static final int contactlist_searchbar_background = 2131165345;

        public static final int contactlist_sim_icon = 2131165346;

        public static final int contactlist_spinner_default = 2131165347;

        public static final int contactlist_spinner_disabled = 2131165348;

        public static final int contactlist_spinner_pressed = 2131165349;

        public static final int contactlist_spinner_selector = 2131165350;

        public static final int contactlist_spinner_up_default = 2131165351;

        public static final int contactlist_spinner_up_pressed = 2131165352;

        public static final int contactlist_spinner_up_selector = 2131165353;

        public static final int divide_line = 2131165354;

        public static final int edit_checkbox = 2131165356;

        public static final int edittext_userproflie = 2131165357;

        public static final int egrouplist_current_group_selector = 2131165358;

        public static final int egrouplist_current_normal = 2131165359;

        public static final int egrouplist_current_pressed = 2131165360;

        public static final int egrouplist_edit = 2131165361;

        public static final int egrouplist_edit_pressed = 2131165362;

        public static final int egrouplist_encrypted = 2131165363;

        public static final int egrouplist_encrypted_focused = 2131165364;

        public static final int egrouplist_group_name_highlight_selector = 2131165365;

        public static final int egrouplist_group_name_selector = 2131165366;

        public static final int egrouplist_item_bg_selector = 2131165367;

        public static final int egrouplist_menu_add = 2131165368;

        public static final int egrouplist_menu_add_pressed = 2131165369;

        public static final int egrouplist_no_current_normal = 2131165370;

        public static final int egrouplist_no_current_pressed = 2131165371;

        public static final int egrouplist_no_current_selector = 2131165372;

        public static final int egrouplist_thumbtack_disabled = 2131165373;

        public static final int egrouplist_thumbtack_selector = 2131165374;

        public static final int ic_no_group = 2131165398;

        public static final int ic_no_group_members = 2131165399;

        public static final int ic_phone_account = 2131165400;

        public static final int ic_sim_account = 2131165405;

        public static final int phone_account_small = 2131165452;

        public static final int phone_entry_item_selector = 2131165453;

        public static final int tab_selected_point_normal_light = 2131165465;

    }

    public static final class dimen {
        private dimen() {
        }

        public static final int contactlist_call_interaction_height = 2131099740;

        public static final int contactlist_call_interaction_left_padding = 2131099741;

        public static final int contactlist_call_interaction_text_size = 2131099742;

        public static final int contactlist_call_interaction_type_padding = 2131099743;

        public static final int contactlist_header_min_height = 2131099744;

        public static final int contactlist_header_text_size = 2131099745;

        public static final int contactlist_item_checkbox_padding = 2131099746;

        public static final int contactlist_item_checkbox_padding_no_scroller = 2131099747;

        public static final int contactlist_item_count_size = 2131099748;

        public static final int contactlist_item_index_scroller_padding = 2131099749;

        public static final int contactlist_item_indexer_checkbox_gap = 2131099750;

        public static final int contactlist_item_indicator_padding = 2131099751;

        public static final int contactlist_item_min_height = 2131099752;

        public static final int contactlist_item_portrait_height = 2131099753;

        public static final int contactlist_item_portrait_padding = 2131099754;

        public static final int contactlist_item_portrait_width = 2131099755;

        public static final int contactlist_item_secondary_text_size = 2131099756;

        public static final int contactlist_item_text_size = 2131099757;

        public static final int contactlist_left_margin = 2131099758;

        public static final int contactlist_menu_bar_height = 2131099759;

        public static final int contactlist_pick_cluster_indicator_height = 2131099760;

        public static final int contactlist_pick_cluster_indicator_margin_bottom = 2131099761;

        public static final int contactlist_pick_cluster_indicator_width = 2131099762;

        public static final int contactlist_pick_egroup_group_indicator_height = 2131099763;

        public static final int contactlist_pick_egroup_group_indicator_text_size = 2131099764;

        public static final int contactlist_pick_egroup_group_indicator_width = 2131099765;

        public static final int contactlist_pick_tab_dot_tracker_height = 2131099766;

        public static final int contactlist_pick_tab_height = 2131099767;

        public static final int contactlist_pick_tab_height_when_no_actionbar = 2131099768;

        public static final int contactlist_pick_tab_text_size = 2131099769;

        public static final int contactlist_right_margin = 2131099770;

        public static final int contactlist_scroller_float_indexer_text_size = 2131099771;

        public static final int contactlist_searchbar_height = 2131099772;

        public static final int contactlist_searchbar_icon_padding = 2131099773;

        public static final int contactlist_searchbar_icon_text_padding = 2131099774;

        public static final int contactlist_searchbar_margin_bottom = 2131099775;

        public static final int contactlist_searchbar_margin_end = 2131099776;

        public static final int contactlist_searchbar_margin_start = 2131099777;

        public static final int contactlist_searchbar_margin_top = 2131099778;

        public static final int contactlist_searchbar_text_size = 2131099779;

        public static final int contactlist_special_button_padding_bottom = 2131099780;

        public static final int contactlist_special_button_padding_gap = 2131099781;

        public static final int contactlist_special_button_padding_side = 2131099782;

        public static final int contactlist_special_button_text_size = 2131099783;

        public static final int contactlist_special_text_image_gap = 2131099784;

        public static final int contactlist_special_text_size = 2131099785;

        public static final int contactlist_titlebar_height = 2131099786;

        public static final int contactlist_titlebar_text_size = 2131099787;

        public static final int egrouplist_item_height = 2131099792;

        public static final int egrouplist_item_sub_text_size = 2131099793;

        public static final int egrouplist_item_text_size = 2131099794;

        public static final int egrouplist_scanswitch_margin = 2131099795;

    }

    public static final class color {
        private color() {
        }

        public static final int contactlist_background_color = 2131034154;

        public static final int contactlist_header_background_color = 2131034155;

        public static final int contactlist_item_header_text_color = 2131034156;

        public static final int contactlist_item_secondary_text_color = 2131034157;

        public static final int contactlist_item_text_color = 2131034158;

        public static final int contactlist_pick_egroup_group_indicator_text_color = 2131034159;

        public static final int contactlist_pick_tab_text_color = 2131034160;

        public static final int contactlist_searchbar_frame_background_color = 2131034161;

        public static final int contactlist_searchbar_hint_text_color = 2131034162;

        public static final int contactlist_searchbar_text_color = 2131034163;

        public static final int contactlist_special_button_text_color = 2131034164;

        public static final int contactlist_special_info_text_color = 2131034165;

        public static final int contactlist_theme_color_dark_gray = 2131034166;

        public static final int contactlist_theme_color_focus_blue = 2131034167;

        public static final int contactlist_theme_color_primary_text_black = 2131034168;

        public static final int contactlist_theme_color_white = 2131034169;

        public static final int contactlist_titlebar_background_color = 2131034170;

        public static final int contactlist_titlebar_text_color = 2131034171;

        public static final int egrouplist_default_color = 2131034199;

        public static final int egrouplist_highlight_color = 2131034200;

        public static final int egrouplist_secondary_text_color = 2131034201;

    }

    public static final class array {
        private array() {
        }

        public static final int alphabet_dialpad = 2130837507;

        public static final int alphabet_indexer_contact = 2130837508;

        public static final int alphabet_indexer_land_contact = 2130837509;

        public static final int digit_dialpad = 2130837510;

    }

}
