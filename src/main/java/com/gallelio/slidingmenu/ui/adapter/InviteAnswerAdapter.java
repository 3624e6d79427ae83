/*
 * Lists users who can be invited to answer, each row showing an avatar, name, common-friend count,
 * company, position and an invite area. setData copies the list and fixes the invite type and
 * filter flag that getView reads while binding; the type decides which description line shows. A
 * tap on the invite area reports the user to the registered listener, except for friends when
 * filtering is on. A tap on the avatar opens that user's profile when
 * AppUiHelper.checkUserInfoComplete passes. The row position reaches both click handlers through
 * view tags.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.gallelio.slidingmenu.ui.activity.ProfileFriendActivity;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InviteAnswerAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	private List<UserVO> users;
	
	/**
	 * This chooses the per-row description in getView; it must be set through setData before rows
	 * bind, because a switch on a null enum throws.
	 */
	private BonConstants.InviteType inviteType;
	/**
	 * When true, it is passed to AppUiHelper for the invite state, and taps on friends produce no
	 * callback.
	 */
	private boolean filterInvited;
	
	private InviteClickListener listener;
	
	/**
	 * The callback receives the user whose invite area was tapped.
	 */
	public interface InviteClickListener {
		public void onInviteClick(UserVO invitor);
	}
	
	public InviteAnswerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setOnInviteClickListener(InviteClickListener listener) {
		this.listener = listener;
	}
	
	public void setData(List<UserVO> users, BonConstants.InviteType type, boolean filter) {
		// The copy means later edits to the caller's list do not change these rows until setData
		// runs again; a null list throws here.
		this.users = new ArrayList<UserVO>(users);
		this.inviteType = type;
		this.filterInvited = filter;
	}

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
		InviteAnswerHolder holder = null;
		if(convertView == null) {
			holder = new InviteAnswerHolder();
			convertView = inflater.inflate(R.layout.invite_answer_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.commonFriend = (TextView) convertView.findViewById(R.id.tv_common_friend);
			holder.otherDesc = (TextView) convertView.findViewById(R.id.tv_other_desc);
			holder.company = (TextView) convertView.findViewById(R.id.tv_company);
			holder.position = (TextView) convertView.findViewById(R.id.tv_position);
			holder.selectTip = (TextView) convertView.findViewById(R.id.tv_select_tip);
			holder.inviteLayout = convertView.findViewById(R.id.layout_invite);
			holder.inviteTip = (TextView) convertView.findViewById(R.id.tv_invite_tip);
			convertView.setTag(holder);
		}
		else {
			holder = (InviteAnswerHolder)convertView.getTag();
		}
		
		UserVO invitor = this.users.get(position);
		
		ImageLoader.getInstance().displayImage(invitor.getAvatarUrl(), holder.avatar, ImageOptions.defaultItemOptions());
		// Resets the tip background, the select color and the tip text before AppUiHelper updates
		// them, so a recycled row keeps no state from the previous user.
		holder.inviteTip.setBackgroundResource(R.drawable.invite_friend_nomoral);
		holder.selectTip.setBackgroundColor(Color.parseColor("#caced5"));
		holder.inviteTip.setText("");
		AppUiHelper.updateInviteState(holder.inviteTip, holder.selectTip, invitor, filterInvited);
		holder.name.setText(invitor.getNickName());
		AppUiHelper.setUserTypeDrawable(holder.name, invitor.getUserType());
		// Made visible first because a recycled row may have it hidden; it is hidden again for a
		// zero count and for the APPROVE and LABEL types.
		holder.commonFriend.setVisibility(View.VISIBLE);
		if(invitor.getCommonFriendNum() > 0) {
			// For example, 3 gives "3个共同好友" (3 common friends).
			holder.commonFriend.setText(invitor.getCommonFriendNum() + "个共同好友");
		} else {
			holder.commonFriend.setVisibility(View.GONE);
		}
		AppUiHelper.setTruncatedNames(holder.company, holder.position, invitor.getCompany(), invitor.getPostion());
		// Reset to visible for the same reason; the switch below may hide it.
		holder.otherDesc.setVisibility(View.VISIBLE);
		
		// FRIEND shows the friend relation; LABEL shows the user label and hides common friends;
		// APPROVE hides both; any other type keeps the defaults set above. Each case hides the
		// description when its text is null or empty.
		switch (inviteType) {
		case FRIEND:
			if(!CommonUtils.isNullOrEmpty(invitor.getFriendRelation())) {
				holder.otherDesc.setText(invitor.getFriendRelation());
			} else {
				holder.otherDesc.setVisibility(View.GONE);
			}
			break;
		case APPROVE:
			holder.commonFriend.setVisibility(View.GONE);
			holder.otherDesc.setVisibility(View.GONE);
			break;
		case LABEL:
			holder.commonFriend.setVisibility(View.GONE);
			if(!CommonUtils.isNullOrEmpty(invitor.getUserLabel())) {
				holder.otherDesc.setText(invitor.getUserLabel());
			} else {
				holder.otherDesc.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		
		// The position is kept in the tag and read back when the click happens, so the handler
		// uses whatever row this view was bound to last.
		holder.inviteLayout.setTag(position);
		holder.inviteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				UserVO invitor = InviteAnswerAdapter.this.users.get(position);
				if(listener != null) {
					// With filtering on, friends get no callback; with it off, every tap is
					// reported. Without a listener, nothing happens.
					if(!filterInvited || !AppUiHelper.isFriend(invitor)) {
						listener.onInviteClick(invitor);
					}
				}
			}
		});
		
		holder.avatar.setTag(position);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The profile opens only when the check passes, and the user id goes along as the
				// "uid" extra.
				if(AppUiHelper.checkUserInfoComplete(context)) {
					int position = (Integer) view.getTag();
					UserVO invitor = InviteAnswerAdapter.this.users.get(position);
					Intent intent = new Intent(context, ProfileFriendActivity.class);
					intent.putExtra("uid", invitor.getUserId());
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	class InviteAnswerHolder {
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
