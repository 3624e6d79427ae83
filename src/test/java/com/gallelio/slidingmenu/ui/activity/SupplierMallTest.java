package com.gallelio.slidingmenu.ui.activity;

import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.assertOpens;
import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.awaitStarted;
import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.clickItem;
import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.gallelio.slidingmenu.PhoneContacts;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants.SearchConditionType;
import com.gallelio.slidingmenu.dao.CategoryDao;
import com.gallelio.slidingmenu.dao.MallCacheDao;
import com.gallelio.slidingmenu.dao.entity.CategoryHistory;
import com.gallelio.slidingmenu.dao.entity.OrderItem;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.service.MallService;
import com.gallelio.slidingmenu.ui.component.ChildViewPager;
import com.velrilin.main.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs the five supplier malls share, run once in each mall: the screens are
 * near-copies that differ only by mall. The stand-in's suppliers of a mall are base+1 and base+2
 * (VIP), base+3 and base+4 (not VIP, base+4 added an hour ago), and base+11, base+12 (branches of
 * base+1).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SupplierMallTest {

    private final SearchConditionType type;
    private final int button;
    private final Class<? extends Activity> list;
    private final Class<? extends Activity> vip;
    private final Class<? extends Activity> normal;
    private final Class<? extends Activity> branches;
    private final int normalNameId;
    private final int base;
    /** Names of base+1 to base+4 as shown ('^' stripped). */
    private final String[] names;

    public SupplierMallTest(String mall, SearchConditionType type, int button, Class<? extends Activity> list,
            Class<? extends Activity> vip, Class<? extends Activity> normal, Class<? extends Activity> branches,
            int normalNameId, int base, String[] names) {
        this.type = type;
        this.button = button;
        this.list = list;
        this.vip = vip;
        this.normal = normal;
        this.branches = branches;
        this.normalNameId = normalNameId;
        this.base = base;
        this.names = names;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> malls() {
        return Arrays.asList(new Object[][] {
                { "Feed", SearchConditionType.FEED, R.id.btn_feed_mall, FeedMallActivity.class,
                        FeedFactoryVIPDetailActivity.class, FeedFactoryNomalDetailActivity.class,
                        ChildFeedFactoryListActivity.class, R.id.tv_pig_factory_name, 1400,
                        new String[] { "金丰饲料集团", "正大农牧饲料", "齐鲁饲料", "新希望六和" } },
                { "Additive", SearchConditionType.ADDITIVE, R.id.btn_additive_mall, AdditiveMallActivity.class,
                        AdditiveFactoryVIPDetailActivity.class, AdditiveFactoryNomalDetailActivity.class,
                        ChildAdditiveFactoryListActivity.class, R.id.tv_pig_factory_name, 1300,
                        new String[] { "康源生物添加剂", "益菌宝生物", "华牧氨基酸", "绿源酶制剂" } },
                { "Boar", SearchConditionType.BOAR, R.id.btn_boar_mall, BoarMallActivity.class,
                        BoarFactoryVIPDetailActivity.class, BoarFactoryNomalDetailActivity.class,
                        ChildBoarFactoryListActivity.class, R.id.tv_pig_factory_name, 1100,
                        new String[] { "鲁中种猪场", "齐鲁原种猪公司", "泰山生态养殖场", "黄河种猪繁育中心" } },
                { "Devices", SearchConditionType.DEVICES, R.id.btn_decives_mall, DevicesMallActivity.class,
                        DevicesFactoryVIPDetailActivity.class, DevicesFactoryNomalDetailActivity.class,
                        ChildDevicesFactoryListActivity.class, R.id.tv_devices_factory_name, 1200,
                        new String[] { "智农环控设备", "丰收饲喂机械", "洁美清粪设备", "万通养殖工程" } },
                { "Medicine", SearchConditionType.MEDICINE, R.id.btn_medicine_mall, MedicineMallActivity.class,
                        MedicineFactoryVIPDetailActivity.class, MedicineFactoryNomalDetailActivity.class,
                        ChildMedicineFactoryListActivity.class, R.id.tv_pig_factory_name, 1500,
                        new String[] { "华威动物药业", "瑞普兽药", "中牧疫苗", "康宁兽药经销部" } } });
    }

    @Before
    public void logIn() throws Exception {
        MarketTestSupport.resetAndLogin("13800000001");
    }

    @After
    public void settle() throws Exception {
        MarketTestSupport.settle();
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Activity openList() throws Exception {
        Activity a = open(list, null);
        AdapterView<?> rows = a.findViewById(R.id.lv_drag_mall_list);
        assertTrue(TestBackend.idleUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null));
        return a;
    }

    private static Activity openWith(Class<? extends Activity> screen, int factoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("factoryId", factoryId);
        return open(screen, intent);
    }

    /** Waits until the list shows exactly these names. */
    private static void awaitRows(Activity a, String... expected) throws Exception {
        AdapterView<?> rows = a.findViewById(R.id.lv_drag_mall_list);
        TestBackend.idleUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null
                && texts(rows, R.id.tv_mall_name).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), texts(rows, R.id.tv_mall_name));
    }

    /** Waits until the share panel shows a share of this title and the page reports it shared. */
    private static OnekeyShare awaitShare(String title) throws Exception {
        TestBackend.idleUntil(() -> OnekeyShare.lastShown() != null && title.equals(OnekeyShare.lastShown().getTitle()));
        assertEquals(title, OnekeyShare.lastShown().getTitle());
        assertTrue(TestBackend.idleUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast())));
        return OnekeyShare.lastShown();
    }

    @Test
    public void picksTheMallWithItsCategoriesSynced() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        CategoryDao categories = new CategoryDao(RuntimeEnvironment.getApplication());
        assertTrue(TestBackend.idleUntil(() -> categories.getCategories(type.getType(), 0) != null));

        Activity chooser = open(ChooseMallActivity.class,
                MarketTestSupport.openFromFindTab(R.id.layout_mall, ChooseMallActivity.class));
        chooser.findViewById(button).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertOpens(list, next);

        Activity mall = open(list, next);
        mall.findViewById(R.id.tv_mall_filter).performClick();
        AdapterView<?> tabs = mall.findViewById(R.id.gv_mall_category);
        // the region tab, then the mall's two top categories
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals("地区", texts(tabs, R.id.tv_condition_name).get(0));
    }

    /** The verified badge of a list row (Devices names it in lower case). */
    private static View verified(View row) {
        View badge = row.findViewById(R.id.iv_Approve);
        return badge != null ? badge : row.findViewById(R.id.iv_approve);
    }

    @Test
    public void browsesTheFirstPageFromTheServerThenFromTheCache() throws Exception {
        Activity first = openList();
        awaitRows(first, names);
        AdapterView<?> rows = first.findViewById(R.id.lv_drag_mall_list);
        View vipRow = ((ListAdapter) rows.getAdapter()).getView(0, null, rows);
        View plainRow = ((ListAdapter) rows.getAdapter()).getView(3, null, rows);
        assertEquals(View.VISIBLE, vipRow.findViewById(R.id.iv_VIP).getVisibility());
        assertEquals(View.GONE, plainRow.findViewById(R.id.iv_VIP).getVisibility());
        assertEquals(View.VISIBLE, verified(vipRow).getVisibility());
        assertEquals(View.GONE, verified(plainRow).getVisibility());
        assertFalse(((TextView) vipRow.findViewById(R.id.tv_mall_type)).getText().toString().isEmpty());
        assertTrue(Integer.parseInt(((TextView) vipRow.findViewById(R.id.tv_praise)).getText().toString()) > 0);
        if (type == SearchConditionType.BOAR) { // the CSGIP badge of 鲁中种猪场
            assertEquals(View.VISIBLE, vipRow.findViewById(R.id.iv_CSGIP).getVisibility());
            assertEquals(View.GONE, plainRow.findViewById(R.id.iv_CSGIP).getVisibility());
        }

        MallCacheDao cache = new MallCacheDao(RuntimeEnvironment.getApplication());
        assertEquals(4, cache.getMallCache(type).size());
        cache.replaceMallCache(Arrays.asList(new OrderItem(base + 3, "缓存中的企业", "", 0, 0, 1, "", 0, type.getType())),
                type);
        Activity second = open(list, null);
        awaitRows(second, "缓存中的企业");
        // meanwhile the server's first page replaces the cache, for the next visit
        assertTrue(TestBackend.idleUntil(() -> cache.getMallCache(type).size() == 4));
    }

    @Test
    public void aCachedSupplierTheServerSentWithoutANameIsStillListed() throws Exception {
        new MallCacheDao(RuntimeEnvironment.getApplication()).replaceMallCache(
                Arrays.asList(new OrderItem(base + 3, null, "", 0, 0, 1, "", 0, type.getType())), type);
        Activity a = openList();
        assertEquals(1, texts(a.findViewById(R.id.lv_drag_mall_list), R.id.tv_mall_name).size());
    }

    @Test
    public void searchesByKeywordKeepingTheLastFourSearches() throws Exception {
        CategoryDao history = new CategoryDao(RuntimeEnvironment.getApplication());
        for (int day = 1; day <= 4; day++) {
            CategoryHistory earlier = new CategoryHistory();
            earlier.setName("旧搜索" + day);
            earlier.setCreateTime("2020-01-0" + day + " 08:00:00");
            earlier.setTypeId(type.getType());
            history.saveRecordLimited(earlier, 4);
        }
        Activity a = openList();
        a.findViewById(R.id.tv_mall_search).performClick();
        AdapterView<?> shown = a.findViewById(R.id.lv_history_item);
        assertEquals(Arrays.asList("旧搜索4", "旧搜索3", "旧搜索2", "旧搜索1"), texts(shown, R.id.tv_mall_history));
        ((EditText) a.findViewById(R.id.et_mall_search)).setText(names[2]);
        a.findViewById(R.id.btn_mall_search).performClick();
        awaitRows(a, names[2]);

        a.findViewById(R.id.tv_mall_search).performClick();
        assertEquals(Arrays.asList(names[2], "旧搜索4", "旧搜索3", "旧搜索2"), texts(shown, R.id.tv_mall_history));
        clickItem(shown, 4); // 清空历史记录
        assertEquals(View.GONE, shown.getVisibility());
        assertNull(new MallService(a).getSearchHistory(type.getType()));
    }

    /** Picks the condition under the tab; a mall may show a tab's conditions in a list or a grid. */
    private static void pick(Activity a, int tab, String condition) {
        clickItem(a.findViewById(R.id.gv_mall_category), tab);
        AdapterView<?> conditions = a.findViewById(R.id.gv_search_condition);
        View list = a.findViewById(R.id.lv_child_condition);
        if (list != null && list.getVisibility() == View.VISIBLE) {
            conditions = (AdapterView<?>) list;
        }
        List<String> shown = texts(conditions, R.id.tv_child_condition_name);
        int position = condition == null ? 0 : shown.indexOf(condition);
        assertTrue(condition + " in " + shown, position >= 0);
        clickItem(conditions, position);
    }

    @Test
    public void filtersByRegionAndTwoCategoryConditions() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        CategoryDao categories = new CategoryDao(RuntimeEnvironment.getApplication());
        assertTrue(TestBackend.idleUntil(() -> categories.getCategories(type.getType(), 0) != null));
        Activity a = openList();
        a.findViewById(R.id.tv_mall_filter).performClick();
        pick(a, 0, "山东省");
        a.findViewById(R.id.btn_condition_ok).performClick();
        awaitRows(a, names[0], names[2]);

        // the first condition of each category: base+1 has both, base+3 and base+4 one each
        a.findViewById(R.id.tv_mall_filter).performClick();
        pick(a, 1, null);
        pick(a, 2, null);
        a.findViewById(R.id.btn_condition_ok).performClick();
        awaitRows(a, names[0]);
        String shown = ((TextView) a.findViewById(R.id.tv_display_content)).getText().toString();
        assertTrue(shown, shown.matches("条件：山东省 \\+ .+ \\+ .+"));
    }

    @Test
    public void showsTheNewSuppliersBannerOnceADay() throws Exception {
        Activity a = openList();
        TextView banner = a.findViewById(R.id.tv_display_content);
        assertTrue(TestBackend.idleUntil(() -> "今日新增1家企业".equals(banner.getText().toString())));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_display).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, a.findViewById(R.id.layout_display).getVisibility());
        try {
            new MallService(a).getSearchResultCount(type);
            fail("shown twice on one day");
        } catch (AppException expected) {
        }
    }

    @Test
    public void aKeywordSearchKeepsItsConditionBarAfterTheNewSuppliersBanner() throws Exception {
        Activity a = openList();
        TextView bar = a.findViewById(R.id.tv_display_content);
        assertTrue(TestBackend.idleUntil(() -> "今日新增1家企业".equals(bar.getText().toString())));
        a.findViewById(R.id.tv_mall_search).performClick();
        ((EditText) a.findViewById(R.id.et_mall_search)).setText(names[2]);
        a.findViewById(R.id.btn_mall_search).performClick();
        awaitRows(a, names[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_display).getVisibility());
        assertEquals("条件：" + names[2], bar.getText().toString());
    }

    @Test
    public void opensVipSuppliersOnTheVipPageAndOthersOnTheNormalPage() throws Exception {
        Activity a = openList();
        awaitRows(a, names);
        AdapterView<?> rows = a.findViewById(R.id.lv_drag_mall_list);
        clickItem(rows, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertOpens(vip, next);
        assertEquals(base + 1, next.getIntExtra("factoryId", 0));
        clickItem(rows, 2);
        next = shadowOf(a).getNextStartedActivity();
        assertOpens(normal, next);
        assertEquals(base + 3, next.getIntExtra("factoryId", 0));
    }

    @Test
    public void vipPageShowsTheSupplierItsSectionsAndContacts() throws Exception {
        Activity a = openWith(vip, base + 1);
        assertTrue(TestBackend.idleUntil(() -> a.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE));
        assertEquals(names[0], ((TextView) a.findViewById(R.id.tv_factory_name)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_vip_detail_ad).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_product3).getVisibility());

        a.findViewById(R.id.layout_verification).performClick();
        Intent html = awaitStarted(a);
        assertOpens(ShowHtmlTextActivity.class, html);
        assertEquals("企业认证信息", html.getStringExtra("title"));
        assertTrue(html.getStringExtra("htmlText").contains("GMP"));
        Activity section = open(ShowHtmlTextActivity.class, html);
        assertTrue(shadowOf((WebView) section.findViewById(R.id.webview_ad)).getLastLoadDataWithBaseURL().data.contains("GMP"));

        ((ChildViewPager) a.findViewById(R.id.vp_image_list)).onSingleTap();
        Intent slide = shadowOf(a).getNextStartedActivity();
        assertOpens(ShowUrlActivity.class, slide);
        assertEquals("厂区风貌", slide.getStringExtra("title"));

        a.findViewById(R.id.iv_product1).performClick();
        Intent product = awaitStarted(a);
        assertOpens(ShowHtmlTextActivity.class, product);
        assertEquals(((TextView) a.findViewById(R.id.tv_product1)).getText().toString(), product.getStringExtra("title"));

        a.findViewById(R.id.layout_wei).performClick();
        Intent site = shadowOf(a).getNextStartedActivity();
        assertOpens(ShowUrlActivity.class, site);
        assertTrue(site.getStringExtra("url").endsWith("page/supplier?id=" + (base + 1)));
        Activity microSite = open(ShowUrlActivity.class, site);
        assertEquals(site.getStringExtra("url"),
                shadowOf((WebView) microSite.findViewById(R.id.webview_ad)).getLastLoadedUrl());

        a.findViewById(R.id.layout_contact).performClick();
        Intent contacts = shadowOf(a).getNextStartedActivity();
        assertOpens(branches, contacts);
        assertEquals(base + 1, contacts.getIntExtra("factoryId", 0));

        a.findViewById(R.id.iv_zi_xun).performClick();
        assertOpens(MallVipZiXunActivity.class, shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.btn_vip_share).performClick();
        assertTrue(awaitShare(names[0]).getUrl().endsWith("page/supplier?id=" + (base + 1)));
    }

    @Test
    public void aSupplierTheServerDoesNotKnowShowsTheErrorToRetry() throws Exception {
        Activity a = openWith(vip, base + 99);
        assertTrue(TestBackend.idleUntil(() -> a.findViewById(R.id.tv_network_error).getVisibility() == View.VISIBLE));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.sv_content).getVisibility());
    }

    @Test
    public void aNormalPageThatFailedToLoadIgnoresTapsOnItsNumbersAndAddress() throws Exception {
        Activity a = openWith(normal, base + 99);
        assertTrue(TestBackend.idleUntil(() -> a.findViewById(R.id.tv_network_error).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.layout_telephone).performClick();
        a.findViewById(R.id.layout_phone).performClick();
        a.findViewById(R.id.tv_address).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void normalPageMasksTheNumbersButDialsThemInFull() throws Exception {
        PhoneContacts.install();
        Activity a = openWith(normal, base + 3);
        TextView name = a.findViewById(normalNameId);
        assertTrue(TestBackend.idleUntil(() -> names[2].equals(name.getText().toString())));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ad_layout).getVisibility());
        String shown = ((TextView) a.findViewById(R.id.tv_phone)).getText().toString();
        assertTrue(shown, shown.contains("****"));

        a.findViewById(R.id.layout_phone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        String number = dial.getData().getSchemeSpecificPart();
        assertEquals(shown.length(), number.length());
        assertFalse(number.contains("*"));
        assertTrue(number.endsWith(shown.substring(shown.length() - 4)));

        a.findViewById(R.id.iv_add_contact).performClick();
        Intent save = awaitStarted(a);
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals(number, save.getStringExtra("phone"));

        a.findViewById(R.id.tv_address).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertOpens(AMapNaviActivity.class, map);
        assertEquals(names[2], map.getStringExtra("title"));
        assertTrue(map.getStringExtra("address").contains("工业园3号"));

        a.findViewById(R.id.tv_summary_look_more).performClick();
        Intent intro = awaitStarted(a);
        assertOpens(ShowHtmlTextActivity.class, intro);
        assertTrue(intro.getStringExtra("htmlText").contains("简介"));

        a.findViewById(R.id.btn_shared).performClick();
        assertTrue(awaitShare(names[2]).getUrl().endsWith("page/supplier?id=" + (base + 3)));
    }

    @Test
    public void contactsOpenTheBranchesOrTheContactCard() throws Exception {
        Activity a = openWith(branches, base + 1);
        AdapterView<?> rows = a.findViewById(R.id.lv_factory_list);
        assertTrue(TestBackend.idleUntil(() -> rows.getAdapter() != null));
        List<String> shown = texts(rows, R.id.tv_contact_name);
        assertEquals(Arrays.asList(names[0] + "济南分公司", names[0] + "青岛分公司"), shown);
        clickItem(rows, 1);
        Intent card = shadowOf(a).getNextStartedActivity();
        assertOpens(ContactDetailActivity.class, card);
        assertEquals(base + 12, card.getIntExtra("factoryId", 0));

        // a VIP supplier without branches shows its contact card at once
        Activity page = openWith(vip, base + 2);
        assertTrue(TestBackend.idleUntil(() -> page.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE));
        page.findViewById(R.id.layout_contact).performClick();
        card = shadowOf(page).getNextStartedActivity();
        assertOpens(ContactDetailActivity.class, card);
        assertEquals(base + 2, card.getIntExtra("factoryId", 0));
    }
}
