// Stand-in for the IM SDK's callback for a finished content download.
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {

    public abstract void onComplete(int status, String desc, File file);
}
