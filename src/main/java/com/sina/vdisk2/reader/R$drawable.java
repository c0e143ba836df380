/*
 * Gives each drawable resource in the reader package a named int id, so code can point at an
 * image, shape or selector by field rather than by a raw number. Most ids are plain constant
 * initializers. Twenty-two fields are instead declared blank and each is given its value exactly
 * once in the static block near the end. Read in name order, the values strictly rise, so no two
 * fields hold the same id. The class has only static fields, cannot be subclassed because it is
 * final, and cannot be instantiated because its only constructor is private.
 */
package com.sina.vdisk2.reader;

/**
 * Nothing here is ever instantiated or mutated. Callers read the static fields directly, and every
 * field is final, so each id is fixed once the class is initialized.
 */
public final class R$drawable {
	/**
	 * Every value, inline or assigned in the static block, shares the upper half 0x7f08, and only
	 * the lower half changes from field to field. Here it starts at 0x0007, and the next name,
	 * abc_action_bar_item_background_material, gets 0x7f080008.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;
	public static final int abc_action_bar_item_background_material = 0x7f080008;
	public static final int abc_btn_borderless_material = 0x7f080009;
	public static final int abc_btn_check_material = 0x7f08000a;
	public static final int abc_btn_check_material_anim = 0x7f08000b;
	/**
	 * Ids follow alphabetical name order, not the digits inside a name. The _000 variant gets
	 * 0x7f08000c and the _015 variant gets 0x7f08000d, one apart, just as any two neighbouring
	 * names would be.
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
	public static final int abc_ic_star_black_16dp = 0x7f080028;
	public static final int abc_ic_star_black_36dp = 0x7f080029;
	public static final int abc_ic_star_black_48dp = 0x7f08002a;
	public static final int abc_ic_star_half_black_16dp = 0x7f08002b;
	public static final int abc_ic_star_half_black_36dp = 0x7f08002c;
	public static final int abc_ic_star_half_black_48dp = 0x7f08002d;
	public static final int abc_ic_voice_search_api_material = 0x7f08002e;
	public static final int abc_item_background_holo_dark = 0x7f08002f;
	public static final int abc_item_background_holo_light = 0x7f080030;
	public static final int abc_list_divider_material = 0x7f080031;
	public static final int abc_list_divider_mtrl_alpha = 0x7f080032;
	public static final int abc_list_focused_holo = 0x7f080033;
	public static final int abc_list_longpressed_holo = 0x7f080034;
	public static final int abc_list_pressed_holo_dark = 0x7f080035;
	public static final int abc_list_pressed_holo_light = 0x7f080036;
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
	 * abc_vector_test ends the unbroken run that starts at 0x7f080007. The next inline value,
	 * avd_hide_password at 0x7f080060, comes after two blank fields whose ids, 0x7f08005e and
	 * 0x7f08005f, are set in the static block, so name order and id order still agree across both
	 * styles of declaration.
	 */
	public static final int abc_vector_test = 0x7f08005c;
	/**
	 * This field is a blank final, so it is not a constant expression. Other classes read it at
	 * run time instead of copying the number in, and it cannot serve as a switch case label. Java
	 * requires the static block to assign it exactly once; dropping or doubling that assignment
	 * stops the class from compiling.
	 */
	public static final int animate_page_turn_rn_clicked;
	public static final int aslide_page_turn_clicked;
	public static final int avd_hide_password = 0x7f080060;
	public static final int avd_show_password = 0x7f080061;
	/**
	 * The nine blank fields that follow, from background_color_clicked_1 through background_night,
	 * take 0x7f080064 through 0x7f08006c from the static block. That run sits between this
	 * 0x7f080063 and the 0x7f08006d of bg_btn_dp5.
	 */
	public static final int backgroud = 0x7f080063;
	public static final int background_color_clicked_1;
	public static final int background_color_clicked_2;
	public static final int background_color_clicked_3;
	public static final int background_color_clicked_4;
	/**
	 * The names in this group are used exactly as spelled. The static block assigns each by the
	 * same identifier, and a reference under any other spelling would not compile.
	 */
	public static final int background_color_normal_1;
	public static final int background_color_nornal_2;
	public static final int background_color_nornal_3;
	public static final int background_color_nornal_4;
	public static final int background_night;
	public static final int bg_btn_dp5 = 0x7f08006d;
	public static final int bg_btn_round = 0x7f080070;
	public static final int bg_cycle_primary = 0x7f080071;
	public static final int bg_cycle_white = 0x7f080072;
	public static final int bg_progress = 0x7f080073;
	public static final int bg_toast = 0x7f080077;
	public static final int bg_white_round_corner_16 = 0x7f080078;
	public static final int bookmark_delete = 0x7f080079;
	public static final int bookmark_logo = 0x7f08007a;
	public static final int btn_checkbox_checked_mtrl = 0x7f080082;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080083;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f080084;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080085;
	public static final int btn_radio_off_mtrl = 0x7f08008e;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08008f;
	public static final int btn_radio_on_mtrl = 0x7f080090;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080091;
	public static final int clearfill = 0x7f080097;
	public static final int close = 0x7f080098;
	public static final int custom_progress_bar = 0x7f080099;
	public static final int design_bottom_navigation_item_background = 0x7f08009a;
	public static final int design_fab_background = 0x7f08009b;
	public static final int design_ic_visibility = 0x7f08009c;
	public static final int design_ic_visibility_off = 0x7f08009d;
	public static final int design_password_eye = 0x7f08009e;
	public static final int design_snackbar_background = 0x7f08009f;
	/**
	 * Both follow_system fields are blank and get 0x7f0800a1 and 0x7f0800a2 in the static block.
	 * Those values fall after design_snackbar_background at 0x7f08009f and before
	 * ic_arrow_drop_down_white_24dp at 0x7f0800c3.
	 */
	public static final int follow_system_clicked;
	public static final int follow_system_unclicked;
	public static final int ic_arrow_drop_down_white_24dp = 0x7f0800c3;
	public static final int ic_check_white_18dp = 0x7f0800c8;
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
	public static final int ic_empty_dracula = 0x7f0800e4;
	public static final int ic_empty_zhihu = 0x7f0800e5;
	public static final int ic_gif = 0x7f0800ec;
	public static final int ic_mtrl_checked_circle = 0x7f080109;
	public static final int ic_mtrl_chip_checked_black = 0x7f08010a;
	public static final int ic_mtrl_chip_checked_circle = 0x7f08010b;
	public static final int ic_mtrl_chip_close_circle = 0x7f08010c;
	public static final int ic_photo_camera_white_24dp = 0x7f08010f;
	public static final int ic_play_circle_outline_white_48dp = 0x7f080110;
	public static final int ic_preview_radio_off = 0x7f08011a;
	public static final int ic_preview_radio_on = 0x7f08011b;
	/**
	 * Unlike the blank animate_page_turn_rn_clicked, this name has an inline constant, so the Java
	 * compiler copies 0x7f080156 into any class that references it. Changing the number here
	 * therefore affects such classes only when they are compiled again.
	 */
	public static final int lanimate_page_turn_normal = 0x7f080156;
	public static final int material_ic_calendar_black_24dp = 0x7f080159;
	public static final int material_ic_clear_black_24dp = 0x7f08015a;
	public static final int material_ic_edit_black_24dp = 0x7f08015b;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08015c;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08015d;
	public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08015e;
	public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08015f;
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
	/**
	 * night_progress_bar is blank. Its static-block value, 0x7f080176, slots between
	 * navigation_empty_icon at 0x7f080175 and notification_action_background at 0x7f080177.
	 */
	public static final int night_progress_bar;
	public static final int notification_action_background = 0x7f080177;
	public static final int notification_bg = 0x7f080178;
	public static final int notification_bg_low = 0x7f080179;
	public static final int notification_bg_low_normal = 0x7f08017a;
	public static final int notification_bg_low_pressed = 0x7f08017b;
	public static final int notification_bg_normal = 0x7f08017c;
	public static final int notification_bg_normal_pressed = 0x7f08017d;
	/**
	 * notification_download_icon is blank and receives 0x7f08017e, between
	 * notification_bg_normal_pressed at 0x7f08017d and notification_icon_background at 0x7f08017f.
	 */
	public static final int notification_download_icon;
	public static final int notification_icon_background = 0x7f08017f;
	public static final int notification_template_icon_bg = 0x7f080180;
	public static final int notification_template_icon_low_bg = 0x7f080181;
	public static final int notification_tile_bg = 0x7f080182;
	public static final int notify_panel_notification_icon_bg = 0x7f080183;
	public static final int open = 0x7f080184;
	public static final int pb_download = 0x7f080185;
	public static final int pb_download_progress = 0x7f080186;
	public static final int pb_download_progress_bg = 0x7f080187;
	public static final int reader_background_radio_button = 0x7f08018b;
	public static final int reader_bg_bookmark = 0x7f08018c;
	/**
	 * reader_bg_gray is blank with 0x7f08018d, so it sits between reader_bg_bookmark at 0x7f08018c
	 * and reader_bg_gray_checked at 0x7f08018e, which keeps its inline constant even though the
	 * two names share a prefix.
	 */
	public static final int reader_bg_gray;
	public static final int reader_bg_gray_checked = 0x7f08018e;
	/**
	 * reader_bg_green, reader_bg_white and reader_bg_yellow are all blank and take 0x7f08018f,
	 * 0x7f080190 and 0x7f080191. Then reader_bg_yellow_color resumes with an inline 0x7f080192.
	 */
	public static final int reader_bg_green;
	public static final int reader_bg_white;
	public static final int reader_bg_yellow;
	public static final int reader_bg_yellow_color = 0x7f080192;
	public static final int reader_bookmark_bg_bitmap = 0x7f080193;
	public static final int reader_btn_back = 0x7f080194;
	public static final int reader_btn_font = 0x7f080195;
	public static final int reader_btn_font_normal = 0x7f080196;
	public static final int reader_btn_font_pressed = 0x7f080197;
	public static final int reader_check_off = 0x7f080198;
	public static final int reader_check_on = 0x7f080199;
	public static final int reader_default_bitmap = 0x7f08019a;
	public static final int reader_font_minus_icon = 0x7f08019b;
	public static final int reader_font_minus_icon_clicked = 0x7f08019c;
	public static final int reader_font_plus_icon = 0x7f08019d;
	public static final int reader_font_plus_icon_clicked = 0x7f08019e;
	public static final int reader_gray = 0x7f08019f;
	public static final int reader_green = 0x7f0801a0;
	/**
	 * reader_icon is blank (0x7f0801a1), yet the longer names after it, such as
	 * reader_icon_bookmark at 0x7f0801a2, are inline constants. How a field is declared depends on
	 * the name alone, not on its prefix group.
	 */
	public static final int reader_icon;
	public static final int reader_icon_bookmark = 0x7f0801a2;
	public static final int reader_icon_bookmark_progress = 0x7f0801a3;
	public static final int reader_icon_bookmark_remove = 0x7f0801a4;
	public static final int reader_icon_bookmark_time = 0x7f0801a5;
	public static final int reader_icon_brightness = 0x7f0801a6;
	public static final int reader_icon_brightness_high = 0x7f0801a7;
	public static final int reader_icon_brightness_low = 0x7f0801a8;
	public static final int reader_icon_collect = 0x7f0801a9;
	/**
	 * reader_icon_night (0x7f0801aa) and reader_icon_sun (0x7f0801ac) are blank.
	 * reader_icon_settings, between them at 0x7f0801ab, is not.
	 */
	public static final int reader_icon_night;
	public static final int reader_icon_settings = 0x7f0801ab;
	public static final int reader_icon_sun;
	public static final int reader_progress = 0x7f0801ad;
	public static final int reader_progress_bg = 0x7f0801ae;
	public static final int reader_progress_popup = 0x7f0801af;
	public static final int reader_progress_seekbar = 0x7f0801b0;
	public static final int reader_progress_seekbar_disable = 0x7f0801b1;
	public static final int reader_seekbar_progress = 0x7f0801b2;
	public static final int reader_seekbar_progress_enable_false = 0x7f0801b3;
	public static final int reader_seekbar_progress_selector = 0x7f0801b4;
	public static final int reader_style_check_bitmap = 0x7f0801b5;
	public static final int reader_style_checked = 0x7f0801b6;
	public static final int reader_white = 0x7f0801b7;
	public static final int reader_yellow = 0x7f0801b8;
	public static final int retry_btn_default = 0x7f0801b9;
	public static final int retry_btn_press = 0x7f0801ba;
	public static final int retry_btn_selector = 0x7f0801bb;
	public static final int shape_dp5 = 0x7f0801be;
	public static final int shape_round = 0x7f0801c2;
	public static final int shape_round_border = 0x7f0801c3;
	public static final int slide_page_turn_normal = 0x7f0801c4;
	public static final int test_custom_background = 0x7f0801c5;
	public static final int text_size_add_btn = 0x7f0801c6;
	public static final int text_size_minus_btn = 0x7f0801c7;
	public static final int tooltip_frame_dark = 0x7f0801c8;
	public static final int tooltip_frame_light = 0x7f0801c9;
	public static final int transparent_drawable = 0x7f0801ca;
	public static final int use_other_app = 0x7f0801d6;
	public static final int view_border = 0x7f0801d7;
	public static final int weibosdk_common_shadow_top = 0x7f0801d8;
	/**
	 * This is the last name alphabetically and holds the largest id in the class, 0x7f0801d9. No
	 * field, inline or blank, has a higher value.
	 */
	public static final int weibosdk_empty_failed = 0x7f0801d9;

