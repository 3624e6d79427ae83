/*
 * Renders UserVO rows for several friend-finding screens, where the description line and the add
 * button depend on the FindFriendType passed to setData along with the data. setData copies the
 * list, so later edits to the caller's list do not reach the adapter until setData is called
 * again. Tapping an unsent row's add button reports the row position to an OnAddFriendListener set
 * through setListener, and a missing listener makes the tap do nothing. Rows are recycled through
 * a holder stored as each row view's tag.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FindFriendAdapter extends ContextBaseAdapter {

    private List<UserVO> users;
    private BonConstants.FindFriendType friendType;
    
    /**
     * Optional receiver of add taps; taps are dropped while it is null.
     */
    private OnAddFriendListener listener;
    
    /**
     * Receives the list position of the row whose add button was tapped.
     */
    public interface OnAddFriendListener {
        public void onAddFriend(int position);
    }
    
    public void setListener(OnAddFriendListener listener) {
        this.listener = listener;
    }
    
    public FindFriendAdapter(Context context, DragListView dragListView) {
        super(context);
    }

    public void setData(List<UserVO> data, BonConstants.FindFriendType friendType) {
        // Copying into a new ArrayList needs a non-null list. friendType is switched on in every
        // getView, so it must be non-null too, since a switch on a null enum throws.
        this.users = new ArrayList<UserVO>(data);
        this.friendType = friendType;
    }

    @Override
    public int getCount() {
        return !CommonUtils.isListEmpty(users) ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount this has no empty guard, so it may only be called for positions below
        // getCount.
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FindFriendViewHolder holder = null;
        if (convertView == null) {
            holder = new FindFriendViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.find_friend_item, null);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            holder.inviteTipText = (TextView) convertView.findViewById(R.id.tv_invite_tip);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.companyText = (TextView) convertView.findViewById(R.id.tv_company);
            holder.positionText = (TextView) convertView.findViewById(R.id.tv_position);
            holder.verticalLineText = (TextView) convertView.findViewById(R.id.tv_vertical_line);
            holder.otherDescText = (TextView) convertView.findViewById(R.id.tv_other_desc);
            convertView.setTag(holder);
        }
        else {
            holder = (FindFriendViewHolder) convertView.getTag();
        }

        UserVO vo = users.get(position);

        ImageLoader.getInstance().displayImage(vo.getAvatarUrl(), holder.avatarImage,
                ImageOptions.defaultItemOptions());

        holder.nameText.setText(vo.getNickName());
        AppUiHelper.setUserTypeDrawable(holder.nameText, vo.getUserType());

        
        // Both views are made visible first so each type case only hides what it does not use.
        // This also stops a recycled row from keeping visibility set under an earlier binding.
        holder.inviteTipText.setVisibility(View.VISIBLE);
        holder.otherDescText.setVisibility(View.VISIBLE);
        // friendType belongs to the whole list, so every row uses the same layout mode.
        switch (friendType) {
        case COMMONFRIEND:
            holder.inviteTipText.setVisibility(View.GONE);
            holder.otherDescText.setText(vo.getFriendRelation());
            break;
            
        case SEARCHFRIEND:
            holder.otherDescText.setVisibility(View.GONE);
            break;
            
        case SYSRECOMMEND:
            holder.otherDescText.setVisibility(View.GONE);
            break;
            
        case MAY_KNOWN:
            holder.otherDescText.setText(vo.getRecommendRelationName());
            break;

        case NEARBY:
            // A new formatter is made per NEARBY row; "#.##" keeps at most two decimals and drops
            // trailing zeros, so 2.0 prints as 2.
            DecimalFormat df = new DecimalFormat("#.##");
            String str = "";
            double distance = vo.getDistance();
            // Distance is treated as kilometres: below 1 it is shown in metres, so 0.4567 becomes
            // 456.7 with the metre unit. At 1 or above it stays in kilometres, so 3.14159 becomes
            // 3.14 with the kilometre unit.
            if (distance < 1) {
                str = df.format(distance*1000)+"米";
            }
            else
                str = df.format(distance)+"公里";
            
            holder.otherDescText.setText("距你"+str);
            break;
            
        case LABEL:
            // A null label clears the description text.
            if (vo.getUserLabel() != null) {
                String label = vo.getUserLabel();
                holder.otherDescText.setText(label);
            }
            else {
                holder.otherDescText.setText("");
            }
            break;

        default:
            break;
        }

        // The divider is reset to visible on each bind. It is hidden when either company or
        // position is empty, so it shows only when both are present.
        holder.verticalLineText.setVisibility(View.VISIBLE);
        if (CommonUtils.isNullOrEmpty(vo.getCompany()) || CommonUtils.isNullOrEmpty(vo.getPostion())) {
            holder.verticalLineText.setVisibility(View.GONE);
        }
        {
            String company = vo.getCompany();
            String jobPosition = vo.getPostion();
            // Company and position always go to the helper, even when the divider is hidden.
            AppUiHelper.setTruncatedNames(holder.companyText, holder.positionText, company, jobPosition);
        }

        
        // The position is re-tagged on every bind so a recycled button reports its current row;
        // the click handler reads it back as an Integer.
        holder.inviteTipText.setTag(position);
        // Rows whose add request is already sent get the grey background and no click handler.
        if (vo.isAdd()) {
            // Clearing the listener matters because a recycled row may still carry one from an
            // earlier binding of an unsent row.
            holder.inviteTipText.setOnClickListener(null);
            holder.inviteTipText.setBackgroundColor(Color.parseColor("#e5e6e8"));
            holder.inviteTipText.setText("等待验证");
        }
        else {
            holder.inviteTipText.setBackgroundResource(R.drawable.invite_friend_bg);
            holder.inviteTipText.setText("加好友");
            // A new listener object is attached each time an unsent row is bound.
            holder.inviteTipText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAddFriend((Integer)v.getTag());
                }
            });            
        }


        return convertView;
    }

    /**
     * Caches one row's child views between binds.
     */
    public class FindFriendViewHolder {
        ImageView avatarImage;
        TextView inviteTipText;
        TextView nameText;
        TextView companyText;
        TextView positionText;
        TextView verticalLineText;
        TextView otherDescText;
    }

}
