// Stand-in for the IM SDK's result callback: a status code (0 is success) and a description.
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int status, String desc);
}
