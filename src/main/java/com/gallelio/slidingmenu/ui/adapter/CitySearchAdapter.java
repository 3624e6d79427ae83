/*
 * Feeds a list widget with search results, one row per SearchVO showing its keyword. setCities
 * keeps the caller's list by reference, and getCount reports zero until a list is set.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelio.slidingmenu.ui.vo.SearchVO;
import com.velrilin.main.R;

import java.util.List;

public class CitySearchAdapter extends ContextBaseAdapter {
  List<SearchVO> cities;

  public CitySearchAdapter(Context context) {
    super(context);
  }

  public void setCities(List<SearchVO> cities) {
    this.cities = cities;
  }

  @Override
  public int getCount() {
    return cities != null ? cities.size() : 0;
  }

  @Override
  public Object getItem(int index) {
    // With no list set, the position itself comes back as a boxed Integer instead of an element.
    return cities != null ? cities.get(index) : index;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CityHolder holder = null;
    // A recycled row already carries its holder as its tag, so the text view lookup runs once per
    // inflated row.
    if (convertView == null) {
      holder = new CityHolder();
      convertView = inflater.inflate(R.layout.query_city_detail, null);
      holder.name = (TextView) convertView.findViewById(R.id.tv_city_name);
      convertView.setTag(holder);
    } else {
      holder = (CityHolder) convertView.getTag();
    }
    SearchVO city = cities.get(position);
    holder.name.setText(city.getKeyword());
    return convertView;
  }

  class CityHolder {
    TextView name;
  }
}
