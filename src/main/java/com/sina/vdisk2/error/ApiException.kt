/*
 * Turns numeric error codes from the server, the transfer layer and local checks into an exception
 * that carries the code and a message the user can read. Both secondary constructors go through
 * messageFor. It maps a code to a string resource with a when table and reads that resource
 * through BaseApp.INSTANCE, so the text is fixed in the locale active when the exception is built.
 * A message passed in alongside the code survives only when the table has no branch for that code;
 * for every mapped code the local string replaces it. The companion constants name the codes the
 * table matches, plus further codes it leaves to the generic unknow_error text.
 */
package com.sina.vdisk2.error

import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.vdisk2.rest.pojo.ApiError

/**
 * Keeps the numeric code as a public property so callers can branch on it, while the text handed
 * to VException is already resolved. The primary constructor takes msg exactly as given, so
 * calling it directly skips the table lookup and can leave the message null.
 */
class ApiException(val code: Int, msg: String?) : VException(msg) {

    /**
     * Builds from a parsed error body and keeps its code even when the table has no branch for it.
     * The text from getRowErrorMsg is only the fallback: an unknown code such as 99999 with text
     * "quota" gives the message "quota", while a known code such as 40003 discards the text.
     */
    constructor(apiError: ApiError) : this(apiError.getErrorCode(), messageFor(apiError.getErrorCode(), apiError.getRowErrorMsg()))
    /**
     * With no argument the code is 0, which has no branch, and messageFor's default msg is empty,
     * so the message becomes the unknow_error string. Through this constructor the message is
     * always a local resource string and never null.
     */
    constructor(code: Int = 0) : this(code, messageFor(code))

