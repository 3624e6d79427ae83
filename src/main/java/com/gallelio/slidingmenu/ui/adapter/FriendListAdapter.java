/*
 * Shows friends in an expandable list grouped by the keys of a LinkedHashMap, where each key maps
 * to a list of UserVO rows. setGroups copies the map's keys into an array, and every lookup goes
 * from position to that array to the map, so groups appear in the map's insertion order. Child
 * rows are recycled through a view holder, while group headers are built in code on every call.
 * The constructor also sets the list's scroll listener so that image loading pauses during a
 * fling.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 好友信息适配器
 */
public class FriendListAdapter extends BaseExpandableListAdapter {

    public FriendGroupListener listener;
    private Context context;
    private LinkedHashMap<String, List<UserVO>> groups;
    /**
     * Snapshot of the key order taken in setGroups; keys added to the map afterwards are not in
     * this array.
     */
    private Object[] groupKeys;

    public FriendListAdapter(Context context, ExpandableListView listView) {
        this.context = context;

        // With pauseOnScroll false and pauseOnFling true, loading continues during a normal scroll
        // and pauses during a fling. This replaces any scroll listener the list view already had.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    public void setListener(FriendGroupListener listener) {
        this.listener = listener;
    }

    /**
     * 分组监听器
     */
    public static interface FriendGroupListener {

    }

    /**
     * 设置分组数据
     *
     * @param groups 分组数据
     */
    public void setGroups(LinkedHashMap<String, List<UserVO>> groups) {
        // A null or empty map is ignored, so the previous groups stay in place. Until a non-empty
        // map is accepted, the group count is 0.
        if (groups != null && groups.size() > 0) {
            this.groups = groups;
            this.groupKeys = groups.keySet().toArray();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Expects setGroups to have stored a non-empty map, because groupKeys is null before that.
        String key = (String) groupKeys[groupPosition];
        List<UserVO> infos = groups.get(key);

        return infos.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        String key = (String) groupKeys[groupPosition];
        List<UserVO> infos = groups.get(key);
        UserVO user = infos.get(childPosition);

        FriendViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, null);

            holder = new FriendViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.friend_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.friend_user_name);
            holder.dividerView = (TextView) convertView.findViewById(R.id.tv_friend_item_line);
            holder.newTipView = (ImageView) convertView.findViewById(R.id.iv_new_tip);
            holder.companyView = (TextView) convertView.findViewById(R.id.tv_company);
            holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
            holder.relationView = (TextView) convertView.findViewById(R.id.tv_friend_relation);
            holder.verticalLineView = (TextView) convertView.findViewById(R.id.tv_vertical_line);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        // The avatar tag holds the child position within its group.
        holder.avatarView.setTag(childPosition);
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(), holder.avatarView, ImageOptions.defaultItemOptions());
        holder.nameView.setText(user.getNickName());
        AppUiHelper.setUserTypeDrawable(holder.nameView, user.getUserType());

        // Reset to visible first, because a recycled row may have hidden it. It is then hidden if
        // either company or position is empty.
        holder.verticalLineView.setVisibility(View.VISIBLE);
        if (CommonUtils.isNullOrEmpty(user.getCompany()) || CommonUtils.isNullOrEmpty(user.getPostion())) {
            holder.verticalLineView.setVisibility(View.GONE);
        }
        AppUiHelper.setTruncatedNames(holder.companyView, holder.positionView, user.getCompany(), user.getPostion());

        if (!CommonUtils.isNullOrEmpty(user.getFriendRelation())) {
            // Without a relation string, a fixed label takes its place, followed by the same
            // common-friend count.
            holder.relationView.setText(user.getFriendRelation() + "，" + user.getCommonFriendNum() + "个共同好友");
        } else {
            holder.relationView.setText("青禾好友，" + user.getCommonFriendNum() + "个共同好友");
        }

        // The bottom divider is hidden for the last friend in each group, and the next group's
        // header starts with its own line.
        if (childPosition == groups.get(groupKeys[groupPosition]).size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        if (user.isNew()) {
            holder.newTipView.setVisibility(View.VISIBLE);
        } else {
            holder.newTipView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String key = (String) groupKeys[groupPosition];
        List<UserVO> infos = groups.get(key);

        return infos.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the Integer 0 when no keys have been set.
        return groupKeys != null ? groupKeys[groupPosition] : 0;
    }

    @Override
    public int getGroupCount() {
        // Stays 0 until setGroups has accepted a non-empty map.
        return groups != null ? groupKeys.length : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused, so a new header is built on each call.
        return createGroupHeader(groupKeys[groupPosition]);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class FriendViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView companyView;
        TextView positionView;
        TextView verticalLineView;
        TextView relationView;
        TextView dividerView;
        ImageView newTipView;
    }

    /**
     * 创建分组头部布局
     *
     * @param group 分组名称
     * @return 分组头部视图
     */
    private View createGroupHeader(Object group) {
        // The header is a vertical stack of a 1-pixel top line, the group name row and a 1-pixel
        // bottom line; both lines share one height-1 params object.
        AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        LinearLayout headerView = new LinearLayout(context);
        headerView.setLayoutParams(linearParams);
        headerView.setOrientation(LinearLayout.VERTICAL);

        // 上部分割线
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        TextView topDivider = new TextView(context);
        topDivider.setLayoutParams(dividerParams);
        topDivider.setBackgroundColor(Color.parseColor("#e5e6e8"));

        TextView bottomDivider = new TextView(context);
        bottomDivider.setLayoutParams(dividerParams);
        bottomDivider.setBackgroundColor(Color.parseColor("#e5e6e8"));


        // 显示分组头部
        int left = CommonUtils.dpToPx(context, 15);
        TextView groupView = new TextView(context);
        groupView.setLayoutParams(linearParams);
        groupView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Left padding is 15dp converted to pixels, while the top and bottom values of 7 are raw
        // pixels.
        groupView.setPadding(left, 7, 0, 7);
        groupView.setBackgroundColor(Color.parseColor("#f7f7f7"));
        // The group name comes from the key's toString.
        groupView.setText(group.toString());
        groupView.setTextColor(Color.parseColor("#444444"));
        // setTextSize with a plain float uses scaled pixels.
        groupView.setTextSize(15f);

        headerView.addView(topDivider);
        headerView.addView(groupView);
        headerView.addView(bottomDivider);

        return headerView;
    }
}
