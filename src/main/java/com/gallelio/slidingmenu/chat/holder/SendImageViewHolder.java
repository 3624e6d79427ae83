package com.gallelio.slidingmenu.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilin.main.R;

/**
 * 发送的图片消息，发送中显示上传进度
 */
public class SendImageViewHolder extends MessageViewHolder {
    public ImageView image;
    public TextView progressText;

    public SendImageViewHolder(View convertView) {
        super(convertView);
        image = (ImageView) convertView.findViewById(R.id.iv_image);
        progressText = (TextView) convertView.findViewById(R.id.tv_persent);
    }
}