    companion object {
        // Resolves the text in two steps: the when table picks a resource id, then the return
        // chooses between that resource and msg. Because msg defaults to empty, a caller that
        // passes only a code always gets a resource string back.
        fun messageFor(code: Int, msg: String? = ""): String {
            // Each branch is a plain equality test, and every label in the table is a distinct
            // value, so branch order does not change the result and blocks can be moved without
            // effect.
            val res = when (code) {
                // Codes 1 and 4 are written as literals and equal VdiskConnectionFailureErrorType
                // and VdiskRequestCancelledErrorType below. The other transport types, 2, 3 and 5
                // to 11, have no branch and reach the else case.
                1 -> R.string.network_connection_error
                4 -> R.string.request_canceled
                // UNLINKED_ERROR and kVdiskErrorSessionError share the value 1005, so both names
                // resolve to token_out_of_date through this single branch.
                UNLINKED_ERROR -> R.string.token_out_of_date
                DOWNLOAD_FILE_ALREADY_EXIST -> R.string.download_file_already_exist
                FILE_TOO_BIG_ERROR -> R.string.file_too_big
                PARTIAL_FILE_ERROR -> R.string.transfer_not_complete
                kVdiskErrorInvalidResponse -> R.string.data_parser_error
                // Three different sign-in codes collapse into one text, so callers that must tell
                // them apart have to compare the code property, not the message.
                SAUTH_PWD_ERROR, SAUTH_EMAIL_NOT_EXIST, SAUTH_INQUIRE_ERROR -> R.string.account_or_pwd_error
                SAUTH_EMAIL_NOT_SUPPORT -> R.string.account_not_support
                SAUTH_EMAIL_EXPIRED -> R.string.email_expired
                SAUTH_EMAIL_DISABLE -> R.string.email_disable
                FILE_NOT_FOUND -> R.string.file_not_found
                // Only part of the 1000-range client codes are listed. The codes 1000, 1001, 1003,
                // 1006 to 1009, 1102, 1200 and 1202 reach the else case.
                kVdiskErrorInsufficientDiskSpace -> R.string.local_storage_is_full

                // From here on, the digits in each server constant's name equal its value and
                // appear again in its resource name, which lets the constant, the branch and the
                // string be matched up by number.
                E_10009_SYSTEM_IS_BUSY -> R.string._10009_system_is_busy
                E_10010_JOB_EXPIRED -> R.string._10010_job_expired
                E_10012_ILLEGAL_REQUEST -> R.string._10012_illegal_request
                E_10013_INVALID_WEIBO_USER -> R.string._10013_invalid_weibo_user
                E_10018_REQUEST_BODY_LENGTH_OVER_LIMIT -> R.string._10018_request_body_length_over_limit

                E_20003_USER_DOES_NOT_EXISTS -> R.string._20003_user_does_not_exists
                E_20006_IMAGE_SIZE_TOO_LARGE -> R.string._20006_image_size_too_large
                E_20008_CONTENT_IS_NULL -> R.string._20008_content_is_null
                E_20016_OUT_OF_LIMIT -> R.string._20016_out_of_limit
                E_20017_REPEAT_CONTENT -> R.string._20017_repeat_content
                E_20018_CONTAIN_ILLEGAL_WEBSITE -> R.string._20018_contain_illegal_website
                E_20019_REPEAT_CONTENT -> R.string._20019_repeat_content
                E_20020_CONTAIN_ADVERTISING -> R.string._20020_contain_advertising
                E_20021_CONTAIN_IS_ILLEGAL -> R.string._20021_contain_is_illegal
                E_20031_TEST_AND_VERIFY -> R.string._20031_test_and_verify
                E_20034_ACCOUNT_IS_LOCKED -> R.string._20034_account_is_locked
                E_20035_ACCOUNT_REALNAME_IS_NOT_VERIFY -> R.string._20035_account_realname_is_not_verify
                E_20109_WEIBO_ID_IS_NULL -> R.string._20109_weibo_id_is_null
                E_20111_REPEATED_WEIBO_TEXT -> R.string._20111_repeated_weibo_text

                E_20301_WHO_IS_NOT_YOUR_FOLLOWER -> R.string._20301_who_is_not_your_follower
                E_20302_ILLEGAL_DIRECT_MESSAGE -> R.string._20302_illegal_direct_message
                E_20306_REPEATED_DIRECT_MESSAGE_TEXT -> R.string._20306_repeated_direct_message_text
                E_20308_TOO_MUCH_DIRECT_MESSAGES_WERE_SENDED -> R.string._20308_too_much_direct_messages_were_sended
                E_20311_CONTENT_IS_ILLEGAL -> R.string._20311_content_is_illegal


                E_20403_UID_EXISTS_IN_FILTERED_LIST -> R.string._20403_uid_exists_in_filtered_list
                E_20405_THE_USER_IS_NOT_THE_CURRENT_USER_FRIEND -> R.string._20405_the_user_is_not_the_current_user_friend
                E_20407_THERE_IS_NO_PROPER_UID_TO_PROCESS -> R.string._20407_there_is_no_proper_uid_to_process

                E_20504_CAN_NOT_FOLLOW_YOURSELF -> R.string._20504_can_not_follow_yourself
                E_20505_SOCIAL_GRAPH_UPDATES_OUT_OF_RATE_LIMIT -> R.string._20505_social_graph_updates_out_of_rate_limit
                E_20506_ALREADY_FOLLOWED -> R.string._20506_already_followed
                E_20507_VERIFICATION_CODE_IS_NEEDED -> R.string._20507_verification_code_is_needed
                E_20508_ACCORDING_TO_USER_PRIVACY_SETTINGS_YOU_CAN_NOT_DO_THIS -> R.string._20508_according_to_user_privacy_settings_you_can_not_do_this
                E_20509_PRIVATE_FRIEND_COUNT_IS_OUT_OF_LIMIT -> R.string._20509_private_friend_count_is_out_of_limit
                E_20510_NOT_PRIVATE_FRIEND -> R.string._20510_not_private_friend
                E_20511_ALREADY_FOLLOWED_PRIVATELY -> R.string._20511_already_followed_privately
                E_20512_DELETE_THE_USER_FROM_YOU_BLACKLIST_BEFORE_YOU_FOLLOW_THE_USER -> R.string._20512_delete_the_user_from_you_blacklist_before_you_follow_the_user
                E_20513_FRIEND_COUNT_IS_OUT_OF_LIMIT -> R.string._20513_friend_count_is_out_of_limit
                // This is the only pair of server codes that share a resource, and the combined
                // resource name lists both numbers.
                E_20521_CONCERNED_A_LOT_OF_PEOPLE, E_20524_CONCERNED_A_LOT_OF_PEOPLE -> R.string._20521_or_20524_concerned_a_lot_of_people
                E_20522_NOT_FOLLOWED -> R.string._20522_not_followed
                E_20523_NOT_FOLLOWERS -> R.string._20523_not_followers


                E_21301_AUTH_FAILED -> R.string._21301_auth_failed
                E_21322_REDIRECT_URL_WRONG -> R.string._21322_redirect_url_wrong
                E_21323_REQUEST_ILLEGAL -> R.string._21323_request_illegal
                E_21325_LOGIN_TIMEOUT -> R.string._21325_login_timeout
                // The codes 21325 and 21327 keep separate resources although their constant names
                // read alike, so their texts can be edited independently.
                E_21327_LOGIN_TIMEOUT -> R.string._21327_login_timeout
                E_21331_SYSTEM_BUSY -> R.string._21331_system_busy
                E_21334_ACCOUNT_ERROR -> R.string._21334_account_error
                E_22305_ALREADY_FOLLOW -> R.string._22305_already_follow

                E_40001_SERVER_NO_RESPONSE -> R.string._40001_server_no_response
                E_40002_INVALIDATE_PATH -> R.string._40002_invalidate_path
                E_40003_PATH_NOT_EXIST -> R.string._40003_path_not_exist


                E_40101_INVALIDATE_TOKEN -> R.string._40101_invalidate_token
                E_40102_TOKEN_INVALIDATION_FAILED -> R.string._40102_token_invalidation_failed
                E_40103_TOKEN_INVALIDATION_FAILED -> R.string._40103_token_invalidation_failed

                E_40301_ACCESS_FORBIDDEN -> R.string._40301_access_forbidden
                E_40303_INVALIDATE_OPERATION -> R.string._40303_invalidate_operation
                E_40304_SHARE_NOT_ALLOWED -> R.string._40304_share_not_allowed
                E_40305_USE_NOT_ALLOWED -> R.string._40305_use_not_allowed
                E_40306_OPERATION_CANNOT_REPEATED -> R.string._40306_operation_cannot_repeated
                E_40307_EVENT_ID_IS_OLD -> R.string._40307_event_id_is_old
                E_40308_ANOTHER_OPERATION_IN_PROGRESS -> R.string._40308_another_operation_in_progress
                E_40309_UPLOAD_MERGE_FAILED -> R.string._40309_upload_merge_failed
                E_40310_CHECK_MD5_FAILED -> R.string._40310_check_md5_failed
                E_40311_IP_NOT_ALLOWED_TO_ACCESS -> R.string._40311_ip_not_allowed_to_access
                E_40312_SHARE_FOLDER_NOT_ALLOWED -> R.string._40312_share_folder_not_allowed
                E_40313_SHARE_TOO_MANY_FILES -> R.string._40313_share_too_many_files
                E_40314_SAME_FILE_ALREADY_EXIST_IN_THE_SPECIFIED_PATH -> R.string._40314_same_file_already_exist_in_the_specified_path
                E_40315_SAME_DIR_ALREADY_EXIST_IN_THE_SPECIFIED_PATH -> R.string._40315_same_dir_already_exist_in_the_specified_path
                E_40317_ACCOUNT_IS_NOT_WEIBO_USER_OR_FORBIDDEN -> R.string._40317_account_is_not_weibo_user_or_forbidden
                E_40318_SHARED_FOLDER_FILE_IS_NOT_ALLOWED_TO_CANCEL_SHARE -> R.string._40318_shared_folder_file_is_not_allowed_to_cancel_share
                E_40326_USER_LOGGED_OFF -> R.string._40326_user_logged_off
                // Sits after 40326 rather than next to 40301. Because labels are distinct, this
                // placement has no effect, but the table is not in strict numeric order, so search
                // by name when editing.
                E_40302_FILE_ALREADY_EXIST -> R.string._40302_file_already_exist


                E_40401_USER_NOT_FOUND -> R.string._40401_user_not_found
                E_40403_NO_FILE_FOUND_IN_THE_SPECIFIED_PATH -> R.string._40403_no_file_found_in_the_specified_path
                E_40402_PARENT_PATH_NOT_EXIST -> R.string._40402_parent_path_not_exist
                E_40404_REVISION_NOT_EXIST -> R.string._40404_revision_not_exist
                E_40405_REFERENCE_FILE_NOT_FOUND -> R.string._40405_reference_file_not_found
                E_40406_REFERENCE_FILE_NOT_FOUND -> R.string._40406_reference_file_not_found
                E_40407_NO_FILE_STREAM -> R.string._40407_no_file_stream
                E_40410_NO_CATEGORY -> R.string._40410_no_category
                E_40411_NO_ONLINE_READABLE_FILE -> R.string._40411_no_online_readable_file

                E_40601_MAXIMUM_NUMBER_OF_FOLDERS_WITHIN_ONE_FOLDER_EXCEEDED -> R.string._40601_maximum_number_of_folders_within_one_folder_exceeded
                E_40602_MAXIMUM_NUMBER_OF_FILES_WITHIN_ONE_FOLDER_EXCEEDED -> R.string._40602_maximum_number_of_files_within_one_folder_exceeded
                E_40603_TOO_MANY_OPERATIONS -> R.string._40603_too_many_operations
                E_40604_ONLY_ONE_FILE_SUPPORTED -> R.string._40604_only_one_file_supported
                E_40605_ONLY_ONE_FOLDER_SUPPORTED -> R.string._40605_only_one_folder_supported
                E_40606_MAX_MEMBERS_IN_FOLDER -> R.string._40606_max_members_in_folder
                E_40607_CANNOT_ADD_MORE_FILE_IN_FOLDER -> R.string._40607_cannot_add_more_file_in_folder
                E_40608_FILE_TOO_BIG_TO_UPLOAD -> R.string._40608_file_too_big_to_upload
                E_40609_FORMAT_NOT_SUPPORT -> R.string._40609_format_not_support
                E_40610_ONLY_LIST_SHARED_FOLDER -> R.string._40610_only_list_shared_folder
                E_40611_NO_CONTENT_FOR_THE_RESOURCE -> R.string._40611_no_content_for_the_resource
                E_40612_TOO_MANY_REQUESTS -> R.string._40612_too_many_requests
                E_40613_OPERATION_ON_ROOT_IS_FORBIDDEN -> R.string._40613_operation_on_root_is_forbidden
                E_40614_NO_RECORD_OF_ACTIONABLE -> R.string._40614_no_record_of_actionable
                E_40615_NOT_SUPPORT_THE_OPERATION -> R.string._40615_not_support_the_operation
                E_40616_VERSION_INFO_OUT_OF_DATE -> R.string._40616_version_info_out_of_date
                E_40617_MEMBER_ALREADY_SHARED -> R.string._40617_member_already_shared
                E_40618_MEMBER_SIZE_TO_BIG -> R.string._40618_member_size_to_big
                E_40619_MEMBER_NOT_SHARED -> R.string._40619_member_not_shared
                E_40620_MAX_FRIENDS_HAS_BEEN_SELECTED -> R.string._40620_max_friends_has_been_selected
                E_40622_SHARED_FILE_OR_FOLDER_HAS_BEEN_FORBIDDEN -> R.string._40622_shared_file_or_folder_has_been_forbidden
                E_40623_TASK_HAS_BEEN_COMPLETED -> R.string._40623_task_has_been_completed
                E_40625_TASK_HAS_NOT_BEEN_RECEIVED -> R.string._40625_task_has_not_been_received
                E_40626_MAXIMUM_NUMBER_OF_USERS_TO_SUBSCRIBE_EACH_TIME_EXCEEDED -> R.string._40626_maximum_number_of_users_to_subscribe_each_time_exceeded
                E_40627_TOTAL_NUMBER_OF_USERS_TO_SUBSCRIBE_EXCEEDED -> R.string._40627_total_number_of_users_to_subscribe_exceeded
                E_40628_DO_NOT_FOLLOW_YOURSELF -> R.string._40628_do_not_follow_yourself
                E_40631_CONTENT_IS_BEING_AUDITED -> R.string._40631_content_is_being_audited

                E_41001_UPLOAD_FAILED -> R.string._41001_upload_failed
                E_41501_FILE_TOO_BIG_TO_SHOW_THUMBNAIL -> R.string._41501_file_too_big_to_show_thumbnail

                E_50001_SYSTEM_ERROR -> R.string._50001_system_error
                E_50002_UPLOAD_FAILED -> R.string._50002_upload_failed
                E_50003_FILE_NOT_STORED -> R.string._50003_file_not_stored
                E_50004_UPLOAD_INTERRUPT -> R.string._50004_upload_interrupt
                E_50401_API_VALIDATE_FAILED -> R.string._50401_api_validate_failed
                E_50402_API_CALLBACK_FAILED -> R.string._50402_api_callback_failed
                E_50403_SYSTEM_ERROR -> R.string._50403_system_error
                // Any code without a branch above, including 0 and negative values, falls to
                // R.string.unknow_error. The return step then uses that resource as the marker for
                // "no local text".
                E_50701_VDISK_STORAGE_IS_FULL -> R.string._50701_vdisk_storage_is_full


                else -> R.string.unknow_error
            }

            // The given message is used only for codes without a local string
            return if (msg.isNullOrEmpty() || res != R.string.unknow_error) {
                // Reached when msg is null or empty, or when the table found a specific resource.
                // For example, messageFor(40003, "boom") returns the path_not_exist text and
                // messageFor(99999, null) returns the unknow_error text. Since unknow_error
                // doubles as the not-found marker, a code mapped explicitly to it would also let
                // the passed text through.
                BaseApp.INSTANCE.getString(res)
            } else {
                // Reached only for a code with no branch and a non-empty msg. For example,
                // messageFor(12345, "busy") returns "busy" unchanged and untranslated.
                msg
            }
        }

        // UNKNOWN_ERROR is the default code of the one-argument constructor. No branch matches it,
        // so without passed text it yields the unknow_error string, and with text, through the
        // ApiError constructor, that text.
        const val UNKNOWN_ERROR = 0
        const val OTHER_ERROR = 1102
        const val kVdiskErrorFileNotFound = 1001
        const val kVdiskErrorGenericError = 1000
        const val kSinaWeiboSDKErrorCodeSSOParamsError = 1202
        const val kSinaWeiboSDKErrorCodeParseError = 1200
        const val kVdiskErrorInsufficientDiskSpace = 1002
        const val kVdiskErrorIllegalFileType = 1003
        const val kVdiskErrorInvalidResponse = 1004
        const val kVdiskErrorGetFileAttributesFailure = 1007
        const val kVdiskErrorMd5NotMatched = 1009
        const val kVdiskErrorS3URLExpired = 1008
        const val kVdiskErrorFileContentLengthNotMatch = 1006
        // kVdiskErrorSessionError and UNLINKED_ERROR on the next line both equal 1005, so a check
        // against either name matches the same code. The table lists only UNLINKED_ERROR, so
        // changing one of the two values alone would split them, and the other name would reach
        // the else case.
        const val kVdiskErrorSessionError = 1005
        const val UNLINKED_ERROR = 1005
        const val FILE_TOO_BIG_ERROR = 1100
        const val PARTIAL_FILE_ERROR = 1101
        const val FILE_NOT_FOUND = 1103
        const val DOWNLOAD_FILE_ALREADY_EXIST = 1104

        // Transport error types occupy 1 to 11. They overlap neither the 1000-range client codes
        // nor the five-digit server codes, so all of them can share the single code property
        // without ambiguity.
        const val VdiskConnectionFailureErrorType = 1
        const val VdiskRequestTimedOutErrorType = 2
        const val VdiskAuthenticationErrorType = 3
        const val VdiskRequestCancelledErrorType = 4
        const val VdiskUnableToCreateRequestErrorType = 5
        const val VdiskInternalErrorWhileBuildingRequestType = 6
        const val VdiskInternalErrorWhileApplyingCredentialsType = 7
        const val VdiskFileManagementError = 8
        const val VdiskTooMuchRedirectionErrorType = 9
        const val VdiskUnhandledExceptionError = 10
        const val VdiskCompressionError = 11

        // Sign-in codes: 10521, 10522 and 11502 share one message, while 10523, 11506 and 11507
        // each have their own resource.
        const val SAUTH_PWD_ERROR = 10521
        const val SAUTH_EMAIL_NOT_EXIST = 10522
        const val SAUTH_INQUIRE_ERROR = 11502
        const val SAUTH_EMAIL_NOT_SUPPORT = 10523
        const val SAUTH_EMAIL_EXPIRED = 11506
        const val SAUTH_EMAIL_DISABLE = 11507

        // Every server constant from here down has its own branch in the table. A new code
        // therefore needs a constant, a resource and a branch; without the branch it gets the
        // generic text or the passed-in text.
        const val E_10009_SYSTEM_IS_BUSY = 10009
        const val E_10010_JOB_EXPIRED = 10010
        const val E_10012_ILLEGAL_REQUEST = 10012
        const val E_10013_INVALID_WEIBO_USER = 10013
        const val E_10018_REQUEST_BODY_LENGTH_OVER_LIMIT = 10018

        const val E_20003_USER_DOES_NOT_EXISTS = 20003
        const val E_20006_IMAGE_SIZE_TOO_LARGE = 20006
        const val E_20008_CONTENT_IS_NULL = 20008
        const val E_20016_OUT_OF_LIMIT = 20016
        const val E_20017_REPEAT_CONTENT = 20017
        const val E_20018_CONTAIN_ILLEGAL_WEBSITE = 20018
        const val E_20019_REPEAT_CONTENT = 20019
        const val E_20020_CONTAIN_ADVERTISING = 20020
        const val E_20021_CONTAIN_IS_ILLEGAL = 20021
        const val E_20031_TEST_AND_VERIFY = 20031
        const val E_20034_ACCOUNT_IS_LOCKED = 20034
        const val E_20035_ACCOUNT_REALNAME_IS_NOT_VERIFY = 20035
        const val E_20109_WEIBO_ID_IS_NULL = 20109
        const val E_20111_REPEATED_WEIBO_TEXT = 20111

        const val E_20301_WHO_IS_NOT_YOUR_FOLLOWER = 20301
        const val E_20302_ILLEGAL_DIRECT_MESSAGE = 20302
        const val E_20306_REPEATED_DIRECT_MESSAGE_TEXT = 20306
        const val E_20308_TOO_MUCH_DIRECT_MESSAGES_WERE_SENDED = 20308
        const val E_20311_CONTENT_IS_ILLEGAL = 20311

        const val E_20403_UID_EXISTS_IN_FILTERED_LIST = 20403
        const val E_20405_THE_USER_IS_NOT_THE_CURRENT_USER_FRIEND = 20405
        const val E_20407_THERE_IS_NO_PROPER_UID_TO_PROCESS = 20407

        const val E_20504_CAN_NOT_FOLLOW_YOURSELF = 20504
        const val E_20505_SOCIAL_GRAPH_UPDATES_OUT_OF_RATE_LIMIT = 20505
        const val E_20506_ALREADY_FOLLOWED = 20506
        const val E_20507_VERIFICATION_CODE_IS_NEEDED = 20507
        const val E_20508_ACCORDING_TO_USER_PRIVACY_SETTINGS_YOU_CAN_NOT_DO_THIS = 20508
        const val E_20509_PRIVATE_FRIEND_COUNT_IS_OUT_OF_LIMIT = 20509
        const val E_20510_NOT_PRIVATE_FRIEND = 20510
        const val E_20511_ALREADY_FOLLOWED_PRIVATELY = 20511
        const val E_20512_DELETE_THE_USER_FROM_YOU_BLACKLIST_BEFORE_YOU_FOLLOW_THE_USER = 20512

        const val E_20513_FRIEND_COUNT_IS_OUT_OF_LIMIT = 20513

        // The first and last constants of this block, 20521 and 20524, map to one combined
        // resource. The two codes between them, 20522 and 20523, each have their own.
        const val E_20521_CONCERNED_A_LOT_OF_PEOPLE = 20521
        const val E_20522_NOT_FOLLOWED = 20522
        const val E_20523_NOT_FOLLOWERS = 20523
        const val E_20524_CONCERNED_A_LOT_OF_PEOPLE = 20524


        const val E_21301_AUTH_FAILED = 21301
        const val E_21322_REDIRECT_URL_WRONG = 21322
        const val E_21323_REQUEST_ILLEGAL = 21323
        const val E_21325_LOGIN_TIMEOUT = 21325
        const val E_21327_LOGIN_TIMEOUT = 21327
        const val E_21331_SYSTEM_BUSY = 21331
        const val E_21334_ACCOUNT_ERROR = 21334
        const val E_22305_ALREADY_FOLLOW = 22305

        // The 4xxxx constants are grouped by their first three digits, the same grouping the when
        // table uses. Gaps inside a group have no constant and reach the else case.
        const val E_40001_SERVER_NO_RESPONSE = 40001
        const val E_40002_INVALIDATE_PATH = 40002
        const val E_40003_PATH_NOT_EXIST = 40003

        const val E_40101_INVALIDATE_TOKEN = 40101
        const val E_40102_TOKEN_INVALIDATION_FAILED = 40102
        const val E_40103_TOKEN_INVALIDATION_FAILED = 40103

        // 40302 is declared here in numeric order but matched at the end of its block in the
        // table.
        const val E_40301_ACCESS_FORBIDDEN = 40301
        const val E_40302_FILE_ALREADY_EXIST = 40302
        const val E_40303_INVALIDATE_OPERATION = 40303
        const val E_40304_SHARE_NOT_ALLOWED = 40304
        const val E_40305_USE_NOT_ALLOWED = 40305
        const val E_40306_OPERATION_CANNOT_REPEATED = 40306
        const val E_40307_EVENT_ID_IS_OLD = 40307
        const val E_40308_ANOTHER_OPERATION_IN_PROGRESS = 40308
        const val E_40309_UPLOAD_MERGE_FAILED = 40309
        const val E_40310_CHECK_MD5_FAILED = 40310
        const val E_40311_IP_NOT_ALLOWED_TO_ACCESS = 40311
        const val E_40312_SHARE_FOLDER_NOT_ALLOWED = 40312
        const val E_40313_SHARE_TOO_MANY_FILES = 40313
        const val E_40314_SAME_FILE_ALREADY_EXIST_IN_THE_SPECIFIED_PATH = 40314
        const val E_40315_SAME_DIR_ALREADY_EXIST_IN_THE_SPECIFIED_PATH = 40315


        const val E_40317_ACCOUNT_IS_NOT_WEIBO_USER_OR_FORBIDDEN = 40317
        const val E_40318_SHARED_FOLDER_FILE_IS_NOT_ALLOWED_TO_CANCEL_SHARE = 40318
        const val E_40326_USER_LOGGED_OFF = 40326

        // 40403 is declared before 40402, here and in the table. Codes 40408 and 40409 have no
        // constant, so if received they reach the else case.
        const val E_40401_USER_NOT_FOUND = 40401
        const val E_40403_NO_FILE_FOUND_IN_THE_SPECIFIED_PATH = 40403
        const val E_40402_PARENT_PATH_NOT_EXIST = 40402
        const val E_40404_REVISION_NOT_EXIST = 40404
        const val E_40405_REFERENCE_FILE_NOT_FOUND = 40405
        const val E_40406_REFERENCE_FILE_NOT_FOUND = 40406
        const val E_40407_NO_FILE_STREAM = 40407
        const val E_40410_NO_CATEGORY = 40410
        const val E_40411_NO_ONLINE_READABLE_FILE = 40411

        // The numbering skips 40621, 40624, 40629 and 40630. If the server sends one of these, the
        // result is the server's own text or the unknow_error text.
        const val E_40601_MAXIMUM_NUMBER_OF_FOLDERS_WITHIN_ONE_FOLDER_EXCEEDED = 40601
        const val E_40602_MAXIMUM_NUMBER_OF_FILES_WITHIN_ONE_FOLDER_EXCEEDED = 40602
        const val E_40603_TOO_MANY_OPERATIONS = 40603
        const val E_40604_ONLY_ONE_FILE_SUPPORTED = 40604
        const val E_40605_ONLY_ONE_FOLDER_SUPPORTED = 40605
        const val E_40606_MAX_MEMBERS_IN_FOLDER = 40606
        const val E_40607_CANNOT_ADD_MORE_FILE_IN_FOLDER = 40607
        const val E_40608_FILE_TOO_BIG_TO_UPLOAD = 40608
        const val E_40609_FORMAT_NOT_SUPPORT = 40609
        const val E_40610_ONLY_LIST_SHARED_FOLDER = 40610
        const val E_40611_NO_CONTENT_FOR_THE_RESOURCE = 40611
        const val E_40612_TOO_MANY_REQUESTS = 40612
        const val E_40613_OPERATION_ON_ROOT_IS_FORBIDDEN = 40613
        const val E_40614_NO_RECORD_OF_ACTIONABLE = 40614
        const val E_40615_NOT_SUPPORT_THE_OPERATION = 40615
        const val E_40616_VERSION_INFO_OUT_OF_DATE = 40616
        const val E_40617_MEMBER_ALREADY_SHARED = 40617
        const val E_40618_MEMBER_SIZE_TO_BIG = 40618
        const val E_40619_MEMBER_NOT_SHARED = 40619
        const val E_40620_MAX_FRIENDS_HAS_BEEN_SELECTED = 40620
        const val E_40622_SHARED_FILE_OR_FOLDER_HAS_BEEN_FORBIDDEN = 40622
        const val E_40623_TASK_HAS_BEEN_COMPLETED = 40623
        const val E_40625_TASK_HAS_NOT_BEEN_RECEIVED = 40625
        const val E_40626_MAXIMUM_NUMBER_OF_USERS_TO_SUBSCRIBE_EACH_TIME_EXCEEDED = 40626
        const val E_40627_TOTAL_NUMBER_OF_USERS_TO_SUBSCRIBE_EXCEEDED = 40627
        const val E_40628_DO_NOT_FOLLOW_YOURSELF = 40628
        const val E_40631_CONTENT_IS_BEING_AUDITED = 40631


        // These two codes each sit alone in their hundred-block, with their own branches just
        // before the 5xxxx block in the table.
        const val E_41001_UPLOAD_FAILED = 41001
        const val E_41501_FILE_TOO_BIG_TO_SHOW_THUMBNAIL = 41501

        // The 5xxxx codes end the table. 50701 is the last constant and the last explicit branch
        // before the else case.
        const val E_50001_SYSTEM_ERROR = 50001
        const val E_50002_UPLOAD_FAILED = 50002
        const val E_50003_FILE_NOT_STORED = 50003
        const val E_50004_UPLOAD_INTERRUPT = 50004
        const val E_50401_API_VALIDATE_FAILED = 50401
        const val E_50402_API_CALLBACK_FAILED = 50402
        const val E_50403_SYSTEM_ERROR = 50403
        const val E_50701_VDISK_STORAGE_IS_FULL = 50701
    }
}
