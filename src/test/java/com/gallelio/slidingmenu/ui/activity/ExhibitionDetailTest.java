package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.component.zxing.CaptureActivity;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionDetailTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000001");
    }

    private ExhibitionDetailActivity open(String id) throws Exception {
        Intent intent = new Intent().putExtra("exhibitionId", id).putExtra("logoPath", "");
        final ExhibitionDetailActivity activity = Robolectric.buildActivity(ExhibitionDetailActivity.class, intent)
                .setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.tv_title);
        assertTrue(TestBackend.idleUntil(() -> title.getText().length() > 0));
        return activity;
    }

    @Test
    public void ownIntroIsRenderedInTheTemplateSharedAndTheScannerOpens() throws Exception {
        ExhibitionDetailActivity activity = open("80001");
        assertEquals("2025中国畜牧业博览会", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<div><p>全国规模最大的畜牧业展会。</p></div>"));

        activity.findViewById(R.id.layout_share).performClick();
        assertTrue(TestBackend.idleUntil(() -> OnekeyShare.lastShown() != null
                && "2025中国畜牧业博览会".equals(OnekeyShare.lastShown().getTitle())));
        assertTrue(OnekeyShare.lastShown().getUrl().contains("/s/"));
        assertTrue(TestBackend.idleUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast())));

        activity.findViewById(R.id.layout_saoyisao).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The share service reports on a thread of its own; showing the result leaves that thread to end. */
    @Test
    public void theShareResultIsShownAndTheReportingThreadEnds() throws Exception {
        ExhibitionDetailActivity activity = open("80001");
        activity.findViewById(R.id.layout_share).performClick();
        assertTrue(TestBackend.idleUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "ShareSDK callback".equals(t.getName()))));
    }

    @Test
    public void otherSourceLoadsItsPage() throws Exception {
        ExhibitionDetailActivity activity = open("80003");
        WebView web = (WebView) activity.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/exhibition?id=80003"));
    }
}
