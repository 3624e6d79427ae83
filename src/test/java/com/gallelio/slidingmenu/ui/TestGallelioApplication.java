package com.gallelio.slidingmenu.ui;

import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.dao.ContentDatabaseHelper;
import com.gallelio.slidingmenu.dao.MasterPreferences;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application Robolectric creates for each test in place of GallelioApplication (it looks
 * for "Test" + the manifest's application class): the app's preference and database singletons
 * would otherwise keep the Context of the first test that made them, so it drops them before the
 * app starts.
 */
public class TestGallelioApplication extends GallelioApplication {

    @Override
    public void onCreate() {
        if (ContentDatabaseHelper.instance != null) {
            ContentDatabaseHelper.instance.close();
            ContentDatabaseHelper.instance = null;
        }
        ReflectionHelpers.setStaticField(ConfigInfoPrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(MasterPreferences.class, "instance", null);
        super.onCreate();
    }
}
