/*
 * Builds user-behaviour reports and hands each to ReportUtil.sendMessage, either at once for a
 * single event or later for the time a page stayed visible. A one-shot event creates a fresh
 * UserReport, stores the event id and optional label in customMap, logs it and sends it. Page
 * timing is split across two calls: onResume creates a report stamped with
 * SystemClock.elapsedRealtime and parks it in a static pool keyed by view name. The matching
 * onPause for the same name takes that report out, writes the elapsed seconds and sends it. The
 * nested classes hold only string ids for events and views, plus an on/off label helper.
 */
package com.ixsalix.log;

import android.content.Context;
import android.os.SystemClock;

import com.sina.weipan.util.Utils;

import java.util.HashMap;

/**
 * 用户行为报表，统计用户事件与页面停留时长
 */
public class UserReport extends BaseReport {

    /**
     * Simple class name used as the tag for the debug line written before every send, both in
     * onEvent and in onPause.
     */
    private static final String TAG = UserReport.class.getSimpleName();

    // 应用自定义类型
    /**
     * 事件
     */
    public static final String CUSTOM_USER_EVENT = "user_event";
    /**
     * 页面停留时长
     */
    public static final String CUSTOM_VIEW_ELAPSED = "user_event";
    /**
     * Pending page timings, at most one per view name, shared by every caller for the life of the
     * process. An entry exists from onResume until an onPause for the same name reports and
     * removes it. A second onResume for a name overwrites the first entry, so only the latest
     * start time is measured.
     */
    private static HashMap<String, UserReport> sReportPool = new HashMap<String, UserReport>();
    /**
     * Start stamp in milliseconds from SystemClock.elapsedRealtime, set only on reports parked by
     * onResume. That clock counts from boot and ignores wall-clock changes, so subtracting two
     * stamps gives a real interval. Reports built by onEvent leave it at 0 and never read it.
     */
    private long viewShowStartTime;

    /**
     * Only forwards the Context to BaseReport; the static helpers below set custom_type and add
     * the customMap entry after construction.
     */
    public UserReport(Context context) {
        super(context);
    }

    /**
     * Reports an event without a label, but only when Utils.isMountSdCard returns true for the
     * context. Otherwise the call does nothing and the event is dropped, not queued. The check
     * sits only in this overload, so calling the three-argument form directly sends regardless.
     */
    public static void onEvent(Context context,String id) {
        if (Utils.isMountSdCard(context)) {
            // Delegates with a null label, so the event id becomes a customMap key whose value is
            // null.
            onEvent(context, id, null);
        }
    }

    /**
     * Sends one event report at once. Each call builds a new UserReport, so events never share
     * state and nothing is pooled. The id is the customMap key and the label its value, so one
     * report carries exactly one event. Example: onEvent(ctx, EVENTS.TAB_MORE, "x") sends a
     * CUSTOM_USER_EVENT report whose map holds global_tab_more mapped to x.
     */
    public static void onEvent(Context context,String id, String label) {
        UserReport report = new UserReport(context);
        // Type and map entry are set before logging and sending, so toLogLine and ReportUtil both
        // see the finished report.
        report.custom_type = CUSTOM_USER_EVENT;
        report.customMap.put(id, label);
        Logger.d(TAG, "onEvent: " + report.toLogLine());
        // Hand-off is the last step and no reference is kept, so any change to the report has to
        // happen before this line.
        ReportUtil.sendMessage(report, context);
    }

    // 记录页面显示的开始时间，在 onPause 中计算停留时长
    public static void onResume(Context context, String view_name) {
        // Unlike onPause, this step runs whatever Utils.isMountSdCard returns, so a start time is
        // pooled on every call.
        UserReport report = new UserReport(context);
        // The type is fixed here at the start, because onPause only adds the duration entry and
        // leaves custom_type as set now.
        report.custom_type = CUSTOM_USER_EVENT;
        // Must come from the same clock that onPause subtracts from; mixing in
        // System.currentTimeMillis would give meaningless spans.
        report.viewShowStartTime = SystemClock.elapsedRealtime();
        // put replaces any pending report for this name and discards its start time, so calling
        // onResume twice before onPause measures from the second call.
        sReportPool.put(view_name, report);

    }

