// Stand-in for a WeChat app-extend payload: it carries the app's own info string.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

	public String extInfo;
}
