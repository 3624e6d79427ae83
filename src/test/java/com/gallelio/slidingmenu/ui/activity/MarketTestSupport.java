package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.dao.ContentDatabaseHelper;
import com.gallelio.slidingmenu.dao.MasterPreferences;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the mall and price tests share: a fresh app state for each test (the preference and
 * database singletons keep the first test's Context) with a seed user logged in, the app's
 * background work finished at its end, and reading and tapping list rows as a user does.
 */
final class MarketTestSupport {

    private MarketTestSupport() {
    }

    static void resetAndLogin(String mobile) throws Exception {
        TestBackend.start();
        TestBackend.login(mobile);
    }

    /**
     * Waits until the app's background tasks are done and their results delivered, so none
     * finishes in a later test.
     */
    static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        TestBackend.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** The text of the view textId in each row of the list (header and footer rows left out). */
    static List<String> texts(AdapterView<?> view, int textId) {
        ListAdapter adapter = (ListAdapter) view.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                out.add(((TextView) adapter.getView(i, null, view).findViewById(textId)).getText().toString());
            }
        }
        return out;
    }

    static void clickItem(AdapterView<?> view, int position) {
        ListAdapter adapter = (ListAdapter) view.getAdapter();
        view.performItemClick(adapter.getView(position, null, view), position, adapter.getItemId(position));
    }

    /** The next screen the activity starts, waiting for the app's background work. */
    static Intent awaitStarted(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        TestBackend.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertNotNull("nothing started", next[0]);
        return next[0];
    }

    /**
     * The user opens the Find tab of the main screen and taps the entry; returns what it starts
     * (other screens the main screen starts meanwhile are skipped).
     */
    static Intent openFromFindTab(int entry, Class<?> screen) throws Exception {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.layout_tab_find).performClick();
        TestBackend.idleUntil(() -> tabs.findViewById(entry) != null && tabs.findViewById(entry).isShown());
        tabs.findViewById(entry).performClick();
        Intent next = TestBackend.nextStarted(tabs, screen);
        if (next == null) {
            throw new AssertionError(screen.getSimpleName() + " not started");
        }
        return next;
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
