package com.gallelio.slidingmenu.common;

import android.content.Context;

/**
 * 查看他人资料前检查自己的资料是否完善
 */
public class AccountChecker {

	/**
	 * True when the current user's profile is complete; otherwise shows the prompt of
	 * AppUiHelper.checkUserInfoComplete (context must be a BaseActivity) and returns false.
	 */
	public static boolean check(Context context) {
		return AppUiHelper.checkUserInfoComplete(context);
	}
}
