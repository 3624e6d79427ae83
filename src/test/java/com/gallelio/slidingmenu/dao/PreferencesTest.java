package com.gallelio.slidingmenu.dao;

import com.gallelio.slidingmenu.TestBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallelio.slidingmenu.dao.entity.Master;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @Test
    public void loginSessionIsKeptUntilTheTokensAreCleared() {
        MasterPreferences prefs = MasterPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveMaster(new Master("1001", "nick", "13800000000", "http://a/b.png", "tok", "ref", 3600L, 5));

        Master master = prefs.getMaster();
        assertEquals("1001", master.getUserId());
        assertEquals("13800000000", master.getIdentifyId());
        assertEquals(5, master.getPoint());
        assertEquals("tok", prefs.getToken());

        assertTrue(prefs.clearTokens());
        assertEquals("", prefs.getToken());
        assertEquals("", prefs.getMaster().getRefreshToken());
        assertEquals("1001", prefs.getMasterId());
    }

    @Test
    public void messageSettingIsReadBackUnderTheNameCallersUse() {
        ConfigInfoPrefs prefs = ConfigInfoPrefs.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isReceiveNewMessageCommentMe());
        assertTrue(prefs.isNotificationOn());

        prefs.setReceiveNewMessageCommentMe(false);
        prefs.saveSwitchState(false);
        prefs.setDisturbStartTime("22-0");

        assertFalse(prefs.isReceiveNewMessageCommentMe());
        assertTrue(prefs.isReceiveNewMessageReplyMe());
        assertFalse(prefs.isNotificationOn());
        assertEquals("22-0", prefs.getDisturbStartTime());
    }
}
