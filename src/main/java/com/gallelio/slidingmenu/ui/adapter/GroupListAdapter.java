/*
 * Displays groups as list rows with avatar, name, description and member count, marking groups
 * where isMine is true with an icon after the name. setGroups supplies a copy of the list, and
 * getView binds one group per recycled row through a ViewHolder.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.GroupVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<GroupVO> groups = null;
	private Drawable mineIcon;

	public GroupListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set once
		// here to its minimum size; otherwise the icon would have empty bounds and not appear.
		mineIcon = context.getResources().getDrawable(R.drawable.icon_group_mine);
		mineIcon.setBounds(0, 0, mineIcon.getMinimumWidth(), mineIcon.getMinimumHeight());
	}

	public void setGroups(List<GroupVO> groups) {
		// Copies the list; a null argument throws from the ArrayList constructor.
		this.groups = new ArrayList<GroupVO>(groups);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return !CommonUtils.isListEmpty(groups) ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_group_item, null);

			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_group_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.descView = (TextView) convertView.findViewById(R.id.tv_group_desc);
			holder.personNumView = (TextView) convertView.findViewById(R.id.tv_person_num);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		GroupVO group = groups.get(position);
		ImageLoader.getInstance().displayImage(group.getAvatarUrl(), holder.avatarView, ImageOptions.defaultItemOptions());
		holder.nameView.setText(group.getGroupName());
		if (group.isMine()) {
			// The shared icon goes to the right of the name; the else branch clears it because a
			// recycled row may still carry it.
			holder.nameView.setCompoundDrawables(null, null, mineIcon, null);
		} else {
			holder.nameView.setCompoundDrawables(null, null, null, null);
		}
		holder.descView.setText(group.getDescription());
		// The count is wrapped in spaces and parentheses with a unit suffix, so 12 shows as "
		// (12人) ".
		holder.personNumView.setText(" (" + group.getTotalPersonNum() + "人) ");

		return convertView;
	}

	class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		TextView descView;
		TextView personNumView;
	}
}
