/*
 * Base class for the app's activities. It gives each one a window without a title bar, a
 * locale-wrapped context, registration in the application's activity list, and shared helpers for
 * loading dialogs, confirm dialogs, toasts, progress dialogs, navigation and notifications.
 * isResumed is set in onResume and cleared in onPause. showDialog uses it to park a dialog
 * requested while paused in pendingDialog, and onResume then shows that dialog. One loading
 * dialog, progress dialog, current dialog and text toast are each held in a field, so the helpers
 * replace or reuse the previous instance. startActivity is overridden so that mail and market
 * intents no installed activity can handle produce a toast instead.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog.ConfirmListener;
import com.gallelio.slidingmenu.ui.component.wrapper.LocaleContextWrapper;
import com.velrilin.main.R;

/**
 * 界面基类
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * 错误信息
     */
    protected String errorMessage;

    public InputMethodManager inputMethodManager;

    /**
     * 加载框
     */
    private Dialog loadingDialog;

    private AnimationDrawable loadingAnimation;

    /**
     * 当前显示的对话框
     */
    private Dialog currentDialog;
    private Dialog pendingDialog = null;
    /**
     * isResumed starts as true, so a dialog requested before the first onResume is shown at once
     * instead of being deferred.
     */
    private boolean isResumed = true;

    /**
     * fragment操作类
     */
    public FragmentManager fragmentManager;

    private Toast toast;

    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        fragmentManager = this.getSupportFragmentManager();

        // This registration is balanced by removeActivity in onDestroy.
        GallelioApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Leaving the activity closes any loading dialog, so a subclass that still needs it after
        // resuming must show it again.
        dismissLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Only the latest dialog deferred while paused is shown, because each deferred call
        // overwrote pendingDialog.
        if (pendingDialog != null) {
            currentDialog = pendingDialog;
            currentDialog.show();
            pendingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        GallelioApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * 显示加载框
     */
    public void showLoadingDialog(boolean cancelable) {
        showLoadingDialog(null, null, cancelable);
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        showLoadingDialog(null, null, false);
    }

    /**
     * 显示带文字的加载框
     */
    public void showLoadingDialog(String text,
            DialogInterface.OnCancelListener listener, boolean cancelable) {
        // While a loading dialog is showing, this call does nothing, so the first call's text,
        // cancelable flag and listener stay in effect.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new Dialog(this, R.style.loading_dialog);
            loadingDialog.setContentView(R.layout.layout_loading);
            TextView tvText = (TextView) loadingDialog.findViewById(R.id.tv_text);
            if (!CommonUtils.isNullOrEmpty(text))
                tvText.setText(text);
            else {
                tvText.setText(getString(R.string.loading));
            }
            View animImageView = loadingDialog.findViewById(R.id.iv_loading);
            loadingAnimation = (AnimationDrawable) animImageView.getBackground();
            loadingDialog.setCancelable(cancelable);
            // The listener may be null, as it is from showLoading and showLoadingDialog(boolean);
            // cancelling then triggers no callback.
            loadingDialog.setOnCancelListener(listener);
            if(loadingAnimation != null)
                loadingAnimation.start();
            loadingDialog.show();
        }
    }

    /**
     * 显示带提示文字的加载框
     * 
     * @param text
     */
    public void showLoadingDialogWithMessage(String text) {
        showLoadingDialog(text, null, true);
    }

    /**
     * 关闭加载框
     */
    public void dismissLoadingDialog() {
        if(loadingAnimation != null)
            loadingAnimation.stop();
        if (loadingDialog != null) {
            // cancel runs before dismiss, so a listener set in showLoadingDialog also fires when
            // the dialog is closed from code, including from onPause.
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }

    /**
     * 显示提示框信息
     * 
     * @param message
     */
    public Dialog showTipDialog(String message) {
        Dialog dialog = new ConfirmDialog(this)
                .setTitle(this.getString(R.string.tip))
                .setMessage(message)
                .setSingleButton(this.getString(R.string.ok));
        return showDialog(dialog);
    }

    /**
     * 显示一个确认对话框
     * 
     * @param message 消息
     * @param confirmListener 确认回调
     * @param cancelListener 取消回调
     */
    public Dialog showConfirmDialog(String message,
            ConfirmListener confirmListener, ConfirmListener cancelListener) {
        Dialog dialog = new ConfirmDialog(this)
                .setTitle(this.getString(R.string.tip))
                .setMessage(message)
                .setButtons(this.getString(R.string.ok),
                        this.getString(R.string.cancel), confirmListener, cancelListener);

        return showDialog(dialog);
    }

    /**
     * 显示一个确认对话框
     * 
     * @param title 标题
     * @param message 消息
     * @param okText 确认按钮名称
     * @param cancelText 取消按钮名称
     * @param confirmListener 确认回调
     * @param cancelListener 取消回调
     */
    public Dialog showCustomConfirmDialog(String title, String message,
            String okText, String cancelText,
            ConfirmListener confirmListener, ConfirmListener cancelListener) {
        Dialog dialog = new ConfirmDialog(this)
                .setTitle(title)
                .setMessage(message)
                .setButtons(okText, cancelText, confirmListener, cancelListener);
        return showDialog(dialog);
    }

    /**
     * 显示对话框
     * 
     * @param dialog
     */
    public Dialog showDialog(Dialog dialog) {
        // At most one dialog is tracked at a time. A new request closes the one currently showing,
        // even if the new dialog is only deferred.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        if (isResumed) {
            currentDialog = dialog;
            currentDialog.show();
        }
        else {
            pendingDialog = dialog;
        }
        return dialog;
    }

    /**
     * 使用短时间的toast提示
     * 
     * @param message
     */
    public void showShortToast(String message) {
        // showShortToast and showLongToast share this toast. Reusing it keeps the duration it was
        // created with. For example, a toast first made by showLongToast stays long when
        // showShortToast later shows it.
        if (toast != null) {
            toast.setText(message);
            toast.show();
        } else {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 直接在子线程中调用使用短时间的toast提示
     * 
     * @param message
     */
    public void showShortToastSafely(final String message) {
        // The toast is made and shown on the main thread, so the calling thread goes on at once.
        // Any exception is swallowed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike showShortToast, this always makes a new toast and replaces the shared
                    // field. It runs on the UI thread, so it can be called from a worker thread.
                    toast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                catch (Exception exception) {

                }
            }
        });
    }

    /**
     * 使用长时间的toast提示
     * 
     * @param message
     */
    public void showLongToast(String message) {
        if (toast != null) {
            toast.setText(message);
            toast.show();
        } else {
            toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 显示带图标的toast
     * 
     * @param message
     * @param icon
     */
    public void showIconToast(String message, int icon) {
        // This local toast shadows the field, so icon toasts are never reused and leave the shared
        // text toast untouched.
        Toast toast = new Toast(this);
        View view = getLayoutInflater().inflate(R.layout.toast_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        textView.setText(message);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
        imageView.setImageResource(icon);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 直接在子线程中调用使用带图标的toast
     * 
     * @param message
     * @param icon
     */
    public void showIconToastSafely(final String message, final int icon) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showIconToast(message, icon);
                }
                catch (Exception exception) {

                }
            }
        });
    }

    /**
     * 显示进度条
     * 
     * @param message
     * @param listener
     */
    public void showProgress(String message,
            DialogInterface.OnCancelListener listener, boolean cancelable) {

        // A progress dialog that is already showing is kept with its old message, cancelable flag
        // and listener. show is called on it again regardless.
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(listener);
        }

        progressDialog.show();
    }

    /**
     * 关闭进度条
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 如果当前是TabActivity，以上翻的方式显示登录页面；否则直接跳转到TabActivity
     */
    public void goHome() {
        // On TabActivity itself, this opens the login page sliding up from the bottom. Anywhere
        // else, CLEAR_TOP brings back an existing TabActivity in the task and finishes the
        // activities above it.
        if (this instanceof TabActivity) {
            this.startActivity(new Intent(this, LoginActivity.class));
            this.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
        } else {
            Intent intent = new Intent(this, TabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * 跳转到TabActivity.
     */
    public void goToTabActivity() {

        Intent intent = new Intent(this, TabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    public void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public void cancelAppNotification() {
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The app_name string resource id is used as the notification id, so only a notification
        // posted under that id is cancelled.
        notificationManager.cancel(R.string.app_name);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the context here means every resource lookup in subclasses goes through the
        // context returned by LocaleContextWrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void startActivity(Intent intent)
    {
        // The checks are substring tests on intent.toString(). An intent mentioning neither
        // "mailto" nor "market" always starts, as does one that resolves to at least one activity.
        // For example, a market intent with no resolving activity fails both parts of the test and
        // gets the market toast. An intent containing both words is reported as market, because
        // that branch is checked first.
        if (((intent.toString().indexOf("mailto") == -1) && (intent.toString().indexOf("market") == -1))
                || (!CommonUtils.isListEmpty(this.getPackageManager().queryIntentActivities(intent, 0))))
        {
            super.startActivity(intent);
        }
        else if (intent.toString().indexOf("market") != -1)
            this.showLongToast("尚未安装应用市场！");
        else
            this.showLongToast("没有找到可以发送邮件的应用！");
    }
}
