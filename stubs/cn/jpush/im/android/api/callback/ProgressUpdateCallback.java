// Stand-in for the IM SDK's transfer progress callback; progress runs from 0 to 1.
package cn.jpush.im.android.api.callback;

public abstract class ProgressUpdateCallback {

    public abstract void onProgressUpdate(double progress);
}
