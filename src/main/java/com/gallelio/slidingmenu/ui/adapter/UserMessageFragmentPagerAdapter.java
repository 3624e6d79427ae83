/*
 * Same paging scheme as a list-backed FragmentPagerAdapter, typed to UserMessageFragment: page n
 * returns element n of the list given to setFragments.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.fragment.UserMessageFragment;

import java.util.List;

public class UserMessageFragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private List<UserMessageFragment> fragments;
	
	public UserMessageFragmentPagerAdapter(FragmentManager fm){
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		// Relies on setFragments having been called with at least position plus one fragments.
		return fragments.get(position);
	}
	
	public void setFragments(List<UserMessageFragment> fragments){
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		// Null or empty lists count as zero pages.
		return CommonUtils.isListEmpty(fragments) ? 0 : fragments.size();
	}
	
	

}
