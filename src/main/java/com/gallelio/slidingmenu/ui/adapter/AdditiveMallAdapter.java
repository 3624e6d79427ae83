/*
 * Turns a list of AdditiveFactoryVO entries into list rows built from the additive_mall_item
 * layout. Each row's child views are kept in a holder stored as the row's tag, so recycled rows
 * skip the lookups. setItems only stores the list, and nothing here calls notifyDataSetChanged. In
 * getView, VIP entries get a logo sized from the screen width, loaded through the shared
 * ImageLoader, and a two-line subtitle, while other entries hide the logo and keep the subtitle to
 * one line.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.AdditiveFactoryVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdditiveMallAdapter extends ContextBaseAdapter{

	private List<AdditiveFactoryVO> items;
	
	/**
	 * Built once in the constructor and handed to every VIP logo view.
	 */
	private LinearLayout.LayoutParams itemLayoutParams;
	
	public AdditiveMallAdapter(Context context,DragListView listView) {
		super(context);
		// Logo is a quarter of the screen wide, at a 200:170 width-to-height ratio
		int screenWidth = CommonUtils.getScreenWidth(context);
		int width = screenWidth / 4;
		// Multiplying before dividing keeps integer precision: a 1080-px screen gives width 270
		// and height 270 * 170 / 200 = 229 (229.5 truncated).
		int height = width * 170 / 200;
		itemLayoutParams = new LinearLayout.LayoutParams(width, height);
	}
	
	public void setItems(List<AdditiveFactoryVO> items){
		this.items = items;
	}

	@Override
	public int getCount() {
		// Reports 0 rows whenever CommonUtils.isListEmpty says the list is empty, so nothing is
		// drawn before setItems supplies data.
		return !CommonUtils.isListEmpty(items) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return !CommonUtils.isListEmpty(items) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return !CommonUtils.isListEmpty(items) ? position : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdditiveMallViewHolder holder;
		if(convertView == null){
			holder = new AdditiveMallViewHolder();
			// With a null parent the root element's layout_ attributes from the XML are not
			// applied to the inflated row.
			convertView = inflater.inflate(R.layout.additive_mall_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_mall_img);
			holder.vip = (TextView) convertView.findViewById(R.id.iv_VIP);
			holder.approve = (TextView) convertView.findViewById(R.id.iv_Approve);
			holder.name = (TextView) convertView.findViewById(R.id.tv_mall_name);
			holder.type = (TextView) convertView.findViewById(R.id.tv_mall_type);
			holder.praise = (TextView) convertView.findViewById(R.id.tv_praise);
			
			convertView.setTag(holder);
		}else{
			holder = (AdditiveMallViewHolder) convertView.getTag();
		}
		
		// There is no emptiness check here; the list view only asks for positions below getCount.
		AdditiveFactoryVO item = items.get(position);
		
		holder.name.setText(item.name);
		holder.praise.setText(String.valueOf(item.praiseNum));
		holder.type.setText(item.subTitle);
		
		// Both branches set visibility and line limit explicitly because a recycled row still
		// carries the state of the entry it showed before.
		if(item.isVip){
			holder.type.setMaxLines(2);
			holder.logo.setLayoutParams(itemLayoutParams);
			holder.logo.setTag(item.logoPath);
			holder.logo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.logoPath,holder.logo, ImageOptions.defaultItemOptions());
		}else{
			holder.type.setMaxLines(1);
			holder.logo.setVisibility(View.GONE);
		}
		
		if(item.isVip){
			holder.vip.setVisibility(View.VISIBLE);
		}else{
			holder.vip.setVisibility(View.GONE);
		}
		
		if(item.isApprove){
			holder.approve.setVisibility(View.VISIBLE);
		}else{
			holder.approve.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class AdditiveMallViewHolder{
		ImageView logo;
		TextView name;
		TextView type;
		TextView praise;
		TextView vip;
		TextView approve;
	}

}
