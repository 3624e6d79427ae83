// Stand-in for the activity that receives WeChat requests. No WeChat client talks to it here, so
// the hooks are never called by the stand-in and do nothing by default.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
