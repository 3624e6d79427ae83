/*
 * Supplies a FragmentPagerAdapter with pages taken from the BaseFragment list given to
 * setFragments, where page n is element n of that list.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.fragment.BaseFragment;

import java.util.List;

public class BaseFragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	
	private List<BaseFragment> fragments;
	
	public BaseFragmentPagerAdapter(FragmentManager fm){
		super(fm);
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
		// A null or empty list yields zero pages, so the pager has no index to request until
		// setFragments supplies fragments.
		return CommonUtils.isListEmpty(fragments) ? 0 : fragments.size();
	}

}
