/*
 * Maps layout resource ids to data-binding classes for 69 layouts, and maps tag strings and small
 * integer ids back to layout ids and names, as a DataBinderMapper subclass. In getDataBinder, a
 * resource id goes through layoutIds to a local number, the switch picks that number's case, and
 * the view's tag must equal that case's string before a new binding is returned. getLayoutId goes
 * from a tag string to a resource id through tagToLayoutId, and convertBrIdToString reads a name
 * from brIdToName. All three static tables are filled once in static initializers and are only
 * read after that. collectDependencies returns four mappers from other packages.
 */
package com.sina.vdisk2;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sina.vdisk2.databinding.ActivityAboutBindingImpl;
import com.sina.vdisk2.databinding.ActivityAdBindingImpl;
import com.sina.vdisk2.databinding.ActivityBackupContactsBindingImpl;
import com.sina.vdisk2.databinding.ActivityDocumnetViewBindingImpl;
import com.sina.vdisk2.databinding.ActivityFeedbackBindingImpl;
import com.sina.vdisk2.databinding.ActivityFileSearchBindingImpl;
import com.sina.vdisk2.databinding.ActivityFolderChooserBindingImpl;
import com.sina.vdisk2.databinding.ActivityGuideBindingImpl;
import com.sina.vdisk2.databinding.ActivityImageBrowserBindingImpl;
import com.sina.vdisk2.databinding.ActivityLoginBindingImpl;
import com.sina.vdisk2.databinding.ActivityMailLoginBindingImpl;
import com.sina.vdisk2.databinding.ActivityMainBindingImpl;
import com.sina.vdisk2.databinding.ActivityMySubscriptionsBindingImpl;
import com.sina.vdisk2.databinding.ActivityPersonalPrivacyBindingImpl;
import com.sina.vdisk2.databinding.ActivityShareFileBindingImpl;
import com.sina.vdisk2.databinding.ActivityShareFileSearchBindingImpl;
import com.sina.vdisk2.databinding.ActivityShareManageBindingImpl;
import com.sina.vdisk2.databinding.ActivityShareUserBindingImpl;
import com.sina.vdisk2.databinding.ActivityShutdownNormalBindingImpl;
import com.sina.vdisk2.databinding.ActivityShutdownShowBindingImpl;
import com.sina.vdisk2.databinding.ActivitySplashBindingImpl;
import com.sina.vdisk2.databinding.ActivityUploadListBindingImpl;
import com.sina.vdisk2.databinding.ActivityWebviewBindingImpl;
import com.sina.vdisk2.databinding.DialogShareBindingImpl;
import com.sina.vdisk2.databinding.ErrorPageBindingImpl;
import com.sina.vdisk2.databinding.FragmentDownloadListBindingImpl;
import com.sina.vdisk2.databinding.FragmentFileListBindingImpl;
import com.sina.vdisk2.databinding.FragmentMoreBindingImpl;
import com.sina.vdisk2.databinding.FragmentSearchResoueceBindingImpl;
import com.sina.vdisk2.databinding.FragmentSplashAdGdtBindingImpl;
import com.sina.vdisk2.databinding.FragmentSplashAdSaxBindingImpl;
import com.sina.vdisk2.databinding.ItemAdBindingImpl;
import com.sina.vdisk2.databinding.ItemAddPicBindingImpl;
import com.sina.vdisk2.databinding.ItemClearAllBindingImpl;
import com.sina.vdisk2.databinding.ItemDividerBindingImpl;
import com.sina.vdisk2.databinding.ItemDownloadBindingImpl;
import com.sina.vdisk2.databinding.ItemEmptyTextBindingImpl;
import com.sina.vdisk2.databinding.ItemFileBindingImpl;
import com.sina.vdisk2.databinding.ItemFileTitleBarBindingImpl;
import com.sina.vdisk2.databinding.ItemHotfileBindingImpl;
import com.sina.vdisk2.databinding.ItemHotfileTitleBindingImpl;
import com.sina.vdisk2.databinding.ItemMoreBigBindingImpl;
import com.sina.vdisk2.databinding.ItemMoreBindingImpl;
import com.sina.vdisk2.databinding.ItemMySubscriptionsBindingImpl;
import com.sina.vdisk2.databinding.ItemSearchNotAllowedBindingImpl;
import com.sina.vdisk2.databinding.ItemSearchWordBindingImpl;
import com.sina.vdisk2.databinding.ItemShareBindingImpl;
import com.sina.vdisk2.databinding.ItemShareFolderBindingImpl;
import com.sina.vdisk2.databinding.ItemSharefileEmptyBindingImpl;
import com.sina.vdisk2.databinding.ItemSharefileHeaderBindingImpl;
import com.sina.vdisk2.databinding.ItemSharefileUserBindingImpl;
import com.sina.vdisk2.databinding.ItemShareuserHeaderBindingImpl;
import com.sina.vdisk2.databinding.ItemSuffixesBindingImpl;
import com.sina.vdisk2.databinding.ItemTagBindingImpl;
import com.sina.vdisk2.databinding.LayoutEmptyFolderBindingImpl;
import com.sina.vdisk2.databinding.LayoutRenewalRemindBindingImpl;
import com.sina.vdisk2.databinding.LayoutTitleBarBindingImpl;
import com.sina.vdisk2.databinding.ActivityOtherFilePerviewBindingImpl;
import com.sina.vdisk2.databinding.ActivityPdfReaderBindingImpl;
import com.sina.vdisk2.databinding.ActivityRobotCheckBindingImpl;
import com.sina.vdisk2.databinding.ActivitySettingPersonalizedBindingImpl;
import com.sina.vdisk2.databinding.ActivitySettingResetPrivacyProtocolBindingImpl;
import com.sina.vdisk2.databinding.ActivitySystemPermissionSettingBindingImpl;
import com.sina.vdisk2.databinding.FragmentSplashAdCsjBindingImpl;
import com.sina.vdisk2.databinding.ItemPermissionSettingBindingImpl;
import com.sina.vdisk2.databinding.ItemSettingSwitchBindingImpl;
import com.sina.vdisk2.databinding.LayoutToolbarBindingImpl;
import com.sina.vdisk2.databinding.LayoutToolbarPermissionBindingImpl;
import com.sina.vdisk2.databinding.LayoutToolbarSettingBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class keeps no instance fields, so every instance gives the same answers, and calls from
 * several threads share only the static tables. Each layout is known under three keys: its
 * R.layout resource id, its local number from 1 to 69, and its tag string of the form
 * layout/name_0. getDataBinder goes from resource id to local number to binding class, and
 * getLayoutId goes from tag string back to resource id. For an id it does not know, getDataBinder
 * returns null instead of throwing.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * These are local numbers for each layout, dense from 1 to 69. Zero must stay unused, since it
     * is what layoutIds.get gives for an unknown key. Adding a layout takes five steps: a new
     * constant, a put into layoutIds, a case in getDataBinder, an entry in LayoutTagLookup, and an
     * import of its binding class. Leaving any one out makes that layout return null, return 0,
     * throw, or fail to compile.
     */
    private static final int LAYOUT_ACTIVITYABOUT = 1;
    /**
     * Each number is fixed by its position in this list and by nothing in the resource itself;
     * LAYOUT_ACTIVITYAD is 2 only because it follows LAYOUT_ACTIVITYABOUT. Renumbering is harmless
     * as long as the put into layoutIds and the case label both use the constant by name, as every
     * line below does, and the values stay distinct. Two equal constants would give the switch
     * duplicate case labels, which does not compile.
     */
    private static final int LAYOUT_ACTIVITYAD = 2;
    private static final int LAYOUT_ACTIVITYBACKUPCONTACTS = 3;
    private static final int LAYOUT_ACTIVITYDOCUMNETVIEW = 4;
    private static final int LAYOUT_ACTIVITYFEEDBACK = 5;
    private static final int LAYOUT_ACTIVITYFILESEARCH = 6;
    private static final int LAYOUT_ACTIVITYFOLDERCHOOSER = 7;
    private static final int LAYOUT_ACTIVITYGUIDE = 8;
    private static final int LAYOUT_ACTIVITYIMAGEBROWSER = 9;
    private static final int LAYOUT_ACTIVITYLOGIN = 10;
    private static final int LAYOUT_ACTIVITYMAILLOGIN = 11;
    private static final int LAYOUT_ACTIVITYMAIN = 12;
    private static final int LAYOUT_ACTIVITYMYSUBSCRIPTIONS = 13;
    private static final int LAYOUT_ACTIVITYPERSONALPRIVACY = 14;
    private static final int LAYOUT_ACTIVITYSHAREFILE = 15;
    private static final int LAYOUT_ACTIVITYSHAREFILESEARCH = 16;
    private static final int LAYOUT_ACTIVITYSHAREMANAGE = 17;
    private static final int LAYOUT_ACTIVITYSHAREUSER = 18;
    private static final int LAYOUT_ACTIVITYSHUTDOWNNORMAL = 19;
    private static final int LAYOUT_ACTIVITYSHUTDOWNSHOW = 20;
    private static final int LAYOUT_ACTIVITYSPLASH = 21;
    private static final int LAYOUT_ACTIVITYUPLOADLIST = 22;
    private static final int LAYOUT_ACTIVITYWEBVIEW = 23;
    private static final int LAYOUT_DIALOGSHARE = 24;
    private static final int LAYOUT_ERRORPAGE = 25;
    private static final int LAYOUT_FRAGMENTDOWNLOADLIST = 26;
    private static final int LAYOUT_FRAGMENTFILELIST = 27;
    private static final int LAYOUT_FRAGMENTMORE = 28;
    private static final int LAYOUT_FRAGMENTSEARCHRESOUECE = 29;
    private static final int LAYOUT_FRAGMENTSPLASHADGDT = 30;
    private static final int LAYOUT_FRAGMENTSPLASHADSAX = 31;
    /**
     * The names item_ad and item_add_pic, numbers 32 and 33, share a prefix. Nothing here matches
     * by prefix: layoutIds compares whole resource ids and each case compares the whole tag
     * string, so layout/item_add_pic_0 never satisfies the item_ad case.
     */
    private static final int LAYOUT_ITEMAD = 32;
    private static final int LAYOUT_ITEMADDPIC = 33;
    private static final int LAYOUT_ITEMCLEARALL = 34;
    private static final int LAYOUT_ITEMDIVIDER = 35;
    private static final int LAYOUT_ITEMDOWNLOAD = 36;
    private static final int LAYOUT_ITEMEMPTYTEXT = 37;
    private static final int LAYOUT_ITEMFILE = 38;
    private static final int LAYOUT_ITEMFILETITLEBAR = 39;
    private static final int LAYOUT_ITEMHOTFILE = 40;
    private static final int LAYOUT_ITEMHOTFILETITLE = 41;
    private static final int LAYOUT_ITEMMORE = 42;
    /**
     * The constants follow the order of the layout names, so item_more at 42 comes before
     * item_more_big at 43. The import list above puts ItemMoreBigBindingImpl before
     * ItemMoreBindingImpl, but import order has no effect on any lookup.
     */
    private static final int LAYOUT_ITEMMOREBIG = 43;
    private static final int LAYOUT_ITEMMYSUBSCRIPTIONS = 44;
    private static final int LAYOUT_ITEMSEARCHNOTALLOWED = 45;
    private static final int LAYOUT_ITEMSEARCHWORD = 46;
    private static final int LAYOUT_ITEMSHARE = 47;
    private static final int LAYOUT_ITEMSHAREFOLDER = 48;
    private static final int LAYOUT_ITEMSHAREFILEEMPTY = 49;
    private static final int LAYOUT_ITEMSHAREFILEHEADER = 50;
    private static final int LAYOUT_ITEMSHAREFILEUSER = 51;
    private static final int LAYOUT_ITEMSHAREUSERHEADER = 52;
    private static final int LAYOUT_ITEMSUFFIXES = 53;
    private static final int LAYOUT_ITEMTAG = 54;
    private static final int LAYOUT_LAYOUTEMPTYFOLDER = 55;
    private static final int LAYOUT_LAYOUTRENEWALREMIND = 56;
    private static final int LAYOUT_LAYOUTTITLEBAR = 57;
    /**
     * Alphabetical order starts again here. Numbers 1 to 57 run from activity_about to
     * layout_title_bar, and 58 to 69 run alphabetically again from activity_other_file_perview to
     * layout_toolbar_setting. The order of the values has no effect on lookup, because layoutIds
     * is keyed by resource id and the switch jumps straight to its label.
     */
    private static final int LAYOUT_ACTIVITYOTHERFILEPERVIEW = 58;
    private static final int LAYOUT_ACTIVITYPDFREADER = 59;
    private static final int LAYOUT_ACTIVITYROBOTCHECK = 60;
    private static final int LAYOUT_ACTIVITYSETTINGPERSONALIZED = 61;
    private static final int LAYOUT_ACTIVITYSETTINGRESETPRIVACYPROTOCOL = 62;
    private static final int LAYOUT_ACTIVITYSYSTEMPERMISSIONSETTING = 63;
    /**
     * fragment_splash_ad_csj has number 64, far from fragment_splash_ad_gdt at 30 and
     * fragment_splash_ad_sax at 31. These are three separate layouts with separate tags and
     * binding classes, and the gaps between related numbers carry no meaning.
     */
    private static final int LAYOUT_FRAGMENTSPLASHADCSJ = 64;
    private static final int LAYOUT_ITEMPERMISSIONSETTING = 65;
    private static final int LAYOUT_ITEMSETTINGSWITCH = 66;
    private static final int LAYOUT_LAYOUTTOOLBAR = 67;
    private static final int LAYOUT_LAYOUTTOOLBARPERMISSION = 68;
    /**
     * The highest constant, 69, equals the number of layouts and the initial capacity given to
     * layoutIds and tagToLayoutId. The three must change together, or the tables grow while being
     * filled.
     */
    private static final int LAYOUT_LAYOUTTOOLBARSETTING = 69;

    /**
     * The initial capacity of 69 equals the number of puts below, so filling the table never
     * regrows it. The table is written only in the static initializer and only read afterwards.
     * Class initialization makes the filled table visible to every thread with no locking.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(69);

    static {
        // Keys are resource ids read from the R.layout class, and values are the local numbers
        // above. SparseIntArray keeps its keys sorted and finds them by binary search, so these
        // puts may come in any order, and a lookup among 69 keys takes at most seven comparisons.
        // For example, after this line layoutIds.get(R.layout.activity_about) returns 1.
        layoutIds.put(com.sina.VDisk.R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
        layoutIds.put(com.sina.VDisk.R.layout.activity_ad, LAYOUT_ACTIVITYAD);
        layoutIds.put(com.sina.VDisk.R.layout.activity_backup_contacts, LAYOUT_ACTIVITYBACKUPCONTACTS);
        layoutIds.put(com.sina.VDisk.R.layout.activity_documnet_view, LAYOUT_ACTIVITYDOCUMNETVIEW);
        layoutIds.put(com.sina.VDisk.R.layout.activity_feedback, LAYOUT_ACTIVITYFEEDBACK);
        layoutIds.put(com.sina.VDisk.R.layout.activity_file_search, LAYOUT_ACTIVITYFILESEARCH);
        layoutIds.put(com.sina.VDisk.R.layout.activity_folder_chooser, LAYOUT_ACTIVITYFOLDERCHOOSER);
        layoutIds.put(com.sina.VDisk.R.layout.activity_guide, LAYOUT_ACTIVITYGUIDE);
        layoutIds.put(com.sina.VDisk.R.layout.activity_image_browser, LAYOUT_ACTIVITYIMAGEBROWSER);
        layoutIds.put(com.sina.VDisk.R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
        layoutIds.put(com.sina.VDisk.R.layout.activity_mail_login, LAYOUT_ACTIVITYMAILLOGIN);
        layoutIds.put(com.sina.VDisk.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        layoutIds.put(com.sina.VDisk.R.layout.activity_my_subscriptions, LAYOUT_ACTIVITYMYSUBSCRIPTIONS);
        layoutIds.put(com.sina.VDisk.R.layout.activity_personal_privacy, LAYOUT_ACTIVITYPERSONALPRIVACY);
        layoutIds.put(com.sina.VDisk.R.layout.activity_share_file, LAYOUT_ACTIVITYSHAREFILE);
        layoutIds.put(com.sina.VDisk.R.layout.activity_share_file_search, LAYOUT_ACTIVITYSHAREFILESEARCH);
        layoutIds.put(com.sina.VDisk.R.layout.activity_share_manage, LAYOUT_ACTIVITYSHAREMANAGE);
        layoutIds.put(com.sina.VDisk.R.layout.activity_share_user, LAYOUT_ACTIVITYSHAREUSER);
        layoutIds.put(com.sina.VDisk.R.layout.activity_shutdown_normal, LAYOUT_ACTIVITYSHUTDOWNNORMAL);
        layoutIds.put(com.sina.VDisk.R.layout.activity_shutdown_show, LAYOUT_ACTIVITYSHUTDOWNSHOW);
        layoutIds.put(com.sina.VDisk.R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
        layoutIds.put(com.sina.VDisk.R.layout.activity_upload_list, LAYOUT_ACTIVITYUPLOADLIST);
        layoutIds.put(com.sina.VDisk.R.layout.activity_webview, LAYOUT_ACTIVITYWEBVIEW);
        // A put whose key is already present replaces the stored value. If two lines here ever
        // named the same resource field, only the later local number would remain, and the case
        // for the earlier one could no longer be reached.
        layoutIds.put(com.sina.VDisk.R.layout.dialog_share, LAYOUT_DIALOGSHARE);
        layoutIds.put(com.sina.VDisk.R.layout.error_page, LAYOUT_ERRORPAGE);
        layoutIds.put(com.sina.VDisk.R.layout.fragment_download_list, LAYOUT_FRAGMENTDOWNLOADLIST);
        layoutIds.put(com.sina.VDisk.R.layout.fragment_file_list, LAYOUT_FRAGMENTFILELIST);
        layoutIds.put(com.sina.VDisk.R.layout.fragment_more, LAYOUT_FRAGMENTMORE);
        layoutIds.put(com.sina.VDisk.R.layout.fragment_search_resouece, LAYOUT_FRAGMENTSEARCHRESOUECE);
        layoutIds.put(com.sina.VDisk.R.layout.fragment_splash_ad_gdt, LAYOUT_FRAGMENTSPLASHADGDT);
        layoutIds.put(com.sina.VDisk.R.layout.fragment_splash_ad_sax, LAYOUT_FRAGMENTSPLASHADSAX);
        layoutIds.put(com.sina.VDisk.R.layout.item_ad, LAYOUT_ITEMAD);
        layoutIds.put(com.sina.VDisk.R.layout.item_add_pic, LAYOUT_ITEMADDPIC);
        layoutIds.put(com.sina.VDisk.R.layout.item_clear_all, LAYOUT_ITEMCLEARALL);
        layoutIds.put(com.sina.VDisk.R.layout.item_divider, LAYOUT_ITEMDIVIDER);
        layoutIds.put(com.sina.VDisk.R.layout.item_download, LAYOUT_ITEMDOWNLOAD);
        layoutIds.put(com.sina.VDisk.R.layout.item_empty_text, LAYOUT_ITEMEMPTYTEXT);
        layoutIds.put(com.sina.VDisk.R.layout.item_file, LAYOUT_ITEMFILE);
        layoutIds.put(com.sina.VDisk.R.layout.item_file_title_bar, LAYOUT_ITEMFILETITLEBAR);
        layoutIds.put(com.sina.VDisk.R.layout.item_hotfile, LAYOUT_ITEMHOTFILE);
        layoutIds.put(com.sina.VDisk.R.layout.item_hotfile_title, LAYOUT_ITEMHOTFILETITLE);
        layoutIds.put(com.sina.VDisk.R.layout.item_more, LAYOUT_ITEMMORE);
        layoutIds.put(com.sina.VDisk.R.layout.item_more_big, LAYOUT_ITEMMOREBIG);
        layoutIds.put(com.sina.VDisk.R.layout.item_my_subscriptions, LAYOUT_ITEMMYSUBSCRIPTIONS);
        layoutIds.put(com.sina.VDisk.R.layout.item_search_not_allowed, LAYOUT_ITEMSEARCHNOTALLOWED);
        layoutIds.put(com.sina.VDisk.R.layout.item_search_word, LAYOUT_ITEMSEARCHWORD);
        layoutIds.put(com.sina.VDisk.R.layout.item_share, LAYOUT_ITEMSHARE);
        layoutIds.put(com.sina.VDisk.R.layout.item_share_folder, LAYOUT_ITEMSHAREFOLDER);
        layoutIds.put(com.sina.VDisk.R.layout.item_sharefile_empty, LAYOUT_ITEMSHAREFILEEMPTY);
        layoutIds.put(com.sina.VDisk.R.layout.item_sharefile_header, LAYOUT_ITEMSHAREFILEHEADER);
        layoutIds.put(com.sina.VDisk.R.layout.item_sharefile_user, LAYOUT_ITEMSHAREFILEUSER);
        layoutIds.put(com.sina.VDisk.R.layout.item_shareuser_header, LAYOUT_ITEMSHAREUSERHEADER);
        layoutIds.put(com.sina.VDisk.R.layout.item_suffixes, LAYOUT_ITEMSUFFIXES);
        layoutIds.put(com.sina.VDisk.R.layout.item_tag, LAYOUT_ITEMTAG);
        layoutIds.put(com.sina.VDisk.R.layout.layout_empty_folder, LAYOUT_LAYOUTEMPTYFOLDER);
        layoutIds.put(com.sina.VDisk.R.layout.layout_renewal_remind, LAYOUT_LAYOUTRENEWALREMIND);
        layoutIds.put(com.sina.VDisk.R.layout.layout_title_bar, LAYOUT_LAYOUTTITLEBAR);
        // The puts for local numbers 58 to 69 follow the same pattern as the rest. They must stay
        // in this static block: class initialization finishes before any instance exists, so the
        // entries are present before the first call to getDataBinder.
        layoutIds.put(com.sina.VDisk.R.layout.activity_other_file_perview, LAYOUT_ACTIVITYOTHERFILEPERVIEW);
        layoutIds.put(com.sina.VDisk.R.layout.activity_pdf_reader, LAYOUT_ACTIVITYPDFREADER);
        layoutIds.put(com.sina.VDisk.R.layout.activity_robot_check, LAYOUT_ACTIVITYROBOTCHECK);
        layoutIds.put(com.sina.VDisk.R.layout.activity_setting_personalized, LAYOUT_ACTIVITYSETTINGPERSONALIZED);
        layoutIds.put(com.sina.VDisk.R.layout.activity_setting_reset_privacy_protocol, LAYOUT_ACTIVITYSETTINGRESETPRIVACYPROTOCOL);
        layoutIds.put(com.sina.VDisk.R.layout.activity_system_permission_setting, LAYOUT_ACTIVITYSYSTEMPERMISSIONSETTING);
        layoutIds.put(com.sina.VDisk.R.layout.fragment_splash_ad_csj, LAYOUT_FRAGMENTSPLASHADCSJ);
        layoutIds.put(com.sina.VDisk.R.layout.item_permission_setting, LAYOUT_ITEMPERMISSIONSETTING);
        layoutIds.put(com.sina.VDisk.R.layout.item_setting_switch, LAYOUT_ITEMSETTINGSWITCH);
        layoutIds.put(com.sina.VDisk.R.layout.layout_toolbar, LAYOUT_LAYOUTTOOLBAR);
        layoutIds.put(com.sina.VDisk.R.layout.layout_toolbar_permission, LAYOUT_LAYOUTTOOLBARPERMISSION);
        // After this last put, each local number from 1 to 69 has been stored exactly once, so
        // every case label in getDataBinder can be reached from some resource id.
        layoutIds.put(com.sina.VDisk.R.layout.layout_toolbar_setting, LAYOUT_LAYOUTTOOLBARSETTING);
    }

    /**
     * Builds the binding object for one view. The layout id picks the case, and the view's tag
     * then has to match that layout's string. A known id with a matching tag gives a new binding.
     * An unknown id gives null. A known id on an untagged view throws RuntimeException, and a
     * known id with any other tag throws IllegalArgumentException.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // layoutIds.get returns 0 for a key that was never put. For example, an id missing from
        // the table gives 0, the test below fails, and the method returns null without reading the
        // tag; R.layout.item_file gives 38 and goes on into the switch.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is read only after the id is known to be one of the 69, so a view from a
            // layout that is not in the table is never inspected here.
            final Object tag = view.getTag();
            // A missing tag is reported by this separate RuntimeException before the switch, so
            // the IllegalArgumentException in each case below only ever sees a non-null tag with
            // the wrong value.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // The switch runs on the local constants, not on the resource ids, because case labels
            // must be compile-time constants. Mapping through layoutIds gives fixed labels 1 to 69
            // whatever values the resource ids have.
            switch (localizedLayoutId) {
                // Each case accepts exactly one tag, tested with String.equals on the literal.
                // equals returns false for any object that is not a String, so a tag such as an
                // Integer fails the test and throws as well. The same literal is the key that
                // LayoutTagLookup maps back to this layout's resource id.
                case  LAYOUT_ACTIVITYABOUT: {
                    if ("layout/activity_about_0".equals(tag)) {
                        // A new binding object is built on every matching call. Nothing is cached,
                        // so two calls with the same view return two distinct instances.
                        return new ActivityAboutBindingImpl(component, view);
                    }
                    // The message names the expected layout and includes the tag that was
                    // received. For example, a view tagged layout/activity_ad_0 passed with the
                    // activity_about id ends here instead of being handed to
                    // ActivityAboutBindingImpl.
                    throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYAD: {
                    if ("layout/activity_ad_0".equals(tag)) {
                        return new ActivityAdBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_ad is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYBACKUPCONTACTS: {
                    if ("layout/activity_backup_contacts_0".equals(tag)) {
                        return new ActivityBackupContactsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_backup_contacts is invalid. Received: " + tag);
                }
                // The tag literal here and the key in tagToLayoutId must be the identical string
                // layout/activity_documnet_view_0. If either one is changed alone, getDataBinder
                // throws for this layout or getLayoutId returns 0 for its tag.
                case  LAYOUT_ACTIVITYDOCUMNETVIEW: {
                    if ("layout/activity_documnet_view_0".equals(tag)) {
                        return new ActivityDocumnetViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_documnet_view is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYFEEDBACK: {
                    if ("layout/activity_feedback_0".equals(tag)) {
                        return new ActivityFeedbackBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYFILESEARCH: {
                    if ("layout/activity_file_search_0".equals(tag)) {
                        return new ActivityFileSearchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_file_search is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYFOLDERCHOOSER: {
                    if ("layout/activity_folder_chooser_0".equals(tag)) {
                        return new ActivityFolderChooserBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_folder_chooser is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYGUIDE: {
                    if ("layout/activity_guide_0".equals(tag)) {
                        return new ActivityGuideBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_guide is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYIMAGEBROWSER: {
                    if ("layout/activity_image_browser_0".equals(tag)) {
                        return new ActivityImageBrowserBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_image_browser is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYLOGIN: {
                    if ("layout/activity_login_0".equals(tag)) {
                        return new ActivityLoginBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYMAILLOGIN: {
                    if ("layout/activity_mail_login_0".equals(tag)) {
                        return new ActivityMailLoginBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_mail_login is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYMAIN: {
                    if ("layout/activity_main_0".equals(tag)) {
                        return new ActivityMainBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYMYSUBSCRIPTIONS: {
                    if ("layout/activity_my_subscriptions_0".equals(tag)) {
                        return new ActivityMySubscriptionsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_my_subscriptions is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYPERSONALPRIVACY: {
                    if ("layout/activity_personal_privacy_0".equals(tag)) {
                        return new ActivityPersonalPrivacyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_personal_privacy is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSHAREFILE: {
                    if ("layout/activity_share_file_0".equals(tag)) {
                        return new ActivityShareFileBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_share_file is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSHAREFILESEARCH: {
                    if ("layout/activity_share_file_search_0".equals(tag)) {
                        return new ActivityShareFileSearchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_share_file_search is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSHAREMANAGE: {
                    if ("layout/activity_share_manage_0".equals(tag)) {
                        return new ActivityShareManageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_share_manage is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSHAREUSER: {
                    if ("layout/activity_share_user_0".equals(tag)) {
                        return new ActivityShareUserBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_share_user is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSHUTDOWNNORMAL: {
                    if ("layout/activity_shutdown_normal_0".equals(tag)) {
                        return new ActivityShutdownNormalBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_shutdown_normal is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSHUTDOWNSHOW: {
                    if ("layout/activity_shutdown_show_0".equals(tag)) {
                        return new ActivityShutdownShowBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_shutdown_show is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSPLASH: {
                    if ("layout/activity_splash_0".equals(tag)) {
                        return new ActivitySplashBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYUPLOADLIST: {
                    if ("layout/activity_upload_list_0".equals(tag)) {
                        return new ActivityUploadListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_upload_list is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYWEBVIEW: {
                    if ("layout/activity_webview_0".equals(tag)) {
                        return new ActivityWebviewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
                }
                // Layouts that are not screens, such as dialog_share, error_page and the item_ and
                // layout_ files, take the same path: one resource id, one local number, one tag
                // string and one binding class, with the same checks.
                case  LAYOUT_DIALOGSHARE: {
                    if ("layout/dialog_share_0".equals(tag)) {
                        return new DialogShareBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_share is invalid. Received: " + tag);
                }
                case  LAYOUT_ERRORPAGE: {
                    if ("layout/error_page_0".equals(tag)) {
                        return new ErrorPageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for error_page is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTDOWNLOADLIST: {
                    if ("layout/fragment_download_list_0".equals(tag)) {
                        return new FragmentDownloadListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_download_list is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTFILELIST: {
                    if ("layout/fragment_file_list_0".equals(tag)) {
                        return new FragmentFileListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_file_list is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTMORE: {
                    if ("layout/fragment_more_0".equals(tag)) {
                        return new FragmentMoreBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_more is invalid. Received: " + tag);
                }
                // Like activity_documnet_view, this layout's name is spelled the same way in the
                // constant, resource field, tag literal, map key and class name. Only the tag
                // literal and the map key are compared as text at run time, so those two must stay
                // equal character for character.
                case  LAYOUT_FRAGMENTSEARCHRESOUECE: {
                    if ("layout/fragment_search_resouece_0".equals(tag)) {
                        return new FragmentSearchResoueceBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_search_resouece is invalid. Received: " + tag);
                }
                // This case and the next one build different classes for fragment_splash_ad_gdt
                // and fragment_splash_ad_sax. A view tagged for one but passed with the other's id
                // throws IllegalArgumentException, and the message shows the received tag.
                case  LAYOUT_FRAGMENTSPLASHADGDT: {
                    if ("layout/fragment_splash_ad_gdt_0".equals(tag)) {
                        return new FragmentSplashAdGdtBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_splash_ad_gdt is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSPLASHADSAX: {
                    if ("layout/fragment_splash_ad_sax_0".equals(tag)) {
                        return new FragmentSplashAdSaxBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_splash_ad_sax is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMAD: {
                    if ("layout/item_ad_0".equals(tag)) {
                        return new ItemAdBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_ad is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMADDPIC: {
                    if ("layout/item_add_pic_0".equals(tag)) {
                        return new ItemAddPicBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_add_pic is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCLEARALL: {
                    if ("layout/item_clear_all_0".equals(tag)) {
                        return new ItemClearAllBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_clear_all is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMDIVIDER: {
                    if ("layout/item_divider_0".equals(tag)) {
                        return new ItemDividerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_divider is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMDOWNLOAD: {
                    if ("layout/item_download_0".equals(tag)) {
                        return new ItemDownloadBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_download is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMEMPTYTEXT: {
                    if ("layout/item_empty_text_0".equals(tag)) {
                        return new ItemEmptyTextBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_empty_text is invalid. Received: " + tag);
                }
                // Worked trace: a view tagged layout/item_file_0 and passed with
                // R.layout.item_file makes layoutIds.get return 38. The switch lands here, equals
                // succeeds, and a new ItemFileBindingImpl is returned. The same view passed with
                // R.layout.item_download reaches case 36 instead and throws.
                case  LAYOUT_ITEMFILE: {
                    if ("layout/item_file_0".equals(tag)) {
                        return new ItemFileBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_file is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFILETITLEBAR: {
                    if ("layout/item_file_title_bar_0".equals(tag)) {
                        return new ItemFileTitleBarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_file_title_bar is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMHOTFILE: {
                    if ("layout/item_hotfile_0".equals(tag)) {
                        return new ItemHotfileBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_hotfile is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMHOTFILETITLE: {
                    if ("layout/item_hotfile_title_0".equals(tag)) {
                        return new ItemHotfileTitleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_hotfile_title is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMMORE: {
                    if ("layout/item_more_0".equals(tag)) {
                        return new ItemMoreBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_more is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMMOREBIG: {
                    if ("layout/item_more_big_0".equals(tag)) {
                        return new ItemMoreBigBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_more_big is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMMYSUBSCRIPTIONS: {
                    if ("layout/item_my_subscriptions_0".equals(tag)) {
                        return new ItemMySubscriptionsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_my_subscriptions is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSEARCHNOTALLOWED: {
                    if ("layout/item_search_not_allowed_0".equals(tag)) {
                        return new ItemSearchNotAllowedBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_search_not_allowed is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSEARCHWORD: {
                    if ("layout/item_search_word_0".equals(tag)) {
                        return new ItemSearchWordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_search_word is invalid. Received: " + tag);
                }
                // Four tags begin with layout/item_share: this one, item_share_folder, and the
                // item_sharefile_ cases below. Each literal is tested in full, so only
                // layout/item_share_0 builds ItemShareBindingImpl, and layout/item_share_folder_0
                // is rejected here.
                case  LAYOUT_ITEMSHARE: {
                    if ("layout/item_share_0".equals(tag)) {
                        return new ItemShareBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_share is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSHAREFOLDER: {
                    if ("layout/item_share_folder_0".equals(tag)) {
                        return new ItemShareFolderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_share_folder is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSHAREFILEEMPTY: {
                    if ("layout/item_sharefile_empty_0".equals(tag)) {
                        return new ItemSharefileEmptyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_sharefile_empty is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSHAREFILEHEADER: {
                    if ("layout/item_sharefile_header_0".equals(tag)) {
                        return new ItemSharefileHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_sharefile_header is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSHAREFILEUSER: {
                    if ("layout/item_sharefile_user_0".equals(tag)) {
                        return new ItemSharefileUserBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_sharefile_user is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSHAREUSERHEADER: {
                    if ("layout/item_shareuser_header_0".equals(tag)) {
                        return new ItemShareuserHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_shareuser_header is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSUFFIXES: {
                    if ("layout/item_suffixes_0".equals(tag)) {
                        return new ItemSuffixesBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_suffixes is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMTAG: {
                    if ("layout/item_tag_0".equals(tag)) {
                        return new ItemTagBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_tag is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTEMPTYFOLDER: {
                    if ("layout/layout_empty_folder_0".equals(tag)) {
                        return new LayoutEmptyFolderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_empty_folder is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTRENEWALREMIND: {
                    if ("layout/layout_renewal_remind_0".equals(tag)) {
                        return new LayoutRenewalRemindBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_renewal_remind is invalid. Received: " + tag);
                }
                // layout_title_bar and the toolbar layouts at 67 to 69 are different resources
                // with different binding classes. A view tagged layout/layout_toolbar_0 passed
                // with this id throws and is not bound as a title bar.
                case  LAYOUT_LAYOUTTITLEBAR: {
                    if ("layout/layout_title_bar_0".equals(tag)) {
                        return new LayoutTitleBarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_title_bar is invalid. Received: " + tag);
                }
                // The cases appear in the order of their constant values, but the order of cases
                // in a Java switch does not change which case runs. A new case may go anywhere in
                // the switch as long as its label is the new constant.
                case  LAYOUT_ACTIVITYOTHERFILEPERVIEW: {
                    if ("layout/activity_other_file_perview_0".equals(tag)) {
                        return new ActivityOtherFilePerviewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_other_file_perview is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYPDFREADER: {
                    if ("layout/activity_pdf_reader_0".equals(tag)) {
                        return new ActivityPdfReaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_pdf_reader is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYROBOTCHECK: {
                    if ("layout/activity_robot_check_0".equals(tag)) {
                        return new ActivityRobotCheckBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_robot_check is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSETTINGPERSONALIZED: {
                    if ("layout/activity_setting_personalized_0".equals(tag)) {
                        return new ActivitySettingPersonalizedBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_setting_personalized is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSETTINGRESETPRIVACYPROTOCOL: {
                    if ("layout/activity_setting_reset_privacy_protocol_0".equals(tag)) {
                        return new ActivitySettingResetPrivacyProtocolBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_setting_reset_privacy_protocol is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSYSTEMPERMISSIONSETTING: {
                    if ("layout/activity_system_permission_setting_0".equals(tag)) {
                        return new ActivitySystemPermissionSettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_system_permission_setting is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSPLASHADCSJ: {
                    if ("layout/fragment_splash_ad_csj_0".equals(tag)) {
                        return new FragmentSplashAdCsjBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_splash_ad_csj is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPERMISSIONSETTING: {
                    if ("layout/item_permission_setting_0".equals(tag)) {
                        return new ItemPermissionSettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_permission_setting is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSETTINGSWITCH: {
                    if ("layout/item_setting_switch_0".equals(tag)) {
                        return new ItemSettingSwitchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_setting_switch is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTTOOLBAR: {
                    if ("layout/layout_toolbar_0".equals(tag)) {
                        return new LayoutToolbarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_toolbar is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTTOOLBARPERMISSION: {
                    if ("layout/layout_toolbar_permission_0".equals(tag)) {
                        return new LayoutToolbarPermissionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_toolbar_permission is invalid. Received: " + tag);
                }
                // This is the case for the highest local number. Any new case follows the same
                // shape: compare the tag with equals on the exact literal, return a new binding
                // when it matches, and otherwise throw IllegalArgumentException naming the layout.
                case  LAYOUT_LAYOUTTOOLBARSETTING: {
                    if ("layout/layout_toolbar_setting_0".equals(tag)) {
                        return new LayoutToolbarSettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_toolbar_setting is invalid. Received: " + tag);
                }
            }
        }
        // Every local number from 1 to 69 has a case that either returns or throws. So this line
        // is reached when layoutIds has no entry for the id, and also by a positive value put into
        // layoutIds that has no case label.
        return null;
    }

    /**
     * No case here builds a binding from a view array, so this overload returns null for every
     * input that gets past its one check.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
        int layoutId) {
        // The conditions are tested left to right and stop at the first false one. A null or empty
        // array returns null without reading layoutIds, and only the first view's tag is looked
        // at. For example, a known id with an untagged views[0] throws, while the same id with a
        // tagged views[0] returns null.
        if (views != null && views.length != 0 && layoutIds.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    /**
     * Reverse lookup from a tag string to an R.layout resource id. For example, layout/item_tag_0
     * returns the value of R.layout.item_tag, while layout/item_tag_1, or any string that was
     * never put into tagToLayoutId, returns 0.
     */
    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0, the same result as an unknown tag, so callers see a single value
        // for "no layout".
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutTagLookup.tagToLayoutId.get(tag);
        // The conditional has int type, so tmpVal is unboxed only in the branch where it is known
        // to be non-null, and a missing key gives 0 instead of a NullPointerException.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Examples: convertBrIdToString(0) returns "_all", 29 returns "item", and 65 returns
     * "titleBarModel".
     */
    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for a key that was never put. So any id outside 0 to 65
        // gives null, never a name or an exception.
        return BrIdLookup.brIdToName.get(localId);
    }

    /**
     * The list and the four mapper instances in it are created fresh on every call, so a caller
     * may change the returned list without affecting later calls. Which layouts those mappers
     * handle is not decided here.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The initial capacity of 4 matches the four adds below, so the list does not grow while
        // it is being filled. The list keeps the order of the adds.
        ArrayList<DataBinderMapper> result = new ArrayList<>(4);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        result.add(new com.sina.mail.lib.common.DataBinderMapperImpl());
        result.add(new razerdp.library.DataBinderMapperImpl());
        return result;
    }

    /**
     * This holder class is initialized by the JVM on first use, not together with the outer class.
     * So its map of 69 strings is built only when getLayoutId is first called with a non-null tag.
     * Its values must stay equal to the keys of layoutIds, and its keys to the tag strings tested
     * in getDataBinder.
     */
    private static class LayoutTagLookup {
        /**
         * new HashMap<>(69) rounds up to 128 buckets, with a threshold of 96 at the default load
         * factor of 0.75. The 69 puts below therefore never grow the table while it is being filled.
         */
        static final HashMap<String, Integer> tagToLayoutId = new HashMap<>(69);

        static {
            // Keys are the same literals that getDataBinder compares, and values are R.layout ids.
            // For example, layout/item_file_0 maps to R.layout.item_file, which layoutIds maps to
            // 38, the case that accepts that same tag.
            tagToLayoutId.put("layout/activity_about_0", com.sina.VDisk.R.layout.activity_about);
            tagToLayoutId.put("layout/activity_ad_0", com.sina.VDisk.R.layout.activity_ad);
            tagToLayoutId.put("layout/activity_backup_contacts_0", com.sina.VDisk.R.layout.activity_backup_contacts);
            tagToLayoutId.put("layout/activity_documnet_view_0", com.sina.VDisk.R.layout.activity_documnet_view);
            tagToLayoutId.put("layout/activity_feedback_0", com.sina.VDisk.R.layout.activity_feedback);
            tagToLayoutId.put("layout/activity_file_search_0", com.sina.VDisk.R.layout.activity_file_search);
            tagToLayoutId.put("layout/activity_folder_chooser_0", com.sina.VDisk.R.layout.activity_folder_chooser);
            tagToLayoutId.put("layout/activity_guide_0", com.sina.VDisk.R.layout.activity_guide);
            tagToLayoutId.put("layout/activity_image_browser_0", com.sina.VDisk.R.layout.activity_image_browser);
            tagToLayoutId.put("layout/activity_login_0", com.sina.VDisk.R.layout.activity_login);
            tagToLayoutId.put("layout/activity_mail_login_0", com.sina.VDisk.R.layout.activity_mail_login);
            tagToLayoutId.put("layout/activity_main_0", com.sina.VDisk.R.layout.activity_main);
            tagToLayoutId.put("layout/activity_my_subscriptions_0", com.sina.VDisk.R.layout.activity_my_subscriptions);
            tagToLayoutId.put("layout/activity_personal_privacy_0", com.sina.VDisk.R.layout.activity_personal_privacy);
            tagToLayoutId.put("layout/activity_share_file_0", com.sina.VDisk.R.layout.activity_share_file);
            tagToLayoutId.put("layout/activity_share_file_search_0", com.sina.VDisk.R.layout.activity_share_file_search);
            tagToLayoutId.put("layout/activity_share_manage_0", com.sina.VDisk.R.layout.activity_share_manage);
            tagToLayoutId.put("layout/activity_share_user_0", com.sina.VDisk.R.layout.activity_share_user);
            tagToLayoutId.put("layout/activity_shutdown_normal_0", com.sina.VDisk.R.layout.activity_shutdown_normal);
            tagToLayoutId.put("layout/activity_shutdown_show_0", com.sina.VDisk.R.layout.activity_shutdown_show);
            tagToLayoutId.put("layout/activity_splash_0", com.sina.VDisk.R.layout.activity_splash);
            tagToLayoutId.put("layout/activity_upload_list_0", com.sina.VDisk.R.layout.activity_upload_list);
            tagToLayoutId.put("layout/activity_webview_0", com.sina.VDisk.R.layout.activity_webview);
            tagToLayoutId.put("layout/dialog_share_0", com.sina.VDisk.R.layout.dialog_share);
            tagToLayoutId.put("layout/error_page_0", com.sina.VDisk.R.layout.error_page);
            tagToLayoutId.put("layout/fragment_download_list_0", com.sina.VDisk.R.layout.fragment_download_list);
            tagToLayoutId.put("layout/fragment_file_list_0", com.sina.VDisk.R.layout.fragment_file_list);
            tagToLayoutId.put("layout/fragment_more_0", com.sina.VDisk.R.layout.fragment_more);
            // HashMap compares keys with equals and hashCode, so a tag string built at run time
            // with the same characters finds its entry just as the literal would.
            tagToLayoutId.put("layout/fragment_search_resouece_0", com.sina.VDisk.R.layout.fragment_search_resouece);
            tagToLayoutId.put("layout/fragment_splash_ad_gdt_0", com.sina.VDisk.R.layout.fragment_splash_ad_gdt);
            tagToLayoutId.put("layout/fragment_splash_ad_sax_0", com.sina.VDisk.R.layout.fragment_splash_ad_sax);
            tagToLayoutId.put("layout/item_ad_0", com.sina.VDisk.R.layout.item_ad);
            tagToLayoutId.put("layout/item_add_pic_0", com.sina.VDisk.R.layout.item_add_pic);
            tagToLayoutId.put("layout/item_clear_all_0", com.sina.VDisk.R.layout.item_clear_all);
            tagToLayoutId.put("layout/item_divider_0", com.sina.VDisk.R.layout.item_divider);
            tagToLayoutId.put("layout/item_download_0", com.sina.VDisk.R.layout.item_download);
            tagToLayoutId.put("layout/item_empty_text_0", com.sina.VDisk.R.layout.item_empty_text);
            tagToLayoutId.put("layout/item_file_0", com.sina.VDisk.R.layout.item_file);
            tagToLayoutId.put("layout/item_file_title_bar_0", com.sina.VDisk.R.layout.item_file_title_bar);
            tagToLayoutId.put("layout/item_hotfile_0", com.sina.VDisk.R.layout.item_hotfile);
            tagToLayoutId.put("layout/item_hotfile_title_0", com.sina.VDisk.R.layout.item_hotfile_title);
            tagToLayoutId.put("layout/item_more_0", com.sina.VDisk.R.layout.item_more);
            tagToLayoutId.put("layout/item_more_big_0", com.sina.VDisk.R.layout.item_more_big);
            tagToLayoutId.put("layout/item_my_subscriptions_0", com.sina.VDisk.R.layout.item_my_subscriptions);
            tagToLayoutId.put("layout/item_search_not_allowed_0", com.sina.VDisk.R.layout.item_search_not_allowed);
            tagToLayoutId.put("layout/item_search_word_0", com.sina.VDisk.R.layout.item_search_word);
            tagToLayoutId.put("layout/item_share_0", com.sina.VDisk.R.layout.item_share);
            tagToLayoutId.put("layout/item_share_folder_0", com.sina.VDisk.R.layout.item_share_folder);
            tagToLayoutId.put("layout/item_sharefile_empty_0", com.sina.VDisk.R.layout.item_sharefile_empty);
            tagToLayoutId.put("layout/item_sharefile_header_0", com.sina.VDisk.R.layout.item_sharefile_header);
            tagToLayoutId.put("layout/item_sharefile_user_0", com.sina.VDisk.R.layout.item_sharefile_user);
            tagToLayoutId.put("layout/item_shareuser_header_0", com.sina.VDisk.R.layout.item_shareuser_header);
            tagToLayoutId.put("layout/item_suffixes_0", com.sina.VDisk.R.layout.item_suffixes);
            tagToLayoutId.put("layout/item_tag_0", com.sina.VDisk.R.layout.item_tag);
            tagToLayoutId.put("layout/layout_empty_folder_0", com.sina.VDisk.R.layout.layout_empty_folder);
            tagToLayoutId.put("layout/layout_renewal_remind_0", com.sina.VDisk.R.layout.layout_renewal_remind);
            tagToLayoutId.put("layout/layout_title_bar_0", com.sina.VDisk.R.layout.layout_title_bar);
            tagToLayoutId.put("layout/activity_other_file_perview_0", com.sina.VDisk.R.layout.activity_other_file_perview);
            tagToLayoutId.put("layout/activity_pdf_reader_0", com.sina.VDisk.R.layout.activity_pdf_reader);
            tagToLayoutId.put("layout/activity_robot_check_0", com.sina.VDisk.R.layout.activity_robot_check);
            tagToLayoutId.put("layout/activity_setting_personalized_0", com.sina.VDisk.R.layout.activity_setting_personalized);
            tagToLayoutId.put("layout/activity_setting_reset_privacy_protocol_0", com.sina.VDisk.R.layout.activity_setting_reset_privacy_protocol);
            tagToLayoutId.put("layout/activity_system_permission_setting_0", com.sina.VDisk.R.layout.activity_system_permission_setting);
            tagToLayoutId.put("layout/fragment_splash_ad_csj_0", com.sina.VDisk.R.layout.fragment_splash_ad_csj);
            tagToLayoutId.put("layout/item_permission_setting_0", com.sina.VDisk.R.layout.item_permission_setting);
            tagToLayoutId.put("layout/item_setting_switch_0", com.sina.VDisk.R.layout.item_setting_switch);
            tagToLayoutId.put("layout/layout_toolbar_0", com.sina.VDisk.R.layout.layout_toolbar);
            tagToLayoutId.put("layout/layout_toolbar_permission_0", com.sina.VDisk.R.layout.layout_toolbar_permission);
            // No code writes tagToLayoutId after this block; getLayoutId only reads it through
            // get.
            tagToLayoutId.put("layout/layout_toolbar_setting_0", com.sina.VDisk.R.layout.layout_toolbar_setting);
        }
    }

    /**
     * This holder is built on the first call to convertBrIdToString, like LayoutTagLookup. Ids run
     * from 0 to 65 with no gaps. From 1 to 49 they follow the alphabetical order of the names, and
     * so do the ids from 50 on, which belong to the layouts added after those.
     */
    private static class BrIdLookup {
        /**
         * The capacity of 66 equals the number of entries, ids 0 to 65.
         */
        static final SparseArray<String> brIdToName = new SparseArray<>(66);

        static {
            // Here id 0 is a real entry, unlike in layoutIds, where 0 means "absent".
            // convertBrIdToString(0) returns "_all", not null.
            brIdToName.put(0, "_all");
            brIdToName.put(1, "action");
            brIdToName.put(2, "activity");
            brIdToName.put(3, "adId");
            brIdToName.put(4, "appId");
            brIdToName.put(5, "clearEvent");
            brIdToName.put(6, "clickDownload");
            brIdToName.put(7, "clickEvent");
            brIdToName.put(8, "clickFold");
            brIdToName.put(9, "clickFollow");
            brIdToName.put(10, "clickItem");
            brIdToName.put(11, "clickOpen");
            brIdToName.put(12, "clickReload");
            brIdToName.put(13, "clickSave");
            brIdToName.put(14, "clickSetting");
            brIdToName.put(15, "clickSwitch");
            brIdToName.put(16, "clickUser");
            brIdToName.put(17, "closeEvent");
            brIdToName.put(18, "data");
            brIdToName.put(19, "delEvent");
            brIdToName.put(20, "eventHandler");
            brIdToName.put(21, "file");
            brIdToName.put(22, "fileModel");
            brIdToName.put(23, "fileViewModel");
            brIdToName.put(24, "fragment");
            brIdToName.put(25, "iconId");
            brIdToName.put(26, "index");
            brIdToName.put(27, "isDir");
            brIdToName.put(28, "isNew");
            brIdToName.put(29, "item");
            brIdToName.put(30, "longClickEvent");
            brIdToName.put(31, "manageEvent");
            brIdToName.put(32, "model");
            brIdToName.put(33, "modify");
            brIdToName.put(34, "moreEvent");
            brIdToName.put(35, "searchBarClickEvent");
            brIdToName.put(36, "selectTint");
            brIdToName.put(37, "selected");
            brIdToName.put(38, "showClear");
            brIdToName.put(39, "showError");
            brIdToName.put(40, "shutdownActivity");
            brIdToName.put(41, "sub");
            brIdToName.put(42, "swipable");
            brIdToName.put(43, "text");
            brIdToName.put(44, "thumbnail");
            brIdToName.put(45, "title");
            brIdToName.put(46, "titleModel");
            brIdToName.put(47, "url");
            brIdToName.put(48, "viewModel");
            brIdToName.put(49, "word");
            // The puts come in ascending key order, so each new key goes after the keys already
            // stored.
            brIdToName.put(50, "adDescription");
            brIdToName.put(51, "adSlotId");
            brIdToName.put(52, "adTitle");
            brIdToName.put(53, "clearCallback");
            brIdToName.put(54, "clickCallback");
            brIdToName.put(55, "clickHandler");
            brIdToName.put(56, "enabled");
            brIdToName.put(57, "imageUrl");
            brIdToName.put(58, "loginActivity");
            brIdToName.put(59, "mailLoginActivity");
            brIdToName.put(60, "mainViewModel");
            brIdToName.put(61, "permissionItem");
            brIdToName.put(62, "position");
            brIdToName.put(63, "refreshCallback");
            brIdToName.put(64, "retryCallback");
            // After this put the array holds 66 entries with keys 0 to 65, and no name appears
            // twice.
            brIdToName.put(65, "titleBarModel");
        }
    }
}
