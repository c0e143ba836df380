/*
 * Holds only static final values, so Java copies each one into every class that reads it. Changing
 * a value therefore needs those classes rebuilt. A renamed preference file or key also leaves
 * anything stored under the old string unread by code that uses the new one.
 */
package com.sina.utils;

/**
 * Constants of the older screens: preference file names and keys, broadcast actions, intent
 * extras, and the app's keys (placeholders).
 */
public class Constants {

    /**
     * Preference file names carry the weipan_ prefix, and most keys stored inside them carry
     * prefs_.
     */
    public static final String ACCOUNT_PREFS = "weipan_account_prefs";
    /**
     * Broadcast actions share the com.sina.VDisk. prefix, and a receiver matches only the exact
     * string.
     */
    public static final String ACTION_DOWNLOAD_RESUME = "com.sina.VDisk.action_download_resume";
    public static final String ACTION_MAKE_DIR_SUCCEED = "com.sina.VDisk.action_make_dir_succeed";
    /**
     * Extra names used to pass an archive's entry, list, source and url between screens.
     */
    public static final String ARCHIVE_FILE_ELT = "archive_file_elt";
    public static final String ARCHIVE_FILE_LIST = "archive_file_list";
    public static final String ARCHIVE_FROM = "archive_from";
    public static final String ARCHIVE_FROM_FRIEND_SHARE = "archive_from_friend_share";
    public static final String ARCHIVE_FROM_MYVDISK = "archive_from_myvdisk";
    /**
     * ARCHIVE_FROM takes one of the three ARCHIVE_FROM_ values above it.
     */
    public static final String ARCHIVE_FROM_SHARE = "archive_from_share";
    public static final String ARCHIVE_URL = "archive_url";
    public static final String AUTO_BACKUP_PREFS = "weipan_auto_backup_prefs";
    public static final String DELETE_COMPLETE_FROM_RECYCLE = "com.sina.VDisk.delete_complete_from_recycle";
    public static final String DELETE_LOCAL_FILE_ACTION = "com.sina.VDisk.delete_local_file_action";
    public static final String DOWNLOAD_CLICK_PREFS = "weipan_download_click_prefs";
    public static final String DOWNLOAD_MAIN_TAB_CHANGE = "com.sina.VDisk.download_main_tab_change";
    public static final String GUIDE_PREFS = "weipan_guide_prefs";
    public static final String IMAGE_THUMBNAIL_URL = "image_thumbnail_url";
    public static final String INSTALL_PREFS = "weipan_install_prefs";
    /**
     * The IMAGES_PREFIX extras pass an image source and the starting position to an image screen.
     */
    public static final String INTENT_EXTRA_NAME_IMAGES_PREFIX_DOWNLOAD_LOCAL_SOURCE = "intent_extra_name_images_prefix_download_local_source";
    public static final String INTENT_EXTRA_NAME_IMAGES_PREFIX_POSITION = "intent_extra_name_images_prefix_position";
    public static final String INTENT_EXTRA_NAME_IMAGES_PREFIX_PRIVATE_SOURCE = "intent_extra_name_images_prefix_private_source";
    public static final String INTENT_EXTRA_NAME_IMAGES_PREFIX_SHARE_FRIEND_SOURCE = "intent_extra_name_images_prefix_share_friend_source";
    public static final String INTENT_EXTRA_NAME_IMAGES_PREFIX_SHARE_PUBLIC_SOURCE = "intent_extra_name_images_prefix_share_public_source";
    /**
     * Key names for first use and for whether a shortcut is present or was removed.
     */
    public static final String IS_FIRST_USED = "is_first_used";
    public static final String IS_SHORTCUT_PRESENT = "is_shortcut_present";
    public static final String IS_SHORTCUT_REMOVED = "is_shortcut_removed";
    public static final String LOAD_LOCAL_DOCUMENT_ACTION = "com.sina.VDisk.load_local_document_action";
    public static final String NETWORK_CONNECTION_ACTION = "com.sina.VDisk.network_connection_action";
    /**
     * Account keys, one per stored value, such as token, refresh token and expiry kept apart for
     * each account kind.
     */
    public static final String PREFS_ACCOUNT_STORAGE = "prefs_account_storage";
    public static final String PREFS_CHECK_SIGN_IN = "weipan_prefs_check_sign_in";
    public static final String PREFS_DEFAULT_ACCOUNT_NAME = "prefs_default_account_name";
    public static final String PREFS_DEFAULT_ACCOUNT_TYPE = "prefs_default_account_type";
    public static final String PREFS_GESTURE_SETTING = "weipan_prefs_gesture_setting";
    public static final String PREFS_IMEI = "prefs_imei";
    public static final String PREFS_ONLINE_READER_SETTING = "weipan_prefs_online_reader_setting";
    public static final String PREFS_PASSCODE_SETTING = "weipan_prefs_passcode_setting";
    public static final String PREFS_SCREEN_NAME = "prefs_screen_name";
    public static final String PREFS_SETTING = "weipan_prefs_setting";
    public static final String PREFS_SIGN_IN = "weipan_prefs_sign_in";
    public static final String PREFS_SINA_UID = "prefs_sina_uid";
    public static final String PREFS_STATISTICS_FLAG = "prefs_statistics_flag";
    /**
     * The expiry, refresh token, token and uid keys come in parallel sets, one set for VDISK and
     * one for WEIBO.
     */
    public static final String PREFS_VDISK_EXPIRES_TIME = "prefs_vdisk_expires_time";
    public static final String PREFS_VDISK_REFRESH_TOKEN = "prefs_vdisk_refresh_token";
    public static final String PREFS_VDISK_TOKEN = "prefs_vdisk_token";
    public static final String PREFS_VDISK_UID = "prefs_vdisk_uid";
    public static final String PREFS_VERSION_CODE = "prefs_version_code";
    public static final String PREFS_WEIBO_EXPIRES_TIME = "prefs_weibo_expires_time";
    public static final String PREFS_WEIBO_REFRESH_TOKEN = "prefs_weibo_refresh_token";
    public static final String PREFS_WEIBO_TOKEN = "prefs_weibo_token";
    /**
     * Further broadcast actions, with the same exact-match rule as those above.
     */
    public static final String PUSH_HOT_FILE_BACK = "com.sina.VDisk.push_hot_file_back";
    public static final String READER_PREFS = "weipan_reader_prefs";
    public static final String SHARE_UPLOAD_ACTION = "com.sina.VDisk.share_upload_action";
    public static final String SHARE_UPLOAD_START_ACTION = "com.sina.VDisk.share_upload_start_action";
    public static final String SUBCRIBE_RECOMMONDED_FILE = "com.sina.VDisk.subcribe_recommonded_file";
    public static final String SUBCRIBE_UNRECOMMONDED_FILE = "com.sina.VDisk.subcribe_unrecommonded_file";
    public static final String UPLOAD_FINISH = "com.sina.VDisk.upload_finish";
    public static final String UPLOAD_NOTIFY_PREFS = "weipan_upload_notify_prefs";
    public static final String UPLOAD_WAITING_DELETE = "com.sina.VDisk.upload_waiting_delete";
    public static final String VDISK_CONTACT_PREFS = "weipan_vdisk_contact_prefs";
    public static final String WEIBO_ACCOUNT_PERMISSION_SETTING = "weipan_weibo_account_permission_setting";

