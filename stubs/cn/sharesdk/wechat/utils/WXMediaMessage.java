// Stand-in for a WeChat message handed to the app: it carries a media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public Object mediaObject;
}
