package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.PhoneContacts;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.dao.UserContactDao;
import com.gallelio.slidingmenu.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundContactImportTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
    }

    /** The splash starts this service; it copies the phone's contacts into the app's own table. */
    @Test
    public void serviceCopiesThePhoneContacts() throws Exception {
        PhoneContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "老周", "139-1234-5678");
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(splash).getNextStartedService();
        assertEquals(GetContactService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GetContactService.class, started).create().startCommand(0, 1);

        UserContactDao contacts = new UserContactDao(RuntimeEnvironment.getApplication());
        assertTrue(TestBackend.idleUntil(() -> contacts.contactExists("13912345678")));
    }
}
