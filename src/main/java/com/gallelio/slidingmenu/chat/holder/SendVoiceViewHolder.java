package com.gallelio.slidingmenu.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilin.main.R;

/**
 * 发送的语音消息
 */
public class SendVoiceViewHolder extends MessageViewHolder {
    public View voiceLayout;
    public ImageView voiceIcon;
    public TextView durationText;

    public SendVoiceViewHolder(View convertView) {
        super(convertView);
        voiceLayout = convertView.findViewById(R.id.layout_content);
        voiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
        durationText = (TextView) convertView.findViewById(R.id.tv_voice_duration);
    }
}
