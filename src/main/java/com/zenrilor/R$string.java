package com.zenrilor;

/**
 * Holds one int identifier per string resource, and nothing else. All fields are static final
 * compile-time constants, so Java copies their values into every class that reads them. If a value
 * changes here, classes compiled against the old value keep the old number until they are
 * recompiled. Every value must match the resource table packaged with the app, or a lookup returns
 * the wrong text or fails.
 */
public final class R$string {
    /**
     * The values here are Android resource ids of the form 0xPPTTEEEE: package byte, type byte,
     * then entry index. For example, 2131099685 is 0x7F060025: package 0x7F, type 0x06, entry 0x25
     * (37). Every string id in this class shares the 0x7F06 prefix.
     */
    public static final int abs__action_bar_home_description = 2131099685;
    public static final int abs__action_bar_up_description = 2131099686;
    public static final int abs__action_menu_overflow_description = 2131099687;
    public static final int abs__action_mode_done = 2131099688;
    public static final int abs__activity_chooser_view_see_all = 2131099689;
    public static final int abs__activitychooserview_choose_application = 2131099690;
    /**
     * Numeric order does not follow name order. Here clear is 0x7F06002F, while query is
     * 2131099694 (0x7F06002E) and search is 0x7F06002D. Never derive one id from another by adding
     * or subtracting; always name the field.
     */
    public static final int abs__searchview_description_clear = 2131099695;
    public static final int abs__searchview_description_query = 2131099694;
    public static final int abs__searchview_description_search = 2131099693;
    public static final int abs__searchview_description_submit = 2131099696;
    public static final int abs__searchview_description_voice = 2131099697;
    public static final int abs__shareactionprovider_share_with = 2131099691;
    public static final int abs__shareactionprovider_share_with_application = 2131099692;
    public static final int action_settings = 2131099671;
    public static final int app_about = 2131099713;
    public static final int app_changelog = 2131099715;
    public static final int app_check_ver = 2131099718;
    public static final int app_check_ver_full = 2131099719;
    public static final int app_contribute = 2131099720;
    public static final int app_feedback = 2131099716;
    public static final int app_manual = 2131099714;
    public static final int app_name = 2131099670;
    public static final int app_rate = 2131099717;
    /**
     * Names are case-sensitive and are used exactly as written, including mixed-case ones such as
     * boxandroidlibv2_Cancel. A reference with different casing names a different field that does
     * not exist.
     */
    public static final int boxandroidlibv2_Authenticating = 2131099684;
    public static final int boxandroidlibv2_Cancel = 2131099680;
    public static final int boxandroidlibv2_Create_folder = 2131099683;
    public static final int boxandroidlibv2_Please_wait = 2131099681;
    public static final int boxandroidlibv2_Problem_fetching_folder = 2131099682;
    public static final int boxandroidlibv2_Select = 2131099679;
    public static final int boxandroidlibv2_alert_dialog_cancel = 2131099673;
    public static final int boxandroidlibv2_alert_dialog_ok = 2131099674;
    public static final int boxandroidlibv2_alert_dialog_password = 2131099675;
    public static final int boxandroidlibv2_alert_dialog_text_entry = 2131099676;
    public static final int boxandroidlibv2_alert_dialog_username = 2131099677;
    public static final int boxandroidlibv2_title_activity_oauth = 2131099678;
    public static final int category_menu_collapse = 2131099722;
    public static final int category_menu_delete = 2131099725;
    public static final int category_menu_empty = 2131099729;
    public static final int category_menu_expand = 2131099721;
    public static final int category_menu_icon = 2131099726;
    public static final int category_menu_new_child = 2131099723;
    public static final int category_menu_new_sibling = 2131099724;
    public static final int category_menu_property = 2131099728;
    public static final int category_menu_restore = 2131099730;
    public static final int category_menu_title = 2131099727;
    public static final int check_status = 2131099755;
    public static final int choose_file = 2131099667;
    public static final int choose_yns_file = 2131099806;
    public static final int daidalos_accept = 2131099656;
    public static final int daidalos_app_name = 2131099649;
    public static final int daidalos_cancel = 2131099651;
    public static final int daidalos_confirm_create_file = 2131099662;
    public static final int daidalos_confirm_create_folder = 2131099664;
    public static final int daidalos_confirm_select_file = 2131099661;
    public static final int daidalos_confirm_select_folder = 2131099663;
    public static final int daidalos_create_file = 2131099654;
    public static final int daidalos_create_folder = 2131099655;
    public static final int daidalos_enter_file_name = 2131099657;
    public static final int daidalos_enter_folder_name = 2131099658;
    /**
     * This is the lowest value in the class: 2131099648 = 0x7F060000, entry 0. The highest is
     * setting_about_zenrilor at 0x7F0600F6, entry 246. The 247 fields fill entries 0 to 246 with
     * no gap and no repeat, so each id is unique within this class.
     */
    public static final int daidalos_hello = 2131099648;
    public static final int daidalos_new_file = 2131099653;
    public static final int daidalos_no = 2131099660;
    public static final int daidalos_ok = 2131099652;
    public static final int daidalos_select = 2131099650;
    public static final int daidalos_yes = 2131099659;
    /**
     * Spellings such as destory, warnning and verstion are part of the identifier. Every reference
     * must use them exactly as written here.
     */
    public static final int destory_store = 2131099804;
    public static final int destory_store_desc = 2131099805;
    public static final int editor_browse_attach = 2131099751;
    public static final int editor_browse_local = 2131099750;
    public static final int editor_from_camera = 2131099753;
    public static final int editor_insert_attach = 2131099749;
    public static final int editor_insert_image = 2131099747;
    public static final int editor_insert_link = 2131099748;
    public static final int editor_url_manually = 2131099752;
    public static final int empty_directory = 2131099665;
    public static final int error_selecting_file = 2131099668;
    public static final int hello = 2131099698;
    public static final int hello_world = 2131099672;
    public static final int i_am_sybedor_user = 2131099700;
    public static final int internal_storage = 2131099669;
    public static final int login = 2131099706;
    /**
     * The msg_ values are not in name order either. msg_add_cloud_storage is entry 0xD9 and
     * msg_add_favorite is entry 0xDE, so a name's position in this list says nothing about its
     * number.
     */
    public static final int msg_add_cloud_storage = 2131099817;
    public static final int msg_add_favorite = 2131099822;
    public static final int msg_back_twice = 2131099811;
    public static final int msg_back_twice_last = 2131099812;
    public static final int msg_cancel = 2131099809;
    public static final int msg_destory_warnning = 2131099826;
    public static final int msg_done = 2131099807;
    public static final int msg_done_as_you_wish = 2131099810;
    public static final int msg_error_to_getver = 2131099840;
    public static final int msg_get_new_verstion = 2131099839;
    public static final int msg_input_empty = 2131099833;
    public static final int msg_input_invalid = 2131099832;
    public static final int msg_last_verstion = 2131099838;
    public static final int msg_loaded_successful = 2131099813;
    public static final int msg_login_before_sync = 2131099818;
    public static final int msg_network_error = 2131099834;
    public static final int msg_no_available_cs = 2131099831;
    public static final int msg_no_cloud_storage = 2131099827;
    public static final int msg_no_note = 2131099820;
    public static final int msg_no_selected = 2131099821;
    public static final int msg_no_stuff = 2131099816;
    public static final int msg_no_wifi = 2131099824;
    public static final int msg_ok = 2131099808;
    public static final int msg_rearrange_tips = 2131099823;
    public static final int msg_save_tips = 2131099835;
    public static final int msg_save_tips_last = 2131099836;
    public static final int msg_set_title = 2131099819;
    public static final int msg_start_sync = 2131099814;
    public static final int msg_status_error = 2131099830;
    public static final int msg_status_failed = 2131099829;
    public static final int msg_status_ok = 2131099828;
    public static final int msg_sync_operation = 2131099815;
    public static final int msg_warnning = 2131099825;
    public static final int msg_yns_error = 2131099837;
    public static final int note_account_change = 2131099765;
    public static final int note_account_change_desc = 2131099766;
    public static final int note_account_current = 2131099764;
    public static final int note_account_info = 2131099763;
    public static final int note_cancel = 2131099759;
    public static final int note_delete = 2131099758;
    public static final int note_location = 2131099761;
    public static final int note_menu_bg_color = 2131099735;
    public static final int note_menu_bg_image = 2131099736;
    public static final int note_menu_bulleted = 2131099734;
    public static final int note_menu_delete = 2131099737;
    public static final int note_menu_edit = 2131099738;
    public static final int note_menu_favorite = 2131099740;
    public static final int note_menu_from_template = 2131099732;
    public static final int note_menu_new_store = 2131099743;
    public static final int note_menu_new_store_desc = 2131099744;
    public static final int note_menu_numbered = 2131099733;
    public static final int note_menu_share = 2131099739;
    public static final int note_menu_store_setting = 2131099742;
    public static final int note_menu_sync = 2131099731;
    public static final int note_menu_system = 2131099741;
    public static final int note_new = 2131099757;
    public static final int note_new_folder = 2131099760;
    public static final int note_title = 2131099762;
    public static final int press_register_agree_legal = 2131099708;
    public static final int refresh_profile = 2131099745;
    public static final int refresh_profile_desc = 2131099746;
    public static final int refresh_token = 2131099756;
    public static final int register = 2131099707;
    public static final int register_only_email = 2131099702;
    public static final int screen_title = 2131099712;
    public static final int setas_default = 2131099754;
    /**
     * This is the highest string id: 2131099894 - 2131099648 = 246 = 0xF6. A new string would take
     * a value not already listed here, so that no two fields share an id.
     */
    public static final int setting_about_zenrilor = 2131099888;
    public static final int setting_add_snapshot = 2131099875;
    public static final int setting_already_exists = 2131099885;
    public static final int setting_change_log = 2131099889;
    public static final int setting_current = 2131099882;
    public static final int setting_current_store = 2131099878;
    public static final int setting_destory_current_store = 2131099880;
    public static final int setting_from_cloud = 2131099881;
    public static final int setting_import_num = 2131099873;
    public static final int setting_list_tips = 2131099892;
    public static final int setting_load_cloud_failed = 2131099883;
    public static final int setting_load_please_wait = 2131099884;
    public static final int setting_mail_content = 2131099891;
    public static final int setting_new_store = 2131099887;
    public static final int setting_send_mail = 2131099890;
    public static final int setting_store_backup = 2131099876;
    public static final int setting_store_category = 2131099894;
    public static final int setting_store_import = 2131099877;
    public static final int setting_store_loaded = 2131099886;
    public static final int setting_switch_store = 2131099879;
    public static final int setting_total_category = 2131099872;
    public static final int setting_total_notes = 2131099871;
    public static final int setting_user_not_login = 2131099893;
    public static final int setting_version_num = 2131099874;
    public static final int slim_store = 2131099802;
    public static final int slim_store_desc = 2131099803;
    public static final int storage_removed = 2131099666;
    public static final int store_add_oauth = 2131099775;
    public static final int store_add_oauth_desc = 2131099776;
    public static final int store_autosync = 2131099800;
    public static final int store_autosync_desc = 2131099801;
    public static final int store_backup = 2131099786;
    public static final int store_backup_desc = 2131099787;
    public static final int store_basic_info = 2131099767;
    public static final int store_category = 2131099770;
    public static final int store_config_cs = 2131099777;
    public static final int store_config_cs_desc = 2131099778;
    public static final int store_cs = 2131099772;
    public static final int store_empty_trash = 2131099792;
    public static final int store_empty_trash_desc = 2131099793;
    public static final int store_force_download = 2131099782;
    public static final int store_force_download_desc = 2131099783;
    public static final int store_force_upload = 2131099780;
    public static final int store_force_upload_desc = 2131099781;
    public static final int store_import = 2131099784;
    public static final int store_import_desc = 2131099785;
    public static final int store_import_load = 2131099788;
    public static final int store_import_load_desc = 2131099789;
    public static final int store_name = 2131099768;
    public static final int store_new_oauth = 2131099773;
    public static final int store_new_oauth_desc = 2131099774;
    public static final int store_notes = 2131099769;
    public static final int store_others = 2131099779;
    public static final int store_recovery = 2131099794;
    public static final int store_recovery_desc = 2131099795;
    public static final int store_snapshot = 2131099790;
    public static final int store_snapshot_desc = 2131099791;
    public static final int store_switch = 2131099796;
    public static final int store_switch_cloud = 2131099798;
    public static final int store_switch_cloud_desc = 2131099799;
    public static final int store_switch_desc = 2131099797;
    public static final int store_vernum = 2131099771;
    public static final int textview_password = 2131099704;
    public static final int textview_qqlogin = 2131099701;
    public static final int textview_username = 2131099703;
    public static final int textview_verCode = 2131099705;
    public static final int title_login = 2131099710;
    public static final int title_register = 2131099711;
    public static final int title_select_login = 2131099709;
    public static final int use_sybedor_first_time = 2131099699;
    public static final int user_congratulations = 2131099841;
    public static final int user_content_error = 2131099867;
    public static final int user_email = 2131099845;
    public static final int user_email_format_error = 2131099860;
    public static final int user_email_new = 2131099848;
    public static final int user_email_option = 2131099865;
    public static final int user_email_taken = 2131099858;
    public static final int user_feedback_content = 2131099866;
    public static final int user_feedback_failed = 2131099870;
    public static final int user_feedback_success = 2131099869;
    public static final int user_login = 2131099853;
    public static final int user_login_failed = 2131099856;
    public static final int user_login_tips = 2131099849;
    public static final int user_login_wait = 2131099863;
    public static final int user_name = 2131099843;
    public static final int user_name_length_error = 2131099859;
    public static final int user_name_new = 2131099846;
    public static final int user_name_ok = 2131099862;
    public static final int user_name_taken = 2131099857;
    public static final int user_passwd = 2131099844;
    public static final int user_passwd_format_error = 2131099861;
    public static final int user_passwd_new = 2131099847;
    public static final int user_post_feedback = 2131099868;
    public static final int user_provider = 2131099854;
    public static final int user_provider_url = 2131099855;
    public static final int user_register = 2131099852;
    public static final int user_register_failed = 2131099842;
    public static final int user_register_new = 2131099850;
    public static final int user_register_tips = 2131099851;
    public static final int user_submit = 2131099864;

    /**
     * Only the static fields carry meaning. An instance holds no state.
     */
    public R$string() {
    }
}
