/*
 * Shows UserVO rows for inviting people to answer, using the inflater and context inherited from
 * ContextBaseAdapter. getView fills each row with avatar, name, invite state and company and
 * position, and wires two clicks. The invite area forwards the row's user to the listener set by
 * setListener, and the avatar opens ProfileFriendActivity for that user. Both click handlers read
 * the row position from the clicked view's tag and look it up in the users list at click time.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.activity.ProfileFriendActivity;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InviteAnswerAdapter2 extends ContextBaseAdapter {

	public interface OnInviteItemClickListener {
		public void onInviteClick(UserVO uservo);
	}

	/**
	 * Optional; while it is null, invite taps do nothing.
	 */
	private OnInviteItemClickListener listener;
	private List<UserVO> users;

	public InviteAnswerAdapter2(Context context) {
		super(context);
	}

	public void setListener(OnInviteItemClickListener listener) {
		this.listener = listener;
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
		InviteViewHolder holder = null;

		if (convertView == null) {
			holder = new InviteViewHolder();
			convertView = inflater.inflate(R.layout.invite_answer_item, null);

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_user_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.commonFriend = (TextView) convertView
					.findViewById(R.id.tv_common_friend);
			holder.otherDesc = (TextView) convertView
					.findViewById(R.id.tv_other_desc);
			holder.company = (TextView) convertView
					.findViewById(R.id.tv_company);
			holder.position = (TextView) convertView
					.findViewById(R.id.tv_position);
			holder.selectTip = (TextView) convertView
					.findViewById(R.id.tv_select_tip);
			holder.inviteLayout = convertView.findViewById(R.id.layout_invite);
			holder.inviteTip = (TextView) convertView
					.findViewById(R.id.tv_invite_tip);
			convertView.setTag(holder);
		} else {
			holder = (InviteViewHolder) convertView.getTag();
		}

		UserVO vo = users.get(position);
		ImageLoader.getInstance().displayImage(vo.getAvatarUrl(), holder.avatar,
				ImageOptions.defaultItemOptions());
		// Resetting to the default background first makes a recycled row start from the plain
		// state before setInvitedBackground applies this user's state.
		holder.inviteTip.setBackgroundResource(R.drawable.invite_friend_nomoral);
		// The select tip, common-friend and other-description views are hidden on every bind in
		// this adapter.
		holder.selectTip.setVisibility(View.GONE);
		AppUiHelper.setInvitedBackground(holder.inviteTip, vo);
		holder.name.setText(vo.getNickName());
		holder.commonFriend.setVisibility(View.GONE);
		holder.otherDesc.setVisibility(View.GONE);

		AppUiHelper.setTruncatedNames(holder.company, holder.position,
				vo.getCompany(), vo.getPostion());

		// Storing the position as the tag lets the click handler find the user this row shows now;
		// a fresh listener replaces the old one on each bind.
		holder.inviteLayout.setTag(position);
		holder.inviteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				UserVO uvo = users.get(position);
				if (listener != null) {
					listener.onInviteClick(uvo);
				}
			}
		});

		holder.avatar.setTag(position);
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening a profile is skipped when checkUserInfoComplete reports false for this
				// context.
				if (!AppUiHelper.checkUserInfoComplete(context)) {
					return;
				}

				int position = (Integer) v.getTag();
				UserVO uservo = users.get(position);

				Intent intent = new Intent(context,
						ProfileFriendActivity.class);
				// The profile screen receives the user id under the extra key uid.
				intent.putExtra("uid", uservo.getUserId());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class InviteViewHolder {
		ImageView avatar;
		TextView name;
		TextView commonFriend;
		TextView otherDesc;
		TextView company;
		TextView position;
		TextView inviteTip;
		TextView selectTip;
		View inviteLayout;
	}
}
