/*
 * Builds and shows the app's dialogs: plain lists, confirm prompts, progress spinners, and
 * custom-layout dialogs whose buttons call small callback interfaces. The many overloads fill in
 * defaults and end in one of two worker methods. The string-titled showNormalDialog inflates a
 * fixed message layout. The string-titled showCustomDialog wraps a caller-supplied view in a
 * shared frame layout. Both show an empty AlertDialog first, then swap its window content for the
 * inflated layout, and return a DialogWrapper holding that dialog's buttons and title. Shared
 * static fields hold the views of the most recently built dialog and the one active progress
 * dialog, so every call is expected to run on the UI thread.
 */
package com.sina.weipan.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {
    private static String TAG = "DialogUtils";
    
    /**
     * These static view fields are reassigned by every showNormalDialog and showCustomDialog call,
     * so they always point at the most recently built dialog. Callers needing a specific dialog's
     * buttons or title should use the returned DialogWrapper, which copies the references at
     * return time.
     */
    private static Button btn_dialog_ok;
    private static Button btn_dialog_cancel;
    private static TextView dialog_title;
    private static TextView dialog_msg;
    private static View contentView;
    private static LinearLayout titleLayout;
    private static LinearLayout dialogLayout;
    private static LinearLayout customViewLayout;
    private static Dialog builder;
    private static View customParentView;

    /**
     * Holds the single progress dialog: showProgressDialog dismisses and replaces any earlier one,
     * and dismissProgressDialog clears it, so at most one is tracked at a time.
     */
    private static ProgressDialog sProgressDialog;

    /**
     * 弹出listView列表[列表形式只能显示很有限的情况]
     * 
     * @param ctx context对象
     * @param menus listView列表
     * @param listener 列表的监听事件
     */
    public static void showMenuDialog(Context ctx, List<String> menus, AlertDialog.OnClickListener listener) {
        // Uses R.string.upload_title as the default title; otherwise identical to the titled list
        // overload below.
        showMenuDialog(ctx, R.string.upload_title, menus, listener);
    }
    
    /**
     * 弹出listView列表[列表形式只能显示很有限的情况]
     * 
     * @param ctx context对象
     * @param title 标题
     * @param menus listView列表
     * @param listener 列表的监听事件
     */
    public static void showMenuDialog(Context ctx, int title, List<String> menus, AlertDialog.OnClickListener listener) {
        // The theme comes from getDialogTheme, so the list follows the user's night/day preference
        // on Honeycomb and later.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, getDialogTheme(ctx));
        builder.setTitle(title);
        // Each menu string becomes one row. The listener receives the tapped row index as its
        // "which" argument, and AlertDialog closes itself after an item tap.
        builder.setItems(menus.toArray(new CharSequence[0]), listener);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.getWindow().setGravity(Gravity.CENTER);
        alert.show();
    }
    
    /**
     * 获取dialog主题
     * 
     * @param ctx context对象
     * @return dialog主题
     */
    public static int getDialogTheme(Context ctx) {
        // Before Honeycomb the holo themes do not exist, so the traditional theme is the only
        // choice. From Honeycomb on, the night-mode preference picks holo dark, and any other mode
        // picks holo light.
        int theme = AlertDialog.THEME_TRADITIONAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Prefs.getThemeModePrefs(ctx) == Prefs.THEME_MODE_NIGHT) {
                theme = AlertDialog.THEME_HOLO_DARK;
            }else{
                theme = AlertDialog.THEME_HOLO_LIGHT;
            }
        }
        
        return theme;
    }

    /**
     * 弹出listView列表[列表形式只能显示很有限的情况]
     * 
     * @param ctx context对象
     * @param title 标题
     * @param view 视图对象
     * @param listener 列表的监听事件
     */
    public static void showMenuDialog(Context ctx, int title, View view, AlertDialog.OnClickListener listener) {
        // No theme, title or items are set on this builder, because the whole window content is
        // replaced by the caller's view once the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The supplied view must contain a TextView with id dialog_title; the resource id in title
        // is written into it before the dialog appears.
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);

        titleView.setText(title);
        
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.getWindow().setGravity(Gravity.CENTER);
        alert.show();
        
        if(view != null) {
            // The content is swapped only after show(), because AlertDialog installs its own
            // layout while it is first shown, and that would otherwise overwrite the custom view.
            alert.getWindow().setContentView(view);
        }
    }

    /**
     * 显示一个对话框
     * 
     * @param ctx context对象
     * @param titleId 对话框标题资源Id
     * @param content 对话框文本内容
     * @param contentView 自定义对话框
     * @param listener 对话框的单击事件
     */
    public static void showChooseDialog(Context ctx, int titleId, String content, View contentView, AlertDialog.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        // A zero titleId means no title. The same check also decides whether any buttons are added
        // at the end.
        if(titleId != 0) {
            builder.setTitle(titleId);
        }
        
        if(content != null) {
            builder.setMessage(content);
        }
        
        if(contentView != null) {
            builder.setView(contentView);
        }

        // OK and Cancel appear only when a title is given. With titleId 0 the dialog has no
        // buttons and is closed by back or an outside touch.
        if (titleId != 0) {
            builder.setPositiveButton(R.string.ok, listener);
            // The empty listener still gives a working Cancel button, because AlertDialog
            // dismisses itself after any of its standard buttons is clicked.
            builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
    
    /** 
     * 一个显示确认、框消息
     * @param ctx 上下文
     * @param titleId
     * @param content
     * @param contentView
     * @param poslistener
     * @param nevlistener
     */
    public static void showAlertDialog(Context ctx, int titleId, String content, View contentView, 
            Dialog.OnClickListener poslistener, 
            AlertDialog.OnClickListener nevlistener){
        // Unlike showChooseDialog, an outside touch does not close this dialog, and the back key
        // is routed to the negative listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        if(titleId != 0) {
            builder.setTitle(titleId);
        }
        
        if(content != null) {
            builder.setMessage(content);
        }
        
        if(contentView != null) {
            builder.setView(contentView);
        }

        if (titleId != 0) {
            builder.setPositiveButton(R.string.ok, poslistener);
            builder.setNegativeButton(R.string.cancel, nevlistener);
        }

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        // Cancelling with back reports to the negative listener with which set to 0, not
        // DialogInterface.BUTTON_NEGATIVE (-2). A listener that checks which will see the two
        // paths as different.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(nevlistener != null){
                    nevlistener.onClick(dialog, 0);
                }
            }
        });        

        alert.show();
     }

    /**
     * 显示一个进度对话框
     * 
     * @param context context对象
     * @param msg 进度对话框的信息
     * @param cancelable 是否可取消
     * @return 进度窗
     */
    public static ProgressDialog showProgressDialog(Context context, String msg, boolean cancelable) {
        // Any earlier progress dialog is dismissed first so only one is ever on screen. A failed
        // dismiss is only logged, and the reference is dropped anyway.
        if (sProgressDialog != null) {
            Logger.d("dialog", "dialog is not null");
            try {
                sProgressDialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            sProgressDialog = null;
        }

        // In night mode the R.style.dialog style is applied; otherwise the platform default is
        // used.
        if(Prefs.getThemeModePrefs(context) == Prefs.THEME_MODE_NIGHT){
            sProgressDialog = new ProgressDialog(context, R.style.dialog);
        } else {
            sProgressDialog = new ProgressDialog(context);
        }
        
        try{
        	if(sProgressDialog != null && sProgressDialog.isShowing()) {
        		Logger.d("dialog", "dialog is not dismiss");
                sProgressDialog.dismiss();
        	}
        	sProgressDialog.setMessage(msg);
        	sProgressDialog.setIndeterminate(false);
            sProgressDialog.setCanceledOnTouchOutside(false);
            sProgressDialog.setCancelable(cancelable);
            // Failures from show() are caught and printed, so a progress dialog is returned even
            // when it never appeared.
            sProgressDialog.show();
            Logger.d("dialog", "dialog is show");
        }catch(Throwable e) {
            e.printStackTrace();
        }

        return sProgressDialog;
    }

    /**
     * 取消一个进度对话框
     */
    public static void dismissProgressDialog() {
        // Safe to call when nothing is showing: a null field makes this a no-op.
        if (sProgressDialog != null) {
            try {
            	Logger.d("dialog", "dialog is dismiss");
                sProgressDialog.dismiss();
                // The field is cleared only after dismiss() returns normally. If dismiss throws,
                // the reference stays until the next showProgressDialog replaces it.
                sProgressDialog = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * showNormalDialog 显示一个普通的dialog
     * 
     * @param ctx
     * @param title 标题
     * @param msg 内容
     * @param newPositiveBtnName 右边按钮文本
     * @param newNegativeBtnName 左边按钮文本
     * @param positiveListener 右边按钮点击监听
     * @param negativeListener 左边按钮点击监听
     * @param neutralListener 单个按钮点击监听，此时左边按钮隐藏
     * @param landscape 是否为横屏
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showNormalDialog(final Context ctx, String title, String msg,
            String newPositiveBtnName,String newNegativeBtnName,
            final OnPositiveClickListenerInterface positiveListener,
            final OnNegativeClickListenerInterface negativeListener,
            final OnNeutralClickListenerInterface neutralListener,
            boolean landscape) {
        // An empty AlertDialog is created and shown, then its window content is replaced by the
        // inflated layout. Back cancels it, but outside touches do not.
        final AlertDialog builder = new AlertDialog.Builder(ctx).create();
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(true);
        try {
            // show() must run before setContentView below, so AlertDialog's own layout is
            // installed first and then replaced. A failure here, such as a window token error, is
            // only printed, and the method still builds and returns the wrapper.
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Inflated with a null parent, so the layout's root parameters are not applied; the
        // landscape branch sets them explicitly instead.
        contentView = LayoutInflater.from(ctx).inflate(R.layout.vdisk_normal_dialog, null);
        
        // Only for landscape on systems older than Ice Cream Sandwich: the dialog body gets 100 dp
        // side margins so it does not stretch across the whole wide screen.
        if(landscape && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){//形参为true，则为横屏，通过代码设置dialog宽度,且小于4.0系统
        	Logger.i("info", "landscape");
        	LinearLayout llDialog = (LinearLayout) contentView.findViewById(R.id.ll_dialog);
 	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
 	                ViewGroup.LayoutParams.MATCH_PARENT,
 	                ViewGroup.LayoutParams.WRAP_CONTENT);
 	        lp.setMargins(Utils.dip2px(ctx, 100), 0, Utils.dip2px(ctx, 100), 0);
 	        llDialog.setLayoutParams(lp);
        }

        btn_dialog_cancel = (Button) contentView.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_ok = (Button) contentView.findViewById(R.id.btn_dialog_ok);
        dialog_title = (TextView) contentView.findViewById(R.id.dialog_title);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.titleLayout);
        dialogLayout = (LinearLayout) contentView.findViewById(R.id.msgLayout);
        dialog_msg = (TextView) contentView.findViewById(R.id.dialog_msg);

        // Each button dismisses the dialog before running its listener, so a listener that opens
        // another dialog does not stack it under this one.
        btn_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(builder != null)
                    builder.dismiss();
                if(positiveListener != null)
                    positiveListener.onClick();
            }
        });

        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(builder != null)
                    builder.dismiss();
                if(negativeListener != null)
                    negativeListener.onClick();
            }
        });

        // An empty or null title hides the whole title row instead of showing a blank strip. The
        // message row below follows the same rule.
        if (!TextUtils.isEmpty(title)) {
            dialog_title.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(msg)) {
            dialog_msg.setText(msg);
        } else {
            dialogLayout.setVisibility(View.GONE);
        }
        // A null or empty button name keeps the label defined in the layout.
        if (!TextUtils.isEmpty(newPositiveBtnName))
            btn_dialog_ok.setText(newPositiveBtnName);

        if(!TextUtils.isEmpty(newNegativeBtnName)){
            btn_dialog_cancel.setText(newNegativeBtnName);
        }
        
        // With neither positive nor negative listener, only the OK button remains, and it just
        // dismisses the dialog.
        if(positiveListener == null && negativeListener == null) {
            btn_dialog_cancel.setVisibility(View.GONE);
        }
        
        // The neutral mode applies only when a neutral listener is given and the positive name is
        // non-empty. It hides Cancel and rewires OK to dismiss and call the neutral listener. For
        // example, showNeutralNormalDialog with name "OK" gives one OK button that calls
        // neutralListener. With an empty name, the neutral listener is never attached, and the
        // lone OK button just closes the dialog.
        if (neutralListener != null && !TextUtils.isEmpty(newPositiveBtnName)) {
            btn_dialog_cancel.setVisibility(View.GONE);
            btn_dialog_ok.setText(newPositiveBtnName);
            btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(builder != null)
                        builder.dismiss();
                    neutralListener.onClick();
                }
            });
        }

        // Replaces the shown AlertDialog's content with the custom layout; this works only because
        // show() already ran above.
        builder.getWindow().setContentView(contentView);
        // The wrapper keeps references to this dialog's own buttons and title, which stay valid
        // after a later dialog overwrites the static fields.
        DialogWrapper wrapper = new DialogWrapper();
        wrapper.dialog = builder;
        wrapper.btnNeg = btn_dialog_cancel;
        wrapper.btnPos = btn_dialog_ok;
        wrapper.tvTitle = dialog_title;
        
        return wrapper;
    }
    
    /**
     * 
     * showNormalDialog 显示一个普通对话框
     * 
     * @param ctx
     * @param title 标题
     * @param msg 内容
     * @param newPositiveBtnName 右边按钮文本
     * @param newNegativeBtnName 左边按钮文本
     * @param positiveListener 右边按钮点击监听
     * @see com.sina.weipan.util.DialogUtils#showNormalDialog(Context ctx, String title, String msg, String newPositiveBtnName,String newNegativeBtnName, final OnPositiveClickListenerInterface positiveListener, final OnNegativeClickListenerInterface negativeListener, final OnNeutralClickListenerInterface neutralListener, boolean landscape)
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showNormalDialog(Context ctx, int title, String msg,
            String newPositiveBtnName,String newNegativeBtnName,
            final OnPositiveClickListenerInterface positiveListener){
        String titleStr = null;
        
        // Resource ids are positive, so 0 or a negative value means no title; the null title then
        // hides the title row in the worker method.
        if(title > 0){
            titleStr = ctx.getString(title);
        }
        return showNormalDialog(ctx, titleStr, msg, 
                newPositiveBtnName, newNegativeBtnName, positiveListener, null, null, false);
    }
    
    /**
     * 
     * showNormalDialog 显示一个普通对话框
     * 
     * @param ctx
     * @param title 标题
     * @param msg 内容
     * @param newPositiveBtnName 右边按钮文本
     * @param newNegativeBtnName 左边按钮文本
     * @param positiveListener 右边按钮点击监听
     * @param negativeListener 左边按钮点击监听
     * @see com.sina.weipan.util.DialogUtils#showNormalDialog(Context ctx, String title, String msg, String newPositiveBtnName,String newNegativeBtnName, final OnPositiveClickListenerInterface positiveListener, final OnNegativeClickListenerInterface negativeListener, final OnNeutralClickListenerInterface neutralListener, boolean landscape)
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showNormalDialog(Context ctx, int title, String msg,
            String newPositiveBtnName,String newNegativeBtnName,
            final OnPositiveClickListenerInterface positiveListener,
            final OnNegativeClickListenerInterface negativeListener){
        String titleStr = null;
        
        if(title > 0){
            titleStr = ctx.getString(title);
        }

        return showNormalDialog(ctx, titleStr, msg, 
                newPositiveBtnName, newNegativeBtnName, positiveListener, negativeListener, null, false);
    }
    
    /**
     * 
     * showNormalDialog 显示一个普通对话框
     * 
     * @param ctx
     * @param title 标题
     * @param msg 内容
     * @param positiveListener 右边按钮监听
     * @param negativeListener 左边按钮监听
     * @see com.sina.weipan.util.DialogUtils#showNormalDialog(Context ctx, int title, String msg, String newPositiveBtnName,String newNegativeBtnName, final OnPositiveClickListenerInterface positiveListener, final OnNegativeClickListenerInterface negativeListener)
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showNormalDialog(Context ctx, int title, String msg,
            final OnPositiveClickListenerInterface positiveListener,
            final OnNegativeClickListenerInterface negativeListener){
        String titleStr = null;
        
        if(title > 0){
            titleStr = ctx.getString(title);
        }
        return showNormalDialog(ctx, titleStr, msg, null, null,
                positiveListener, negativeListener,null,false);
    }
    
    /**
     * 
     * showNormalDialog 显示一个普通对话框
     * 
     * @param ctx
     * @param title 标题
     * @param msg 内容
     * @param posiviteListener 右边按钮监听
     * @see com.sina.weipan.util.DialogUtils#showNormalDialog(Context ctx, int title, String msg, String newPositiveBtnName,String newNegativeBtnName, final OnPositiveClickListenerInterface positiveListener, final OnNegativeClickListenerInterface negativeListener)
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showNormalDialog(Context ctx, int title, String msg,
            final OnPositiveClickListenerInterface posiviteListener){
        // Delegates with null button names, so the layout's default labels are used and no
        // negative listener is set.
        return showNormalDialog(ctx, title, msg, posiviteListener, null);
    }
    
    /**
     * 
     * showNormalDialog 显示一个普通对话框
     * 
     * @param ctx
     * @param title 标题
     * @param msg 内容
     * @param posiviteListener 右边按钮监听
     * @see com.sina.weipan.util.DialogUtils#showNormalDialog(Context ctx, String title, String msg, String newPositiveBtnName,String newNegativeBtnName, final OnPositiveClickListenerInterface positiveListener, final OnNegativeClickListenerInterface negativeListener, final OnNeutralClickListenerInterface neutralListener, boolean landscape)
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showNormalDialog(Context ctx, String title, String msg,
            final OnPositiveClickListenerInterface posiviteListener){
        // Passes landscape false, so the pre-ICS margin adjustment is never applied through this
        // overload.
        return showNormalDialog(ctx, title, msg, null, null,
                posiviteListener, null, null,false);
    }
    
    /**
     * 显示一个自定义布局对话框
     * @param ctx context对象
     * @param title 对话框标题
     * @param newPositiveBtnName 确定按钮文本
     * @param newNegativeBtnName 取消按钮文本
     * @param contentView 自定义布局的内容视图
     * @param positiveListener 确认按钮的监听事件
     * @param negativeListener 取消按钮的监听事件
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showCustomDialog(final Context ctx, final int title, String newPositiveBtnName,String newNegativeBtnName, View contentView,
            final OnPositiveClickListenerInterface positiveListener,
            final OnNegativeClickListenerInterface negativeListener){
        
        // title must be a valid string resource id: getString is called unconditionally and throws
        // Resources.NotFoundException for 0.
        return showCustomDialog(ctx, ctx.getString(title), newPositiveBtnName, newNegativeBtnName, 
                contentView, positiveListener, negativeListener,null,null,false);
    }
    
    /**
     * 显示一个自定义布局对话框
     * @param ctx 上下文
     * @param title 标题
     * @param newPositiveBtnName 左边按钮名称
     * @param newNegativeBtnName 右边按钮名称
     * @param contentView 中间的自定义布局视图
     * @param positiveListener 左边按钮的监听事件
     * @param negativeListener 右边按钮的监听事件
     * @param cancelListener 取消时的监听事件
     * @param neutralListener 中间的按钮监听事件
     * @param isChooseList 用来判断是否为标准列表
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showCustomDialog(final Context ctx, String title, String newPositiveBtnName,String newNegativeBtnName, View contentView,
            final OnPositiveClickListenerInterface positiveListener,
            final OnNegativeClickListenerInterface negativeListener, final OnCancelListenerInterface cancelListener,
            final OnNeutralClickListenerInterface neutralListener, boolean isChooseList){
        AlertDialog builder = new AlertDialog.Builder(ctx).create();
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(true);
        
        final AlertDialog mBuilder = builder;
        
        // If the content view contains an EditText with id renameEdit, focusing it forces the soft
        // keyboard open. This is how rename-style dialogs get the keyboard without a tap.
        EditText input = contentView != null ? (EditText) contentView.findViewById(R.id.renameEdit) : null;
        if (input != null) {
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus)
                        mBuilder.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
        }
        
        // The cancel listener fires only on back, since outside touches are disabled and button
        // clicks call dismiss(), which does not trigger OnCancelListener.
        if(cancelListener != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelListener.onCancel();
                }
            });
        }
        try {
            // Shown before the content swap so AlertDialog's own layout is in place to be
            // replaced. A show() failure is only printed.
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        customParentView = LayoutInflater.from(ctx).inflate(R.layout.vdisk_custom_dialog, null);
        customViewLayout = (LinearLayout) customParentView.findViewById(R.id.customLayout);
        
        int[] wh = getScreenWidthAndHeight(ctx);
        // The custom area is the screen width minus 35 dp, with weight 1. For example, if 35 dp
        // converts to 105 px, a 1080 px wide screen gives 975 px. The width is read once, so a
        // later rotation does not resize it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh[0] - Utils.dip2px(ctx, 35), 
                LinearLayout.LayoutParams.WRAP_CONTENT,1);
        customViewLayout.setLayoutParams(lp);
        
        // Ordinary content gets 15 dp side and 10 dp top/bottom padding. List mode gets none, so
        // list rows and their selector reach the dialog edges.
        if(!isChooseList){
            Logger.d(TAG, "set padding...");
            customViewLayout.setPadding(Utils.dip2px(ctx, 15), Utils.dip2px(ctx, 10), Utils.dip2px(ctx, 15), Utils.dip2px(ctx, 10));
        }
        
        dialog_title = (TextView) customParentView.findViewById(R.id.dialog_title);
        
        // A null title leaves the layout's title text unchanged; unlike showNormalDialog, the
        // title row is not hidden.
        if(title != null && dialog_title != null){
            dialog_title.setText(title);    
        }

        btn_dialog_cancel = (Button) customParentView.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_ok = (Button) customParentView.findViewById(R.id.btn_dialog_ok);
        
        // As in showNormalDialog, a null or empty name keeps the layout label, and the click
        // dismisses before notifying the listener. Both buttons stay visible even when both
        // listeners are null.
        if(!"".equals(btn_dialog_ok) && btn_dialog_ok != null){
            if(newPositiveBtnName != null && !"".equals(newPositiveBtnName)){
                btn_dialog_ok.setText(newPositiveBtnName);
            }
            btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mBuilder.dismiss();
                    if(positiveListener != null)
                        positiveListener.onClick();
                }
            });
        }

        if(!"".equals(btn_dialog_cancel) && btn_dialog_cancel != null){
            if(newNegativeBtnName != null && !"".equals(newNegativeBtnName)){
                btn_dialog_cancel.setText(newNegativeBtnName);
            }
            btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBuilder.dismiss();
                    if(negativeListener != null)
                        negativeListener.onClick();
                }
            });
        }

        // The supplied view is moved into this dialog's container, so it must not already have a
        // parent; otherwise addView throws IllegalStateException. Without a content view the
        // container is hidden.
        if(contentView != null) {
            customViewLayout.addView(contentView);
        } else {
            customViewLayout.setVisibility(View.GONE);
        }
        
        // Same neutral override as showNormalDialog: one button, carrying newPositiveBtnName, that
        // dismisses and calls the neutral listener.
        if (neutralListener != null && !TextUtils.isEmpty(newPositiveBtnName)) {
            btn_dialog_cancel.setVisibility(View.GONE);
            btn_dialog_ok.setText(newPositiveBtnName);
            btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mBuilder.dismiss();
                    neutralListener.onClick();
                }
            });
        }
        
        // Content is swapped after show(); see the note in showNormalDialog.
        builder.getWindow().setContentView(customParentView);
        // AlertDialog may set FLAG_ALT_FOCUSABLE_IM when its own content has no text field.
        // Clearing it lets the soft keyboard appear for EditTexts in the custom view.
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        DialogWrapper wrapper = new DialogWrapper();
        wrapper.dialog = builder;
        wrapper.btnNeg = btn_dialog_cancel;
        wrapper.btnPos = btn_dialog_ok;
        wrapper.tvTitle = dialog_title;
        
        return wrapper;
    }
    
    /**
     * 显示一个自定义布局对话框
     * @param ctx 上下文
     * @param title 标题
     * @param newPositiveBtnName 左边按钮名称
     * @param newNegativeBtnName 右边按钮名称
     * @param contentView 中间的自定义布局视图
     * @param positiveListener 左边按钮的监听事件
     * @param negativeListener 右边按钮的监听事件
     * @param cancelListener 取消时的监听事件
     * @param neutralListener 中间的按钮监听事件
     * @param isChooseList 用来判断是否为标准列表
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showCustomChooseListDialog(final Context ctx, String title, String newPositiveBtnName,String newNegativeBtnName, View contentView,
            final OnPositiveClickListenerInterface positiveListener,
            final OnNegativeClickListenerInterface negativeListener, final OnCancelListenerInterface cancelListener,
            final OnNeutralClickListenerInterface neutralListener, boolean isChooseList){
        // Same flow as the string-titled showCustomDialog, with two differences: no keyboard
        // hookup for a renameEdit field, and a different default label for the positive button.
        AlertDialog builder = new AlertDialog.Builder(ctx).create();
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(true);
        
        final AlertDialog mBuilder = builder;
        
        if(cancelListener != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelListener.onCancel();
                }
            });
        }
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        customParentView = LayoutInflater.from(ctx).inflate(R.layout.vdisk_custom_dialog, null);
        customViewLayout = (LinearLayout) customParentView.findViewById(R.id.customLayout);
        
        int[] wh = getScreenWidthAndHeight(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh[0] - Utils.dip2px(ctx, 35), 
                LinearLayout.LayoutParams.WRAP_CONTENT,1);
        customViewLayout.setLayoutParams(lp);
        
        if(!isChooseList){
            Logger.d(TAG, "set padding...");
            customViewLayout.setPadding(Utils.dip2px(ctx, 15), Utils.dip2px(ctx, 10), Utils.dip2px(ctx, 15), Utils.dip2px(ctx, 10));
        }
        
        dialog_title = (TextView) customParentView.findViewById(R.id.dialog_title);
        
        if(title != null && dialog_title != null){
            dialog_title.setText(title);    
        }

        btn_dialog_cancel = (Button) customParentView.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_ok = (Button) customParentView.findViewById(R.id.btn_dialog_ok);
        // Unless newPositiveBtnName is non-empty, the positive button is labelled
        // R.string.share_file_copy_link instead of the layout default.
        btn_dialog_ok.setText(R.string.share_file_copy_link);
        
        if(!"".equals(btn_dialog_ok) && btn_dialog_ok != null){
            if(newPositiveBtnName != null && !"".equals(newPositiveBtnName)){
                btn_dialog_ok.setText(newPositiveBtnName);
            }
            btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mBuilder.dismiss();
                    if(positiveListener != null)
                        positiveListener.onClick();
                }
            });
        }

        if(!"".equals(btn_dialog_cancel) && btn_dialog_cancel != null){
            if(newNegativeBtnName != null && !"".equals(newNegativeBtnName)){
                btn_dialog_cancel.setText(newNegativeBtnName);
            }
            btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBuilder.dismiss();
                    if(negativeListener != null)
                        negativeListener.onClick();
                }
            });
        }

        if(contentView != null) {
            customViewLayout.addView(contentView);
        } else {
            customViewLayout.setVisibility(View.GONE);
        }
        
        if (neutralListener != null && !TextUtils.isEmpty(newPositiveBtnName)) {
            btn_dialog_cancel.setVisibility(View.GONE);
            btn_dialog_ok.setText(newPositiveBtnName);
            btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mBuilder.dismiss();
                    neutralListener.onClick();
                }
            });
        }
        
        builder.getWindow().setContentView(customParentView);
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        DialogWrapper wrapper = new DialogWrapper();
        wrapper.dialog = builder;
        wrapper.btnNeg = btn_dialog_cancel;
        wrapper.btnPos = btn_dialog_ok;
        wrapper.tvTitle = dialog_title;
        
        return wrapper;
    }
    
    /**
     * 显示一个自定义布局对话框，布局底部为同一种单击按钮
     * @param ctx context对象
     * @param title 对话框标题
     * @param contentView 自定义布局的内容视图
     * @param neutralName 按钮文本
     * @param neutralListener 按钮的监听事件
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showNeutralCustomDialog(Context ctx, String title, View contentView,
            String neutralName, final OnNeutralClickListenerInterface neutralListener){
        
        // The neutral name travels in the positive-name slot. If it is non-empty, Cancel is hidden
        // and OK calls neutralListener. If it is empty, both buttons stay visible with layout
        // labels and only close the dialog.
        return showCustomDialog(ctx, title, neutralName, null, contentView, 
                null, null, null, neutralListener, false);
    }
    
    /**
     * 显示一个普通布局对话框，布局底部为同一种单击按钮
     * @param ctx context对象
     * @param title 对话框标题
     * @param msg 对话框提示消息
     * @param neutralName 按钮文本
     * @param neutralListener 按钮监听器
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showNeutralNormalDialog(Context ctx, String title, String msg,
            String neutralName, final OnNeutralClickListenerInterface neutralListener){

        // The neutral name travels in the positive-name slot. With both other listeners null,
        // Cancel is hidden in any case, and OK calls neutralListener only when neutralName is
        // non-empty.
        return showNormalDialog(ctx, title, msg,
                neutralName, null, null, null, neutralListener,false);
    }
    
    /**
     * 显示一个自定义布局对话框
     * @param ctx context对象
     * @param title 对话框标题
     * @param contentView 自定义布局的内容视图
     * @param positiveListener 确认按钮的监听事件
     * @param negativeListener 取消按钮的监听事件
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showCustomDialog(final Context ctx, final int title, View contentView,
            final OnPositiveClickListenerInterface positiveListener,
            final OnNegativeClickListenerInterface negativeListener){

        // Keeps the layout's default button labels; title must be a valid resource id, as noted in
        // the overload it calls.
        return showCustomDialog(ctx, title, null, null, contentView, positiveListener, negativeListener);
    }
    
    /**
     * 显示一个自定义布局对话框
     * @param ctx context对象
     * @param title 对话框标题
     * @param contentView 自定义布局的内容视图
     * @param positiveListener 确认按钮的监听事件
     * @return 返回一个dialog包装对象
     */
    public static DialogWrapper showCustomDialog(final Context ctx, final int title, View contentView,
            final OnPositiveClickListenerInterface positiveListener){
        
        return showCustomDialog(ctx, title, null, null, contentView, positiveListener, null);
    }

    /**
     * 显示一个自定义选择列表对话框
     * @param ctx context对象
     * @param title 对话框标题
     * @param chooseList 选项列表
     * @param positiveListener 确定按钮监听器
     * @param negativeListener 取消按钮监听器
     * @param itemClickListener 选项项单击监听器
     * @param checked 默认选择的项
     */
    public static void showChooseListDialog(final Context ctx, final int title, final ArrayList<String> chooseList, final OnPositiveClickListenerInterface positiveListener,
            final OnNegativeClickListenerInterface negativeListener, final OnItemClickListenerInterface itemClickListener, int checked){

        // The list is built in code and handed to showCustomDialog as its content view. Selection
        // state lives in the adapter, not in the ListView's choice mode.
        ListView lv = new ListView(ctx);
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setSelector(Utils.getResIdFromAttribute(ctx, R.attr.list_item_selector));
        // checked is the initially selected row index; a value outside the list, such as -1,
        // starts with no row selected.
        final ChooseListAdapter adapter = new ChooseListAdapter(ctx, chooseList, checked);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is updated before the callback, so the radio state already shows the
                // new row when itemClickListener runs. Tapping a row does not close the dialog;
                // only the buttons do.
                adapter.toggle(view, position);
                if(itemClickListener != null)
                    itemClickListener.onClick(position);
            }
        });
        // Passes isChooseList true so the list gets no padding. The positive listener receives no
        // index, so callers track the choice through itemClickListener.
        showCustomDialog( ctx, ctx.getString(title), null, null, lv, positiveListener, negativeListener,null,null,true);
    }

    /**
     * 显示一个自定义选择列表对话框
     * @param ctx context对象
     * @param title 对话框标题
     * @param chooseList 选项列表
     * @param positiveListener 确定按钮监听器
     * @param negativeListener 取消按钮监听器
     * @param itemClickListener 选项项单击监听器
     * @param checked 默认选择的项
     */
    public static void showCustomChooseListDialog(final Context ctx, final int title, final ArrayList<String> chooseList, final OnPositiveClickListenerInterface positiveListener,
            final OnNegativeClickListenerInterface negativeListener, final OnItemClickListenerInterface itemClickListener, int checked){

        ListView lv = new ListView(ctx);
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setSelector(Utils.getResIdFromAttribute(ctx, R.attr.list_item_selector));
        // Same list setup as showChooseListDialog; only the dialog that hosts it differs.
        final ChooseListAdapter adapter = new ChooseListAdapter(ctx, chooseList, checked);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggle(view, position);
                if(itemClickListener != null)
                    itemClickListener.onClick(position);
            }
        });
        
        // Uses the copy-link variant, whose positive button reads R.string.share_file_copy_link
        // because no button name is passed.
        showCustomChooseListDialog( ctx, ctx.getString(title), null, null, lv, positiveListener, negativeListener,null,null,true);
            
    }
    /**
     * 获取屏幕框宽高daxiao
     * @param mContext 上下文
     * @return 屏幕宽高数组
     */
    public static int[] getScreenWidthAndHeight(Context mContext) {
        // Returns {width, height} in pixels of the default display in its current orientation, so
        // the values swap when the device rotates.
        WindowManager mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeigh = dm.heightPixels;
        return new int[] {
                screenWidth, screenHeigh
        };
    }
    
    /**
     * dialog 封装类
     *
     */
    public static class DialogWrapper{
        /**
         * Lets callers change or close the dialog after it is shown, for example to relabel a
         * button or retitle it. btnNeg may be hidden (GONE) in one-button modes.
         */
        public AlertDialog dialog;
        public Button btnPos;
        public Button btnNeg;
        public TextView tvTitle;
    }

    /**
     * 取消接口
     */
    public interface OnCancelListenerInterface {
        public void onCancel();
    }

    /**
     * 中间button
     */
    public interface OnNeutralClickListenerInterface {
        public void onClick();
    }
    
    /**
     * positive
     */
    public interface OnPositiveClickListenerInterface {
        public void onClick();
    }

    /**
     * negative
     */
    public interface OnNegativeClickListenerInterface {
        public void onClick();
    }
    
    /**
     * item 单击
     */
    public interface OnItemClickListenerInterface{
        /**
         * selectIndex is the tapped row's adapter position, the same index into the choice list.
         */
        public void onClick(int selectIndex);
    }
    
    /**
     * 选择列表适配器
     */
    public static class ChooseListAdapter extends BaseAdapter {
        /**
         * The adapter reads this list directly without copying, so changes to it show only after
         * notifyDataSetChanged.
         */
        public ArrayList<String> list;
        public Context ctx;
        /**
         * Index of the row drawn as selected; exactly one row matches when it is within range, and
         * none otherwise.
         */
        public int checked;
        
        public ChooseListAdapter(Context ctx, ArrayList<String> list, int checked){
            this.list = list;
            this.ctx = ctx;
            this.checked = checked;
        }
        
        @Override
        public int getCount() {
            // The list must be non-null; a null list fails here when the ListView first asks for
            // the count.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when the ListView offers none, and its
            // child views are cached in a ViewHolder tag. A reused row still gets its text and
            // radio state set below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ctx).inflate(R.layout.dialog_choose_list_item, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.rbCheck = (RadioButton) convertView.findViewById(R.id.rb_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(list.get(position));
            // Both branches set the radio explicitly, because a recycled row may still carry the
            // checked state from another position.
            if(position == checked){
                holder.rbCheck.setChecked(true);
            }else{
                holder.rbCheck.setChecked(false);
            }
            
            return convertView;
        }

        /**
         * The itemView argument is not used. Setting checked and notifying the adapter rebinds
         * every visible row, so the old selection clears and the new one shows, giving
         * single-choice behaviour.
         */
        public void toggle(View itemView, int pos) {
            checked = pos;
            notifyDataSetChanged();
        }
    
    }
    
    /**
     * 缓存
     */
    public static class ViewHolder{
        /**
         * Caches a row's text and radio views so getView skips findViewById on recycled rows.
         */
        public TextView tvName;
        public RadioButton rbCheck;
    }
}
