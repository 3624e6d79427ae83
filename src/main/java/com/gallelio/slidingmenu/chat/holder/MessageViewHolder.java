package com.gallelio.slidingmenu.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilin.main.R;

/**
 * 聊天消息行的共同控件：头像和时间标签
 */
public class MessageViewHolder {
    public ImageView avatarImage;
    public TextView timeText;

    public MessageViewHolder(View convertView) {
        avatarImage = (ImageView) convertView.findViewById(R.id.iv_avatar_image);
        timeText = (TextView) convertView.findViewById(R.id.tv_time);
    }
}
