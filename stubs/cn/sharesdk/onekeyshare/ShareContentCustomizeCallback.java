// Stand-in for the ShareSDK one-key share hook that lets the app change the parameters for the
// platform being shared to.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