    /**
     * Starts with a dot, so it can be appended straight to a file name.
     */
    public static final String DOWNLOAD_TEMP_FILE_SUFFIX = ".vdisktmp";

    /**
     * Because these are compile-time constants, their values can only be changed by editing this
     * class and rebuilding the classes that use them.
     */
    public static final String CONSUMER_KEY = "YOUR_APP_KEY";
    public static final String CONSUMER_SECRET = "YOUR_APP_SECRET";
    public static final String DB_PASSOWRD = "OLD_DB_PASSWORD";
    public static final String WEIPAN_UID = "YOUR_WEIPAN_UID";
    /**
     * Ends with a slash, so whatever is appended follows it directly.
     */
    public static final String USER_AGENT = "VDiskAndroid/";

    /**
     * Compile-time booleans, so Java can drop code guarded by them when they are false.
     */
    public static final boolean SHOW_AD = true;
    public static final boolean SHOW_SINA_AD = true;
    public static final int ADTYPE_GDT = 1;
    /**
     * The same rebuild rule as the keys above applies to these strings.
     */
    public static final String ADVIEW_KEY = "YOUR_ADVIEW_KEY";
    public static final String SINAEYE_APP_KEY = "YOUR_SINAEYE_APP_KEY";
    public static final String SINAEYE_APP_RID = "YOUR_SINAEYE_APP_RID";
}
