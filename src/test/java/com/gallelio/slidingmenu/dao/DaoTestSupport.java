package com.gallelio.slidingmenu.dao;

import org.robolectric.util.ReflectionHelpers;

/**
 * The database helper and the two preference classes keep one static instance bound to the first
 * Context. Each Robolectric test has a new Application, so the tests drop those instances first.
 */
final class DaoTestSupport {

    private DaoTestSupport() {
    }

    static void resetSingletons() {
        if (ContentDatabaseHelper.instance != null) {
            ContentDatabaseHelper.instance.close();
            ContentDatabaseHelper.instance = null;
        }
        ReflectionHelpers.setStaticField(ConfigInfoPrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(MasterPreferences.class, "instance", null);
    }
}
