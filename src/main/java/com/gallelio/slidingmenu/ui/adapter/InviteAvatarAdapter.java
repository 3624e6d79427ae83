/*
 * Shows the avatars of a copied user list, capped at ten entries. An entry with a null or empty
 * user id shows a fixed add image; every other entry loads its avatar URL through the ImageLoader.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InviteAvatarAdapter extends BaseAdapter {
	private Context context;
	private List<UserVO> users;
	
	public InviteAvatarAdapter(Context context) {
		this.context = context;
	}
	
	public void setUsers(List<UserVO> users) {
		// Copying keeps the rows independent of later edits to the caller's list; a null list
		// throws here.
		this.users = new ArrayList<UserVO>(users);
	}

	@Override
	public int getCount() {
		// Gives the list size capped at 10, or 0 with no list; for example, 12 users show 10 and 4
		// users show 4.
		return (users == null 
				|| users.size() <= 10) ? (users != null ? users.size() : 0) : 10;
	}

	@Override
	public Object getItem(int index) {
		return users.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		InviteAvatarHolder holder = null;
		if(convertView == null) {
			holder = new InviteAvatarHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.invite_people_ivatar, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
			convertView.setTag(holder);
		} else {
			holder = (InviteAvatarHolder)convertView.getTag();
		}
		
		UserVO user= this.users.get(index);
		// An entry without a user id works as an add slot with a local drawable instead of a
		// loaded image.
		if(CommonUtils.isNullOrEmpty(user.getUserId())) {
			holder.avatar.setImageResource(R.drawable.send_question_add_img);
		} else {
			ImageLoader.getInstance().displayImage(user.getAvatarUrl(), holder.avatar, ImageOptions.defaultItemOptions());
		}
		
		return convertView;
	}
	
	class InviteAvatarHolder {
		ImageView avatar;
	}
}
