package com.gallelio.slidingmenu.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.activity.MainActivity;
import com.gallelio.slidingmenu.ui.activity.NewsDetailActivity;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user taps a push notification: the push SDK broadcasts NOTIFICATION_OPENED with the
 * notification's extras, and JPushReceiver opens the news article they name, else the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationOpenedTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000001");
        app = RuntimeEnvironment.getApplication();
    }

    /** What the app starts when the notification with these extras is opened. */
    private Intent open(String extras) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newsNotificationOpensTheArticle() throws Exception {
        Intent started = open("{\"newsId\":\"81002\",\"catId\":\"1\"}");
        assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, started).setup().get();
        final ViewPager pager = (ViewPager) article.findViewById(R.id.vp_news);
        assertTrue(TestBackend.idleUntil(() -> pager.findViewById(R.id.webview) != null));
        String html = shadowOf((WebView) pager.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>规模猪场比例持续提升</h2>"));
    }

    @Test
    public void notificationWithoutNewsOpensTheApp() {
        Intent started = open("{\"type\":\"notice\"}");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
