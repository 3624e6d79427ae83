/*
 * Binds BoarFactoryVO entries, read through getters, to rows inflated from boar_mall_item, with a
 * tag-held view holder letting recycled rows skip findViewById. Each row shows name, praise count
 * and subtitle, then toggles three badges independently: VIP, CsGip and approval. A VIP entry also
 * gets a logo with screen-derived dimensions, loaded by the shared ImageLoader, and a two-line
 * subtitle; any other entry hides the logo and caps the subtitle at one line. setItems just
 * replaces the list reference.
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
import com.gallelio.slidingmenu.ui.vo.BoarFactoryVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BoarMallAdapter extends ContextBaseAdapter{

	private List<BoarFactoryVO> items;
	
	/**
	 * Shared by every VIP row's logo and computed once, so it does not follow later changes in
	 * screen width.
	 */
	private LinearLayout.LayoutParams itemLayoutParams;
	
	public BoarMallAdapter(Context context,DragListView listView) {
		super(context);
		// Logo is a quarter of the screen wide, at a 200:170 width-to-height ratio
		int screenWidth = CommonUtils.getScreenWidth(context);
		int width = screenWidth / 4;
		// Integer math: on a 720-px screen the width is 180 and the height 180 * 170 / 200 = 153.
		int height = width * 170 / 200;
		itemLayoutParams = new LinearLayout.LayoutParams(width, height);
	}
	
	public void setItems(List<BoarFactoryVO> items){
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
		// The row id is simply the position, or 0 once the list is empty.
		return !CommonUtils.isListEmpty(items) ? position : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoarMallViewHolder holder;
		if(convertView == null){
			holder = new BoarMallViewHolder();
			
			convertView = inflater.inflate(R.layout.boar_mall_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_mall_img);
			holder.vip = (TextView) convertView.findViewById(R.id.iv_VIP);
			holder.csGip = (TextView) convertView.findViewById(R.id.iv_CSGIP);
			holder.approve = (TextView) convertView.findViewById(R.id.iv_Approve);
			holder.name = (TextView) convertView.findViewById(R.id.tv_mall_name);
			holder.type = (TextView) convertView.findViewById(R.id.tv_mall_type);
			holder.praise = (TextView) convertView.findViewById(R.id.tv_praise);
			
			convertView.setTag(holder);
		}else{
			holder = (BoarMallViewHolder) convertView.getTag();
		}
		
		BoarFactoryVO item = items.get(position);
		
		holder.name.setText(item.getName());
		// Converted to a String first, because a number passed straight to setText would be read
		// as a resource id if it were an int.
		holder.praise.setText(String.valueOf(item.getPraiseNum()));
		holder.type.setText(item.getSubTitle());
		
		// Each flag is written in both directions because convertView may come back still showing
		// a previous entry's logo, badges and line limit.
		if(item.isVip()){
			holder.type.setMaxLines(2);
			holder.logo.setVisibility(View.VISIBLE);
			holder.logo.setLayoutParams(itemLayoutParams);
			holder.logo.setTag(item.getLogoPath());
			ImageLoader.getInstance().displayImage(item.getLogoPath(),holder.logo, ImageOptions.defaultItemOptions());
		}else{
			holder.type.setMaxLines(1);
			holder.logo.setVisibility(View.GONE);
		}
		
		if(item.isVip()){
			holder.vip.setVisibility(View.VISIBLE);
		}else{
			holder.vip.setVisibility(View.GONE);
		}
		
		if(item.isCsGip()){
			holder.csGip.setVisibility(View.VISIBLE);
		}else{
			holder.csGip.setVisibility(View.GONE);
		}
		
		if(item.isApprove()){
			holder.approve.setVisibility(View.VISIBLE);
		}else{
			holder.approve.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class BoarMallViewHolder{
		ImageView logo;
		TextView name;
		TextView type;
		TextView praise;
		TextView vip;
		TextView csGip;
		TextView approve;
	}

}
