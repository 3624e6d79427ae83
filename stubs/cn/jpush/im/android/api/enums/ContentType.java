// Stand-in for the IM SDK's message content kinds.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text,
    image,
    voice
}
