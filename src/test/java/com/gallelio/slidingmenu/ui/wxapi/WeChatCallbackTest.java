package com.gallelio.slidingmenu.ui.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallelio.slidingmenu.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat starts WXEntryActivity with a request (its command type and message in the extras). */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

    private static WXEntryActivity startedByWeChat(Intent request) {
        return Robolectric.buildActivity(WXEntryActivity.class, request).setup().get();
    }

    @Test
    public void weChatAskingForAMessageOpensTheApp() {
        WXEntryActivity entry = startedByWeChat(new Intent().putExtra("_wxapi_command_type", 3));
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatShowingTheAppsMessageShowsItsInfo() {
        WXEntryActivity entry = startedByWeChat(new Intent().putExtra("_wxapi_command_type", 4)
                .putExtra("_wxappextendobject_extInfo", "来自八戒的分享"));
        assertEquals("来自八戒的分享", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
