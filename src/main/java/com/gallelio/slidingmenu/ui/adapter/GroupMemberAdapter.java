/*
 * Binds a list of UserVO group members to list rows: setUsers holds the list, getCount and getItem
 * read it, and getView fills a row with avatar, name decorated by AppUiHelper.setUserTypeDrawable,
 * company and position, an owner badge and a friend and share count line. Child views are cached
 * in a GroupMemberViewHolder kept as the row's tag, so a recycled row skips the findViewById
 * lookups.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; it is null until setUsers runs, and getCount reports zero
	 * rows while it is null or empty.
	 */
	private List<UserVO> users = null;
	private LayoutInflater inflater = null;

	public GroupMemberAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	
	public void setUsers(List<UserVO> users) {
		this.users = users;
	}

	@Override
	public int getCount() {
		return CommonUtils.isListEmpty(users) ? 0 : users.size();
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
		GroupMemberViewHolder holder = null;
		// A null convertView means there is no row to recycle, so one is inflated, its children
		// are looked up once and the holder is stored in the tag; otherwise the holder from that
		// earlier inflation is reused.
		if (convertView == null) {
			holder = new GroupMemberViewHolder();
			convertView = inflater.inflate(
					R.layout.layout_item_user_in_group, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_user_avatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.verticalLine = (TextView) convertView
					.findViewById(R.id.tv_vertical_line);
			holder.companyView = (TextView) convertView
					.findViewById(R.id.tv_user_company);
			holder.positionView = (TextView) convertView
					.findViewById(R.id.tv_user_position);
			holder.ownerIcon = (ImageView) convertView
					.findViewById(R.id.iv_group_user_type);
			holder.friendNumView = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (GroupMemberViewHolder) convertView.getTag();
		}

		UserVO user = users.get(position);

		ImageLoader.getInstance().displayImage(user.getAvatarUrl(), holder.avatar,
				ImageOptions.defaultItemOptions());
		holder.nameView.setText(user.getNickName());
		AppUiHelper.setUserTypeDrawable(holder.nameView, user.getUserType());
		

		// Each visibility is set on both branches because a recycled row keeps what the previous
		// user left. The separator hides only when company and position are both null or empty;
		// for example, an empty company with a set position still shows it.
		if (CommonUtils.isNullOrEmpty(user.getCompany())
				&& CommonUtils.isNullOrEmpty(user.getPostion())) {
			holder.verticalLine.setVisibility(View.GONE);
		} else {
			holder.verticalLine.setVisibility(View.VISIBLE);
		}
		AppUiHelper.setTruncatedNames(holder.companyView, holder.positionView,
				user.getCompany(), user.getPostion());
		if (user.getUserTypoInGroup() == BonConstants.UserTypoInGroup.OWNER) {
			holder.ownerIcon.setVisibility(View.VISIBLE);
		} else {
			holder.ownerIcon.setVisibility(View.GONE);
		}
		// The counts are concatenated into fixed text, so a friend count of 3 and a share count of
		// 5 put 3 and 5 into the two slots.
		holder.friendNumView.setText("好友数量"+user.getFriendNum()+"人，发表动态"+user.getSelfShareNum()+"条");
		return convertView;
	}

	class GroupMemberViewHolder {
		ImageView avatar;
		ImageView ownerIcon;
		TextView nameView;
		TextView verticalLine;
		TextView companyView;
		TextView positionView;
		TextView friendNumView;
	}
}
