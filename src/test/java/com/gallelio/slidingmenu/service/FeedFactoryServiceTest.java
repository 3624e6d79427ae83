package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants.SearchConditionType;
import com.gallelio.slidingmenu.dao.MallCacheDao;
import com.gallelio.slidingmenu.dao.entity.OrderItem;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.gallelio.slidingmenu.ui.vo.FeedFactoryVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first page of a mall's suppliers (the five malls keep it alike; here the feed mall). */
@RunWith(RobolectricTestRunner.class)
public class FeedFactoryServiceTest {

    @Before
    public void backend() throws Exception {
        AccountTestSupport.reset();
        TestBackend.login("13800000001");
    }

    /** The kept page shows at once; the server's page then replaces it for the next visit. */
    @Test
    public void theKeptPageShowsFirstAndIsThenReplacedByTheServers() throws Exception {
        MallCacheDao cache = new MallCacheDao(RuntimeEnvironment.getApplication());
        cache.replaceMallCache(Arrays.asList(new OrderItem(1, "上次看到的饲料厂", "", 0, 0, 0, "", 0,
                SearchConditionType.FEED.getType())), SearchConditionType.FEED);
        FeedFactoryService service = new FeedFactoryService(RuntimeEnvironment.getApplication());

        List<FeedFactoryVO> shown = service.getFactoryList(true);
        assertEquals(1, shown.size());
        assertEquals("上次看到的饲料厂", shown.get(0).getName());

        List<Integer> server = new ArrayList<Integer>();
        for (FeedFactoryVO factory : service.searchFactories(null, 0, 0, 0, 20, 1)) {
            server.add(factory.getFactoryId());
        }
        assertTrue(TestBackend.idleUntil(() -> server.equals(ids(cache.getMallCache(SearchConditionType.FEED)))));
    }

    private static List<Integer> ids(List<OrderItem> items) {
        List<Integer> ids = new ArrayList<Integer>();
        for (OrderItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }
}
