package com.gallelio.slidingmenu.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilin.main.R;

/**
 * 接收的语音消息，未播放时显示红点
 */
public class ReceiveVoiceViewHolder extends MessageViewHolder {
    public View voiceLayout;
    public ImageView voiceIcon;
    public TextView durationText;
    public ImageView unreadDot;

    public ReceiveVoiceViewHolder(View convertView) {
        super(convertView);
        voiceLayout = convertView.findViewById(R.id.layout_content);
        voiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
        durationText = (TextView) convertView.findViewById(R.id.tv_voice_duration);
        unreadDot = (ImageView) convertView.findViewById(R.id.iv_red_point);
    }
}
