/*
 * Holds the integer ids of the drawable resources this package can reference, one public static
 * final int per drawable, named after the resource. Code passes these ids to Android's resource
 * lookups, such as a Context or Resources drawable request, instead of loading images by file
 * path, so the field name is the key a maintainer reads and the number is an opaque handle the
 * platform resolves. The class has no state besides these constants and no instances, so it is
 * only used through static field access.
 */
package com.sina.mail.lib.common;

/**
 * Every field is a compile-time constant, so by Java's rules a class that reads one copies the
 * number into its own bytecode at compile time. If a value here changes, classes compiled against
 * the old value keep it until they are rebuilt, and the runtime lookup would then resolve a
 * different or missing resource.
 */
public final class R$drawable {
  /**
   * Each id follows Android's packed layout: the top byte is the package, the next byte is the
   * resource type, and the low 16 bits are the entry index. For example, 2131230727 is 0x7F080007,
   * which gives package 0x7F, type 0x08 and entry 0x0007. Every field in this class shares the
   * 0x7F08 prefix, so only the low 16 bits differ between them.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

  public static final int abc_action_bar_item_background_material = 2131230728;

  public static final int abc_btn_borderless_material = 2131230729;

  public static final int abc_btn_check_material = 2131230730;

  public static final int abc_btn_check_material_anim = 2131230731;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;

  public static final int abc_btn_colored_material = 2131230734;

  public static final int abc_btn_default_mtrl_shape = 2131230735;

  public static final int abc_btn_radio_material = 2131230736;

  public static final int abc_btn_radio_material_anim = 2131230737;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;

  public static final int abc_cab_background_internal_bg = 2131230742;

  public static final int abc_cab_background_top_material = 2131230743;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230744;

  public static final int abc_control_background_material = 2131230745;

  public static final int abc_dialog_material_background = 2131230746;

  public static final int abc_edit_text_material = 2131230747;

  public static final int abc_ic_ab_back_material = 2131230748;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;

  public static final int abc_ic_clear_material = 2131230750;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;

  public static final int abc_ic_go_search_api_material = 2131230752;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;

  public static final int abc_ic_menu_overflow_material = 2131230755;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;

  public static final int abc_ic_search_api_material = 2131230759;

  public static final int abc_ic_star_black_16dp = 2131230760;

  public static final int abc_ic_star_black_36dp = 2131230761;

  public static final int abc_ic_star_black_48dp = 2131230762;

  public static final int abc_ic_star_half_black_16dp = 2131230763;

  public static final int abc_ic_star_half_black_36dp = 2131230764;

  public static final int abc_ic_star_half_black_48dp = 2131230765;

  public static final int abc_ic_voice_search_api_material = 2131230766;

  public static final int abc_item_background_holo_dark = 2131230767;

  public static final int abc_item_background_holo_light = 2131230768;

  public static final int abc_list_divider_material = 2131230769;

  public static final int abc_list_divider_mtrl_alpha = 2131230770;

  public static final int abc_list_focused_holo = 2131230771;

  public static final int abc_list_longpressed_holo = 2131230772;

  public static final int abc_list_pressed_holo_dark = 2131230773;

  public static final int abc_list_pressed_holo_light = 2131230774;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230775;

  public static final int abc_list_selector_background_transition_holo_light = 2131230776;

  public static final int abc_list_selector_disabled_holo_dark = 2131230777;

  public static final int abc_list_selector_disabled_holo_light = 2131230778;

  public static final int abc_list_selector_holo_dark = 2131230779;

  public static final int abc_list_selector_holo_light = 2131230780;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;

  public static final int abc_popup_background_mtrl_mult = 2131230782;

  public static final int abc_ratingbar_indicator_material = 2131230783;

  public static final int abc_ratingbar_material = 2131230784;

  public static final int abc_ratingbar_small_material = 2131230785;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230790;

  public static final int abc_seekbar_thumb_material = 2131230791;

  public static final int abc_seekbar_tick_mark_material = 2131230792;

  public static final int abc_seekbar_track_material = 2131230793;

  public static final int abc_spinner_mtrl_am_alpha = 2131230794;

  public static final int abc_spinner_textfield_background_material = 2131230795;

  public static final int abc_switch_thumb_material = 2131230796;

  public static final int abc_switch_track_mtrl_alpha = 2131230797;

  public static final int abc_tab_indicator_material = 2131230798;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230799;

  public static final int abc_text_cursor_material = 2131230800;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230802;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230806;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230807;

  public static final int abc_textfield_default_mtrl_alpha = 2131230808;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;

  public static final int abc_textfield_search_material = 2131230811;

  /**
   * The ids rise in step with the alphabetical order of the names but are not contiguous: this
   * entry is 0x7F08005C and the next is 0x7F080060. Code must therefore never compute one id from
   * another by adding an offset; always name the field.
   */
  public static final int abc_vector_test = 2131230812;

