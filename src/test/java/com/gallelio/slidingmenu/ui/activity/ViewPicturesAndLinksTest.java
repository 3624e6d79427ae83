package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.velrilin.main.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPicturesAndLinksTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000004");
    }

    @Test
    public void tappedPictureOpensTheGalleryAtIt() throws Exception {
        NewHallDetailActivity detail = StreamPosts.openDetail("40001", "今天新到一批长白种猪");
        ScreenText.find((ListView) detail.findViewById(R.id.lv_common_item), R.id.iv2).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(2, ((List<?>) open.getSerializableExtra("images")).size());
        ImageActivity gallery = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void linkInAPostOpensInTheWebScreen() throws Exception {
        String text = "养殖技术 " + System.nanoTime() + " http://127.0.0.1:18115/page/guide ";
        NewHallDetailActivity detail = StreamPosts.openDetail(
                StreamPosts.publish(RuntimeEnvironment.getApplication(), text), "养殖技术");
        TextView content = (TextView) ScreenText.find((ListView) detail.findViewById(R.id.lv_common_item),
                R.id.tv_self_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // as LinkMovementMethod does, the tap goes to the first span at the link
        links[0].onClick(content);
        Intent open = shadowOf(detail).getNextStartedActivity();
        String url = open.getStringExtra("url");
        assertTrue(url.contains("/s/"));
        ShowUrlActivity page = Robolectric.buildActivity(ShowUrlActivity.class, open).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_ad)).getLastLoadedUrl());
    }

    /** When the link can't be shortened the long link itself is shared, however long it is. */
    @Test
    public void aLongLinkThatCannotBeShortenedIsSharedWhole() throws Exception {
        String base = "http://" + System.getProperty("gallelio.server.host") + "/";
        System.setProperty("gallelio.shorturl.url", base + "no-shortening-here");
        try {
            Intent open = new Intent().putExtra("title", "春季种猪展").putExtra("canShare", true).putExtra("url",
                    base + "page/exhibition?id=80002&from=popup&campaign=spring-breeding-pig-show-2026&channel=tab-ad");
            ShowUrlActivity page = Robolectric.buildActivity(ShowUrlActivity.class, open).setup().get();
            page.findViewById(R.id.iv_right).performClick();
            assertTrue(TestBackend.idleUntil(() -> OnekeyShare.lastShown() != null
                    && "春季种猪展".equals(OnekeyShare.lastShown().getTitle())));
            assertTrue(OnekeyShare.lastShown().getText().contains("spring-breeding-pig-show-2026"));
        } finally {
            System.clearProperty("gallelio.shorturl.url");
        }
    }

    @Test
    public void htmlTextShowsInThePictureTemplate() {
        Intent intent = new Intent().putExtra("title", "产品介绍").putExtra("htmlText", "<p>长白种猪</p><img src=\"x.png\"/>");
        ShowHtmlTextActivity page = Robolectric.buildActivity(ShowHtmlTextActivity.class, intent).setup().get();
        assertEquals("产品介绍", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>长白种猪</p>"));
        assertTrue(html.contains("window.image.onClick"));
    }
}