	// Assigned here rather than inline so these ids are not compile-time constants
	static {
		// The block runs once, during class initialization, before any outside code can observe
		// these fields. Reading an inline constant from another class does not trigger that
		// initialization, because its value is already copied in; reading any field assigned below
		// does. No assignment reads another field, so their order within the block does not change
		// any result.
		animate_page_turn_rn_clicked = 0x7f08005e;
		aslide_page_turn_clicked = 0x7f08005f;
		background_color_clicked_1 = 0x7f080064;
		background_color_clicked_2 = 0x7f080065;
		background_color_clicked_3 = 0x7f080066;
		background_color_clicked_4 = 0x7f080067;
		background_color_normal_1 = 0x7f080068;
		background_color_nornal_2 = 0x7f080069;
		background_color_nornal_3 = 0x7f08006a;
		background_color_nornal_4 = 0x7f08006b;
		// background_night closes the nine-field run that began at 0x7f080064, landing on
		// 0x7f08006c, one below the inline bg_btn_dp5.
		background_night = 0x7f08006c;
		follow_system_clicked = 0x7f0800a1;
		follow_system_unclicked = 0x7f0800a2;
		// This value and the next, 0x7f080176 and 0x7f08017e, are not consecutive: seven inline
		// notification ids, 0x7f080177 through 0x7f08017d, fall between them in name order.
		night_progress_bar = 0x7f080176;
		notification_download_icon = 0x7f08017e;
		// The four reader_bg values run 0x7f08018d, 0x7f08018f, 0x7f080190, 0x7f080191. The
		// skipped 0x7f08018e belongs to the inline reader_bg_gray_checked.
		reader_bg_gray = 0x7f08018d;
		reader_bg_green = 0x7f08018f;
		reader_bg_white = 0x7f080190;
		reader_bg_yellow = 0x7f080191;
		// The last three assignments, 0x7f0801a1, 0x7f0801aa and 0x7f0801ac, interleave with
		// inline reader_icon ids. Assigning, say, 0x7f0801ab here would give reader_icon_sun the
		// same value as reader_icon_settings, so a new value has to keep the ids distinct.
		reader_icon = 0x7f0801a1;
		reader_icon_night = 0x7f0801aa;
		reader_icon_sun = 0x7f0801ac;
	}

	/**
	 * With this constructor private and no factory method, the ids are reachable only as static
	 * fields, and no instance of the class can exist.
	 */
	private R$drawable() {
	}
}
