package com.gallelio.slidingmenu.dao;

import com.gallelio.slidingmenu.TestBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallelio.slidingmenu.dao.entity.SearchRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * mp_code_dic is filled from assets/sql.txt when the database is created.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionDaoTest {

    private RegionDao dao;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        dao = new RegionDao(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchByNameFindsTheCityButNotItsProvince() {
        List<SearchRecord> found = dao.searchRegionsByName("杭州");
        assertEquals(1, found.size());
        assertEquals("杭州市", found.get(0).getKeyword());
        assertEquals("330100", found.get(0).getLabel());

        assertTrue(dao.searchRegionsByName("浙江").isEmpty());
    }

    @Test
    public void priceVoteIsRecordedOncePerUserQuoteAndKind() {
        assertFalse(dao.hasOperate("u1", "42", "1"));

        dao.insertOperate("u1", "42", "1");

        assertTrue(dao.hasOperate("u1", "42", "1"));
        assertFalse(dao.hasOperate("u1", "42", "2"));
        assertFalse(dao.hasOperate("u2", "42", "1"));
    }
}
