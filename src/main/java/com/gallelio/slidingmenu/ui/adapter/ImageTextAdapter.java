/*
 * Turns label sets, groups or users into uniform image-and-text items and shows them as rows, each
 * image loaded by URL. Every setter rebuilds items and sets a display cap, and getCount returns
 * the smaller of the item count and that cap. The setter that ran last therefore decides how many
 * rows show. A setter given a null or empty list leaves both the previous items and the cap
 * untouched.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.GroupVO;
import com.gallelio.slidingmenu.ui.vo.LabelSetVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageTextAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private List<ImageTextItem> items = null;
	/**
	 * This is the display cap from the setter that ran last; it stays 0 until a setter runs, so
	 * getCount is 0.
	 */
	private int count = 0;
	
	public ImageTextAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Converts every entry, using tertiary as the image URL and secondary as the text, but caps
	 * the display at 4; for example, 7 entries give 7 items and 4 rows.
	 */
	public void setLimitedItems(List<LabelSetVO> labelSet){
		if(!CommonUtils.isListEmpty(labelSet)) {
			count = 4;
			items = new ArrayList<ImageTextItem>();
			for (LabelSetVO lablevo : labelSet) {
				ImageTextItem imageTextItem = new ImageTextItem();
				imageTextItem.setImageUrl(lablevo.getTertiary());
				imageTextItem.setText(lablevo.getSecondary());
				items.add(imageTextItem);
			}
		}
	}
	
	/**
	 * Same conversion as setLimitedItems, but the cap equals the list size, so every entry shows.
	 */
	public void setItems(List<LabelSetVO> labelSet){
		if(!CommonUtils.isListEmpty(labelSet)) {
			count = labelSet.size();
			items = new ArrayList<ImageTextItem>();
			for (LabelSetVO lablevo : labelSet) {
				ImageTextItem imageTextItem = new ImageTextItem();
				imageTextItem.setImageUrl(lablevo.getTertiary());
				imageTextItem.setText(lablevo.getSecondary());
				items.add(imageTextItem);
			}
		}
	}
	
	/**
	 * Groups map their avatar URL and group name, and the cap is 4.
	 */
	public void setGroupItems(List<GroupVO> groupSet){
		if(!CommonUtils.isListEmpty(groupSet)) {
			count = 4;
			items = new ArrayList<ImageTextItem>();
			for (GroupVO group : groupSet) {
				ImageTextItem imageTextItem = new ImageTextItem();
				imageTextItem.setImageUrl(group.getAvatarUrl());
				imageTextItem.setText(group.getGroupName());
				items.add(imageTextItem);
			}
		}
	}
	
	/**
	 * Users map their avatar URL and nickname, and the cap is 5.
	 */
	public void setUserItems(List<UserVO> userVOSet){
		if(!CommonUtils.isListEmpty(userVOSet)) {
			count = 5;
			items = new ArrayList<ImageTextItem>();
			for (UserVO user : userVOSet) {
				ImageTextItem imageTextItem = new ImageTextItem();
				imageTextItem.setImageUrl(user.getAvatarUrl());
				imageTextItem.setText(user.getNickName());
				// An item is admitted while the size is 0 to 5, so the list stops at six entries;
				// the cap still limits rows to five.
				if(items.size() <= 5) {
					items.add(imageTextItem);
				}
			}
		}
	}
	
	public int getCount() {
		// Example: 3 items with a cap of 4 give 3 rows, while 9 items with a cap of 5 give 5 rows.
		return (!CommonUtils.isListEmpty(items)) ? (items.size() > count ? count : items.size()) : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageTextHolder holder = null;
		if(convertView == null) {
			holder = new ImageTextHolder();
			convertView = inflater.inflate(R.layout.layout_image_text, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		}
		else {
			holder = (ImageTextHolder)convertView.getTag();
		}
		
		// Both the image and the text are set on every bind, so a recycled row shows only this
		// position's item.
		ImageTextItem item = items.get(position);
		ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image, ImageOptions.defaultItemOptions());
		holder.text.setText(item.getText());
		
		return convertView;
	}
	
	class ImageTextHolder {
		ImageView image;
		TextView text;
	}
	
	class ImageTextItem {
		private String imageUrl;
		private String text;
		
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
	}
}