    /**
     * Closes the timing opened by onResume for the same view_name and sends it. When
     * Utils.isMountSdCard is false nothing happens and the pooled entry stays put. A later onPause
     * for that name then still measures from the old start unless an onResume came in between.
     * Without a prior onResume the lookup returns null and the call is silent.
     */
    public static void onPause(Context context, String view_name) {
        if (Utils.isMountSdCard(context)) {
            UserReport report = sReportPool.get(view_name);
            if (report != null) {
                // Elapsed milliseconds become seconds: the long difference is cast to float, then
                // divided by 1000f. For example, start 10000 and now 12345 give 2345 / 1000f =
                // 2.345. A float holds about seven significant digits, so for very long stays the
                // low decimals are not exact.
                float duration = (float) (SystemClock.elapsedRealtime() - report.viewShowStartTime) / 1000f;
                // The view name is the key and the value is the seconds with six decimals, so
                // 2.345 becomes "2.345000". String.format without a Locale uses the default
                // locale, so the decimal separator follows the device setting.
                report.customMap.put(view_name, String.format("%.6f", duration));
                // Logged before sending, so the debug line shows exactly what ReportUtil receives.
                Logger.d(TAG, "onPause: " + report.toLogLine());
                ReportUtil.sendMessage(report, context);
                // Removal comes only after sending, ending this view's timing; a further onPause
                // without a new onResume finds nothing and sends nothing.
                sReportPool.remove(view_name);
            }
        }
    }

    /**
     * Event ids meant for the id argument of onEvent; each string becomes the customMap key of a
     * report. Reports carry the string, not the constant name. Renaming a constant changes nothing
     * that is sent, while editing its string changes the key the reports use.
     */
    public static final class EVENTS {
        /**
         * Global
         */
        // tab
        public static final String TAB_VDISK = "global_tab_vdisk";
        /**
         * Tab ids share the global_tab_ prefix. TAB_TOP_SHARE, though, sends global_tab_hot_share,
         * so search reports by the string.
         */
        public static final String TAB_DOWNLOADED = "global_tab_downloaded";
        public static final String TAB_FRIENDS_SHARE = "global_tab_friends_share";
        public static final String TAB_TOP_SHARE = "global_tab_hot_share";
        public static final String TAB_MORE = "global_tab_more";

        /**
         * 首次启动
         */
        public static final String APP_LAUNCHED = "app_launched";

        /**
         * APP顶级页面
         */
        // 登录
        public static final String LOGIN_VDISK = "login_password_button";// 微盘登录
        /**
         * Login ids end in _button, for example login_weibo_button for LOGIN_WEIBO_DIRECT.
         */
        public static final String LOGIN_WEIBO_DIRECT = "login_weibo_button";// 微博登录
        // 主要操作
        public static final String LONG_PRESS = "vdisk_long_press";// 长按
        /**
         * Long-press actions all extend the vdisk_long_press prefix with the action name, such as
         * vdisk_long_press_move.
         */
        public static final String LONG_PRESS_OPEN = "vdisk_long_press_open";// 长按打开
        public static final String LONG_PRESS_MOVE = "vdisk_long_press_move";// 长按移动
        public static final String LONG_PRESS_DOWNLOAD = "vdisk_long_press_download";// 长按下载
        public static final String LONG_PRESS_RENAME = "vdisk_long_press_rename";// 长按重命名
        public static final String LONG_PRESS_DELETE = "vdisk_long_press_delete";// 长按删除
        public static final String LONG_PRESS_SHARE = "vdisk_long_press_share";// 长按分享
        // 分类
        public static final String CATEGORY_ALL = "vdisk_category_all";// 全部文件
        /**
         * Category ids follow vdisk_category_ plus the type. The vdisk_edit_more_category_ group
         * further down repeats the same types under a different prefix, so the two never collide.
         */
        public static final String CATEGORY_PICTURE = "vdisk_category_picture";// 图片
        public static final String CATEGORY_FILE = "vdisk_category_file";// 文档
        public static final String CATEGORY_MUSIC = "vdisk_category_music";// 音乐
        public static final String CATEGORY_VIDEO = "vdisk_category_video";// 视频
        public static final String CATEGORY_OTHERS = "vdisk_category_others";// 其他
        // 头部
        public static final String VDISK_UPLOAD = "vdisk_head_upload";// 上传
        /**
         * VDISK_HEAD_EDIT sends vdisk_head_multiple_choice, not an _edit string.
         */
        public static final String VDISK_HEAD_CATEGORY = "vdisk_head_category";// 分类
        public static final String VDISK_HEAD_SORT = "vdisk_head_sort";// 排序
        public static final String VDISK_HEAD_EDIT = "vdisk_head_multiple_choice";// 编辑
        public static final String VDISK_HEAD_SEARCH = "vdisk_head_search";// 搜索

