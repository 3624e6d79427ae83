/*
 * Shows an expandable list in which each group is a user who invited others. A group header shows
 * the user's nickname with "邀请了以下回答" (invited the following to answer) and the number of invited
 * users. Each group has at most one child row, which holds a grid of every child avatar driven by
 * a new LimitedAvatarAdapter. Tapping an avatar opens that user's profile when the info check
 * passes. setGroups must run before the list asks for groups, because getGroupCount reads groups
 * directly.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.activity.ProfileFriendActivity;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.List;

public class InviteGroupAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private LayoutInflater inflater = null;
	private List<UserVO> groups;
	
	public InviteGroupAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setGroups(List<UserVO> groups) {
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child object is the whole child list, because the single child row stands for all of
		// them.
		return groups.get(groupPosition).getChildUserList();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Declared final so the click listener below can index into the same list the grid shows.
		final List<UserVO> childUsers = groups.get(groupPosition).getChildUserList();
		// A fresh view is inflated on every call and convertView is ignored, so each bind builds a
		// new grid and adapter.
		convertView = inflater.inflate(R.layout.invitor_plus_child, null);
		GridView inviteGrid = (GridView) convertView.findViewById(R.id.gv_invite_people);
		inviteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(AppUiHelper.checkUserInfoComplete(context)) {
					UserVO user = childUsers.get(position);
					Intent intent = new Intent(context, ProfileFriendActivity.class);
					intent.putExtra("uid", user.getUserId());
					context.startActivity(intent);
				}
			}
		});
		// setLimit is never called, so limited stays false and every child avatar shows.
		LimitedAvatarAdapter avatarAdapter = new LimitedAvatarAdapter(context);
		avatarAdapter.setUsers(childUsers);
		inviteGrid.setAdapter(avatarAdapter);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Gives one child row when the group has child users and none otherwise, so an empty group
		// expands to nothing.
		return CommonUtils.isListEmpty(groups.get(groupPosition).getChildUserList()) ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		UserVO group = groups.get(groupPosition);
		convertView = inflater.inflate(R.layout.invitor_plus_item_parent, null);

		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		TextView invitorView = (TextView) convertView.findViewById(R.id.tv_invitor);

		nameView.setText(group.getNickName() + "邀请了以下回答");
		// For example, 4 child users give "4人" (4 people).
		invitorView.setText(group.getChildUserList().size() + "人");

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
