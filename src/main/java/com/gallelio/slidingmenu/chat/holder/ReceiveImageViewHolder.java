package com.gallelio.slidingmenu.chat.holder;

import android.view.View;
import android.widget.ImageView;

import com.velrilin.main.R;

/**
 * 接收的图片消息，缩略图下载中显示加载控件
 */
public class ReceiveImageViewHolder extends MessageViewHolder {
    public ImageView image;
    public View loadingView;

    public ReceiveImageViewHolder(View convertView) {
        super(convertView);
        image = (ImageView) convertView.findViewById(R.id.iv_image);
        loadingView = convertView.findViewById(R.id.pb_loading);
    }
}