        // 文件
        public static final String VDISK_FILE_ALL_CLICK = "vdisk_file_all_click";// 文件点击
        /**
         * Start and success of a download are separate ids, so each stage is reported by its own
         * onEvent call.
         */
        public static final String VDISK_FILE_DOWNLOAD_START = "vdisk_file_download_start";// 开始下载
        public static final String VDISK_FILE_DOWNLOAD_SUCCESS = "vdisk_file_download_success";// 下载成功

        // 编辑分类 vdisk_edit
        public static final String VDISK_EDIT_SELECT_ALL = "vdisk_multiple_choice_select_all";// 全选
        /**
         * VDISK_EDIT_UNSELECT_ALL sends vdisk_multiple_choice_cancel, which shares its prefix with
         * VDISK_EDIT_SELECT_ALL rather than with the vdisk_edit_ ids.
         */
        public static final String VDISK_EDIT_UNSELECT_ALL = "vdisk_multiple_choice_cancel";// 全不选
        public static final String VDISK_EDIT_CANCEL = "vdisk_edit_cancel";// 取消
        public static final String VDISK_EDIT_MORE = "vdisk_edit_more";// 更多
        public static final String VDISK_EDIT_NEW_FOLDER = "vdisk_edit_create_folder";// 新建文件夹
        /**
         * The _yes suffix here and in other groups marks a separate id for the confirming step,
         * distinct from the id of the action that opened it.
         */
        public static final String VDISK_EDIT_CREATE_FOLDER_YES = "vdisk_edit_create_folder_yes";// 新建文件夹
        // -
        // 确认_是
        public static final String VDISK_EDIT_DELETE = "vdisk_edit_delete";// 删除
        public static final String VDISK_EDIT_MOVE = "vdisk_edit_move";// 移动
        /**
         * VDISK_EDIT_REVERSE sends vdisk_edit_select_invert.
         */
        public static final String VDISK_EDIT_REVERSE = "vdisk_edit_select_invert";// 反选

        // 分类界面
        public static final String VDISK_EDIT_MORE_CATEGORY_ALL = "vdisk_edit_more_category_all";// 全部文件
        public static final String VDISK_EDIT_MORE_CATEGORY_PICTURE = "vdisk_edit_more_category_picture";// 图片
        public static final String VDISK_EDIT_MORE_CATEGORY_FILE = "vdisk_edit_more_category_file";// 文档
        public static final String VDISK_EDIT_MORE_CATEGORY_MUSIC = "vdisk_edit_more_category_music";// 音乐
        public static final String VDISK_EDIT_MORE_CATEGORY_VIDEO = "vdisk_edit_more_category_video";// 视频
        public static final String VDISK_EDIT_MORE_CATEGORY_OTHERS = "vdisk_edit_more_category_others";// 其他

        // 搜索 vdisk_search
        public static final String VDISK_SEARCH_SEARCH = "vdisk_search_search";// 搜索

        // vdisk两步确认
        public static final String UPLOAD_CONFIRM = "upload_confirm";
        public static final String UPLOAD_CONFIRM_SUCCESS = "upload_confirm_success";

        // vdisk push notification
        public static final String VDISK_PUSH_SHOW = "vdisk_push_show";

