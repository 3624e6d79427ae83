package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.dao.MasterPreferences;
import com.velrilin.main.R;

import java.io.File;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
        TestBackend.login("13800000005");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static int shownImage(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationSwitchStopsAndResumesPush() {
        assertEquals(R.drawable.table_on, shownImage(settings, R.id.tb));
        settings.findViewById(R.id.tb).performClick();
        assertTrue(JPushInterface.isPushStopped(settings));
        assertEquals(R.drawable.table_off, shownImage(settings, R.id.tb));
        settings.findViewById(R.id.tb).performClick();
        assertFalse(JPushInterface.isPushStopped(settings));
        assertEquals(R.drawable.table_on, shownImage(settings, R.id.tb));
    }

    @Test
    public void eachMessageSettingIsReadBackAsItWasSet() {
        settings.findViewById(R.id.msg_setting_layout).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        MessageSettingActivity messages = Robolectric.buildActivity(MessageSettingActivity.class, open).setup().get();
        int[] toggles = { R.id.tb_comment_me, R.id.tb_disturb, R.id.tb_voice, R.id.tb_vibrate };
        for (int id : toggles) {
            messages.findViewById(id).performClick();
        }

        MessageSettingActivity again = Robolectric.buildActivity(MessageSettingActivity.class, open).setup().get();
        assertEquals(R.drawable.table_off, shownImage(again, R.id.tb_comment_me));
        assertEquals(R.drawable.table_on, shownImage(again, R.id.tb_reply_me));
        assertEquals(R.drawable.table_on, shownImage(again, R.id.tb_disturb));
        assertEquals(R.drawable.table_off, shownImage(again, R.id.tb_voice));
        assertEquals(R.drawable.table_off, shownImage(again, R.id.tb_vibrate));
        // What the notification code reads.
        ConfigInfoPrefs prefs = ConfigInfoPrefs.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(prefs.isReceiveNewMessageCommentMe());
        assertFalse(prefs.isVoiceTip());
        assertFalse(prefs.isVibrateTip());
        assertEquals("22-0", prefs.getDisturbStartTime());
    }

    @Test
    public void aboutShowsTheAppsOwnPage() throws Exception {
        settings.findViewById(R.id.about_layout).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        ShowUrlActivity page = Robolectric.buildActivity(ShowUrlActivity.class, about).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview_ad)).getLastLoadedUrl();
        assertEquals("file:///android_asset/about.htm", url);
        InputStream in = page.getAssets().open("about.htm");
        assertTrue(in.read() > 0);
        in.close();
    }

    @Test
    public void logOutEndsTheSessionAndTheImLoginAndReturnsToLogIn() {
        assertEquals("10005", JMessageClient.getMyInfo().getUserName());
        settings.findViewById(R.id.btn_exit).performClick();
        confirm();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", MasterPreferences.getInstance(RuntimeEnvironment.getApplication()).getToken());
        assertNull(JMessageClient.getMyInfo());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000005", login.userNameEdit.getText().toString());
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearingTheCacheEmptiesItAndLogsOut() throws Exception {
        File cached = new File(BonConstants.CACHE_DIR, "cached.png");
        AccountTestSupport.writePicture(cached, 0xff00ff00);
        settings.findViewById(R.id.clear_layout).performClick();
        confirm();

        assertTrue(TestBackend.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", MasterPreferences.getInstance(RuntimeEnvironment.getApplication()).getToken());
    }
}
