/*
 * Lists user labels with a name, a tip icon and a background colour showing selection. getView
 * first marks a row as selected when its id matches an entry in selectedLabels. The label's own
 * isSelected flag then sets all three looks again, so the final appearance follows isSelected.
 * setLabels keeps both lists by reference.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.velrilin.main.R;

import java.util.List;

public class UserLabelAdapter extends BaseAdapter {

  private Context context = null;

  private List<UserLabelVO> labels = null;

  private List<UserLabelVO> selectedLabels = null;

  public UserLabelAdapter(Context context) {
    this.context = context;
  }

  public void setLabels(List<UserLabelVO> labels, List<UserLabelVO> selectedLabels) {
    this.labels = labels;
    this.selectedLabels = selectedLabels;
  }

  @Override
  public int getCount() {
    return !CommonUtils.isListEmpty(labels) ? labels.size() : 0;
  }

  @Override
  public Object getItem(int index) {
    return labels.get(index);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    UserLabelHolder holder = null;
    if (convertView == null) {
      holder = new UserLabelHolder();
      // Views are found once per inflated row; a recycled row returns its holder from its tag.
      convertView = LayoutInflater.from(context).inflate(R.layout.setting_preference_item, null);
      holder.name = (TextView) convertView.findViewById(R.id.tv_pre_name);
      holder.tip = (ImageView) convertView.findViewById(R.id.iv_pre_tip);
      holder.layout = (View) convertView.findViewById(R.id.layout_preference);
      convertView.setTag(holder);
    } else {
      holder = (UserLabelHolder) convertView.getTag();
    }
    UserLabelVO label = labels.get(position);
    holder.name.setText(label.getLabelName());
    // The unselected icon and white background are restored first because a recycled row may still
    // carry a selected look.
    holder.tip.setBackgroundResource(R.drawable.preference_normal);
    holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
    if (!CommonUtils.isListEmpty(selectedLabels)) {
      for (UserLabelVO lableVO : selectedLabels) {
        // Ids are compared with equals, so each selected label must have a non-null id.
        if (lableVO.getId().equals(label.getId())) {
          holder.tip.setBackgroundResource(R.drawable.preference_selector);
          holder.layout.setBackgroundColor(Color.parseColor("#63a2e8"));
          holder.name.setTextColor(Color.parseColor("#ffffff"));
        }
      }
    }
    
    // This block runs after the id match and overwrites its colours and icon. For example, a label
    // that is listed in selectedLabels but has isSelected false ends up white with #333333 text.
    if (label.isSelected()) {
      holder.name.setTextColor(Color.parseColor("#ffffff"));
      holder.layout.setBackgroundColor(Color.parseColor("#63a2e8"));
      holder.tip.setBackgroundResource(R.drawable.preference_selector);
    } else {
      holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
      holder.name.setTextColor(Color.parseColor("#333333"));
      holder.tip.setBackgroundResource(R.drawable.preference_normal);
    }
    
    
    return convertView;
  }

  class UserLabelHolder {
    TextView name;

    ImageView tip;
    
    View layout;
  }

}
