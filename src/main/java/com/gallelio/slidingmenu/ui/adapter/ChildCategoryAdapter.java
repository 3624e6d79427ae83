/*
 * Lists child categories as one text row each, showing each QueryParamVO's label and using its
 * type as the row id. Rows are recycled through a holder kept in the view's tag. setCategories
 * only stores the list reference, so nothing here refreshes the list view.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.vo.QueryParamVO;
import com.velrilin.main.R;

import java.util.List;

public class ChildCategoryAdapter extends ContextBaseAdapter {
	private List<QueryParamVO> items;

	public ChildCategoryAdapter(Context context) {
		super(context);
	}

	public QueryParamVO getCategory(int position) {
		// Gives null when the list is null or empty; otherwise an out-of-range position throws.
		return !CommonUtils.isListEmpty(items) ? items.get(position) : null;
	}
	
	public void setCategories(List<QueryParamVO> categories) {
		this.items = categories;
	}

	@Override
	public int getCount() {
		return !CommonUtils.isListEmpty(items) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	@Override
	public long getItemId(int position) {
		// Two categories that share a type also share an id; the position is used only when there
		// are no items.
		return !CommonUtils.isListEmpty(items) ? items.get(position).getType() : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChildCategoryHolder holder = null;
		// Only fresh rows are inflated and searched for their text view; recycled rows take the
		// holder back from their tag.
		if (convertView == null) {
			holder = new ChildCategoryHolder();

			convertView = inflater.inflate(R.layout.mall_child_category_item,
					null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_child_condition_name);

			convertView.setTag(holder);
		} else {
			holder = (ChildCategoryHolder) convertView.getTag();
		}

		QueryParamVO item = items.get(position);
		holder.nameView.setText(item.getLabel());

		return convertView;
	}

	class ChildCategoryHolder {
		TextView nameView;
	}
}
