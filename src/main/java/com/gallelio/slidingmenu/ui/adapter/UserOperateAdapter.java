/*
 * Lists users for adding to or removing from a group. Each row shows an avatar, a name with a
 * user-type marker, company and position, a relation text and a toggle icon. setUsers supplies
 * copies of the user list and the current selection, and getView draws a toggle as selected when
 * its user is in that selection. Taps on the toggle and on the avatar reach an
 * OnUserOperateListener as row positions; the adapter never changes the selection itself.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.ArrayList;
import java.util.List;

public class UserOperateAdapter extends BaseAdapter {
	private List<UserVO> users;
	/**
	 * Private copy taken in setUsers and never changed here, so after a toggle the caller must
	 * pass the new selection through setUsers again for the icons to update.
	 */
	private List<UserVO> selectedUsers;
	/**
	 * Must be set before the first getView, because a switch on a null enum reference throws
	 * NullPointerException.
	 */
	private BonConstants.UserOperateFromGroupType operateType;

	private Context context;
	/**
	 * May be null; the click handlers check it and then do nothing.
	 */
	private OnUserOperateListener listener;

	public UserOperateAdapter(Context context) {
		this.context = context;
	}

	public void setOperateType(BonConstants.UserOperateFromGroupType operateType) {
		this.operateType = operateType;
	}

	public interface OnUserOperateListener {
		void onInviteClick(int position);

		void onAvatarClick(int position);
	}

	public void setListener(OnUserOperateListener listener) {
		this.listener = listener;
	}

	public void setUsers(List<UserVO> users, List<UserVO> selectedUsers) {
		// Both lists are copied; null for either argument throws from the ArrayList constructor.
		this.users = new ArrayList<UserVO>(users);
		this.selectedUsers = new ArrayList<UserVO>(selectedUsers);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Child views are looked up only for a freshly inflated row; recycled rows reuse the
			// holder in their tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.group_contact_operate_item, null);
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
			viewHolder.inviteTipView = (ImageView) convertView.findViewById(R.id.iv_invite_tip);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
			viewHolder.companyView = (TextView) convertView.findViewById(R.id.tv_company);
			viewHolder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
			viewHolder.verticalLineView = (TextView) convertView.findViewById(R.id.tv_vertical_line);
			viewHolder.otherDescView = (TextView) convertView.findViewById(R.id.tv_other_desc);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		UserVO userVO = users.get(position);
		ImageLoader.getInstance().displayImage(userVO.getAvatarUrl(), viewHolder.avatarView, ImageOptions.defaultItemOptions());
		viewHolder.nameView.setText(userVO.getNickName());
		// The name and type marker are set on every bind, so a recycled row shows the current
		// user.
		AppUiHelper.setUserTypeDrawable(viewHolder.nameView, userVO.getUserType());

		// Cleared first so a recycled row doesn't keep the previous user's relation when this user
		// has none.
		viewHolder.otherDescView.setText("");
		if (userVO.getFriendRelation() != null) {
			viewHolder.otherDescView.setText(userVO.getFriendRelation());
		}

		// The divider between company and position shows only when both are non-empty.
		viewHolder.verticalLineView.setVisibility(View.VISIBLE);
		if (CommonUtils.isNullOrEmpty(userVO.getCompany()) || CommonUtils.isNullOrEmpty(userVO.getPostion())) {
			viewHolder.verticalLineView.setVisibility(View.GONE);
		}
		AppUiHelper.setTruncatedNames(viewHolder.companyView, viewHolder.positionView, userVO.getCompany(), userVO.getPostion());

		// Both add modes share the invite icons, and the delete mode has its own pair. Each case
		// sets the normal icon first and swaps in the selected one when containsUser reports the
		// user.
		switch (operateType) {
		case INITADDUSER:
		case ADDUSERTOGROUP:
			viewHolder.inviteTipView.setImageResource(R.drawable.invite_friend_nomoral);
			if (AppUiHelper.containsUser(selectedUsers, userVO)) {
				viewHolder.inviteTipView.setImageResource(R.drawable.invite_friend_select);
			}
			break;
		case DELETEUSERFROMGROUP:
			viewHolder.inviteTipView.setImageResource(R.drawable.delete_user_group_normal);
			if (AppUiHelper.containsUser(selectedUsers, userVO)) {
				viewHolder.inviteTipView.setImageResource(R.drawable.delete_user_group_select);
			}
			break;
		default:
			break;
		}

		// Both handlers read the position from the tag at click time, so they report the row this
		// view currently shows.
		viewHolder.inviteTipView.setTag(position);

		viewHolder.inviteTipView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					int viewTag = (Integer) v.getTag();
					listener.onInviteClick(viewTag);
				}
			}
		});

		viewHolder.avatarView.setTag(position);
		viewHolder.avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					int viewTag = (Integer) v.getTag();
					listener.onAvatarClick(viewTag);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views so lookups run once per inflated row.
	 */
	public class ViewHolder {
		ImageView avatarView;
		ImageView inviteTipView;
		TextView nameView;
		TextView companyView;
		TextView positionView;
		TextView otherDescView;
		TextView verticalLineView;
	}
}
