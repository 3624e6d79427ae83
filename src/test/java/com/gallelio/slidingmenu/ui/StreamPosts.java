package com.gallelio.slidingmenu.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.activity.NewHallDetailActivity;
import com.gallelio.slidingmenu.ui.activity.TabActivity;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.DragExpandableListView;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.velrilin.main.R;

import org.robolectric.Robolectric;

/** Posts made through the app's own service, and the detail screen a stream row opens. */
public final class StreamPosts {

    private StreamPosts() {
    }

    /** Publishes text as the logged-in user and returns the new post's id (links in text come back shortened). */
    public static String publish(Context context, String text) throws Exception {
        MessageService service = new MessageService(context);
        service.publishFeed(null, text);
        for (FeedVO feed : service.getFeeds(0)) {
            if (feed.getTextContent().startsWith(text.split("http")[0])) {
                return feed.getFid();
            }
        }
        throw new AssertionError("published post not listed: " + text);
    }

    /** The stream list of tab once it shows posts (from the cache or the server). */
    public static ListView stream(TabActivity tab) throws Exception {
        ListView list = (ListView) tab.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
        return list;
    }

    /** Pulls the stream of tab to refresh and waits until it shows text. */
    public static ListView refreshedStream(TabActivity tab, String text) throws Exception {
        ListView list = stream(tab);
        ((DragListView) list).startRefresh();
        if (!TestBackend.idleUntil(() -> ScreenText.of(list).contains(text))) {
            throw new AssertionError("stream does not show " + text);
        }
        return list;
    }

    /** Opens the detail of a post as a stream row does and waits until the post shows. */
    public static NewHallDetailActivity openDetail(String fid, String text) throws Exception {
        Intent intent = new Intent().putExtra("fid", fid).putExtra("position", 0).putExtra("rootDelete", false);
        NewHallDetailActivity detail = Robolectric.buildActivity(NewHallDetailActivity.class, intent).setup().get();
        DragExpandableListView list = (DragExpandableListView) detail.findViewById(R.id.lv_common_item);
        TestBackend.idleUntil(() -> ScreenText.of(list).contains(text) && detail.findViewById(R.id.layout_loading_stream)
                .getVisibility() == android.view.View.GONE);
        return detail;
    }
}
