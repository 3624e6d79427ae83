package com.gallelio.slidingmenu.dao;

import com.gallelio.slidingmenu.TestBackend;
import static org.junit.Assert.assertEquals;

import com.gallelio.slidingmenu.common.BonConstants.SearchConditionType;
import com.gallelio.slidingmenu.dao.entity.CategoryHistory;
import com.gallelio.slidingmenu.dao.entity.OrderItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MallCacheDaoTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    private static OrderItem factory(int id, String name) {
        OrderItem item = new OrderItem();
        item.setId(id);
        item.setName(name);
        item.setQuantity(1);
        return item;
    }

    @Test
    public void firstPageIsKeptPerMallAndReplacedByTheNextPage() {
        MallCacheDao dao = new MallCacheDao(RuntimeEnvironment.getApplication());
        dao.replaceMallCache(Arrays.asList(factory(1, "a"), factory(2, "b")), SearchConditionType.FEED);
        dao.replaceMallCache(Arrays.asList(factory(9, "boar")), SearchConditionType.BOAR);

        dao.replaceMallCache(Arrays.asList(factory(3, "c")), SearchConditionType.FEED);

        List<OrderItem> feed = dao.getMallCache(SearchConditionType.FEED);
        assertEquals(1, feed.size());
        assertEquals(3, feed.get(0).getId());
        assertEquals("c", feed.get(0).getName());
        assertEquals(1, feed.get(0).getQuantity());
        assertEquals(9, dao.getMallCache(SearchConditionType.BOAR).get(0).getId());
    }

    @Test
    public void searchHistoryKeepsTheFourNewestKeywords() {
        CategoryDao dao = new CategoryDao(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 6; i++) {
            CategoryHistory record = new CategoryHistory();
            record.setName("k" + i);
            record.setCreateTime("2024-01-01 10:00:0" + i);
            record.setTypeId(SearchConditionType.FEED.getType());
            dao.saveRecordLimited(record, 4);
        }

        List<CategoryHistory> history = dao.getNamesByType(SearchConditionType.FEED.getType());
        assertEquals(4, history.size());
        assertEquals("k6", history.get(0).getName());
        assertEquals("k3", history.get(3).getName());
    }

    @Test
    public void searchHistoryOfOneMallKeepsTheOtherMallsHistory() {
        CategoryDao dao = new CategoryDao(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 5; i++) {
            CategoryHistory record = new CategoryHistory();
            record.setName((i == 1 ? "boar" : "k") + i);
            record.setCreateTime("2024-01-01 10:00:0" + i);
            record.setTypeId((i == 1 ? SearchConditionType.BOAR : SearchConditionType.FEED).getType());
            dao.saveRecordLimited(record, 4);
        }

        assertEquals("boar1", dao.getNamesByType(SearchConditionType.BOAR.getType()).get(0).getName());
        assertEquals(4, dao.getNamesByType(SearchConditionType.FEED.getType()).size());
    }
}