        /**
         * 上传
         */
        // 上传首页
        // 照片快速传
        public static final String UPLOAD_CAMERA_UPLOAD_QUICKLY = "upload_camera";// 相机快速传
        /**
         * UPLOAD_CAMERA_UPLOAD_QUICKLY sends upload_camera and UPLOAD_PICTURE sends upload_photo;
         * the rest of this group uses the plain type name.
         */
        public static final String UPLOAD_PICTURE = "upload_photo";// 照片
        public static final String UPLOAD_VIDEO = "upload_video";// 视频
        public static final String UPLOAD_DOCUMENT = "upload_document";// 文档
        public static final String UPLOAD_MUSIC = "upload_music";// 音乐
        public static final String UPLOAD_OTHERS = "upload_others";// 其他
        // 列表编辑
        public static final String UPLOAD_SELECT_LIST_ALL = "upload_select_list_all";// 全选
        /**
         * These two transfer-list ids put all before the verb (upload_list_all_upload), while
         * UPLOAD_LIST_UPLOAD_ALL below uses upload_list_upload_all, so they remain different keys.
         */
        public static final String UPLOAD_TRANSFER_LIST_RETRY_UPLOAD_ALL = "upload_list_all_upload";// 传输列表-重传全部
        public static final String UPLOAD_TRANSFER_LIST_CANCEL_UPLOAD_ALL = "upload_list_all_cancel";// 传输列表-取消全部
        // 修改目录 upload_change_dir
        public static final String UPLOAD_CHANGE_DIR_CREATE_FOLDER = "upload_change_dir_create_folder";// 创建文件夹
        public static final String UPLOAD_CHANGE_DIR_CANCEL = "upload_change_dir_cancel";// 取消
        public static final String UPLOAD_CHANGE_DIR_CONFIRM = "upload_change_dir_confirm";// 确定
        /**
         * Sent for the "yes" in the confirm box that follows a cancel in the change-directory
         * screen, separate from UPLOAD_CHANGE_DIR_CANCEL itself.
         */
        public static final String UPLOAD_CHANGE_DIR_CONFIRM_YES = "upload_change_dir_confirm_yes";// 单击"取消"，确认框内"是"
        // 传输列表 upload_item
        public static final String UPLOAD_LIST_UPLOAD_ALL = "upload_list_upload_all";// 全部上传
        public static final String UPLOAD_LIST_PAUSE_ALL = "upload_list_pause_all";// 全部暂停
        public static final String UPLOAD_LIST_CONTINUE_ALL = "upload_list_continue_all";// 全部继续
        public static final String UPLOAD_LIST_CANCEL_ALL = "upload_list_cancel_all";// 全部取消

        /**
         * 下载
         */
        // 头部 downloaded
        public static final String DOWNLOADED_EDIT = "downloaded_edit";// 编辑
        /**
         * Ids in this area start with downloaded_, except the transfer-list group further down.
         */
        public static final String DOWNLOADED_PROCESS = "downloaded_process";// 传输列表
        public static final String DOWNLOADED_FILE = "downloaded_file";// 文件

        // 编辑 downloaded_edit
        public static final String DOWNLOADED_EDIT_SELECT_ALL = "downloaded_edit_select_all";// 全选
        public static final String DOWNLOADED_EDIT_CANCEL = "downloaded_edit_cancel";// 取消
        public static final String DOWNLOADED_EDIT_DELETE = "downloaded_edit_delete";// 删除

        // 长按 downloaded_long_press
        public static final String DOWNLOADED_LONG_PRESS = "downloaded_long_press";// 长按
        public static final String DOWNLOADED_LONG_PRESS_OPEN = "downloaded_long_press_open";// 长按打开
        public static final String DOWNLOADED_LONG_PRESS_SAVE = "downloaded_long_press_save";// 长按保存到微盘
        /**
         * The save flow sends downloaded_long_press_save first and then
         * downloaded_long_press_save_yes on confirmation, as two separate events.
         */
        public static final String DOWNLOADED_LONG_PRESS_SAVE_YES = "downloaded_long_press_save_yes";// 长按保存到微盘确认_是
        public static final String DOWNLOADED_LONG_PRESS_SAVE_NEW = "downloaded_long_press_save_new";// 长按保存到新目录
        public static final String DOWNLOADED_LONG_PRESS_DELETE = "downloaded_long_press_delete";// 长按删除

        // 单个编辑 downloaded_edit_one
        public static final String DOWNLOADED_EDIT_ONE = "downloaded_edit_one";// 编辑
        public static final String DOWNLOADED_EDIT_ONE_SAVE = "downloaded_edit_one_save";// 保存到微盘
        public static final String DOWNLOADED_EDIT_ONE_SAVE_NEW = "downloaded_edit_one_save_new";// 保存到新目录
        public static final String DOWNLOADED_EDIT_ONE_SAVE_NEW_YES = "downloaded_edit_one_save_new_yes";// 保存到新目录_是
        public static final String DOWNLOADED_EDIT_ONE_DELETE = "downloaded_edit_one_delete";// 删除

