package com.gallelio.slidingmenu.chat.holder;

import android.view.View;
import android.widget.TextView;

import com.velrilin.main.R;

/**
 * 发送的文本消息
 */
public class SendTextViewHolder extends MessageViewHolder {
    public TextView contentText;

    public SendTextViewHolder(View convertView) {
        super(convertView);
        contentText = (TextView) convertView.findViewById(R.id.tv_content);
    }
}
