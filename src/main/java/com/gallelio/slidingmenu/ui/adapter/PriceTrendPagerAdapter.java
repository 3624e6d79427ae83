package com.gallelio.slidingmenu.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.fragment.PriceTrendItemFragment;
import com.gallelio.slidingmenu.ui.vo.BreedInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * One PriceTrendItemFragment per BreedInfoVO.
 */
public class PriceTrendPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
  
  private List<BreedInfoVO> priceTrends = null;
  
  public List<PriceTrendItemFragment> fragments = null;
  
  private PriceTrendItemFragment currentFragment = null;
  
  public PriceTrendPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    PriceTrendItemFragment item = (PriceTrendItemFragment)super.instantiateItem(container, position);
    // The data is set on every instantiate, not only on creation. Page 0 gets WEEK, 1 gets MONTH,
    // 2 gets YEAY, and any later page gets WEEK.
    if (item != null) {
      item.setProduct(priceTrends.get(position), 
          position == 0 ? PriceTrendDateAdapter.TrendType.WEEK
              : (position == 1 ? PriceTrendDateAdapter.TrendType.MONTH
              : (position == 2 ? PriceTrendDateAdapter.TrendType.YEAY : PriceTrendDateAdapter.TrendType.WEEK)));
    }
    return item; 
        }

  public void setPriceTrends(List<BreedInfoVO> priceTrends) {
    // A null or empty list leaves the previous fragments and data in place. The fragments are
    // made again only when the list size changes; a new list reaches them through
    // instantiateItem (see getItemPosition).
    if (!CommonUtils.isListEmpty(priceTrends)) {
      this.priceTrends = priceTrends;
      if (fragments != null && fragments.size() == priceTrends.size()) {
        return;
      }
      fragments = new ArrayList<PriceTrendItemFragment>();
      for (int i = 0; i < priceTrends.size(); i++) {
        // Fragments start empty, and their data is set in instantiateItem.
        currentFragment = new PriceTrendItemFragment();
        fragments.add(currentFragment);
      }
    }
  }

  /** Every page is instantiated again on notifyDataSetChanged, so its view reloads the new data. */
  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override
  public int getCount() {
   
    // There are zero pages until setPriceTrends receives a non-empty list.
    return fragments != null ? fragments.size() : 0;
  }

}
