/*
 * Shows the avatars of a user list, with an optional cap on how many appear. setLimit turns the
 * cap on with a given size, or turns it off, and getCount applies it. setUsers keeps the caller's
 * list reference, so changes to that list appear on the next refresh.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LimitedAvatarAdapter extends BaseAdapter {
	private Context context;
	private List<UserVO> users;
	
	private int limit;
	/**
	 * This defaults to false, so every user shows until setLimit turns the cap on.
	 */
	private boolean limited;
	
	public LimitedAvatarAdapter(Context context) {
		this.context = context;
	}
	
	public void setUsers(List<UserVO> users) {
		this.users = users;
	}
	
	public void setLimit(boolean limited, int limit) {
		// Turning the cap off keeps the old limit value, which stays unused until the cap is
		// turned on again with a new one.
		if(limited) {
			this.limit = limit;
		}
		this.limited = limited;
	}

	@Override
	public int getCount() {
		// Example: with the cap on at 3, 5 users give 3 rows and 2 users give 2; with the cap off,
		// the count is the list size; with no list, it is 0.
		return limited && users != null && users.size() > limit ? limit : (users != null ? users.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LimitedAvatarHolder holder = null;
		if(convertView == null) {
			holder = new LimitedAvatarHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.invite_people_ivatar, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
			convertView.setTag(holder);
		} else {
			holder = (LimitedAvatarHolder)convertView.getTag();
		}
		
		UserVO user= this.users.get(position);
		ImageLoader.getInstance().displayImage(user.getAvatarUrl(), holder.avatar, ImageOptions.defaultItemOptions());
		
		return convertView;
	}
	
	class LimitedAvatarHolder {
		ImageView avatar;
	}
}
