/*
 * Builds the discovery tab: a top banner carousel fed by MallService, plus entries that open other
 * screens. On resume, loadAll fetches banners if none are held, and auto-scroll starts once
 * banners exist. loadBanners reads banners on a worker thread; if the read fails or comes back
 * empty, it runs a sync task and then calls itself again, with retryCount bounding the chain.
 * Auto-scroll is a Handler message that moves the pager and re-posts itself every 3000 ms until
 * onPause or onStop removes it. The banners list, scrollIndex and currentPosition are shared by
 * the loader, the handler, the page listener and the tap listener.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.MallService;
import com.gallelio.slidingmenu.ui.activity.ChooseMallActivity;
import com.gallelio.slidingmenu.ui.activity.ExhibitionActivity;
import com.gallelio.slidingmenu.ui.activity.NewsActivity;
import com.gallelio.slidingmenu.ui.activity.PriceMainActivity;
import com.gallelio.slidingmenu.ui.activity.QuestionActivity;
import com.gallelio.slidingmenu.ui.activity.ShowUrlActivity;
import com.gallelio.slidingmenu.ui.adapter.BannerPagerAdapter;
import com.gallelio.slidingmenu.ui.component.ChildViewPager;
import com.gallelio.slidingmenu.ui.vo.FormFieldVO;
import com.velrilin.main.R;

import java.util.List;

public class TabFindFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Holds one dot per banner; it is rebuilt on each load that returns two or more banners.
     */
    private LinearLayout                  pointLayout;
    private LinearLayout.LayoutParams     pointParams;
    private List<FormFieldVO>             banners;
    private BannerPagerAdapter            bannerAdapter;
    private ChildViewPager                viewPager;
    /**
     * Set in initViews. startAutoScroll, onPause and onStop dereference it, so they rely on
     * onViewCreated having run.
     */
    private Handler                       handler = null;
    /**
     * currentPosition is the page last reported by onPageSelected and picks the banner a tap
     * opens. scrollIndex is the next page auto-scroll shows. retryCount is the number of loads
     * left that may still start a retry.
     */
    private int                           currentPosition, scrollIndex, retryCount;
    private MallService                   findService;
    private ImageView                     defaultAdImage;

    public TabFindFragment() {
        handler = null;
        currentPosition = 0;
        scrollIndex = 0;
        // Never reset in this class. Each loadBanners call spends one before loading. For example,
        // failing loads run at 5→4, 4→3, 3→2, 2→1 and 1→0, and only the first four trigger a sync
        // and reload. That makes five loads and four syncs per instance, and later loads still run
        // but never retry.
        retryCount = 5;
    }

    /**
     * Fetches only when no banners are held, so a resumed tab keeps its carousel. Auto-scroll is
     * requested either way, but it returns early until banners exist.
     */
    private void loadAll() {

        if (CommonUtils.isListEmpty(banners)) {
            loadBanners();
        }
        startAutoScroll();
    }

    private void loadBanners() {

        // Decremented before the task starts, so the retry check after the load sees the already
        // reduced count.
        retryCount--;

        AsyncTask<Void, Void, Boolean> check = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return runLoad(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onBannersLoaded(result);
            }

            private Boolean runLoad(Void... params) {

                boolean flag = true;

                try {

                    // Assigned on the worker thread and read by UI code afterwards. The field is
                    // replaced, not mutated.
                    banners = findService.getMainAds();
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    flag = false;
                }

                return flag;
            }

            private void onBannersLoaded(Boolean result) {

                if (result) {

                    // A non-empty result swaps the default ad image for the pager and feeds the
                    // adapter, creating it on first use.
                    if(!CommonUtils.isListEmpty(banners)){
                    
                    // 隐藏默认广告图
                    defaultAdImage.setVisibility(View.GONE);

                    // 显示轮转播放图片
                    viewPager.setVisibility(View.VISIBLE);

                    if (bannerAdapter == null) {
                        bannerAdapter = new BannerPagerAdapter(getActivity());
                        bannerAdapter.setBanners(banners);
                        viewPager.setAdapter(bannerAdapter);
                    } else {
                        bannerAdapter.setBanners(banners);
                        bannerAdapter.notifyDataSetChanged();
                    }

                    // Dots and auto-scroll need two or more banners; a single banner shows
                    // neither. Removing the old dots first keeps a reload from duplicating them,
                    // and the first dot is then marked as selected.
                    if (banners.size() > 1) {
                        pointLayout.removeAllViews();
                        for (int i = 0; i < banners.size(); i++) {
                            ImageView point = new ImageView(getActivity());
                            point.setBackgroundResource(R.drawable.dian_bg);
                            pointLayout.addView(point, pointParams);
                        }
                        pointLayout.getChildAt(0).setBackgroundResource(R.drawable.dian);

                        // The startAutoScroll call in loadAll runs before this result arrives and
                        // returns early while banners is empty, so the carousel is started here.
                        startAutoScroll();
                    }
                    }else{
                        // An empty but successful read is retried like a failure: a sync runs,
                        // then loadBanners reads again and spends another count. This task uses
                        // plain execute(), so from API 11 it runs on the serial executor.
                        if(retryCount > 0) {
                            
                            AsyncTask<Void, Void, Boolean> check = new AsyncTask<Void, Void, Boolean>() {

                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    return runLoad(params);
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    retryLoad(result);
                                    
                                }
                                
                                private Boolean runLoad(Void... params) {

                                    boolean flag = true;

                                    try {

                                        // A sync failure is recorded in errorMessage, but the
                                        // reload still follows because retryLoad ignores the
                                        // result.
                                        findService.syncMainAds();
                                    } catch (Exception e) {
                                        errorMessage = e.getMessage();
                                        flag = false;
                                    }

                                    return flag;
                                }
                                
                                private void retryLoad(Boolean result){
                                    loadBanners();
                                }
                            };
                            
                            check.execute();
                        }
                    }
                } else if (!result) {

                    // Same retry as the empty case: sync, then load again, while the count stays
                    // above zero.
                    if (retryCount > 0) {

                        AsyncTask<Void, Void, Boolean> check = new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                return runLoad(params);
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                retryLoad(result);

                            }

                            private Boolean runLoad(Void... params) {

                                boolean flag = true;

                                try {

                                    findService.syncMainAds();
                                } catch (Exception e) {
                                    errorMessage = e.getMessage();
                                    flag = false;
                                }

                                return flag;
                            }

                            private void retryLoad(Boolean result) {
                                loadBanners();
                            }
                        };

                        check.execute();
                    }
                }
            }
        };
        // From API 11, execute() is serial, so the thread pool lets this first load run beside
        // other tasks.
        if (Build.VERSION.SDK_INT > 10) {
            check.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            check.execute(new Void[0]);
        }
    }

    /**
     * Resets to the first page and removes any pending scroll message before posting one. Repeated
     * calls, such as onResume calling this both directly and through loadAll, therefore keep a
     * single message chain, not several.
     */
    private void startAutoScroll() {
        if (CommonUtils.isListEmpty(banners)) {
            return;
        }
        if (banners.size() > 1) {
            scrollIndex = 0;
            handler.removeMessages(1048598);
            handler.sendEmptyMessage(1048598);
        }
    }

    private void openQuestion() {
        Intent intent = new Intent(getActivity(), QuestionActivity.class);
        startActivity(intent);
    }

    private void openNews() {
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        startActivity(intent);
    }

    private void openExhibition() {
        Intent intent = new Intent(getActivity(), ExhibitionActivity.class);
        startActivity(intent);
    }

    private void openMall() {
        Intent intent = new Intent(getActivity(), ChooseMallActivity.class);
        startActivity(intent);
    }

    private void openPrice() {
        // Price screens open only with a network connection; otherwise the network error string is
        // shown as a toast.
        if (CommonUtils.isNetworkConnected(getActivity())) {
            Intent intent = new Intent(getActivity(), PriceMainActivity.class);
            startActivity(intent);
        } else {
            showToast(getString(R.string.netconnecterror));
        }
    }

    private void initViews(View v) {
        // Dots are 5 dp squares, with a right margin of 10 given in pixels, not dp.
        pointParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(getActivity(), 5.0F),
                CommonUtils.dpToPx(getActivity(), 5.0F));
        pointParams.rightMargin = 10;
        // Each scroll message shows page scrollIndex, advances the index with wrap-around and
        // re-posts itself after 3000 ms. The chain continues until a removeMessages call.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1048598:
                    viewPager.setCurrentItem(scrollIndex, true);
                    // With three banners the shown pages run 0, 1, 2, 0, 1 and so on, because an
                    // index of 2 plus one reaches the size and wraps to 0.
                    scrollIndex = scrollIndex + 1 >= banners.size() ? 0 : scrollIndex + 1;
                    handler.sendEmptyMessageDelayed(1048598, 3000);
                    break;
                }
            }
        };
        // The top area is full width, with a height of screen width × 200 / 480. On a 1080 px wide
        // screen that is 1080 × 200 / 480 = 450 px.
        android.widget.LinearLayout.LayoutParams lps = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT, CommonUtils.getScreenWidth(getActivity()) * 200
                        / 480);
        RelativeLayout topImageLayout = (RelativeLayout) v.findViewById(R.id.layout_topImg);
        topImageLayout.setLayoutParams(lps);
        defaultAdImage = (ImageView) v.findViewById(R.id.iv_default_main_ad);
        viewPager = (ChildViewPager) v.findViewById(R.id.vp_list);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                // Opens the banner at currentPosition, with its title and its summary passed as
                // url. currentPosition changes only in onPageSelected, so it stays 0 until the
                // first page change.
                FormFieldVO field = banners.get(currentPosition);
                Intent intent = new Intent(getActivity(), ShowUrlActivity.class);
                intent.putExtra("title", field.getTitle());
                intent.putExtra("url", field.getSummary());
                startActivity(intent);
            }
        });
        pointLayout = (LinearLayout) v.findViewById(R.id.layout_top_img_point);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_find, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findService = new MallService(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txtTitle = (TextView) view.findViewById(R.id.tv_title);
        txtTitle.setText("发现");
        // initViews has to run before the entry listeners and before onResume, because it creates
        // the handler and the pager that later calls use.
        initViews(view);
        View newsLayout = view.findViewById(R.id.layout_news);
        newsLayout.setOnClickListener(this);
        View mallLayout = view.findViewById(R.id.layout_mall);
        mallLayout.setOnClickListener(this);
        View exhibitionLayout = view.findViewById(R.id.layout_exhibition);
        exhibitionLayout.setOnClickListener(this);
        View priceLayout = view.findViewById(R.id.layout_price);
        priceLayout.setOnClickListener(this);
        View mingrenLayout = view.findViewById(R.id.layout_mingren);
        mingrenLayout.setOnClickListener(this);
        View groupLayout = view.findViewById(R.id.layout_group);
        groupLayout.setOnClickListener(this);
        View questionLayout = view.findViewById(R.id.layout_question);
        questionLayout.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Resets every dot, then marks the selected one. An exception, such as a null child when
     * pointLayout holds fewer dots than banners, is printed and leaves currentPosition unchanged.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            for (int i = 0; i < banners.size(); i++)
                pointLayout.getChildAt(i).setBackgroundResource(R.drawable.dian_bg);

            pointLayout.getChildAt(position).setBackgroundResource(R.drawable.dian);
            currentPosition = position;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the message ends the re-posting chain, so the pager is not advanced after the
        // fragment stops.
        handler.removeMessages(1048598);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_exhibition:
            openExhibition();
            break;
        case R.id.layout_mall:
            openMall();
            break;
        case R.id.layout_news:
            openNews();
            break;
        // The group entry and the price entry both go through openPrice and its network check.
        case R.id.layout_group:
            openPrice();
            break;
        case R.id.layout_price:
            openPrice();
            break;
        case R.id.layout_question:
            openQuestion();
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), "TabFindFragment");
        loadAll();
        // Runs again right after loadAll; because it clears pending messages first, the chain
        // restarts from page 0 once and is not doubled.
        startAutoScroll();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "TabFindFragment");
        // Stops the carousel while the tab is hidden; the next onResume starts it again from page
        // 0.
        handler.removeMessages(1048598);
    }
}
