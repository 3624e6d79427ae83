/*
 * Gives fragments one-call access to the host's loading, confirm and tip dialogs, toasts and
 * keyboard hiding by forwarding each call to the BaseActivity cached in onCreate. Every helper
 * dereferences that cached field, so the helpers work only after onCreate and only when the host
 * is a BaseActivity; otherwise the field stays null.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gallelio.slidingmenu.ui.activity.BaseActivity;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;

public class BaseFragment extends Fragment {

    private BaseActivity activity;

    /**
     * Subclasses fill this in a background task's catch block, then show it as a toast on the main
     * thread and reset it to null.
     */
    protected String errorMessage;

    public void showLoadingDialog() {
        activity.showLoading();
    }

    public void dismissLoadingDialog() {
        activity.dismissLoadingDialog();
    }

    public Dialog showDialog(String message, ConfirmDialog.ConfirmListener positiveListener, ConfirmDialog.ConfirmListener negativeListener) {
        return activity.showConfirmDialog(message, positiveListener, negativeListener);
    }

    public void hideKeyboard() {
        activity.hideKeyboard();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        if (getActivity() instanceof BaseActivity)
            activity = (BaseActivity) getActivity();
    }

    public void showToast(String content) {
        activity.showShortToast(content);
    }

    public void showToast(String message, int resId) {
        activity.showIconToast(message, resId);
    }

    public Dialog showTipDialog(String message) {
        return activity.showTipDialog(message);
    }

    public void showLoadingDialog(String msg) {
        activity.showLoadingDialogWithMessage(msg);
    }
}