        // 传输列表 downloaded_process
        public static final String DOWNLOADED_PROCESS_PAUSE = "process_pause";// 暂停
        /**
         * The transfer-list ids drop the downloaded_ prefix and send process_ strings, such as
         * process_start_all.
         */
        public static final String DOWNLOADED_PROCESS_START_ALL = "process_start_all";// 全部开始
        public static final String DOWNLOADED_PROCESS_PAUSE_ALL = "process_pause_all";// 全部暂停
        public static final String DOWNLOADED_PROCESS_CONTINUE = "process_continue";// 继续
        public static final String DOWNLOADED_PROCESS_CANCEL_ALL = "process_cancel_all";// 全部取消

        /**
         * 好友分享
         */
        // 分享头部
        public static final String FRIENDS_SHARE_ALL = "friends_share_all_click";// 全部分享
        /**
         * FRIENDS_SHARE_ALL ends in _click while the neighbouring friends_share_ ids do not.
         */
        public static final String FRIENDS_SHARE_FRIENDS = "friends_share_friends";// 好友分享

        // 长按列表
        public static final String FRIENDS_SHARE_FRIENDS_VIEW = "friends_share_friends_view";// 查看
        public static final String FRIENDS_SHARE_FILE = "friends_share_file";// 文件

        // 文件分享
        public static final String FRIENDS_SHARE_FILE_VIEW = "friends_share_file_view";// 查看
        public static final String FRIENDS_SHARE_FILE_SAVE = "friends_share_file_save";// 保存到本地
        public static final String FRIENDS_SHARE_FILE_DOWNLOAD = "friends_share_file_download";// 下载到微盘
        public static final String FRIENDS_SHARE_FILE_READING_ONLINE = "friends_share_file_reading_online";// 在线阅读
        public static final String FRIENDS_SHARE_FILE_DELETE = "friends_share_file_delete";// 删除

        /**
         * 热点分享 hot_share
         */
        // 推荐
        public static final String HOT_SHARE_RECOMMEND = "hot_share_recommend";
        public static final String HOT_SHARE_RECOMMEND_FILE = "hot_share_recommend_file";// 推荐文件
        /**
         * HOT_SHARE_FILE_RECOMMEND_FILE sends hot_share_related_file_open, which differs from the
         * recommend_file wording of its name.
         */
        public static final String HOT_SHARE_FILE_RECOMMEND_FILE = "hot_share_related_file_open";// 详情中的相关推荐

        // 全部分类
        public static final String HOT_SHARE_ALL_CLICK = "hot_share_all_click";// 全部分类
        public static final String HOT_SHARE_CATEGORY = "hot_share_category";// 分类
        /**
         * The doubled category_category marks a sub-category tap, separate from
         * hot_share_category.
         */
        public static final String HOT_SHARE_CATEGORY_CATEGORY = "hot_share_category_category";// 分类_下分类

        // 搜索
        public static final String HOT_SHARE_SEARCH = "hot_share_search";// 搜索

        // 分享到微博开关
        public static final String HOT_SHARE_SHARE_CHECKED_UNCHECKED = "hot_share_weibo_switcher";// weibo
        // checkbox

        /**
         * 热点分享详情 hot_share_detail
         */
        // 文件下载与查看
        public static final String HOT_SHARE_FILE_DOWNLOAD = "hot_share_file_download";// 下载
        /**
         * The download and download-success ids pair the same way as the vdisk_file_download_
         * ones, but with a hot_share_file_ prefix.
         */
        public static final String HOT_SHARE_FILE_DOWNLOAD_SUCCESS = "hot_share_file_download_success";// 下载成功
        // 文件保存
        public static final String HOT_SHARE_FILE_SAVE = "hot_share_file_save";// 收藏
        /**
         * The _source ids record the entry point of a save or download, apart from the save or
         * download events themselves.
         */
        public static final String HOT_SHARE_FILE_SAVE_SOURCE = "hot_share_file_save_source";// 收藏入口

        // 下载入口
        public static final String HOT_SHARE_FILE_DOWNLOAD_SOURCE = "hot_share_file_download_source";// 下载入口

