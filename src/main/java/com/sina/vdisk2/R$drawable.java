/*
 * Holds the integer ids of drawable resources as public static final int fields, one per name, for
 * code that passes an id to an Android API such as Resources.getDrawable,
 * ContextCompat.getDrawable or ImageView.setImageResource. The class has no state and no behavior;
 * it is only ever read through its static fields. The names are listed in sorted order, and each
 * value is one more than the value above it, so no two ids here are equal. Because the fields are
 * compile-time constants, classes that read them copy the numbers in when they compile, so any
 * change here needs those classes rebuilt too.
 */
package com.sina.vdisk2;

/**
 * The dollar sign belongs to this top-level class's own name, so callers write R$drawable.name.
 * Being final, and paired with the private constructor at the end, the class can be neither
 * subclassed nor instantiated.
 */
public final class R$drawable {
    /**
     * Lowest id in the class and first of the abc_ group, which runs 86 ids up to abc_vector_test
     * at 0x7f08005c. Ids are plain ints, so any int type-checks where one of these is expected; an
     * id with no drawable behind it makes Resources.getDrawable throw Resources.NotFoundException
     * at run time.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;
    public static final int abc_action_bar_item_background_material = 0x7f080008;
    public static final int abc_btn_borderless_material = 0x7f080009;
    public static final int abc_btn_check_material = 0x7f08000a;
    public static final int abc_btn_check_material_anim = 0x7f08000b;
    /**
     * The _000 and _015 suffixes mark two members of one series that sit next to each other,
     * 0x7f08000c and 0x7f08000d; the radio pair just below repeats this at 0x7f080012 and
     * 0x7f080013, and the switch uses _00001 and _00012.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;
    public static final int abc_btn_colored_material = 0x7f08000e;
    public static final int abc_btn_default_mtrl_shape = 0x7f08000f;
    public static final int abc_btn_radio_material = 0x7f080010;
    public static final int abc_btn_radio_material_anim = 0x7f080011;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;
    public static final int abc_cab_background_internal_bg = 0x7f080016;
    public static final int abc_cab_background_top_material = 0x7f080017;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;
    public static final int abc_control_background_material = 0x7f080019;
    public static final int abc_dialog_material_background = 0x7f08001a;
    public static final int abc_edit_text_material = 0x7f08001b;
    public static final int abc_ic_ab_back_material = 0x7f08001c;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;
    public static final int abc_ic_clear_material = 0x7f08001e;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;
    public static final int abc_ic_go_search_api_material = 0x7f080020;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;
    public static final int abc_ic_menu_overflow_material = 0x7f080023;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;
    public static final int abc_ic_search_api_material = 0x7f080027;
    /**
     * Three sizes, each with a full and a half variant, fill the six ids 0x7f080028 to 0x7f08002d;
     * full names sort before half names, so a size's two ids are three apart, e.g. 16dp gives
     * 0x7f080028 and 0x7f08002b.
     */
    public static final int abc_ic_star_black_16dp = 0x7f080028;
    public static final int abc_ic_star_black_36dp = 0x7f080029;
    public static final int abc_ic_star_black_48dp = 0x7f08002a;
    public static final int abc_ic_star_half_black_16dp = 0x7f08002b;
    public static final int abc_ic_star_half_black_36dp = 0x7f08002c;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002d;
    public static final int abc_ic_voice_search_api_material = 0x7f08002e;
    /**
     * Dark and light variants of one name sit side by side with dark first, so here each light id
     * is its dark id plus one (0x7f08002f and 0x7f080030). That spacing comes only from sort order
     * and which other names exist, so code should pick each constant by name rather than by adding
     * one.
     */
    public static final int abc_item_background_holo_dark = 0x7f08002f;
    public static final int abc_item_background_holo_light = 0x7f080030;
    public static final int abc_list_divider_material = 0x7f080031;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080032;
    public static final int abc_list_focused_holo = 0x7f080033;
    public static final int abc_list_longpressed_holo = 0x7f080034;
    public static final int abc_list_pressed_holo_dark = 0x7f080035;
    public static final int abc_list_pressed_holo_light = 0x7f080036;
    /**
     * Both transition variants (0x7f080037, 0x7f080038) are distinct from the plain selector pair
     * further down (0x7f08003b, 0x7f08003c), so swapping one constant for the other selects a
     * different drawable, not an alias.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;
    public static final int abc_list_selector_holo_dark = 0x7f08003b;
    public static final int abc_list_selector_holo_light = 0x7f08003c;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;
    public static final int abc_popup_background_mtrl_mult = 0x7f08003e;
    public static final int abc_ratingbar_indicator_material = 0x7f08003f;
    public static final int abc_ratingbar_material = 0x7f080040;
    public static final int abc_ratingbar_small_material = 0x7f080041;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;
    /**
     * The _000 and _005 suffixes again mark adjacent members of one series, ids 0x7f080043 and
     * 0x7f080044.
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;
    public static final int abc_seekbar_thumb_material = 0x7f080047;
    public static final int abc_seekbar_tick_mark_material = 0x7f080048;
    public static final int abc_seekbar_track_material = 0x7f080049;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08004a;
    public static final int abc_spinner_textfield_background_material = 0x7f08004b;
    public static final int abc_switch_thumb_material = 0x7f08004c;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004d;
    public static final int abc_tab_indicator_material = 0x7f08004e;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004f;
    public static final int abc_text_cursor_material = 0x7f080050;
    /**
     * Six handle ids cover left, middle and right, each in dark and light, over the consecutive
     * range 0x7f080051 to 0x7f080056; a side's light id is its dark id plus one.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080051;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080052;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080053;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080054;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080055;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080056;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080057;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080058;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080059;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005a;
    public static final int abc_textfield_search_material = 0x7f08005b;
    /**
     * Last id of the abc_ group; the next name starts a different prefix but the numbering
     * continues without a gap, so group boundaries show only in the names.
     */
    public static final int abc_vector_test = 0x7f08005c;
    public static final int ad_vip = 0x7f08005d;
    public static final int animate_page_turn_rn_clicked = 0x7f08005e;
    public static final int aslide_page_turn_clicked = 0x7f08005f;
    public static final int avd_hide_password = 0x7f080060;
    public static final int avd_show_password = 0x7f080061;
    public static final int back = 0x7f080062;
    public static final int backgroud = 0x7f080063;
    /**
     * Index n from 1 to 4 maps to the clicked id 0x7f080063 + n and to the id four above it among
     * the four names that follow; index 3 gives 0x7f080066 here and background_color_nornal_3 at
     * 0x7f08006a.
     */
    public static final int background_color_clicked_1 = 0x7f080064;
    public static final int background_color_clicked_2 = 0x7f080065;
    public static final int background_color_clicked_3 = 0x7f080066;
    public static final int background_color_clicked_4 = 0x7f080067;
    public static final int background_color_normal_1 = 0x7f080068;
    public static final int background_color_nornal_2 = 0x7f080069;
    public static final int background_color_nornal_3 = 0x7f08006a;
    public static final int background_color_nornal_4 = 0x7f08006b;
    public static final int background_night = 0x7f08006c;
    /**
     * The bg_ group spans 12 consecutive ids, 0x7f08006d to 0x7f080078.
     */
    public static final int bg_btn_dp5 = 0x7f08006d;
    public static final int bg_btn_privacy_protocol_gradient = 0x7f08006e;
    public static final int bg_btn_privacy_protocol_not_agree = 0x7f08006f;
    public static final int bg_btn_round = 0x7f080070;
    public static final int bg_cycle_primary = 0x7f080071;
    public static final int bg_cycle_white = 0x7f080072;
    public static final int bg_progress = 0x7f080073;
    public static final int bg_search = 0x7f080074;
    public static final int bg_shutdown_account_content = 0x7f080075;
    public static final int bg_splash = 0x7f080076;
    public static final int bg_toast = 0x7f080077;
    public static final int bg_white_round_corner_16 = 0x7f080078;
    public static final int bookmark_delete = 0x7f080079;
    public static final int bookmark_logo = 0x7f08007a;
    /**
     * Two ids share the brvah_sample_footer_loading stem; the longer name sorts second and takes
     * 0x7f08007c.
     */
    public static final int brvah_sample_footer_loading = 0x7f08007b;
    public static final int brvah_sample_footer_loading_progress = 0x7f08007c;
    public static final int btn_add = 0x7f08007d;
    public static final int btn_add_pic = 0x7f08007e;
    /**
     * A base name and its _d and _s variants take three consecutive ids, here 0x7f08007f,
     * 0x7f080080 and 0x7f080081; the other two triples in this group keep the same order, base
     * then _d then _s.
     */
    public static final int btn_alipay = 0x7f08007f;
    public static final int btn_alipay_d = 0x7f080080;
    public static final int btn_alipay_s = 0x7f080081;
    /**
     * The two static ids are interleaved with the two animation ids: checked 0x7f080082,
     * checked-to-unchecked animation 0x7f080083, unchecked 0x7f080084, and the reverse animation
     * last at 0x7f080085.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f080082;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080083;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f080084;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080085;
    public static final int btn_clean_text = 0x7f080086;
    public static final int btn_create_folder = 0x7f080087;
    public static final int btn_del = 0x7f080088;
    public static final int btn_del_task = 0x7f080089;
    public static final int btn_pay_cancel = 0x7f08008a;
    public static final int btn_pay_cancel_d = 0x7f08008b;
    public static final int btn_pay_cancel_s = 0x7f08008c;
    public static final int btn_pay_cancel_text_style = 0x7f08008d;
    /**
     * The radio set has the same four-part shape as the checkbox set above: off 0x7f08008e,
     * off-to-on animation 0x7f08008f, on 0x7f080090, on-to-off animation 0x7f080091.
     */
    public static final int btn_radio_off_mtrl = 0x7f08008e;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08008f;
    public static final int btn_radio_on_mtrl = 0x7f080090;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080091;
    public static final int btn_share = 0x7f080092;
    public static final int btn_sort = 0x7f080093;
    public static final int btn_wxpay = 0x7f080094;
    public static final int btn_wxpay_d = 0x7f080095;
    public static final int btn_wxpay_s = 0x7f080096;
    public static final int clearfill = 0x7f080097;
    public static final int close = 0x7f080098;
    public static final int custom_progress_bar = 0x7f080099;
    /**
     * Six design_ ids, 0x7f08009a to 0x7f08009f; the visibility icon and its _off form are
     * separate adjacent ids, 0x7f08009c and 0x7f08009d.
     */
    public static final int design_bottom_navigation_item_background = 0x7f08009a;
    public static final int design_fab_background = 0x7f08009b;
    public static final int design_ic_visibility = 0x7f08009c;
    public static final int design_ic_visibility_off = 0x7f08009d;
    public static final int design_password_eye = 0x7f08009e;
    public static final int design_snackbar_background = 0x7f08009f;
    public static final int empty_folder = 0x7f0800a0;
    /**
     * Clicked and unclicked forms of one name are adjacent, clicked first: 0x7f0800a1 and
     * 0x7f0800a2.
     */
    public static final int follow_system_clicked = 0x7f0800a1;
    public static final int follow_system_unclicked = 0x7f0800a2;
    /**
     * The 28 ids 0x7f0800a3 through 0x7f0800be all carry the gdt_ prefix. Volume on and off appear
     * in plain, express and native sets, and play and pause in plain and express sets, each member
     * with its own id, e.g. gdt_ic_volume_on 0x7f0800be versus gdt_ic_express_volume_on
     * 0x7f0800ae.
     */
    public static final int gdt_ic_back = 0x7f0800a3;
    public static final int gdt_ic_browse = 0x7f0800a4;
    public static final int gdt_ic_download = 0x7f0800a5;
    public static final int gdt_ic_enter_fullscreen = 0x7f0800a6;
    public static final int gdt_ic_exit_fullscreen = 0x7f0800a7;
    public static final int gdt_ic_express_back_to_port = 0x7f0800a8;
    public static final int gdt_ic_express_close = 0x7f0800a9;
    public static final int gdt_ic_express_enter_fullscreen = 0x7f0800aa;
    public static final int gdt_ic_express_pause = 0x7f0800ab;
    public static final int gdt_ic_express_play = 0x7f0800ac;
    public static final int gdt_ic_express_volume_off = 0x7f0800ad;
    public static final int gdt_ic_express_volume_on = 0x7f0800ae;
    public static final int gdt_ic_gesture_arrow_down = 0x7f0800af;
    public static final int gdt_ic_gesture_arrow_right = 0x7f0800b0;
    public static final int gdt_ic_gesture_hand = 0x7f0800b1;
    public static final int gdt_ic_native_back = 0x7f0800b2;
    public static final int gdt_ic_native_download = 0x7f0800b3;
    public static final int gdt_ic_native_volume_off = 0x7f0800b4;
    public static final int gdt_ic_native_volume_on = 0x7f0800b5;
    public static final int gdt_ic_pause = 0x7f0800b6;
    public static final int gdt_ic_play = 0x7f0800b7;
    public static final int gdt_ic_progress_thumb_normal = 0x7f0800b8;
    public static final int gdt_ic_replay = 0x7f0800b9;
    public static final int gdt_ic_seekbar_background = 0x7f0800ba;
    public static final int gdt_ic_seekbar_progress = 0x7f0800bb;
    public static final int gdt_ic_video_detail_close = 0x7f0800bc;
    public static final int gdt_ic_volume_off = 0x7f0800bd;
    public static final int gdt_ic_volume_on = 0x7f0800be;
    /**
     * The ic_ group begins here; a digit sorts before any letter, so this name takes the group's
     * first id, 0x7f0800bf.
     */
    public static final int ic_4g = 0x7f0800bf;
    public static final int ic_add = 0x7f0800c0;
    public static final int ic_address = 0x7f0800c1;
    public static final int ic_arrow_down = 0x7f0800c2;
    public static final int ic_arrow_drop_down_white_24dp = 0x7f0800c3;
    public static final int ic_arrow_up = 0x7f0800c4;
    public static final int ic_back = 0x7f0800c5;
    public static final int ic_backup_contacts = 0x7f0800c6;
    public static final int ic_calendar = 0x7f0800c7;
    public static final int ic_check_white_18dp = 0x7f0800c8;
    public static final int ic_checked = 0x7f0800c9;
    public static final int ic_clear_cache = 0x7f0800ca;
    public static final int ic_close = 0x7f0800cb;
    public static final int ic_create_folder = 0x7f0800cc;
    public static final int ic_del = 0x7f0800cd;
    /**
     * Twenty ic_doc_ ids run from 0x7f0800ce to 0x7f0800e1 with no shared values; nothing in this
     * class ties a key to one of them, so any lookup table must list each constant by name.
     */
    public static final int ic_doc_apk = 0x7f0800ce;
    public static final int ic_doc_audio = 0x7f0800cf;
    public static final int ic_doc_certificate = 0x7f0800d0;
    public static final int ic_doc_codes = 0x7f0800d1;
    public static final int ic_doc_compressed = 0x7f0800d2;
    public static final int ic_doc_contact = 0x7f0800d3;
    public static final int ic_doc_document = 0x7f0800d4;
    public static final int ic_doc_event = 0x7f0800d5;
    public static final int ic_doc_excel = 0x7f0800d6;
    public static final int ic_doc_folder = 0x7f0800d7;
    public static final int ic_doc_font = 0x7f0800d8;
    public static final int ic_doc_generic = 0x7f0800d9;
    public static final int ic_doc_image = 0x7f0800da;
    public static final int ic_doc_pdf = 0x7f0800db;
    public static final int ic_doc_powerpoint = 0x7f0800dc;
    public static final int ic_doc_presentation = 0x7f0800dd;
    public static final int ic_doc_spreadsheet = 0x7f0800de;
    public static final int ic_doc_text = 0x7f0800df;
    public static final int ic_doc_video = 0x7f0800e0;
    public static final int ic_doc_word = 0x7f0800e1;
    public static final int ic_download = 0x7f0800e2;
    public static final int ic_download_file = 0x7f0800e3;
    public static final int ic_empty_dracula = 0x7f0800e4;
    public static final int ic_empty_zhihu = 0x7f0800e5;
    public static final int ic_feed = 0x7f0800e6;
    public static final int ic_file_empty = 0x7f0800e7;
    /**
     * Three status ids, 0x7f0800e8 to 0x7f0800ea, each distinct.
     */
    public static final int ic_file_status_private = 0x7f0800e8;
    public static final int ic_file_status_public = 0x7f0800e9;
    public static final int ic_file_status_to_be_deleted = 0x7f0800ea;
    public static final int ic_follow = 0x7f0800eb;
    public static final int ic_gif = 0x7f0800ec;
    public static final int ic_launcher_background = 0x7f0800ed;
    public static final int ic_launcher_foreground = 0x7f0800ee;
    public static final int ic_link = 0x7f0800ef;
    public static final int ic_loading = 0x7f0800f0;
    public static final int ic_login = 0x7f0800f1;
    public static final int ic_market_ad = 0x7f0800f2;
    public static final int ic_menu_del = 0x7f0800f3;
    public static final int ic_menu_download = 0x7f0800f4;
    public static final int ic_menu_move = 0x7f0800f5;
    /**
     * A second, separate family of 18 ic_mime_ ids, 0x7f0800f6 to 0x7f080107; none equals an
     * ic_doc_ id, so a mapping that draws on both families mixes two distinct sets of ids.
     */
    public static final int ic_mime_apk = 0x7f0800f6;
    public static final int ic_mime_audio = 0x7f0800f7;
    public static final int ic_mime_compressed = 0x7f0800f8;
    public static final int ic_mime_excel = 0x7f0800f9;
    public static final int ic_mime_exe = 0x7f0800fa;
    public static final int ic_mime_folder = 0x7f0800fb;
    public static final int ic_mime_html = 0x7f0800fc;
    public static final int ic_mime_img = 0x7f0800fd;
    public static final int ic_mime_ipa = 0x7f0800fe;
    public static final int ic_mime_keynote = 0x7f0800ff;
    public static final int ic_mime_numbers = 0x7f080100;
    public static final int ic_mime_pdf = 0x7f080101;
    public static final int ic_mime_ppt = 0x7f080102;
    public static final int ic_mime_ps = 0x7f080103;
    public static final int ic_mime_text = 0x7f080104;
    public static final int ic_mime_unknown = 0x7f080105;
    public static final int ic_mime_video = 0x7f080106;
    public static final int ic_mime_word = 0x7f080107;
    public static final int ic_more = 0x7f080108;
    /**
     * Four ic_mtrl_ ids, 0x7f080109 to 0x7f08010c.
     */
    public static final int ic_mtrl_checked_circle = 0x7f080109;
    public static final int ic_mtrl_chip_checked_black = 0x7f08010a;
    public static final int ic_mtrl_chip_checked_circle = 0x7f08010b;
    public static final int ic_mtrl_chip_close_circle = 0x7f08010c;
    public static final int ic_normal_pay = 0x7f08010d;
    public static final int ic_ok = 0x7f08010e;
    public static final int ic_photo_camera_white_24dp = 0x7f08010f;
    public static final int ic_play_circle_outline_white_48dp = 0x7f080110;
    /**
     * Eight ic_popup_ ids fill 0x7f080111 to 0x7f080118 in sorted order, so the two sort_by names
     * (0x7f080114, 0x7f080115) are adjacent and the three upload names follow them.
     */
    public static final int ic_popup_batch_edit = 0x7f080111;
    public static final int ic_popup_menu_capture = 0x7f080112;
    public static final int ic_popup_show_upload_list = 0x7f080113;
    public static final int ic_popup_sort_by_name = 0x7f080114;
    public static final int ic_popup_sort_by_time = 0x7f080115;
    public static final int ic_popup_upload_file = 0x7f080116;
    public static final int ic_popup_upload_pic = 0x7f080117;
    public static final int ic_popup_upload_video = 0x7f080118;
    public static final int ic_preview_file = 0x7f080119;
    public static final int ic_preview_radio_off = 0x7f08011a;
    public static final int ic_preview_radio_on = 0x7f08011b;
    /**
     * Each of four stems has a _checked and an _un_check id; _checked sorts first, so its id is
     * one below its partner, e.g. device 0x7f08011c and 0x7f08011d, right 0x7f080122 and
     * 0x7f080123.
     */
    public static final int ic_privacy_device_checked = 0x7f08011c;
    public static final int ic_privacy_device_un_check = 0x7f08011d;
    public static final int ic_privacy_file_checked = 0x7f08011e;
    public static final int ic_privacy_file_un_check = 0x7f08011f;
    public static final int ic_privacy_location_checked = 0x7f080120;
    public static final int ic_privacy_location_un_check = 0x7f080121;
    public static final int ic_privacy_right_checked = 0x7f080122;
    public static final int ic_privacy_right_un_check = 0x7f080123;
    public static final int ic_right_arrow = 0x7f080124;
    public static final int ic_save_file = 0x7f080125;
    public static final int ic_search = 0x7f080126;
    public static final int ic_setting = 0x7f080127;
    public static final int ic_share = 0x7f080128;
    public static final int ic_share_link = 0x7f080129;
    public static final int ic_share_moment = 0x7f08012a;
    public static final int ic_share_more = 0x7f08012b;
    public static final int ic_share_sms = 0x7f08012c;
    public static final int ic_share_weibo = 0x7f08012d;
    public static final int ic_share_weixin = 0x7f08012e;
    public static final int ic_sub_done = 0x7f08012f;
    /**
     * Four tabs each own three ids in the order base, _checked, _unchecked: download 0x7f080130 to
     * 0x7f080132, main 0x7f080133 to 0x7f080135, more 0x7f080136 to 0x7f080138, search 0x7f080139
     * to 0x7f08013b. The base id is a drawable of its own, separate from both state ids.
     */
    public static final int ic_tab_download = 0x7f080130;
    public static final int ic_tab_download_checked = 0x7f080131;
    public static final int ic_tab_download_unchecked = 0x7f080132;
    public static final int ic_tab_main = 0x7f080133;
    public static final int ic_tab_main_checked = 0x7f080134;
    public static final int ic_tab_main_unchecked = 0x7f080135;
    public static final int ic_tab_more = 0x7f080136;
    public static final int ic_tab_more_checked = 0x7f080137;
    public static final int ic_tab_more_unchecked = 0x7f080138;
    public static final int ic_tab_search = 0x7f080139;
    public static final int ic_tab_search_checked = 0x7f08013a;
    public static final int ic_tab_search_unchecked = 0x7f08013b;
    public static final int ic_unfollow = 0x7f08013c;
    public static final int ic_user = 0x7f08013d;
    public static final int ic_version = 0x7f08013e;
    /**
     * Four ic_vip_ ids; sort order puts no_pay and pay around off and on, giving 0x7f08013f,
     * 0x7f080140, 0x7f080141 and 0x7f080142.
     */
    public static final int ic_vip_no_pay = 0x7f08013f;
    public static final int ic_vip_off = 0x7f080140;
    public static final int ic_vip_on = 0x7f080141;
    public static final int ic_vip_pay = 0x7f080142;
    public static final int ic_weibo = 0x7f080143;
    /**
     * The icon_ prefix sorts after every ic_ name because its third character, o, comes after the
     * underscore; its 14 ids run 0x7f080144 to 0x7f080151, each dark id one below its light
     * partner.
     */
    public static final int icon_about = 0x7f080144;
    public static final int icon_download_white = 0x7f080145;
    public static final int icon_file_dark = 0x7f080146;
    public static final int icon_file_light = 0x7f080147;
    public static final int icon_folder_dark = 0x7f080148;
    public static final int icon_folder_light = 0x7f080149;
    public static final int icon_mail_login = 0x7f08014a;
    public static final int icon_new = 0x7f08014b;
    public static final int icon_new_folder_dark = 0x7f08014c;
    public static final int icon_new_folder_light = 0x7f08014d;
    public static final int icon_return_dark = 0x7f08014e;
    public static final int icon_return_light = 0x7f08014f;
    public static final int icon_share_white = 0x7f080150;
    public static final int icon_weibo = 0x7f080151;
    /**
     * img_guide_n for n from 1 to 4 has id 0x7f080151 + n, so n = 2 gives 0x7f080153; an index
     * outside 1 to 4 has no constant, and adding it to 0x7f080151 would land on a neighbor's id
     * instead.
     */
    public static final int img_guide_1 = 0x7f080152;
    public static final int img_guide_2 = 0x7f080153;
    public static final int img_guide_3 = 0x7f080154;
    public static final int img_guide_4 = 0x7f080155;
    public static final int lanimate_page_turn_normal = 0x7f080156;
    public static final int loading = 0x7f080157;
    public static final int logo_splash_ad = 0x7f080158;
    /**
     * Seven material_ic_ ids, 0x7f080159 to 0x7f08015f.
     */
    public static final int material_ic_calendar_black_24dp = 0x7f080159;
    public static final int material_ic_clear_black_24dp = 0x7f08015a;
    public static final int material_ic_edit_black_24dp = 0x7f08015b;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08015c;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08015d;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08015e;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08015f;
    /**
     * The md_ group holds 12 ids, 0x7f080160 to 0x7f08016b; each plain name with a _dark form is
     * directly followed by it, e.g. md_btn_selector 0x7f080162 and md_btn_selector_dark
     * 0x7f080163.
     */
    public static final int md_btn_selected = 0x7f080160;
    public static final int md_btn_selected_dark = 0x7f080161;
    public static final int md_btn_selector = 0x7f080162;
    public static final int md_btn_selector_dark = 0x7f080163;
    public static final int md_btn_shape = 0x7f080164;
    public static final int md_item_selected = 0x7f080165;
    public static final int md_item_selected_dark = 0x7f080166;
    public static final int md_item_selector = 0x7f080167;
    public static final int md_item_selector_dark = 0x7f080168;
    public static final int md_item_shape = 0x7f080169;
    public static final int md_nav_back = 0x7f08016a;
    public static final int md_transparent = 0x7f08016b;
    /**
     * Nine mtrl_ ids from 0x7f08016c to 0x7f080174; the popup menu background has a plain and a
     * _dark id, 0x7f080172 and 0x7f080173.
     */
    public static final int mtrl_dialog_background = 0x7f08016c;
    public static final int mtrl_dropdown_arrow = 0x7f08016d;
    public static final int mtrl_ic_arrow_drop_down = 0x7f08016e;
    public static final int mtrl_ic_arrow_drop_up = 0x7f08016f;
    public static final int mtrl_ic_cancel = 0x7f080170;
    public static final int mtrl_ic_error = 0x7f080171;
    public static final int mtrl_popupmenu_background = 0x7f080172;
    public static final int mtrl_popupmenu_background_dark = 0x7f080173;
    public static final int mtrl_tabs_default_indicator = 0x7f080174;
    public static final int navigation_empty_icon = 0x7f080175;
    public static final int night_progress_bar = 0x7f080176;
    /**
     * Twelve notification_ ids, 0x7f080177 to 0x7f080182, followed by
     * notify_panel_notification_icon_bg at 0x7f080183.
     */
    public static final int notification_action_background = 0x7f080177;
    public static final int notification_bg = 0x7f080178;
    public static final int notification_bg_low = 0x7f080179;
    public static final int notification_bg_low_normal = 0x7f08017a;
    public static final int notification_bg_low_pressed = 0x7f08017b;
    public static final int notification_bg_normal = 0x7f08017c;
    public static final int notification_bg_normal_pressed = 0x7f08017d;
    public static final int notification_download_icon = 0x7f08017e;
    public static final int notification_icon_background = 0x7f08017f;
    public static final int notification_template_icon_bg = 0x7f080180;
    public static final int notification_template_icon_low_bg = 0x7f080181;
    public static final int notification_tile_bg = 0x7f080182;
    public static final int notify_panel_notification_icon_bg = 0x7f080183;
    public static final int open = 0x7f080184;
    /**
     * Three pb_download ids: the stem, then _progress and _progress_bg, 0x7f080185 to 0x7f080187.
     */
    public static final int pb_download = 0x7f080185;
    public static final int pb_download_progress = 0x7f080186;
    public static final int pb_download_progress_bg = 0x7f080187;
    public static final int progress_color_horizontal = 0x7f080188;
    public static final int radio_checked = 0x7f080189;
    public static final int radio_uncheck = 0x7f08018a;
    /**
     * The reader_ group is the largest after abc_ and ic_: 46 ids, 0x7f08018b to 0x7f0801b8.
     */
    public static final int reader_background_radio_button = 0x7f08018b;
    public static final int reader_bg_bookmark = 0x7f08018c;
    public static final int reader_bg_gray = 0x7f08018d;
    public static final int reader_bg_gray_checked = 0x7f08018e;
    public static final int reader_bg_green = 0x7f08018f;
    public static final int reader_bg_white = 0x7f080190;
    public static final int reader_bg_yellow = 0x7f080191;
    public static final int reader_bg_yellow_color = 0x7f080192;
    public static final int reader_bookmark_bg_bitmap = 0x7f080193;
    public static final int reader_btn_back = 0x7f080194;
    public static final int reader_btn_font = 0x7f080195;
    public static final int reader_btn_font_normal = 0x7f080196;
    public static final int reader_btn_font_pressed = 0x7f080197;
    public static final int reader_check_off = 0x7f080198;
    public static final int reader_check_on = 0x7f080199;
    public static final int reader_default_bitmap = 0x7f08019a;
    /**
     * Minus and plus each have a base id with a _clicked id right after it: 0x7f08019b and
     * 0x7f08019c, then 0x7f08019d and 0x7f08019e.
     */
    public static final int reader_font_minus_icon = 0x7f08019b;
    public static final int reader_font_minus_icon_clicked = 0x7f08019c;
    public static final int reader_font_plus_icon = 0x7f08019d;
    public static final int reader_font_plus_icon_clicked = 0x7f08019e;
    public static final int reader_gray = 0x7f08019f;
    public static final int reader_green = 0x7f0801a0;
    public static final int reader_icon = 0x7f0801a1;
    public static final int reader_icon_bookmark = 0x7f0801a2;
    public static final int reader_icon_bookmark_progress = 0x7f0801a3;
    public static final int reader_icon_bookmark_remove = 0x7f0801a4;
    public static final int reader_icon_bookmark_time = 0x7f0801a5;
    /**
     * Three brightness ids: the base at 0x7f0801a6, then _high and _low.
     */
    public static final int reader_icon_brightness = 0x7f0801a6;
    public static final int reader_icon_brightness_high = 0x7f0801a7;
    public static final int reader_icon_brightness_low = 0x7f0801a8;
    public static final int reader_icon_collect = 0x7f0801a9;
    public static final int reader_icon_night = 0x7f0801aa;
    public static final int reader_icon_settings = 0x7f0801ab;
    public static final int reader_icon_sun = 0x7f0801ac;
    public static final int reader_progress = 0x7f0801ad;
    public static final int reader_progress_bg = 0x7f0801ae;
    public static final int reader_progress_popup = 0x7f0801af;
    /**
     * Names that differ only in word order are still separate ids, e.g. reader_progress_seekbar
     * 0x7f0801b0 and reader_seekbar_progress 0x7f0801b2.
     */
    public static final int reader_progress_seekbar = 0x7f0801b0;
    public static final int reader_progress_seekbar_disable = 0x7f0801b1;
    public static final int reader_seekbar_progress = 0x7f0801b2;
    public static final int reader_seekbar_progress_enable_false = 0x7f0801b3;
    public static final int reader_seekbar_progress_selector = 0x7f0801b4;
    public static final int reader_style_check_bitmap = 0x7f0801b5;
    public static final int reader_style_checked = 0x7f0801b6;
    public static final int reader_white = 0x7f0801b7;
    public static final int reader_yellow = 0x7f0801b8;
    /**
     * The retry_btn_ names _default, _press and _selector take 0x7f0801b9 to 0x7f0801bb.
     */
    public static final int retry_btn_default = 0x7f0801b9;
    public static final int retry_btn_press = 0x7f0801ba;
    public static final int retry_btn_selector = 0x7f0801bb;
    public static final int selector_checkbox = 0x7f0801bc;
    public static final int selector_radio = 0x7f0801bd;
    /**
     * The shape_ group spans six ids, 0x7f0801be to 0x7f0801c3; its permission pair keeps the
     * _checked-before-_un_check order of the ic_privacy_ group.
     */
    public static final int shape_dp5 = 0x7f0801be;
    public static final int shape_dp8_border_de = 0x7f0801bf;
    public static final int shape_privacy_permission_checked = 0x7f0801c0;
    public static final int shape_privacy_permission_un_check = 0x7f0801c1;
    public static final int shape_round = 0x7f0801c2;
    public static final int shape_round_border = 0x7f0801c3;
    public static final int slide_page_turn_normal = 0x7f0801c4;
    public static final int test_custom_background = 0x7f0801c5;
    public static final int text_size_add_btn = 0x7f0801c6;
    public static final int text_size_minus_btn = 0x7f0801c7;
    public static final int tooltip_frame_dark = 0x7f0801c8;
    public static final int tooltip_frame_light = 0x7f0801c9;
    public static final int transparent_drawable = 0x7f0801ca;
    /**
     * The eleven ids 0x7f0801cb to 0x7f0801d5 share the prefix on this line, one id per name.
     */
    public static final int umeng_socialize_back_icon = 0x7f0801cb;
    public static final int umeng_socialize_btn_bg = 0x7f0801cc;
    public static final int umeng_socialize_copy = 0x7f0801cd;
    public static final int umeng_socialize_copyurl = 0x7f0801ce;
    public static final int umeng_socialize_delete = 0x7f0801cf;
    public static final int umeng_socialize_edit_bg = 0x7f0801d0;
    public static final int umeng_socialize_menu_default = 0x7f0801d1;
    public static final int umeng_socialize_more = 0x7f0801d2;
    public static final int umeng_socialize_share_music = 0x7f0801d3;
    public static final int umeng_socialize_share_video = 0x7f0801d4;
    public static final int umeng_socialize_share_web = 0x7f0801d5;
    public static final int use_other_app = 0x7f0801d6;
    public static final int view_border = 0x7f0801d7;
    public static final int weibosdk_common_shadow_top = 0x7f0801d8;
    /**
     * Highest id in the class, 0x7f0801d9; every id here lies between 0x7f080007 and this value.
     */
    public static final int weibosdk_empty_failed = 0x7f0801d9;
    
    /**
     * Private and empty, so no code outside the class can create an instance; all access goes
     * through the static fields.
     */
    private R$drawable() {}
}
