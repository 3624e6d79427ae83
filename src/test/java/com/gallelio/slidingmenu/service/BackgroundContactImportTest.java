package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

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
import org.robolectric.shadows.ShadowToast;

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

    /** Without the contacts permission the read is refused: the service says so and stops. */
    @Test
    public void withoutThePermissionTheServiceSaysSoAndStops() throws Exception {
        Robolectric.setupContentProvider(DeniedContacts.class, ContactsContract.AUTHORITY);
        GetContactService service = Robolectric.buildService(GetContactService.class).create().startCommand(0, 1).get();
        assertTrue(TestBackend.idleUntil(() -> shadowOf(service).isStoppedBySelf()));
        assertTrue(TestBackend.idleUntil(() -> "尚未开启通讯录权限".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The contacts provider as it answers an app that lacks the permission. */
    public static class DeniedContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new SecurityException("Permission Denial");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new SecurityException("Permission Denial");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new SecurityException("Permission Denial");
        }
    }
}
