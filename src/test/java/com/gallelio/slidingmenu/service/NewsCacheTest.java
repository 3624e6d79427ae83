package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsCacheTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000001");
    }

    @Test
    public void firstPageIsCachedForTenMinutes() throws Exception {
        NewsService service = new NewsService(RuntimeEnvironment.getApplication());
        assertTrue(service.isCacheExpired("3"));
        service.loadNewsList("3", 0);
        assertFalse(service.isCacheExpired("3"));
        assertFalse(service.getCachedNews("3").isEmpty());

        ConfigInfoPrefs.getInstance(RuntimeEnvironment.getApplication())
                .commitLong("3", System.currentTimeMillis() - 10 * 60 * 1000 - 1000);
        assertTrue(service.isCacheExpired("3"));
    }
}
