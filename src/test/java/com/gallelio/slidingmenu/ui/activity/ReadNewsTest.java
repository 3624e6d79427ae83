package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadNewsTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000001");
    }

    @Test
    public void articleIsRenderedInTheTemplateAndTheFontCanBeEnlarged() throws Exception {
        Intent intent = new Intent().putExtra("newsModel", new NewsVO("81003", "1"));
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_news);
        assertTrue(TestBackend.idleUntil(() -> pager.findViewById(R.id.webview) != null));
        WebView web = (WebView) pager.findViewById(R.id.webview);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>春节前猪价走势分析</h2>"));
        assertTrue(html.contains("来源:八戒资讯"));
        assertTrue(html.contains("<p>春节前猪价走势分析。正文内容……</p>"));

        activity.findViewById(R.id.btn_font).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView fonts = (ListView) dialog.findViewById(R.id.listview);
        fonts.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.btnOne).performClick();
        assertEquals(WebSettings.TextSize.LARGEST, ConfigInfoPrefs.getInstance(activity).getFontSize());
        assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());
    }

    @Test
    public void anArticleTheServerNoLongerHasClosesWithTheDeletedResult() throws Exception {
        Intent intent = new Intent().putExtra("newsModel", new NewsVO("81999", "1"));
        final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertTrue(TestBackend.idleUntil(() -> activity.isFinishing()));
        assertEquals(4104, shadowOf(activity).getResultCode());
    }
}
