/*
 * Lists users who can be invited, each row showing avatar and nickname plus an invite control.
 * setUsers copies the incoming list. A tap on a row's invite control passes that row's position to
 * the registered InviteClickListener, which can use getItem to find the user. This adapter extends
 * BaseAdapter directly and builds its own LayoutInflater from the context.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InviteUserAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<UserVO> users = null;
    private InviteClickListener listener;

    public interface InviteClickListener {
        void onInviteClick(int pos);
    }

    public InviteUserAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(InviteClickListener listener) {
        this.listener = listener;
    }

    public void setUsers(List<UserVO> users) {
        // Copying means the caller's later edits don't reach the rows until setUsers runs again; a
        // null argument throws here.
        this.users = new ArrayList<UserVO>(users);
    }

    @Override
    public int getCount() {
        return CommonUtils.isListEmpty(users) ? 0 : users.size();
    }

    @Override
    public Object getItem(int i) {
        // No empty check; only valid for positions below getCount.
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        UserViewHolder holder;
        if (convertView == null) {
            holder = new UserViewHolder();
            convertView = inflater.inflate(R.layout.invite_user_item, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            holder.tipView = (TextView) convertView.findViewById(R.id.tv_invite_tip);
            holder.nickNameView = (TextView) convertView.findViewById(R.id.tv_user_name);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        UserVO user = users.get(i);
        // Reloaded on each bind so a recycled row never keeps another user's avatar.
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(), holder.avatarView,  ImageOptions.defaultItemOptions());
        holder.nickNameView.setText(user.getNickName());
        // The tag holds the current position, so a recycled view reports the row it shows now, not
        // the row it was created for.
        holder.tipView.setTag(i);
        // A new listener replaces the old one on every bind; with no InviteClickListener set, taps
        // do nothing.
        holder.tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onInviteClick((Integer) view.getTag());
                }
            }
        });
        return convertView;
    }

    public class UserViewHolder {
        ImageView avatarView;
        TextView nickNameView;
        TextView tipView; // 邀请
    }
}