        /**
         * 更多 other
         */
        public static final String MORE_SIGN = "more_sign";// 签到
        public static final String MORE_SIGN_WEIBO_SHARE = "more_sign_weibo_share";// 签到分享微博
        public static final String MORE_RECOMMEND_APP_DOWNLOAD = "more_recommend_app_download";// 推荐应用-->我的应用
        public static final String MORE_SWITCHING_ACCOUNT = "more_switching_account";// 切换账号
        /**
         * Several switcher ids here do not match their constant names: WEIPAN_PUSH sends
         * more_push_switcher and BACKUP_PICTURE sends more_backup_photo_switcher. A switch state
         * can be sent as the label, for example onEvent(ctx, WEIPAN_PUSH,
         * EVENTS_ON_OFF.valueOf(true)) maps more_push_switcher to on.
         */
        public static final String WEIPAN_PUSH = "more_push_switcher";// 微盘更新提醒
        public static final String WIFI_TRANSFER = "more_wifi_transfer";// WiFi传输
        public static final String WIFI_TRANSFER_SUCCESS = "more_wifi_transfer_success";// WiFi传输成功
        public static final String BACKUP_SETTING = "more_backup_setting";// 照片快速传
        public static final String AUTO_BACKUP_OPEN_CANCEL = "more_auto_backup_switcher";// 照片快速传
                                                                                         // - 自动备份上传开关
        public static final String BACKUP_PICTURE = "more_backup_photo_switcher";// 照片快速传
                                                                                 // - 照片云备份开关
        public static final String BACKUP_VIDEO = "more_backup_video_switcher";// 照片快速传
                                                                               // - 视频开关
        public static final String CONTACT_BACKUP = "more_contact";// 查看通信录
        public static final String CONTACT_BACKUP_BACKUP = "more_contact_backup";// 备份通讯录
        /**
         * CONTACT_BACKUP sends more_contact and CONTACT_BACKUP_RECOVERY sends
         * more_contact_restore.
         */
        public static final String CONTACT_BACKUP_RECOVERY = "more_contact_restore";// 恢复通讯录
        public static final String MORE_READ_PLUG = "more_read_plug";// 在线阅读
        public static final String MORE_ATTENTION = "more_attention";// 微信公众号
        public static final String MORE_RECYCLE = "more_recycle";// 回收站
        public static final String MORE_HELP = "more_help";// 帮助中心
        public static final String MORE_UPGRADE = "more_upgrade";// 意见反馈_联系我们_关于

        /**
         * The _success ids are separate from the ids of the actions that start them, so each
         * completion needs its own onEvent call.
         */
        public static final String MORE_CONTACT_RESTORE_SUCCESS = "more_contact_restore_success";// 恢复通信录成功
        public static final String CONTACT_BACKUP_SUCCESS = "more_contact_backup_success";// 备份通信录成功


        public static final String MORE_RECOMMEND_APP_CLICK = "more_recommend_app_click";//点击推荐的app
        /**
         * Vip相关事件
         */
        // 引导点击
        public static final String VIP_BANNER_VIP_CLICK = "vip_banner_vip_click";// banner 引导点击
        /**
         * VIP guide ids follow vip_ plus the placement plus the action, as in
         * vip_banner_close_click.
         */
        public static final String VIP_BANNER_CLOSE_CLICK = "vip_banner_close_click";// banner 关闭点击
        public static final String VIP_SPLASH_VIP_CLICK = "vip_splash_vip_click";// splash 引导点击
        public static final String VIP_INTERSTITIAL_VIP_CLICK = "vip_interstitial_vip_click";// 插屏
                                                                                             // 引导点击
        public static final String VIP_INTERSTITIAL_CLOSE_CLICK = "vip_interstitial_close_click";// 插屏
                                                                                                 // 关闭点击
        public static final String VIP_HOTFILE_VIP_TEXT_CLICK = "vip_hotfile_vip_text_click";// 热点文件
                                                                                              // 引导点击
        public static final String VIP_MORE_VIP_TEXT_CLICK = "vip_more_vip_text_click";// 更多
                                                                                         // 引导点击
        public static final String VIP_MORE_VIP_TAB_CLICK = "vip_more_vip_tab_click";// 更多
                                                                                       // vip
                                                                                       // 引导点击
        public static final String VIP_SHARE_SHARER_VIP_TEXT_CLICK = "vip_share_sharer_vip_text_click";// 用户
                                                                                                         // 分享
                                                                                                         // 引导
                                                                                                         // 点击
        // 购买流程
        public static final String VIP_BUY_CLICK = "vip_buy_click";// 购买点击
        public static final String VIP_RENEW_CLICK = "vip_renew_click";// 续费点击
        /**
         * Each payment method has its own id, both following vip_method_ plus the method name plus
         * _click.
         */
        public static final String VIP_METHOD_WEPAY_CLICK = "vip_method_wepay_click";// 微信点击
        public static final String VIP_METHOD_ALIPAY_CLICK = "vip_method_alipay_click";// 支付宝点击

