// Stand-in for the activity that receives Yixin requests. No Yixin client talks to it here, so the
// hook is never called by the stand-in and does nothing by default.
package cn.sharesdk.yixin.utils;

import android.app.Activity;

public class YixinHandlerActivity extends Activity {

	public void onReceiveMessageFromYX(YXMessage msg) {
	}
}
