package com.gallelio.slidingmenu.ui.component;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {

    private DragListView listView;
    private int refreshCount;
    private int loadMoreCount;

    @Before
    public void setUp() {
        listView = new DragListView(RuntimeEnvironment.getApplication());
        listView.setPullType(DragListView.ListViewPullType.LV_ALL);
        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCount++;
            }

            @Override
            public void onLoadMore() {
                loadMoreCount++;
            }
        });
    }

    @Test
    public void startRefreshDuringARefreshDoesNotCallOnRefreshAgain() {
        listView.startRefresh();
        listView.startRefresh();
        assertEquals(1, refreshCount);
    }

    @Test
    public void onRefreshCompleteAllowsTheNextRefresh() {
        listView.startRefresh();
        listView.onRefreshComplete();
        listView.autoRefresh();
        assertEquals(2, refreshCount);
    }

    @Test
    public void footerClickLoadsOnceUntilTheStateIsSetAgain() {
        listView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
        listView.onClick(null);
        listView.onClick(null);
        assertEquals(1, loadMoreCount);
    }

    @Test
    public void footerClickRetriesAfterANetworkError() {
        listView.setLoadMoreState(DragListView.LoadMoreState.LV_NETWORK_DISABLE);
        listView.onClick(null);
        assertEquals(1, loadMoreCount);
    }

    @Test
    public void footerClickLoadsNothingWhenOverOrRemoved() {
        listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
        listView.onClick(null);
        listView.setLoadMoreState(DragListView.LoadMoreState.LV_REMOVE);
        listView.onClick(null);
        assertEquals(0, loadMoreCount);
    }

    @Test
    public void scrollListenerReceivesEveryScroll() {
        final int[] first = {-1};
        listView.setScrollListener(new DragListView.ScrollListener() {
            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                first[0] = firstVisibleItem;
            }
        });
        listView.onScroll(listView, 2, 5, 10);
        assertEquals(2, first[0]);
    }
}
