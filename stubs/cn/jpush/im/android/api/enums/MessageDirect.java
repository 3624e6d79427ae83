// Stand-in for the IM SDK's message direction, seen from the logged-in user.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send,
    receive
}
