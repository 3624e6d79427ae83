// Stand-in for the ShareSDK one-key share: the setters keep their values and show() reports the
// outcome to the callback on a thread of its own, as the real service does, without UI or network.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	// With no platform set the real service lets the user pick one; the stand-in has no UI and
	// reports on a platform of this name.
	private static final String DEFAULT_PLATFORM = "OnekeyShare";
	// Action code passed to the callback; the callers do not read it.
	private static final int ACTION_SHARE = 1;

	private String title;
	private String titleUrl;
	private String address;
	private String text;
	private String imagePath;
	private String imageUrl;
	private String url;
	private String site;
	private String siteUrl;
	private boolean silent;
	private String platform;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	// The last share shown: the real service puts it on screen, a test reads it here.
	private static OnekeyShare lastShown;

	public static OnekeyShare lastShown() {
		return lastShown;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Builds the parameters, lets the customize callback change them, then calls onComplete, or
	 * onError when the text to share is empty, on a new thread (a daemon: a caller may loop it).
	 */
	public void show(Context context) {
		lastShown = this;
		final Platform target = ShareSDK.getPlatform(platform != null ? platform : DEFAULT_PLATFORM);
		final Platform.ShareParams params = new Platform.ShareParams();
		params.setAddress(address);
		params.setText(text);
		if (customizeCallback != null) {
			customizeCallback.onShare(target, params);
		}
		if (callback == null) {
			return;
		}
		final PlatformActionListener listener = callback;
		Thread report = new Thread(new Runnable() {
			@Override
			public void run() {
				String shareText = params.getText();
				if (shareText == null || shareText.length() == 0) {
					listener.onError(target, ACTION_SHARE, new IllegalArgumentException("no text to share"));
				} else {
					listener.onComplete(target, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		}, "ShareSDK callback");
		report.setDaemon(true);
		report.start();
	}
}
