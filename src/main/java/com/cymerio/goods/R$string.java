/*
 * Maps each listed name to a fixed int identifier, with no methods and no mutable state, so
 * callers only read constants from it. Every field is a compile-time constant, so the compiler
 * copies each value into the class files of code that reads it. The values rise strictly from the
 * first field to the last, which keeps every identifier in this class distinct. The class holds no
 * text of its own; it only supplies the numbers that stand for each entry.
 */
package com.cymerio.goods;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java gives it a
 * default one, but an instance would carry nothing because every field is static. Code reads these
 * fields through the class name and never needs an object.
 */
public final class R$string {
    /**
     * This first field has the smallest value in the class, 2131689473, and the last field has the
     * largest, 2131690576. That span of 1103 holds only 278 constants, so most numbers in between
     * belong to no field here. Code must never treat the range as dense.
     */
    public static final int abc_action_bar_home_description = 2131689473;
    public static final int abc_action_bar_up_description = 2131689474;
    public static final int abc_action_menu_overflow_description = 2131689475;
    public static final int abc_action_mode_done = 2131689476;
    public static final int abc_activity_chooser_view_see_all = 2131689477;
    /**
     * Fields run in ASCII order of their names, and values follow that same order. Here
     * abc_activity_chooser_view_see_all (2131689477) comes before
     * abc_activitychooserview_choose_application (2131689478) because the underscore, 0x5F, sorts
     * below the letter c, 0x63.
     */
    public static final int abc_activitychooserview_choose_application = 2131689478;
    public static final int abc_capital_off = 2131689479;
    public static final int abc_capital_on = 2131689480;
    public static final int abc_menu_alt_shortcut_label = 2131689481;
    public static final int abc_menu_ctrl_shortcut_label = 2131689482;
    public static final int abc_menu_delete_shortcut_label = 2131689483;
    public static final int abc_menu_enter_shortcut_label = 2131689484;
    public static final int abc_menu_function_shortcut_label = 2131689485;
    public static final int abc_menu_meta_shortcut_label = 2131689486;
    public static final int abc_menu_shift_shortcut_label = 2131689487;
    public static final int abc_menu_space_shortcut_label = 2131689488;
    public static final int abc_menu_sym_shortcut_label = 2131689489;
    public static final int abc_prepend_shortcut_label = 2131689490;
    public static final int abc_search_hint = 2131689491;
    public static final int abc_searchview_description_clear = 2131689492;
    public static final int abc_searchview_description_query = 2131689493;
    public static final int abc_searchview_description_search = 2131689494;
    public static final int abc_searchview_description_submit = 2131689495;
    public static final int abc_searchview_description_voice = 2131689496;
    public static final int abc_shareactionprovider_share_with = 2131689497;
    public static final int abc_shareactionprovider_share_with_application = 2131689498;
    public static final int abc_toolbar_collapse_description = 2131689499;
    /**
     * Neighbouring fields are not always one apart: about_after_sale_content is 2131689500,
     * about_price_content is 2131689504 and about_ship_content is 2131689507. An identifier
     * therefore cannot be computed by adding an offset to another one. Each must be read from its
     * own field.
     */
    public static final int about_after_sale_content = 2131689500;
    public static final int about_price_content = 2131689504;
    public static final int about_ship_content = 2131689507;
    public static final int account_expired = 2131689518;
    public static final int account_no_bind_phone = 2131689524;
    public static final int account_no_login = 2131689525;
    public static final int activity_processing = 2131689531;
    public static final int activity_ready_start = 2131689532;
    /**
     * The value jumps by 21 here, from activity_ready_start at 2131689532 to 2131689553. This is
     * another place where adjacent lines are not adjacent numbers.
     */
    public static final int androidx_camera_default_config_provider = 2131689553;
    /**
     * A static final int set to a literal is a constant variable, so javac inlines its value into
     * every class that reads it. If a value here changes, readers compiled earlier keep the old
     * number until they are rebuilt.
     */
    public static final int app_name = 2131689554;
    public static final int app_xiaoqianzhushou = 2131689555;
    public static final int appbar_scrolling_view_behavior = 2131689556;
    /**
     * The value jumps from 2131689556 to 2131689624 here, a gap of 68. This is the widest gap in
     * the top part of the class.
     */
    public static final int back_3_home_tip = 2131689624;
    public static final int bind_btn_text = 2131689631;
    public static final int bind_phone_error = 2131689633;
    public static final int bind_phone_success = 2131689634;
    public static final int bind_phone_text = 2131689635;
    public static final int bind_phone_title = 2131689636;
    public static final int bind_wx = 2131689637;
    public static final int bind_wx_change_step_1 = 2131689638;
    public static final int bind_wx_change_step_2 = 2131689639;
    public static final int bind_wx_change_step_3 = 2131689640;
    public static final int bind_wx_dialog_tip = 2131689641;
    public static final int bind_wx_fail = 2131689642;
    public static final int bind_wx_loading = 2131689643;
    public static final int bind_wx_tip_1 = 2131689645;
    public static final int bind_wx_tip_2 = 2131689646;
    public static final int bind_wx_tip_3 = 2131689647;
    public static final int bind_wx_tip_title = 2131689648;
    public static final int bottom_sheet_behavior = 2131689650;
    public static final int buy_confirm = 2131689655;
    public static final int buy_number_title = 2131689656;
    public static final int buy_right_now = 2131689657;
    public static final int character_counter_content_description = 2131689682;
    public static final int character_counter_pattern = 2131689683;
    public static final int common_loading_txt = 2131689691;
    public static final int common_page_error_txt = 2131689692;
    public static final int consumer_message_title = 2131689698;
    public static final int copied_wx = 2131689704;
    public static final int copy_invite_code = 2131689708;
    public static final int copy_success = 2131689712;
    public static final int coupon_discount_format = 2131689718;
    /**
     * coupon_discount_format and coupon_discount_format2 hold 2131689718 and 2131689719. They are
     * two separate identifiers, not one entry with a suffix. Renaming either field breaks every
     * caller that names it, even though the number itself stays the same.
     */
    public static final int coupon_discount_format2 = 2131689719;
    public static final int down_target_price = 2131689757;
    public static final int download_task_exists = 2131689759;
    public static final int download_title = 2131689760;
    public static final int download_video_cancel = 2131689761;
    public static final int download_video_failed = 2131689762;
    public static final int download_video_success = 2131689763;
    public static final int download_with_mobile_data = 2131689764;
    public static final int downloading_video = 2131689765;
    public static final int empty_phone_number = 2131689767;
    public static final int end_left = 2131689768;
    public static final int end_left_suffix = 2131689769;
    public static final int fab_transformation_scrim_behavior = 2131689771;
    public static final int fab_transformation_sheet_behavior = 2131689772;
    public static final int fetch_sms_failed = 2131689865;
    public static final int fetch_sms_success = 2131689866;
    public static final int fixed_price_discount_fmt = 2131689873;
    public static final int fixed_price_sum_fmt = 2131689874;
    public static final int get_data_error = 2131689907;
    public static final int go_bind = 2131689909;
    public static final int go_shopping = 2131689917;
    /**
     * The fifteen goods_ fields from here through goods_share_2_friends hold the unbroken run
     * 2131689921 to 2131689935, each one above the last.
     */
    public static final int goods_contact_waiter = 2131689921;
    public static final int goods_info_details_title = 2131689922;
    public static final int goods_info_favor = 2131689923;
    public static final int goods_info_favor_btn = 2131689924;
    public static final int goods_info_waiter = 2131689925;
    public static final int goods_num_on_sale = 2131689926;
    public static final int goods_off_shelves = 2131689927;
    public static final int goods_recommend_moments = 2131689928;
    public static final int goods_send_moments = 2131689929;
    public static final int goods_service1 = 2131689930;
    public static final int goods_service1_details = 2131689931;
    public static final int goods_service2 = 2131689932;
    public static final int goods_service2_details = 2131689933;
    public static final int goods_service_title = 2131689934;
    public static final int goods_share_2_friends = 2131689935;
    public static final int hide_bottom_view_on_scroll_behavior = 2131689947;
    public static final int hold_on_please = 2131689974;
    public static final int invalid_phone_number = 2131689992;
    public static final int join_2_shop = 2131690007;
    public static final int label_activity = 2131690010;
    public static final int label_fixed_price = 2131690013;
    public static final int label_select = 2131690016;
    public static final int label_server = 2131690017;
    public static final int lack_off_number = 2131690026;
    public static final int lack_off_properties = 2131690027;
    /**
     * Inside the login_ group one number is skipped: login_btn_text is 2131690036 and
     * login_disagree is 2131690038. Adjacent lines here differ by two.
     */
    public static final int login_agree = 2131690035;
    public static final int login_btn_text = 2131690036;
    public static final int login_disagree = 2131690038;
    public static final int login_failed = 2131690039;
    public static final int login_loading = 2131690040;
    public static final int login_privacy = 2131690041;
    public static final int login_privacy_content = 2131690042;
    public static final int login_success = 2131690043;
    public static final int login_text = 2131690044;
    public static final int logistics_service_title = 2131690046;
    public static final int material_send_moments = 2131690071;
    public static final int money_rmb = 2131690095;
    public static final int mtrl_chip_close_icon_content_description = 2131690096;
    public static final int network_disconnect = 2131690108;
    public static final int network_not_connected = 2131690109;
    public static final int newcomers_exclusive = 2131690121;
    public static final int no_bind = 2131690129;
    public static final int no_more_data = 2131690139;
    public static final int not_support_server = 2131690148;
    public static final int notes_about_after_sale = 2131690149;
    public static final int notes_about_price = 2131690150;
    public static final int notes_about_ship = 2131690151;
    /**
     * now_price (2131690160) and price_now (2131690258) are distinct fields with distinct values.
     * Swapping one for the other changes which identifier a caller receives.
     */
    public static final int now_price = 2131690160;
    public static final int only_exclusive_newcomers = 2131690168;
    public static final int password_toggle_content_description = 2131690178;
    public static final int path_password_eye = 2131690179;
    public static final int path_password_eye_mask_strike_through = 2131690180;
    public static final int path_password_eye_mask_visible = 2131690181;
    public static final int path_password_strike_through = 2131690182;
    public static final int phone_login = 2131690184;
    public static final int phone_num_login = 2131690185;
    public static final int phone_text_hint = 2131690186;
    public static final int phone_title = 2131690187;
    /**
     * The 61 picture_ fields from here through picture_warning hold the consecutive values
     * 2131690189 to 2131690249. The run goes on without a break through please_select_size at
     * 2131690255.
     */
    public static final int picture_all_audio = 2131690189;
    public static final int picture_audio = 2131690190;
    public static final int picture_audio_empty = 2131690191;
    public static final int picture_audio_error = 2131690192;
    public static final int picture_camera = 2131690193;
    public static final int picture_camera_roll = 2131690194;
    public static final int picture_camera_roll_num = 2131690195;
    public static final int picture_cancel = 2131690196;
    public static final int picture_choose_limit_seconds = 2131690197;
    public static final int picture_choose_max_seconds = 2131690198;
    public static final int picture_choose_min_seconds = 2131690199;
    public static final int picture_completed = 2131690200;
    public static final int picture_confirm = 2131690201;
    public static final int picture_data_exception = 2131690202;
    public static final int picture_data_null = 2131690203;
    public static final int picture_done = 2131690204;
    public static final int picture_done_front_num = 2131690205;
    public static final int picture_empty = 2131690206;
    public static final int picture_empty_audio_title = 2131690207;
    public static final int picture_empty_title = 2131690208;
    public static final int picture_error = 2131690209;
    public static final int picture_gif_tag = 2131690210;
    public static final int picture_go_setting = 2131690211;
    public static final int picture_jurisdiction = 2131690212;
    public static final int picture_know = 2131690213;
    public static final int picture_long_chart = 2131690214;
    public static final int picture_message_audio_max_num = 2131690215;
    public static final int picture_message_max_num = 2131690216;
    public static final int picture_message_video_max_num = 2131690217;
    public static final int picture_min_img_num = 2131690218;
    public static final int picture_min_video_num = 2131690219;
    public static final int picture_not_crop_data = 2131690220;
    public static final int picture_original_image = 2131690221;
    public static final int picture_pause_audio = 2131690222;
    public static final int picture_photo_camera = 2131690223;
    public static final int picture_photo_pictures = 2131690224;
    public static final int picture_photo_recording = 2131690225;
    public static final int picture_photograph = 2131690226;
    public static final int picture_play_audio = 2131690227;
    public static final int picture_please = 2131690228;
    public static final int picture_please_select = 2131690229;
    public static final int picture_preview = 2131690230;
    public static final int picture_preview_image_num = 2131690231;
    public static final int picture_preview_num = 2131690232;
    public static final int picture_prompt = 2131690233;
    public static final int picture_prompt_content = 2131690234;
    public static final int picture_quit_audio = 2131690235;
    public static final int picture_record_video = 2131690236;
    public static final int picture_recording_time_is_short = 2131690237;
    public static final int picture_rule = 2131690238;
    public static final int picture_save_error = 2131690239;
    public static final int picture_save_success = 2131690240;
    public static final int picture_select = 2131690241;
    public static final int picture_send = 2131690242;
    public static final int picture_send_num = 2131690243;
    public static final int picture_stop_audio = 2131690244;
    public static final int picture_take_picture = 2131690245;
    public static final int picture_tape = 2131690246;
    public static final int picture_video_error = 2131690247;
    public static final int picture_video_toast = 2131690248;
    public static final int picture_warning = 2131690249;
    /**
     * play_time_zero at 2131690250 sits directly after picture_warning at 2131690249, because "pi"
     * sorts before "pl".
     */
    public static final int play_time_zero = 2131690250;
    public static final int play_with_error = 2131690251;
    public static final int play_with_mobile_data = 2131690252;
    public static final int play_with_network_error = 2131690253;
    public static final int please_enter_right_phone = 2131690254;
    public static final int please_select_size = 2131690255;
    public static final int press_reco_qrcode = 2131690257;
    public static final int price_now = 2131690258;
    public static final int priority_buy_price = 2131690259;
    public static final int privacy_title = 2131690260;
    /**
     * pull_2_refresh (2131690263) precedes pull_loading (2131690264) because the digit 2, 0x32,
     * sorts before the letter l.
     */
    public static final int pull_2_refresh = 2131690263;
    public static final int pull_loading = 2131690264;
    public static final int purchase_notes = 2131690265;
    public static final int recovery_at_time_price = 2131690277;
    public static final int release_2_refresh = 2131690281;
    public static final int retry_after_login = 2131690283;
    public static final int save_2_local = 2131690285;
    public static final int search_menu_title = 2131690299;
    public static final int see_goods = 2131690309;
    /**
     * server_data_error is 2131690370, which is 61 above see_goods at 2131690309.
     */
    public static final int server_data_error = 2131690370;
    public static final int service_title = 2131690372;
    public static final int settings_service_title = 2131690388;
    public static final int share_2_wx = 2131690395;
    public static final int share_failed = 2131690399;
    public static final int share_goods_dialog_title = 2131690411;
    public static final int share_goods_title = 2131690413;
    public static final int share_invite_tip = 2131690416;
    public static final int share_invite_title = 2131690417;
    public static final int share_lucky_goods_dialog_title = 2131690418;
    public static final int share_success = 2131690422;
    public static final int sms_code_text = 2131690430;
    public static final int sms_code_text_hint = 2131690431;
    /**
     * The seventeen srl_ fields hold the unbroken run 2131690433 to 2131690449, footer entries
     * before header entries. status_bar_notification_info_overflow follows at 2131690450.
     */
    public static final int srl_component_falsify = 2131690433;
    public static final int srl_content_empty = 2131690434;
    public static final int srl_footer_failed = 2131690435;
    public static final int srl_footer_finish = 2131690436;
    public static final int srl_footer_loading = 2131690437;
    public static final int srl_footer_nothing = 2131690438;
    public static final int srl_footer_pulling = 2131690439;
    public static final int srl_footer_refreshing = 2131690440;
    public static final int srl_footer_release = 2131690441;
    public static final int srl_header_failed = 2131690442;
    public static final int srl_header_finish = 2131690443;
    public static final int srl_header_loading = 2131690444;
    public static final int srl_header_pulling = 2131690445;
    public static final int srl_header_refreshing = 2131690446;
    public static final int srl_header_release = 2131690447;
    public static final int srl_header_secondary = 2131690448;
    public static final int srl_header_update = 2131690449;
    public static final int status_bar_notification_info_overflow = 2131690450;
    /**
     * tip_title is 2131690502, which is 52 above the previous field at 2131690450.
     */
    public static final int tip_title = 2131690502;
    public static final int ucrop_crop = 2131690520;
    public static final int ucrop_error_input_data_is_absent = 2131690521;
    public static final int ucrop_gif_tag = 2131690522;
    public static final int ucrop_label_edit_photo = 2131690523;
    public static final int ucrop_label_original = 2131690524;
    public static final int ucrop_menu_crop = 2131690525;
    public static final int ucrop_mutate_exception_hint = 2131690526;
    public static final int ucrop_rotate = 2131690527;
    public static final int ucrop_scale = 2131690528;
    public static final int wechat_login = 2131690562;
    public static final int wechat_not_install = 2131690563;
    public static final int wx_already_bind_tip = 2131690566;
    public static final int wx_authorize_fail = 2131690568;
    public static final int wx_bind_success = 2131690569;
    public static final int zero_price = 2131690573;
    public static final int zero_separator = 2131690574;
    public static final int zero_time = 2131690575;
    /**
     * zone_available has the largest value, 2131690576. That is 15793071 below Integer.MAX_VALUE,
     * 2147483647, so every value in the class is a positive int. Because all values are distinct
     * constant variables, any set of them can serve as case labels in one switch without a
     * duplicate-label error.
     */
    public static final int zone_available = 2131690576;
}
