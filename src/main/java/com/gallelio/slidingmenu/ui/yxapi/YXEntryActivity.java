/*
 * Receives Yixin messages through the ShareSDK handler activity and ignores each one, because the
 * override is empty.
 */
package com.gallelio.slidingmenu.ui.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {

	/**
	 * 处理易信发出的向第三方应用请求消息
	 * <p>
	 * 此处不做任何处理
	 */
	@Override
	public void onReceiveMessageFromYX(YXMessage msg) {
	}

}