  /**
   * These two ids are adjacent, 2131230816 and 2131230817. That adjacency follows from their sort
   * order, not from any link between the drawables, and callers must not rely on it.
   */
  public static final int avd_hide_password = 2131230816;

  public static final int avd_show_password = 2131230817;

  /**
   * The bg_ entries start at 0x7F08006D, and bg_btn_round is 0x7F080070, leaving three unused
   * values between them in this class. Any lookup that treats these ids as a dense range would
   * land on ids that have no field here.
   */
  public static final int bg_btn_dp5 = 2131230829;

  public static final int bg_btn_round = 2131230832;

  public static final int bg_cycle_primary = 2131230833;

  public static final int bg_cycle_white = 2131230834;

  public static final int bg_progress = 2131230835;

  public static final int bg_toast = 2131230839;

  public static final int bg_white_round_corner_16 = 2131230840;

  /**
   * The checkbox and radio entries come in pairs: a static checked or unchecked state, plus an
   * entry whose name ends in _animation for the change between those states. Each is a separate
   * id, so callers choose which one to request.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230850;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230851;

  public static final int btn_checkbox_unchecked_mtrl = 2131230852;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230853;

  public static final int btn_radio_off_mtrl = 2131230862;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230863;

  public static final int btn_radio_on_mtrl = 2131230864;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230865;

  /**
   * Short names such as clearfill, close and open carry no prefix, so a search for a prefix like
   * ic_ or bg_ will not find them. Use the exact field name when you trace their callers.
   */
  public static final int clearfill = 2131230871;

  public static final int close = 2131230872;

  public static final int design_bottom_navigation_item_background = 2131230874;

  public static final int design_fab_background = 2131230875;

  public static final int design_ic_visibility = 2131230876;

  public static final int design_ic_visibility_off = 2131230877;

  public static final int design_password_eye = 2131230878;

  public static final int design_snackbar_background = 2131230879;

  public static final int ic_arrow_drop_down_white_24dp = 2131230915;

  public static final int ic_check_white_18dp = 2131230920;

  /**
   * This block is the one long contiguous run in the class: twenty ic_doc_ entries, from
   * 2131230926 (0x7F0800CE, apk) to 2131230945 (0x7F0800E1, word), with no gaps. Even so, code
   * that maps file kinds to icons should reference each field by name, because the run has no
   * guaranteed start or length.
   */
  public static final int ic_doc_apk = 2131230926;

  public static final int ic_doc_audio = 2131230927;

  public static final int ic_doc_certificate = 2131230928;

  public static final int ic_doc_codes = 2131230929;

  public static final int ic_doc_compressed = 2131230930;

  public static final int ic_doc_contact = 2131230931;

  public static final int ic_doc_document = 2131230932;

  public static final int ic_doc_event = 2131230933;

  public static final int ic_doc_excel = 2131230934;

  public static final int ic_doc_folder = 2131230935;

  public static final int ic_doc_font = 2131230936;

  public static final int ic_doc_generic = 2131230937;

  public static final int ic_doc_image = 2131230938;

  public static final int ic_doc_pdf = 2131230939;

  public static final int ic_doc_powerpoint = 2131230940;

  public static final int ic_doc_presentation = 2131230941;

  public static final int ic_doc_spreadsheet = 2131230942;

  public static final int ic_doc_text = 2131230943;

  public static final int ic_doc_video = 2131230944;

  public static final int ic_doc_word = 2131230945;

  public static final int ic_empty_dracula = 2131230948;

  public static final int ic_empty_zhihu = 2131230949;

  public static final int ic_gif = 2131230956;

  public static final int ic_mtrl_checked_circle = 2131230985;

  public static final int ic_mtrl_chip_checked_black = 2131230986;

  public static final int ic_mtrl_chip_checked_circle = 2131230987;

  public static final int ic_mtrl_chip_close_circle = 2131230988;

  public static final int ic_photo_camera_white_24dp = 2131230991;

