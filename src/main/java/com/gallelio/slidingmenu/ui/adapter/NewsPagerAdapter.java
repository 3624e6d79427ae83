/*
 * Serves a caller-supplied list of fragments to a ViewPager, one page per fragment in list order.
 * The count stays 0 until setFragments provides a list.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.gallelio.slidingmenu.ui.fragment.NewsPagerItemFragment;

import java.util.List;

public class NewsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private List<NewsPagerItemFragment> fragments = null;

	public NewsPagerAdapter(FragmentManager supportFragmentManager) {
		super(supportFragmentManager);
		
	}
	
	// Always rebuild pages when the data set changes
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		// Relies on setFragments having run, since the pager only asks for positions below
		// getCount.
		return fragments.get(position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		return super.instantiateItem(arg0, arg1);
	}
	
	/**
	 * Only the reference is stored, so the pager sees later changes to this list.
	 */
	public void setFragments(List<NewsPagerItemFragment> fragments) {
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}
}
