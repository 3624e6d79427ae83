// Stand-in for the IM SDK's message transfer states.
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    send_going,
    send_success,
    send_fail,
    receive_going,
    receive_success,
    receive_fail
}
