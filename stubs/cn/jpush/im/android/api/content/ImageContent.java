// Stand-in for the IM SDK's image message content. The image stays in its local file, which
// also serves as the thumbnail.
package cn.jpush.im.android.api.content;

import android.graphics.BitmapFactory;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.model.Message;

import java.io.File;

public class ImageContent extends MessageContent {

    private final File file;
    private final int width;
    private final int height;

    public ImageContent(File file) {
        this.file = file;
        // Only the bounds are read; a file that does not decode gives 0 x 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        this.width = Math.max(0, options.outWidth);
        this.height = Math.max(0, options.outHeight);
    }

    public String getLocalPath() {
        return file.getAbsolutePath();
    }

    public String getLocalThumbnailPath() {
        return file.getAbsolutePath();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The thumbnail is the local file, so the download completes at once with status 0. */
    public void downloadThumbnailImage(Message message, DownloadCompletionCallback callback) {
        callback.onComplete(0, "", file);
    }
}
