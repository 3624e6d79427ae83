// Stand-in for the ShareSDK WeChat platform: only its name, used to tell the platform apart.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
