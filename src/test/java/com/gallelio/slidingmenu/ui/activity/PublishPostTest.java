package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.UploadService;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.velrilin.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishPostTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000002");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // on a device the image loader's disk cache has made this folder long before
        new File(BonConstants.CACHE_DIR).mkdirs();
    }

    private String picture(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void postWithPicturesAndLinkShowsAtTopOfStream() throws Exception {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        ListView list = StreamPosts.stream(tab);
        tab.findViewById(R.id.layout_send_stream).performClick();
        ShadowActivity.IntentForResult compose = shadowOf(tab).getNextStartedActivityForResult();
        ShareTextActivity share = Robolectric.buildActivity(ShareTextActivity.class, compose.intent).setup().get();
        String text = "新猪舍 " + System.nanoTime() + " 详见 http://example.com/pigs?id=7 欢迎参观";
        ((EditText) share.findViewById(R.id.edit_share_text)).setText(text);
        share.findViewById(R.id.iv_camera).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(ChooseImageActivity.class.getName(), chooser.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture("pen-a.png"));
        picked.add(picture("pen-b.png"));
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        share.findViewById(R.id.btn_right).performClick();
        assertEquals(11, shadowOf(share).getResultCode());
        shadowOf(tab).receiveResult(compose.intent, 11, shadowOf(share).getResultIntent());
        assertTrue(ScreenText.of(list).contains("详见"));
        Intent upload = shadowOf(tab).getNextStartedService();
        while (upload.getComponent() == null || !upload.getComponent().getClassName().equals(UploadService.class.getName())) {
            upload = shadowOf(tab).getNextStartedService();
        }
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        String head = text.substring(0, text.indexOf(" 详见"));
        assertTrue(TestBackend.idleUntil(() -> {
            FeedVO top = new MessageService(app).getLocalFeeds().get(0);
            return top.getTextContent().contains(head) && top.getImages() != null;
        }));
        FeedVO top = new MessageService(app).getLocalFeeds().get(0);
        assertFalse(top.getTextContent().contains("example.com"));
        assertTrue(top.getTextContent().contains("/s/"));
        assertEquals(2, top.getImages().length);
    }

    @Test
    public void wordsAfterALinkAreKept() throws Exception {
        String tail = "see you there " + System.nanoTime();
        MessageService service = new MessageService(app);
        service.publishFeed(null, "详见 http://example.com/pigs?id=7 " + tail);
        assertTrue(service.getFeeds(0).get(0).getTextContent().contains(tail));
    }

    @Test
    public void emptyPostIsRefused() {
        ShareTextActivity share = Robolectric.buildActivity(ShareTextActivity.class).setup().get();
        share.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入文字内容或选择图片！", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }
}
