/*
 * Shows parent categories as a segmented row of labels. With two or three items, each position
 * gets a left, middle or right background, and the selected position gets the pressed variant with
 * white text. setSelectedIndex and setItems only store their values, and each row's id is the
 * category's type.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.vo.QueryParamVO;
import com.velrilin.main.R;

import java.util.List;

public class ParentCategoryAdapter extends ContextBaseAdapter {

	private List<QueryParamVO> items;
	/**
	 * This defaults to 0, so the first item looks selected until setSelectedIndex runs; an index
	 * outside the list matches no row.
	 */
	private int selectedIndex;

	public ParentCategoryAdapter(Context context) {
		super(context);
	}
	
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}
	
	public void setItems(List<QueryParamVO> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return !CommonUtils.isListEmpty(items) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return !CommonUtils.isListEmpty(items) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the category's type, or 0 when there are no items.
		return !CommonUtils.isListEmpty(items) ? items.get(position).getType() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ParentCategoryHolder holder = null;
		if (convertView == null) {
			holder = new ParentCategoryHolder();
			convertView = inflater.inflate(R.layout.mall_parent_category_item,
					null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_condition_name);

			convertView.setTag(holder);
		} else {
			holder = (ParentCategoryHolder) convertView.getTag();
		}

		QueryParamVO item = items.get(position);
		// Styling applies only to exactly two or three items; any other count keeps whatever
		// background the inflated or recycled view already had.
		if(items.size() == 2) {
			switch(position) {
			case 0:
				holder.textView.setBackgroundResource(R.drawable.msg_left_normal);
				holder.textView.setTextColor(Color.BLACK);
				break;
			case 1:
				holder.textView.setBackgroundResource(R.drawable.msg_right_normal);
				holder.textView.setTextColor(Color.BLACK);
				break;
			}
			
			// The normal style is applied first and the selected style overrides it, so a recycled
			// row that was selected before goes back to normal. For example, with 3 items and
			// selectedIndex 1, position 1 gets the pressed middle background with white text,
			// while positions 0 and 2 keep the left and right normal backgrounds with black text.
			if(selectedIndex == position) {
				switch(selectedIndex) {
				case 0:
					holder.textView.setBackgroundResource(R.drawable.msg_left_pressed);
					holder.textView.setTextColor(Color.WHITE);
					break;
				case 1:
					holder.textView.setBackgroundResource(R.drawable.msg_right_pressed);
					holder.textView.setTextColor(Color.WHITE);
					break;
				}
			}
		}
		else if(items.size() == 3) {
			// Same two-pass styling as above, with a middle segment added between left and right.
			switch(position) {
			case 0:
				holder.textView.setBackgroundResource(R.drawable.msg_left_normal);
				holder.textView.setTextColor(Color.BLACK);
				break;
			case 1:
				holder.textView.setBackgroundResource(R.drawable.msg_middle_normal);
				holder.textView.setTextColor(Color.BLACK);
				break;
			case 2:
				holder.textView.setBackgroundResource(R.drawable.msg_right_normal);
				holder.textView.setTextColor(Color.BLACK);
				break;
			}
			
			if(selectedIndex == position) {
				switch(selectedIndex) {
				case 0:
					holder.textView.setBackgroundResource(R.drawable.msg_left_pressed);
					holder.textView.setTextColor(Color.WHITE);
					break;
				case 1:
					holder.textView.setBackgroundResource(R.drawable.msg_middle_pressed);
					holder.textView.setTextColor(Color.WHITE);
					break;
				case 2:
					holder.textView.setBackgroundResource(R.drawable.msg_right_pressed);
					holder.textView.setTextColor(Color.WHITE);
					break;
				}
			}
		}
		
		// The label is set for every item count, including counts that get no segment styling.
		holder.textView.setText(item.getLabel());

		return convertView;
	}

	class ParentCategoryHolder {
		TextView textView;
	}
}
