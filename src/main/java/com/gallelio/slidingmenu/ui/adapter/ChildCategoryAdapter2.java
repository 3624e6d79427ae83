/*
 * Binds a list of QueryParamVO entries to list rows, each row showing one entry's label in a
 * TextView. setData stores the list and a layout flag together. getCount, getItem and getItemId
 * read that list, and getView uses the flag to pick the row layout when it inflates a new row.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.vo.QueryParamVO;
import com.velrilin.main.R;

import java.util.List;

/**
 * 商品种类adapter,由变量layoutType决定选项所用的布局
 */
public class ChildCategoryAdapter2 extends ContextBaseAdapter {

	private int layoutType;//决定商品种类选项的布局,-1时使用mall_child_category_item,其余情况使用additive_mall_child_category_item_list
	
	private List<QueryParamVO> items;

	public ChildCategoryAdapter2(Context context) {
		super(context);
	}

	/**
	 * Returns null while the list is null or empty; otherwise position must lie within the list.
	 */
	public QueryParamVO getEntry(int position) {
		if (!CommonUtils.isListEmpty(items)) {
			return items.get(position);
		}
		return null;
	}
	
	/**
	 * 设置数据
	 * @param list
	 * @param layoutType 说明layout的种类,-1:用原有的,其余:用另一种布局
	 */
	public void setData(List<QueryParamVO> list,int layoutType){
		items = list;
		this.layoutType = layoutType;
	}
	

	@Override
	public int getCount() {
		if (!CommonUtils.isListEmpty(items)) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	/**
	 * The id is the entry's type value, not its index, so entries of the same type share an id;
	 * the position is returned only while the list is empty.
	 */
	@Override
	public long getItemId(int position) {
		if (!CommonUtils.isListEmpty(items)) {
			return items.get(position).getType();
		}
		return position;
	}
	
	/*---------------------------------------------------------------------------*
	 | View Holder
	 *---------------------------------------------------------------------------*/
	class ChildCategoryHolder {
		TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildCategoryHolder holder;
		// Only new rows are inflated, so the layout flag applies to rows created after setData; a
		// recycled row keeps the layout it was built with.
		if (convertView == null) {
			holder = new ChildCategoryHolder();
			if(layoutType == -1){
				convertView = inflater.inflate(R.layout.mall_child_category_item, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.additive_mall_child_category_item_list, null);
			}
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_child_condition_name);
			convertView.setTag(holder);
		} else {
			holder = (ChildCategoryHolder) convertView.getTag();
		}

		QueryParamVO item = items.get(position);
		holder.nameView.setText(item.getLabel());
		return convertView;
	}

}
