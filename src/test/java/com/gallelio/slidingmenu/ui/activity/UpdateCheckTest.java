package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.gallelio.slidingmenu.TestBackend;
import com.velrilin.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check (news/getHomeData) at the tab screen's start and from Settings' "检查更新".
 * The app is version 1, as is the stand-in's seeded release; a newer one is offered once published.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
        TestBackend.login("13800000006");
    }

    @After
    public void withdraw() throws Exception {
        TestBackend.server().withdrawVersion(2);
    }

    /** The update offer whose title is title, once the check has answered. */
    static AlertDialog offer(String title) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        TestBackend.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps a button of the dialog; the dialog handles it on the main looper. */
    static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    @Test
    public void tabScreenOffersTheNewVersionAtStartAndLaterLeavesIt() throws Exception {
        TestBackend.server().publishVersion(2, "八戒100 2.0", "新版本", "{base}files/app-2.apk", false);
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        AlertDialog offer = offer("八戒100 2.0");
        assertEquals("新版本", shadowOf(offer).getMessage().toString());
        assertEquals("立即更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(shadowOf(offer).isCancelable());
        tap(offer, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(offer.isShowing());
        assertFalse(tabs.isFinishing());
        assertEquals(0, downloads());
    }

    @Test
    public void forcedUpdateCanOnlyBeTakenAndClosesTheApp() throws Exception {
        TestBackend.server().publishVersion(2, "八戒100 2.0", "必须升级", "{base}files/app-2.apk", true);
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        AlertDialog offer = offer("八戒100 2.0");
        assertFalse(shadowOf(offer).isCancelable());
        assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        tap(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, downloads());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void settingsShowsTheLoadingDialogUntilTheOfferArrives() throws Exception {
        TestBackend.server().publishVersion(2, "八戒100 2.0", "新版本", "{base}files/app-2.apk", false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.check_layout).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(loading.findViewById(R.id.tv_text) != null);
        AlertDialog offer = offer("八戒100 2.0");
        assertFalse(loading.isShowing());
        assertTrue(offer.isShowing());
    }

    @Test
    public void settingsSaysAnUpToDateAppNeedsNoUpdate() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.check_layout).performClick();
        assertTrue(TestBackend.idleUntil(() -> "当前为最新版,无需更新！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
