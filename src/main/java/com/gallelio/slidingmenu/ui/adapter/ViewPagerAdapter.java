/*
 * Serves a copied, fixed list of views as ViewPager pages, using each view itself as its page key.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public ViewPagerAdapter(List<View> pageViews) {
        this.pageViews = new ArrayList<>(pageViews);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pageViews.get(position));
        // Returns the view itself as the key, which is what isViewFromObject compares by identity.
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // The base PagerAdapter returns POSITION_UNCHANGED, so existing pages are kept across
        // notifyDataSetChanged.
        return super.getItemPosition(object);
    }
}