        /**
         * 第三方登录相关事件
         */
        public static final String WEIBO_REFRESH_TOKEN_IS_NULL = "weibo_refresh_token_is_null";// 微博Token为空
        /**
         * Token-missing ids follow the pattern of the weibo one above, with vdisk in place of
         * weibo.
         */
        public static final String VDISK_REFRESH_TOKEN_IS_NULL = "vdisk_refresh_token_is_null";// 微盘Token为空

        /**
         * 合作伙伴微信,微博分享
         */
        // 微信分享
        public static final String WX_CHOOSE_FILE_OK = "weixin_vdisk_yes";// 微信-选择文件确定
        // 微博分享
        public static final String WB_CHOOSE_FILE_OK = "weibo_vdisk_yes";// 微博-选择文件确定

        /**
         * PUSH通知进入
         */
        public static final String PUSH_NOTIFY_ENTER = "push_notification_open";

    }

    /**
     * View names for onResume and onPause. The same string must reach both calls because it is the
     * pool key, and it also becomes the customMap key that holds the seconds. Most end in
     * _view_duration, but some, such as VIEW_HOT_SHARE_SEARCH (hot_share_search_duration) and
     * VIEW_MORE_BACKUP (more_backup_duration), do not.
     */
    public static final class VIEWS {
        /**
         * vip 页面
         */
        public static final String VIEW_VIP = "vip_view_duration";


        /**
         * 引导登录
         */
        public static final String VIEW_LOGIN = "login_view_duration";

        /**
         * vdisk three tab
         */
        // vdisk
        public static final String VIEW_VDISK = "vdisk_view_duration";

