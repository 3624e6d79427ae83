package com.gallelio.slidingmenu.chat.holder;

import android.view.View;
import android.widget.TextView;

import com.velrilin.main.R;

/**
 * 接收的文本消息，群聊时显示发送者名称
 */
public class ReceiveTextViewHolder extends MessageViewHolder {
    public TextView contentText;
    public TextView senderNameText;

    public ReceiveTextViewHolder(View convertView) {
        super(convertView);
        contentText = (TextView) convertView.findViewById(R.id.tv_content);
        senderNameText = (TextView) convertView.findViewById(R.id.tv_name);
    }
}
