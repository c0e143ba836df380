/*
 * Maps symbolic names to fixed Android string-resource IDs, one public static final int per
 * string, so code can name a string instead of passing a raw number to resource lookups. The class
 * has no state and no behaviour. Each constant is a compile-time constant, so the Java compiler
 * copies its value into every class that reads it. Values start at 0x7f100000 and rise by one per
 * line up to 0x7f10022d, giving 558 distinct IDs. The first block, whose names begin with an
 * underscore, is followed by names that start with a letter.
 */
package com.sina.vdisk2;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated from outside. Members are read only through the class name, for example
 * R$string.cancel.
 */
public final class R$string {

	/**
	 * Android packs a resource ID as a package byte, a type byte and a 16-bit entry index; here
	 * they are 0x7f, 0x10 and 0x0000. Each later line adds one to the entry index, so an entry's
	 * position is its value minus 0x7f100000. For example, _21325_login_timeout is 0x7f10002b,
	 * which is position 43.
	 */
	public static final int _10009_system_is_busy = 0x7f100000;
	/**
	 * All of these values are plain ints, so the compiler cannot stop one of these IDs from being
	 * passed where an ID of another resource type or an unrelated int is expected.
	 */
	public static final int _10010_job_expired = 0x7f100001;
	/**
	 * Each value is a constant expression, so these names can serve directly as case labels in a
	 * switch over an int ID.
	 */
	public static final int _10012_illegal_request = 0x7f100002;
	public static final int _10013_invalid_weibo_user = 0x7f100003;
	public static final int _10018_request_body_length_over_limit = 0x7f100004;
	/**
	 * The number in a name has no arithmetic link to the ID. 20003 maps to 0x7f100005 only because
	 * it is the sixth name in the listing. Turning a numeric code into one of these constants
	 * therefore needs an explicit table or switch; it cannot be calculated.
	 */
	public static final int _20003_user_does_not_exists = 0x7f100005;
	public static final int _20006_image_size_too_large = 0x7f100006;
	public static final int _20008_content_is_null = 0x7f100007;
	public static final int _20016_out_of_limit = 0x7f100008;
	public static final int _20017_repeat_content = 0x7f100009;
	public static final int _20018_contain_illegal_website = 0x7f10000a;
	/**
	 * _20017_repeat_content and _20019_repeat_content end with the same words but are separate
	 * entries, 0x7f100009 and 0x7f10000b. Each can be changed on its own, so picking the wrong
	 * numeric prefix selects a different resource without any compile error.
	 */
	public static final int _20019_repeat_content = 0x7f10000b;
	public static final int _20020_contain_advertising = 0x7f10000c;
	public static final int _20021_contain_is_illegal = 0x7f10000d;
	public static final int _20031_test_and_verify = 0x7f10000e;
	public static final int _20034_account_is_locked = 0x7f10000f;
	public static final int _20035_account_realname_is_not_verify = 0x7f100010;
	public static final int _20109_weibo_id_is_null = 0x7f100011;
	public static final int _20111_repeated_weibo_text = 0x7f100012;
	public static final int _20301_who_is_not_your_follower = 0x7f100013;
	public static final int _20302_illegal_direct_message = 0x7f100014;
	public static final int _20306_repeated_direct_message_text = 0x7f100015;
	public static final int _20308_too_much_direct_messages_were_sended = 0x7f100016;
	public static final int _20311_content_is_illegal = 0x7f100017;
	public static final int _20403_uid_exists_in_filtered_list = 0x7f100018;
	public static final int _20405_the_user_is_not_the_current_user_friend = 0x7f100019;
	public static final int _20407_there_is_no_proper_uid_to_process = 0x7f10001a;
	public static final int _20504_can_not_follow_yourself = 0x7f10001b;
	public static final int _20505_social_graph_updates_out_of_rate_limit = 0x7f10001c;
	public static final int _20506_already_followed = 0x7f10001d;
	public static final int _20507_verification_code_is_needed = 0x7f10001e;
	public static final int _20508_according_to_user_privacy_settings_you_can_not_do_this = 0x7f10001f;
	public static final int _20509_private_friend_count_is_out_of_limit = 0x7f100020;
	public static final int _20510_not_private_friend = 0x7f100021;
	public static final int _20511_already_followed_privately = 0x7f100022;
	public static final int _20512_delete_the_user_from_you_blacklist_before_you_follow_the_user = 0x7f100023;
	public static final int _20513_friend_count_is_out_of_limit = 0x7f100024;
	/**
	 * This one entry is named for two codes, 20521 and 20524. Neither number has an entry of its
	 * own, so both must resolve to this single ID.
	 */
	public static final int _20521_or_20524_concerned_a_lot_of_people = 0x7f100025;
	public static final int _20522_not_followed = 0x7f100026;
	public static final int _20523_not_followers = 0x7f100027;
	public static final int _21301_auth_failed = 0x7f100028;
	public static final int _21322_redirect_url_wrong = 0x7f100029;
	public static final int _21323_request_illegal = 0x7f10002a;
	public static final int _21325_login_timeout = 0x7f10002b;
	/**
	 * _21325_login_timeout and _21327_login_timeout end alike but hold different IDs, 0x7f10002b
	 * and 0x7f10002c. Code that maps one numeric code to the other's constant still compiles.
	 */
	public static final int _21327_login_timeout = 0x7f10002c;
	public static final int _21331_system_busy = 0x7f10002d;
	public static final int _21334_account_error = 0x7f10002e;
	public static final int _22305_already_follow = 0x7f10002f;
	/**
	 * The codes in these names are not contiguous: 40001 to 40003 are followed by 40101. Their IDs
	 * are contiguous, from 0x7f100030 to 0x7f100033, so a range of codes cannot be turned into a
	 * range of IDs.
	 */
	public static final int _40001_server_no_response = 0x7f100030;
	public static final int _40002_invalidate_path = 0x7f100031;
	public static final int _40003_path_not_exist = 0x7f100032;
	public static final int _40101_invalidate_token = 0x7f100033;
	public static final int _40102_token_invalidation_failed = 0x7f100034;
	/**
	 * _40102 and _40103 end with the same words, yet their IDs, 0x7f100034 and 0x7f100035, differ.
	 * Each code needs its own branch, or both must deliberately share one of the two constants.
	 */
	public static final int _40103_token_invalidation_failed = 0x7f100035;
	public static final int _40301_access_forbidden = 0x7f100036;
	public static final int _40302_file_already_exist = 0x7f100037;
	public static final int _40303_invalidate_operation = 0x7f100038;
	public static final int _40304_share_not_allowed = 0x7f100039;
	public static final int _40305_use_not_allowed = 0x7f10003a;
	public static final int _40306_operation_cannot_repeated = 0x7f10003b;
	public static final int _40307_event_id_is_old = 0x7f10003c;
	public static final int _40308_another_operation_in_progress = 0x7f10003d;
	public static final int _40309_upload_merge_failed = 0x7f10003e;
	public static final int _40310_check_md5_failed = 0x7f10003f;
	public static final int _40311_ip_not_allowed_to_access = 0x7f100040;
	public static final int _40312_share_folder_not_allowed = 0x7f100041;
	public static final int _40313_share_too_many_files = 0x7f100042;
	public static final int _40314_same_file_already_exist_in_the_specified_path = 0x7f100043;
	public static final int _40315_same_dir_already_exist_in_the_specified_path = 0x7f100044;
	public static final int _40317_account_is_not_weibo_user_or_forbidden = 0x7f100045;
	public static final int _40318_shared_folder_file_is_not_allowed_to_cancel_share = 0x7f100046;
	public static final int _40326_user_logged_off = 0x7f100047;
	public static final int _40401_user_not_found = 0x7f100048;
	public static final int _40402_parent_path_not_exist = 0x7f100049;
	public static final int _40403_no_file_found_in_the_specified_path = 0x7f10004a;
	public static final int _40404_revision_not_exist = 0x7f10004b;
	public static final int _40405_reference_file_not_found = 0x7f10004c;
	/**
	 * _40405 and _40406 end with the same words but hold IDs 0x7f10004c and 0x7f10004d. As with
	 * the other pairs, the numeric prefix alone decides which entry is used.
	 */
	public static final int _40406_reference_file_not_found = 0x7f10004d;
	public static final int _40407_no_file_stream = 0x7f10004e;
	public static final int _40410_no_category = 0x7f10004f;
	public static final int _40411_no_online_readable_file = 0x7f100050;
	public static final int _40601_maximum_number_of_folders_within_one_folder_exceeded = 0x7f100051;
	public static final int _40602_maximum_number_of_files_within_one_folder_exceeded = 0x7f100052;
	public static final int _40603_too_many_operations = 0x7f100053;
	public static final int _40604_only_one_file_supported = 0x7f100054;
	public static final int _40605_only_one_folder_supported = 0x7f100055;
	public static final int _40606_max_members_in_folder = 0x7f100056;
	public static final int _40607_cannot_add_more_file_in_folder = 0x7f100057;
	public static final int _40608_file_too_big_to_upload = 0x7f100058;
	public static final int _40609_format_not_support = 0x7f100059;
	public static final int _40610_only_list_shared_folder = 0x7f10005a;
	public static final int _40611_no_content_for_the_resource = 0x7f10005b;
	public static final int _40612_too_many_requests = 0x7f10005c;
	public static final int _40613_operation_on_root_is_forbidden = 0x7f10005d;
	public static final int _40614_no_record_of_actionable = 0x7f10005e;
	public static final int _40615_not_support_the_operation = 0x7f10005f;
	public static final int _40616_version_info_out_of_date = 0x7f100060;
	public static final int _40617_member_already_shared = 0x7f100061;
	public static final int _40618_member_size_to_big = 0x7f100062;
	public static final int _40619_member_not_shared = 0x7f100063;
	public static final int _40620_max_friends_has_been_selected = 0x7f100064;
	public static final int _40622_shared_file_or_folder_has_been_forbidden = 0x7f100065;
	public static final int _40623_task_has_been_completed = 0x7f100066;
	public static final int _40625_task_has_not_been_received = 0x7f100067;
	public static final int _40626_maximum_number_of_users_to_subscribe_each_time_exceeded = 0x7f100068;
	public static final int _40627_total_number_of_users_to_subscribe_exceeded = 0x7f100069;
	public static final int _40628_do_not_follow_yourself = 0x7f10006a;
	public static final int _40631_content_is_being_audited = 0x7f10006b;
	public static final int _41001_upload_failed = 0x7f10006c;
	public static final int _41501_file_too_big_to_show_thumbnail = 0x7f10006d;
	/**
	 * Three constants end in system wording: this one at 0x7f10006e, _50403_system_error at
	 * 0x7f100074 and system_error at 0x7f1001f4. Swapping one for another changes the resource
	 * shown with no compile error.
	 */
	public static final int _50001_system_error = 0x7f10006e;
	public static final int _50002_upload_failed = 0x7f10006f;
	public static final int _50003_file_not_stored = 0x7f100070;
	public static final int _50004_upload_interrupt = 0x7f100071;
	public static final int _50401_api_validate_failed = 0x7f100072;
	public static final int _50402_api_callback_failed = 0x7f100073;
	public static final int _50403_system_error = 0x7f100074;
	/**
	 * This is the highest numbered entry, at 0x7f100075, position 117. The entries from 0x7f100000
	 * up to here are the ones whose names carry a number after the leading underscore.
	 */
	public static final int _50701_vdisk_storage_is_full = 0x7f100075;
	/**
	 * Underscore names followed by a letter come after the numbered ones, because a digit sorts
	 * before a letter. These two take 0x7f100076 and 0x7f100077, the last two positions of the
	 * underscore block.
	 */
	public static final int _default_not_weibo_user = 0x7f100076;
	public static final int _default_weibo_auth_failed_screen_name = 0x7f100077;
	/**
	 * From here on, names start with a letter. This ID is 0x7f100078, position 120, so the
	 * underscore block fills positions 0 to 119.
	 */
	public static final int abc_action_bar_home_description = 0x7f100078;
	public static final int abc_action_bar_up_description = 0x7f100079;
	public static final int abc_action_menu_overflow_description = 0x7f10007a;
	public static final int abc_action_mode_done = 0x7f10007b;
	public static final int abc_activity_chooser_view_see_all = 0x7f10007c;
	public static final int abc_activitychooserview_choose_application = 0x7f10007d;
	public static final int abc_capital_off = 0x7f10007e;
	public static final int abc_capital_on = 0x7f10007f;
	public static final int abc_menu_alt_shortcut_label = 0x7f100080;
	public static final int abc_menu_ctrl_shortcut_label = 0x7f100081;
	public static final int abc_menu_delete_shortcut_label = 0x7f100082;
	public static final int abc_menu_enter_shortcut_label = 0x7f100083;
	public static final int abc_menu_function_shortcut_label = 0x7f100084;
	public static final int abc_menu_meta_shortcut_label = 0x7f100085;
	public static final int abc_menu_shift_shortcut_label = 0x7f100086;
	public static final int abc_menu_space_shortcut_label = 0x7f100087;
	public static final int abc_menu_sym_shortcut_label = 0x7f100088;
	public static final int abc_prepend_shortcut_label = 0x7f100089;
	public static final int abc_search_hint = 0x7f10008a;
	public static final int abc_searchview_description_clear = 0x7f10008b;
	public static final int abc_searchview_description_query = 0x7f10008c;
	public static final int abc_searchview_description_search = 0x7f10008d;
	public static final int abc_searchview_description_submit = 0x7f10008e;
	public static final int abc_searchview_description_voice = 0x7f10008f;
	public static final int abc_shareactionprovider_share_with = 0x7f100090;
	public static final int abc_shareactionprovider_share_with_application = 0x7f100091;
	public static final int abc_toolbar_collapse_description = 0x7f100092;
	public static final int about_title = 0x7f100093;
	public static final int account_not_support = 0x7f100094;
	public static final int account_or_pwd_error = 0x7f100095;
	public static final int action_settings = 0x7f100096;
	public static final int add_to_download_task = 0x7f100097;
	public static final int agree = 0x7f100098;
	public static final int agree_permission = 0x7f100099;
	public static final int agreement = 0x7f10009a;
	public static final int album_name_all = 0x7f10009b;
	public static final int alert = 0x7f10009c;
	public static final int alert_edit_download_path = 0x7f10009d;
	public static final int alipay = 0x7f10009e;
	public static final int already_new_version = 0x7f10009f;
	public static final int api_net_error_tips = 0x7f1000a0;
	public static final int app_name = 0x7f1000a1;
	public static final int appbar_scrolling_view_behavior = 0x7f1000a2;
	public static final int append_download_task_fail = 0x7f1000a3;
	public static final int append_download_task_success = 0x7f1000a4;
	public static final int append_download_task_success_n = 0x7f1000a5;
	public static final int append_upload_task_fail = 0x7f1000a6;
	public static final int append_upload_task_success = 0x7f1000a7;
	public static final int backup_address = 0x7f1000a8;
	public static final int backup_contacts = 0x7f1000a9;
	public static final int backup_contacts_to_cloud = 0x7f1000aa;
	public static final int backup_failed = 0x7f1000ab;
	public static final int batch_edit = 0x7f1000ac;
	public static final int bottom_sheet_behavior = 0x7f1000ad;
	/**
	 * These four share a prefix and occupy the consecutive IDs 0x7f1000ae to 0x7f1000b1 only
	 * because their names sort together; the class declares no grouping. Code must not step from
	 * one to the next by adding one.
	 */
	public static final int brvah_load_complete = 0x7f1000ae;
	public static final int brvah_load_end = 0x7f1000af;
	public static final int brvah_load_failed = 0x7f1000b0;
	public static final int brvah_loading = 0x7f1000b1;
	public static final int button_apply = 0x7f1000b2;
	public static final int button_apply_default = 0x7f1000b3;
	public static final int button_back = 0x7f1000b4;
	public static final int button_ok = 0x7f1000b5;
	public static final int button_original = 0x7f1000b6;
	public static final int button_preview = 0x7f1000b7;
	public static final int button_sure = 0x7f1000b8;
	public static final int button_sure_default = 0x7f1000b9;
	public static final int can_not_empty = 0x7f1000ba;
	public static final int cancel = 0x7f1000bb;
	public static final int cancel_app = 0x7f1000bc;
	public static final int cant_use_root = 0x7f1000bd;
	public static final int character_counter_content_description = 0x7f1000be;
	public static final int character_counter_overflowed_content_description = 0x7f1000bf;
	public static final int character_counter_pattern = 0x7f1000c0;
	public static final int check_update = 0x7f1000c1;
	public static final int checkin_failed = 0x7f1000c2;
	public static final int chip_text = 0x7f1000c3;
	public static final int choose = 0x7f1000c4;
	public static final int clear_cache = 0x7f1000c5;
	public static final int clear_cache_success = 0x7f1000c6;
	public static final int clear_finish_task = 0x7f1000c7;
	public static final int clear_history = 0x7f1000c8;
	public static final int clear_text_end_icon_content_description = 0x7f1000c9;
	public static final int close = 0x7f1000ca;
	public static final int completed_tag = 0x7f1000cb;
	public static final int confirm = 0x7f1000cc;
	public static final int confirm_open = 0x7f1000cd;
	public static final int contact_backup_alert = 0x7f1000ce;
	public static final int contact_restore_alert = 0x7f1000cf;
	public static final int continue_all = 0x7f1000d0;
	public static final int continue_go = 0x7f1000d1;
	/**
	 * This is only the ID of a string entry. Whether that string takes format arguments cannot be
	 * seen here, so callers must match the string's own definition.
	 */
	public static final int copy_count = 0x7f1000d2;
	public static final int copy_dialog_title = 0x7f1000d3;
	public static final int copy_link = 0x7f1000d4;
	public static final int copy_success = 0x7f1000d5;
	public static final int copy_to_sys_gallery = 0x7f1000d6;
	public static final int create_folder = 0x7f1000d7;
	public static final int create_friendship = 0x7f1000d8;
	public static final int create_friendship_success = 0x7f1000d9;
	public static final int customer_server = 0x7f1000da;
	public static final int data_parser_error = 0x7f1000db;
	public static final int delete = 0x7f1000dc;
	public static final int delete_download_task = 0x7f1000dd;
	public static final int delete_restore = 0x7f1000de;
	public static final int direct_restore = 0x7f1000df;
	public static final int disagree = 0x7f1000e0;
	public static final int download = 0x7f1000e1;
	public static final int download_4g = 0x7f1000e2;
	public static final int download_and_copy_to_sys_gallery = 0x7f1000e3;
	public static final int download_count = 0x7f1000e4;
	public static final int download_failed = 0x7f1000e5;
	public static final int download_file_already_exist = 0x7f1000e6;
	public static final int download_task_duplicate = 0x7f1000e7;
	public static final int download_url_empty = 0x7f1000e8;
	public static final int downloaded = 0x7f1000e9;
	public static final int downloading = 0x7f1000ea;
	public static final int downloading_background = 0x7f1000eb;
	public static final int downloading_tag = 0x7f1000ec;
	public static final int edit_download_path_error = 0x7f1000ed;
	public static final int email_disable = 0x7f1000ee;
	public static final int email_expired = 0x7f1000ef;
	public static final int empty_download_tips = 0x7f1000f0;
	public static final int empty_folder = 0x7f1000f1;
	public static final int empty_keyword_tips = 0x7f1000f2;
	public static final int empty_search_result_tips = 0x7f1000f3;
	public static final int empty_text = 0x7f1000f4;
	public static final int empty_upload_tips = 0x7f1000f5;
	public static final int error_file_type = 0x7f1000f6;
	public static final int error_icon_content_description = 0x7f1000f7;
	public static final int error_no_video_activity = 0x7f1000f8;
	public static final int error_over_count = 0x7f1000f9;
	public static final int error_over_count_default = 0x7f1000fa;
	public static final int error_over_original_count = 0x7f1000fb;
	public static final int error_over_original_size = 0x7f1000fc;
	public static final int error_over_quality = 0x7f1000fd;
	public static final int error_type_conflict = 0x7f1000fe;
	public static final int error_under_quality = 0x7f1000ff;
	public static final int exit = 0x7f100100;
	public static final int exporting = 0x7f100101;
	public static final int exposed_dropdown_menu_content_description = 0x7f100102;
	public static final int fab_transformation_scrim_behavior = 0x7f100103;
	public static final int fab_transformation_sheet_behavior = 0x7f100104;
	public static final int feed_back = 0x7f100105;
	/**
	 * feed_back and feedback are distinct entries, 0x7f100105 and 0x7f100106. Because an
	 * underscore sorts before the letter b, feed_back comes first.
	 */
	public static final int feedback = 0x7f100106;
	public static final int feedback_failed = 0x7f100107;
	public static final int feedback_hint = 0x7f100108;
	public static final int feedback_mobile_hint = 0x7f100109;
	public static final int feedback_success = 0x7f10010a;
	public static final int file_cannot_upload = 0x7f10010b;
	public static final int file_delete_tips = 0x7f10010c;
	public static final int file_detail = 0x7f10010d;
	public static final int file_manager_not_found = 0x7f10010e;
	public static final int file_name_empty = 0x7f10010f;
	public static final int file_not_found = 0x7f100110;
	public static final int file_preview = 0x7f100111;
	public static final int file_too_big = 0x7f100112;
	public static final int files_count = 0x7f100113;
	public static final int files_default_empty_text = 0x7f100114;
	public static final int files_new_folder = 0x7f100115;
	public static final int files_new_folder_hint = 0x7f100116;
	public static final int folder_close = 0x7f100117;
	public static final int folder_detail = 0x7f100118;
	public static final int folder_open = 0x7f100119;
	public static final int follow_success = 0x7f10011a;
	public static final int forever_shutdown_account = 0x7f10011b;
	public static final int get_started = 0x7f10011c;
	public static final int go_back = 0x7f10011d;
	public static final int go_to_settings = 0x7f10011e;
	/**
	 * go_to_settings at 0x7f10011e and goto_setting at 0x7f10011f are separate IDs. Using one in
	 * place of the other compiles and quietly selects the other entry.
	 */
	public static final int goto_setting = 0x7f10011f;
	public static final int guide_sub_title_1 = 0x7f100120;
	public static final int guide_sub_title_2 = 0x7f100121;
	public static final int guide_sub_title_3 = 0x7f100122;
	public static final int guide_sub_title_4 = 0x7f100123;
	public static final int guide_title_1 = 0x7f100124;
	public static final int guide_title_2 = 0x7f100125;
	public static final int guide_title_3 = 0x7f100126;
	public static final int guide_title_4 = 0x7f100127;
	public static final int have_a_look = 0x7f100128;
	public static final int hide_bottom_view_on_scroll_behavior = 0x7f100129;
	public static final int hot_file = 0x7f10012a;
	public static final int i_know = 0x7f10012b;
	public static final int icon_content_description = 0x7f10012c;
	public static final int import_failed = 0x7f10012d;
	public static final int importing = 0x7f10012e;
	public static final int input_account_pwd_tips = 0x7f10012f;
	public static final int item_view_role_description = 0x7f100130;
	public static final int join = 0x7f100131;
	public static final int join_vip = 0x7f100132;
	public static final int join_vip_msg = 0x7f100133;
	public static final int last_back_time = 0x7f100134;
	/**
	 * Nine consecutive entries share this prefix and run from 0x7f100135 to 0x7f10013d. Each is an
	 * independent ID; the class gives no link between them.
	 */
	public static final int library_android_database_sqlcipher_author = 0x7f100135;
	public static final int library_android_database_sqlcipher_authorWebsite = 0x7f100136;
	public static final int library_android_database_sqlcipher_isOpenSource = 0x7f100137;
	public static final int library_android_database_sqlcipher_libraryDescription = 0x7f100138;
	public static final int library_android_database_sqlcipher_libraryName = 0x7f100139;
	public static final int library_android_database_sqlcipher_libraryVersion = 0x7f10013a;
	public static final int library_android_database_sqlcipher_libraryWebsite = 0x7f10013b;
	public static final int library_android_database_sqlcipher_licenseLink = 0x7f10013c;
	public static final int library_android_database_sqlcipher_repositoryLink = 0x7f10013d;
	public static final int load_fail = 0x7f10013e;
	public static final int load_fail_setting = 0x7f10013f;
	public static final int loading = 0x7f100140;
	public static final int local_contacts = 0x7f100141;
	public static final int local_storage_is_full = 0x7f100142;
	public static final int login = 0x7f100143;
	public static final int login_cancel = 0x7f100144;
	public static final int login_fail = 0x7f100145;
	public static final int login_help = 0x7f100146;
	public static final int login_mail = 0x7f100147;
	public static final int login_note = 0x7f100148;
	public static final int login_weibo = 0x7f100149;
	public static final int logout = 0x7f10014a;
	public static final int logout_confirm = 0x7f10014b;
	public static final int longin_error = 0x7f10014c;
	public static final int mail_account_hint = 0x7f10014d;
	public static final int material_slider_range_end = 0x7f10014e;
	public static final int material_slider_range_start = 0x7f10014f;
	public static final int message_private = 0x7f100150;
	public static final int migrate_2012_db = 0x7f100151;
	public static final int migrate_2012_db_fail = 0x7f100152;
	public static final int migrate_2012_db_progress_tips = 0x7f100153;
	public static final int migrate_2012_db_tips = 0x7f100154;
	public static final int more = 0x7f100155;
	public static final int move = 0x7f100156;
	public static final int move_to = 0x7f100157;
	public static final int moving_files = 0x7f100158;
	/**
	 * The entries from here up to 0x7f10017b share one prefix and form a run of 35 consecutive
	 * IDs. That run exists only because their names sort together.
	 */
	public static final int mtrl_badge_numberless_content_description = 0x7f100159;
	public static final int mtrl_chip_close_icon_content_description = 0x7f10015a;
	public static final int mtrl_exceed_max_badge_number_content_description = 0x7f10015b;
	public static final int mtrl_exceed_max_badge_number_suffix = 0x7f10015c;
	public static final int mtrl_picker_a11y_next_month = 0x7f10015d;
	public static final int mtrl_picker_a11y_prev_month = 0x7f10015e;
	public static final int mtrl_picker_announce_current_selection = 0x7f10015f;
	public static final int mtrl_picker_cancel = 0x7f100160;
	public static final int mtrl_picker_confirm = 0x7f100161;
	public static final int mtrl_picker_date_header_selected = 0x7f100162;
	public static final int mtrl_picker_date_header_title = 0x7f100163;
	public static final int mtrl_picker_date_header_unselected = 0x7f100164;
	public static final int mtrl_picker_day_of_week_column_header = 0x7f100165;
	public static final int mtrl_picker_invalid_format = 0x7f100166;
	public static final int mtrl_picker_invalid_format_example = 0x7f100167;
	public static final int mtrl_picker_invalid_format_use = 0x7f100168;
	public static final int mtrl_picker_invalid_range = 0x7f100169;
	public static final int mtrl_picker_navigate_to_year_description = 0x7f10016a;
	public static final int mtrl_picker_out_of_range = 0x7f10016b;
	public static final int mtrl_picker_range_header_only_end_selected = 0x7f10016c;
	public static final int mtrl_picker_range_header_only_start_selected = 0x7f10016d;
	public static final int mtrl_picker_range_header_selected = 0x7f10016e;
	public static final int mtrl_picker_range_header_title = 0x7f10016f;
	public static final int mtrl_picker_range_header_unselected = 0x7f100170;
	public static final int mtrl_picker_save = 0x7f100171;
	public static final int mtrl_picker_text_input_date_hint = 0x7f100172;
	public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f100173;
	public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f100174;
	public static final int mtrl_picker_text_input_day_abbr = 0x7f100175;
	public static final int mtrl_picker_text_input_month_abbr = 0x7f100176;
	public static final int mtrl_picker_text_input_year_abbr = 0x7f100177;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f100178;
	public static final int mtrl_picker_toggle_to_day_selection = 0x7f100179;
	public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f10017a;
	public static final int mtrl_picker_toggle_to_year_selection = 0x7f10017b;
	public static final int my_subscribe = 0x7f10017c;
	public static final int my_vdisk = 0x7f10017d;
	public static final int need_read_contacts = 0x7f10017e;
	public static final int network_connection_error = 0x7f10017f;
	public static final int network_setting = 0x7f100180;
	public static final int new_version_available = 0x7f100181;
	public static final int next_step = 0x7f100182;
	public static final int next_time = 0x7f100183;
	public static final int no_cloud_contacts = 0x7f100184;
	public static final int no_local_contacts = 0x7f100185;
	public static final int no_share_file = 0x7f100186;
	public static final int no_space_left_in_sdcard = 0x7f100187;
	public static final int no_support = 0x7f100188;
	public static final int not_open_4g_sync_tips = 0x7f100189;
	public static final int not_vip_desc = 0x7f10018a;
	public static final int open_file_use_other_app = 0x7f10018b;
	public static final int or = 0x7f10018c;
	public static final int password = 0x7f10018d;
	public static final int password_toggle_content_description = 0x7f10018e;
	public static final int path_password_eye = 0x7f10018f;
	public static final int path_password_eye_mask_strike_through = 0x7f100190;
	public static final int path_password_eye_mask_visible = 0x7f100191;
	public static final int path_password_strike_through = 0x7f100192;
	public static final int pause_all = 0x7f100193;
	public static final int permission_camera_content = 0x7f100194;
	public static final int permission_camera_denied = 0x7f100195;
	public static final int permission_camera_title = 0x7f100196;
	public static final int permission_contact_content = 0x7f100197;
	public static final int permission_contact_denied = 0x7f100198;
	public static final int permission_contact_title = 0x7f100199;
	public static final int permission_pick_img_content = 0x7f10019a;
	public static final int permission_pick_img_denied = 0x7f10019b;
	public static final int permission_pick_img_feedback_content = 0x7f10019c;
	public static final int permission_pick_img_feedback_denied = 0x7f10019d;
	public static final int permission_pick_img_feedback_title = 0x7f10019e;
	public static final int permission_pick_img_title = 0x7f10019f;
	public static final int permission_require = 0x7f1001a0;
	public static final int permission_storage_content = 0x7f1001a1;
	public static final int permission_storage_denied = 0x7f1001a2;
	public static final int permission_storage_title = 0x7f1001a3;
	public static final int personalized_ad = 0x7f1001a4;
	public static final int phone_stat_access = 0x7f1001a5;
	public static final int photo_grid_capture = 0x7f1001a6;
	public static final int please_choose = 0x7f1001a7;
	public static final int please_confirm_whether_send_wb = 0x7f1001a8;
	public static final int privacy_permission_setting = 0x7f1001a9;
	public static final int privacy_protocol_content = 0x7f1001aa;
	public static final int privacy_protocol_des = 0x7f1001ab;
	public static final int privacy_protocol_des_agree_msg = 0x7f1001ac;
	public static final int privacy_protocol_des_title = 0x7f1001ad;
	public static final int privacy_protocol_policy_title = 0x7f1001ae;
	/**
	 * The name ends in url, but the constant holds only the ID of a string entry. Whatever text it
	 * names is fetched at run time through the platform's resource lookup, not read from this int.
	 */
	public static final int privacy_protocol_policy_url = 0x7f1001af;
	public static final int privacy_protocol_un_check_all_permission = 0x7f1001b0;
	public static final int privacy_protocol_user_service_title = 0x7f1001b1;
	public static final int private_share_content = 0x7f1001b2;
	public static final int private_share_content_next = 0x7f1001b3;
	public static final int public_file = 0x7f1001b4;
	public static final int public_file_rename_tips = 0x7f1001b5;
	public static final int public_not_allowed = 0x7f1001b6;
	public static final int public_share_content = 0x7f1001b7;
	public static final int public_share_content_next = 0x7f1001b8;
	public static final int recover_success = 0x7f1001b9;
	public static final int reload = 0x7f1001ba;
	public static final int remote_contacts = 0x7f1001bb;
	public static final int rename = 0x7f1001bc;
	public static final int request_canceled = 0x7f1001bd;
	public static final int restore_to_phone = 0x7f1001be;
	public static final int save = 0x7f1001bf;
	public static final int save_download = 0x7f1001c0;
	public static final int save_fail = 0x7f1001c1;
	public static final int save_success = 0x7f1001c2;
	public static final int save_to_vdisk_dir_success = 0x7f1001c3;
	public static final int save_to_vdisk_success = 0x7f1001c4;
	public static final int search = 0x7f1001c5;
	public static final int search_in_vdisk = 0x7f1001c6;
	public static final int search_menu_title = 0x7f1001c7;
	public static final int search_no_result = 0x7f1001c8;
	public static final int search_not_allowed = 0x7f1001c9;
	public static final int secret_level = 0x7f1001ca;
	public static final int secret_level_high = 0x7f1001cb;
	public static final int secret_level_low = 0x7f1001cc;
	public static final int select_all = 0x7f1001cd;
	/**
	 * Like every constant here, this is a compile-time int. A caller compiled against one copy of
	 * this class keeps that copy's value inlined even if a later copy assigns a different number.
	 */
	public static final int select_files_count = 0x7f1001ce;
	public static final int send = 0x7f1001cf;
	public static final int set_download_path = 0x7f1001d0;
	public static final int share = 0x7f1001d1;
	public static final int share_app_not_found = 0x7f1001d2;
	public static final int share_by = 0x7f1001d3;
	public static final int share_cancel = 0x7f1001d4;
	public static final int share_canceled = 0x7f1001d5;
	public static final int share_dir_canceled = 0x7f1001d6;
	public static final int share_error = 0x7f1001d7;
	public static final int share_file_count = 0x7f1001d8;
	public static final int share_manage_fail = 0x7f1001d9;
	public static final int share_management = 0x7f1001da;
	public static final int share_moment = 0x7f1001db;
	public static final int share_more = 0x7f1001dc;
	public static final int share_more_title = 0x7f1001dd;
	public static final int share_private = 0x7f1001de;
	public static final int share_public = 0x7f1001df;
	public static final int share_sms = 0x7f1001e0;
	public static final int share_type = 0x7f1001e1;
	public static final int share_user_title = 0x7f1001e2;
	public static final int share_weibo = 0x7f1001e3;
	public static final int share_weibo_success = 0x7f1001e4;
	public static final int share_weixin = 0x7f1001e5;
	public static final int shutdown_account = 0x7f1001e6;
	public static final int shutdown_show_confirm_content = 0x7f1001e7;
	public static final int shutdown_show_content_title = 0x7f1001e8;
	public static final int sign_note = 0x7f1001e9;
	public static final int sign_note_weibo = 0x7f1001ea;
	public static final int signed_note = 0x7f1001eb;
	public static final int size = 0x7f1001ec;
	public static final int sorry_not_vip = 0x7f1001ed;
	public static final int sort_by_name = 0x7f1001ee;
	public static final int sort_by_time = 0x7f1001ef;
	public static final int status_bar_notification_info_overflow = 0x7f1001f0;
	public static final int storage_access = 0x7f1001f1;
	public static final int submit = 0x7f1001f2;
	public static final int sync_net_error_tips = 0x7f1001f3;
	public static final int system_error = 0x7f1001f4;
	public static final int tips = 0x7f1001f5;
	public static final int tips_input_folder_name = 0x7f1001f6;
	public static final int title_activity_main2 = 0x7f1001f7;
	public static final int title_dashboard = 0x7f1001f8;
	public static final int title_home = 0x7f1001f9;
	public static final int title_notifications = 0x7f1001fa;
	public static final int to_be_delete = 0x7f1001fb;
	public static final int token_out_of_date = 0x7f1001fc;
	public static final int transfer_not_complete = 0x7f1001fd;
	public static final int umeng_socialize_sharetodouban = 0x7f1001fe;
	public static final int umeng_socialize_sharetolinkin = 0x7f1001ff;
	public static final int umeng_socialize_sharetorenren = 0x7f100200;
	public static final int umeng_socialize_sharetosina = 0x7f100201;
	public static final int umeng_socialize_sharetotencent = 0x7f100202;
	public static final int umeng_socialize_sharetotwitter = 0x7f100203;
	public static final int un_login = 0x7f100204;
	public static final int un_select_all = 0x7f100205;
	public static final int unfollow_success = 0x7f100206;
	public static final int unknow_error = 0x7f100207;
	public static final int update = 0x7f100208;
	public static final int update_dialog = 0x7f100209;
	public static final int update_time = 0x7f10020a;
	public static final int upload = 0x7f10020b;
	public static final int upload_capture = 0x7f10020c;
	public static final int upload_contacts_success = 0x7f10020d;
	public static final int upload_fail = 0x7f10020e;
	public static final int upload_file = 0x7f10020f;
	public static final int upload_list = 0x7f100210;
	public static final int upload_pic = 0x7f100211;
	public static final int upload_task_duplicate = 0x7f100212;
	public static final int upload_video = 0x7f100213;
	public static final int uploading = 0x7f100214;
	public static final int uploading_tag = 0x7f100215;
	public static final int use_4g = 0x7f100216;
	public static final int use_contract = 0x7f100217;
	/**
	 * As with privacy_protocol_policy_url at 0x7f1001af, this is an ID, 0x7f100218, and not the
	 * text itself.
	 */
	public static final int user_service_url = 0x7f100218;
	public static final int vdisk_user = 0x7f100219;
	public static final int version = 0x7f10021a;
	public static final int version_name = 0x7f10021b;
	public static final int vip_cancel = 0x7f10021c;
	public static final int vip_confirm = 0x7f10021d;
	public static final int vip_expired_dialog_message_inner_30 = 0x7f10021e;
	public static final int vip_expired_dialog_message_over_30 = 0x7f10021f;
	public static final int vip_renewal = 0x7f100220;
	public static final int vip_title = 0x7f100221;
	public static final int visible_private = 0x7f100222;
	public static final int visible_public = 0x7f100223;
	public static final int weibo_login_canceled = 0x7f100224;
	public static final int weibo_msg_begin = 0x7f100225;
	public static final int weibo_msg_end = 0x7f100226;
	public static final int weibo_msg_middle = 0x7f100227;
	public static final int weibo_post_failed = 0x7f100228;
	public static final int weibo_sdk_init_fail_tips = 0x7f100229;
	public static final int weixin_not_exist = 0x7f10022a;
	public static final int wifi_unavailable = 0x7f10022b;
	public static final int wx_not_found = 0x7f10022c;
	/**
	 * This is the highest ID in the class. Measured from the base 0x7f100000, it is index 0x22d,
	 * or 557, so positions 0 to 557 give 558 entries.
	 */
	public static final int wxpay = 0x7f10022d;

	/**
	 * The class has no instance fields and every member is static, so an instance would serve no
	 * purpose. This constructor keeps outside code from creating one.
	 */
	private R$string() {}
}
