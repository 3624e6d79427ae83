package com.gallelio.slidingmenu.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框，标题、消息加一个或两个按钮
 */
public class ConfirmDialog extends AlertDialog {

	/**
	 * 按钮回调。调用方实现 onConfirm 或 onAction 之一：对话框调用 onConfirm，未实现时转给 onAction。
	 */
	public interface ConfirmListener {
		default void onConfirm() {
			onAction();
		}

		default void onAction() {
		}
	}

	public ConfirmDialog(Context context) {
		super(context);
	}

	public ConfirmDialog setTitle(String title) {
		super.setTitle(title);
		return this;
	}

	public ConfirmDialog setMessage(String message) {
		super.setMessage(message);
		return this;
	}

	/**
	 * 只有一个按钮，点击后关闭对话框
	 */
	public ConfirmDialog setSingleButton(String okText) {
		setButton(BUTTON_POSITIVE, okText, (DialogInterface.OnClickListener) null);
		return this;
	}

	/**
	 * 确认和取消两个按钮，点击后关闭对话框并回调对应的监听（可为null）。按钮名称为空时不显示该按钮。
	 */
	public ConfirmDialog setButtons(String okText, String cancelText, final ConfirmListener confirmListener,
			final ConfirmListener cancelListener) {
		setButton(BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (confirmListener != null) {
					confirmListener.onConfirm();
				}
			}
		});
		setButton(BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cancelListener != null) {
					cancelListener.onConfirm();
				}
			}
		});
		return this;
	}
}
