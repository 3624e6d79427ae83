/*
 * Pages a ViewPager through the BaseFragment list given to setFragments, with a count of zero
 * until a non-empty list is set.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.fragment.BaseFragment;

import java.util.List;

public class FragmentListAdapter extends android.support.v4.app.FragmentPagerAdapter {
  private List<BaseFragment> fragments;

  public FragmentListAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }
  
  public void setFragments(List<BaseFragment> fragments){
    this.fragments = fragments;
  }

  @Override
  public int getCount() {
    return !CommonUtils.isListEmpty(fragments) ? fragments.size() : 0;
  }

}