        // vdisk search
        public static final String VIEW_VDISK_SEARCH = "vdisk_search_view_duration";// 搜索页
        // download
        public static final String VIEW_DOWNLOAD = "download_view_duration";// 下载页
        // share by friends
        public static final String VIEW_FRIENDS_SHARE = "friends_share_view_duration";// 好友分享页
        /**
         * Each friends-share screen has its own name, so timings for list, detail, file and
         * players are reported apart.
         */
        public static final String VIEW_FRIENDS_SHARE_DETAIL = "friends_share_detail_view_duration";// 好友分享详情页
        public static final String VIEW_FRIENDS_SHARE_FRIENDS = "friends_share_friends_view_duration";// 好友文件列表
        public static final String VIEW_FRIENDS_SHARE_FILE = "friends_share_file_view_duration";// 好友文件
        public static final String VIEW_FRIENDS_SHARE_FILE_READ = "friends_share_file_read_view_duration";// 好友文件在线阅读
        public static final String VIEW_FRIENDS_SHARE_PICTURE_BROWSE = "friends_share_picture_browse_view_duration";// 好友分享
                                                                                                                     // 照片浏览
        public static final String VIEW_FRIENDS_SHARE_MUSIC_PLAY = "friends_share_music_play_view_duration";// 好友分享
                                                                                                               // 音乐播放
        public static final String VIEW_FRIENDS_SHARE_VIDEO_PLAY = "friends_share_video_play_view_duration";// 好友分享
                                                                                                               // 视频播放
        // share by topic
        public static final String VIEW_HOT_SHARE = "hot_share_view_duration";// 热点分享页
        /**
         * VIEW_HOT_SHARE_SINGLE_FILE sends hot_share_detail_view_duration.
         */
        public static final String VIEW_HOT_SHARE_SINGLE_FILE = "hot_share_detail_view_duration";// 热点文件页
        public static final String VIEW_HOT_SHARE_DETAIL_ARCHIVE_BROWSE = "hot_share_detail_archive_view_duration";// 热点分享
                                                                                                                     // 压缩包
                                                                                                                     // 浏览
        public static final String VIEW_HOT_SHARE_FOLLOW_FRIEND = "hot_share_follow_friend_view_duration";// 热点分享
                                                                                                             // 关注好友
                                                                                                             // 全部文件
                                                                                                             // 列表
        public static final String VIEW_HOT_SHARE_FOLLOW_HOT = "hot_share_follow_hot_view_duration";// 热点分享
                                                                                                         // 关注热点
                                                                                                         // 全部文件
                                                                                                         // 列表
        public static final String VIEW_HOT_SHARE_FOLDER = "hot_share_folder_view_duration";// 热点分享
                                                                                                 // 分享人文件夹
        public static final String VIEW_HOT_SHARE_SEARCH = "hot_share_search_duration";// 热点分享
                                                                                             // 搜索页
        // upload
        public static final String VIEW_UPLOAD = "upload_view_duration";// 上传页
        /**
         * VIEW_UPLOAD_PROCESS sends upload_select_view_duration; the per-type names below insert
         * the type before _select.
         */
        public static final String VIEW_UPLOAD_PROCESS = "upload_select_view_duration";// 上传选择所有
        public static final String VIEW_UPLOAD_PROCESS_PICTURE = "upload_picture_select_view_duration";// 上传选择图片
        public static final String VIEW_UPLOAD_PROCESS_DOCUMENT = "upload_document_select_view_duration";// 上传文档
        public static final String VIEW_UPLOAD_PROCESS_MUSIC = "upload_music_select_view_duration";// 上传分类
                                                                                                     // - 音乐
        public static final String VIEW_UPLOAD_PROCESS_VIDEO = "upload_video_select_view_duration";// 上传分类
                                                                                                     // - 视频
        public static final String VIEW_UPLOAD_PROCESS_OTHERS = "upload_others_select_view_duration";// 上传分类
                                                                                                       // - 其他
        // 第三方应用分享
        public static final String VIEW_WB_SHARE_CHOOSE_FILE = "weibo_vdisk_view_duration";// 微博分享，选择文件页
        /**
         * The third-party share views use weibo_ and weixin_ prefixes rather than the names of the
         * sharing screens they time.
         */
        public static final String VIEW_WX_SHARE_SINGLE_FILE = "weixin_hot_share_detail_view_duration";// 微信分享
                                                                                                             // -单个热点文件详情页
        public static final String VIEW_WX_SHARE_CHOOSE_FILE = "weixin_vdisk_view_duration";// 微信分享
                                                                                                 // -选择文件页
        // 更多
        public static final String VIEW_MORE = "more_view_duration";// 更多首页

        public static final String VIEW_MORE_PASSWORD_SETTING = "more_password_setting_view_duration";// 密保设置
        /**
         * The string spells download correctly even though the constant name does not; reports
         * carry the string.
         */
        public static final String VIEW_MORE_DOWN_LOACATION_SETTING = "more_download_location_setting_view_duration";// 下载路径设置
        public static final String VIEW_MORE_BACKUP = "more_backup_duration";// 更多
                                                                             // -
                                                                             // 照片快速传
        public static final String VIEW_CONTACT_BACKUP = "more_contacts_backup_view_duration";// 更多
                                                                                                  // -
                                                                                                  // 查看通讯录
        public static final String VIEW_ARCHIVE_BROWSE = "vdisk_archive_browse_view_duration";// 压缩包
                                                                                                 // 浏览
        public static final String VIEW_MORE_READING_APP = "more_reading_app_view_duration";// 更多-阅读应用
        public static final String VIEW_MORE_RECOMMEND_APP = "more_recommend_app_view_duration";// 更多-推荐应用
        public static final String VIEW_MORE_HELP = "more_help_view_duration";// 更多-帮助中心
        public static final String VIEW_MORE_FEEDBACK = "more_feedback_view_duration";// 更多-帮助中心-反馈页面
    }

    /**
     * Fixed two-valued label strings for events that record a switch state.
     */
    public static final class EVENTS_ON_OFF {
        public static final String ON = "on";
        public static final String OFF = "off";

        /**
         * Maps a boolean to its label: true gives "on" and false gives "off", with no other
         * result.
         */
        public static String valueOf(boolean on) {
            return on ? ON : OFF;
        }
    }
}
