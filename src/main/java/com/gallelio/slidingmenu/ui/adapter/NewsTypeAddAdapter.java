/*
 * Fills a grid of news categories from a copy of the list given to setItems. Each cell shows the
 * category name and, when the type is not 1, the news_type_add icon.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.ui.vo.CategoryVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class NewsTypeAddAdapter extends ContextBaseAdapter {
  List<CategoryVO> items = null;

  public NewsTypeAddAdapter(Context context) {
    super(context);
  }

  public void setItems(List<CategoryVO> items) {
    // Because of the copy, later edits to the caller's list appear only after setItems is called
    // again; a null argument throws.
    this.items = new ArrayList<CategoryVO>(items);
  }

  @Override
  public int getCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public Object getItem(int index) {
    return items.get(index);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    NewsTypeAddHolder holder = null;
    // The holder is created and tagged only when a cell is inflated; recycled cells reuse the one
    // in their tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.news_type_gridview_item, null);
      holder = new NewsTypeAddHolder();
      holder.name = (TextView) convertView.findViewById(R.id.tv_name);
      holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
      convertView.setTag(holder);
    } else {
      holder = (NewsTypeAddHolder) convertView.getTag();
    }
    CategoryVO category = items.get(position);
    holder.name.setText(category.getName());
    // Type 1 hides the icon and any other type shows it. Both branches set visibility because
    // cells are recycled.
    if (category.getType() == 1) {
      holder.logo.setVisibility(View.GONE);
    } else {
      holder.logo.setVisibility(View.VISIBLE);
      holder.logo.setImageResource(R.drawable.news_type_add);
    }
    return convertView;
  }

  public class NewsTypeAddHolder {
    TextView name;

    ImageView logo;
  }

}