  public static final int ic_play_circle_outline_white_48dp = 2131230992;

  /**
   * The preview radio pair sits at 2131231002 and 2131231003. It is separate from the btn_radio_
   * entries above, which are different ids, so a change to one set does not affect the other.
   */
  public static final int ic_preview_radio_off = 2131231002;

  public static final int ic_preview_radio_on = 2131231003;

  public static final int material_ic_calendar_black_24dp = 2131231065;

  public static final int material_ic_clear_black_24dp = 2131231066;

  public static final int material_ic_edit_black_24dp = 2131231067;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231068;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231069;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131231070;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131231071;

  /**
   * The twelve md_ entries occupy 2131231072 through 2131231083 with no gaps. Each _dark name is
   * its own id next to its light counterpart, so a theme switch must pick the id explicitly;
   * requesting the light id does not return the dark one.
   */
  public static final int md_btn_selected = 2131231072;

  public static final int md_btn_selected_dark = 2131231073;

  public static final int md_btn_selector = 2131231074;

  public static final int md_btn_selector_dark = 2131231075;

  public static final int md_btn_shape = 2131231076;

  public static final int md_item_selected = 2131231077;

  public static final int md_item_selected_dark = 2131231078;

  public static final int md_item_selector = 2131231079;

  public static final int md_item_selector_dark = 2131231080;

  public static final int md_item_shape = 2131231081;

  public static final int md_nav_back = 2131231082;

  public static final int md_transparent = 2131231083;

  /**
   * The mtrl_ entries follow directly on the md_ block, at 2131231084. Like the rest of the class,
   * they are ordered by name, not grouped by where they are used.
   */
  public static final int mtrl_dialog_background = 2131231084;

  public static final int mtrl_dropdown_arrow = 2131231085;

  public static final int mtrl_ic_arrow_drop_down = 2131231086;

  public static final int mtrl_ic_arrow_drop_up = 2131231087;

  public static final int mtrl_ic_cancel = 2131231088;

  public static final int mtrl_ic_error = 2131231089;

  public static final int mtrl_popupmenu_background = 2131231090;

  public static final int mtrl_popupmenu_background_dark = 2131231091;

  public static final int mtrl_tabs_default_indicator = 2131231092;

  public static final int navigation_empty_icon = 2131231093;

  /**
   * The notification entries run from 2131231095 to 2131231107 with one hole: bg_normal_pressed is
   * 2131231101 and icon_background is 2131231103. This is another place where stepping through ids
   * numerically would produce a value that matches no field.
   */
  public static final int notification_action_background = 2131231095;

  public static final int notification_bg = 2131231096;

  public static final int notification_bg_low = 2131231097;

  public static final int notification_bg_low_normal = 2131231098;

  public static final int notification_bg_low_pressed = 2131231099;

  public static final int notification_bg_normal = 2131231100;

  public static final int notification_bg_normal_pressed = 2131231101;

  public static final int notification_icon_background = 2131231103;

  public static final int notification_template_icon_bg = 2131231104;

  public static final int notification_template_icon_low_bg = 2131231105;

  public static final int notification_tile_bg = 2131231106;

  public static final int notify_panel_notification_icon_bg = 2131231107;

  public static final int open = 2131231108;

  /**
   * The three retry_btn_ entries are consecutive ids for a default state, a pressed state and a
   * selector. They are still independent ids, so code has to request whichever one it needs by
   * name.
   */
  public static final int retry_btn_default = 2131231161;

  public static final int retry_btn_press = 2131231162;

  public static final int retry_btn_selector = 2131231163;

  public static final int shape_dp5 = 2131231166;

  public static final int shape_round = 2131231170;

  public static final int shape_round_border = 2131231171;

  public static final int test_custom_background = 2131231173;

  public static final int tooltip_frame_dark = 2131231176;

  public static final int tooltip_frame_light = 2131231177;

  /**
   * The last field, weibosdk_empty_failed, is 2131231193 (0x7F0801D9), the highest id in the
   * class. The lowest is 2131230727, so every value falls within that range, and anything outside
   * it is not defined here.
   */
  public static final int weibosdk_common_shadow_top = 2131231192;

  public static final int weibosdk_empty_failed = 2131231193;

  /**
   * The private, empty constructor blocks instantiation. Since every member is static, creating an
   * object would give access to nothing extra.
   */
  private R$drawable() {}
}
