/*
 * Reacts to JPush broadcasts and does work only when the user opens a notification. That
 * notification's JSON extras pick the screen: non-empty newsId and catId hand a NewsVO to
 * GallelioApplication and open NewsDetailActivity, while a missing key opens MainActivity.
 */
package com.gallelio.slidingmenu.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.activity.MainActivity;
import com.gallelio.slidingmenu.ui.activity.NewsDetailActivity;
import com.gallelio.slidingmenu.ui.vo.NewsVO;

import org.json.JSONObject;

/**
 * <p>Description: Receive message from jpush service, such as notification opened</p>
 *
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The registration, custom message and notification-received actions pass through these
		// branches with no effect.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			//接收到 registration Id.
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			//接收到自定义消息
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			//接收到通知
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			//用户点击了通知， 打开开启app，并跳转到对应的页面
			try {
				String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
				// Null or empty extras open nothing.
				if (!CommonUtils.isNullOrEmpty(extras)) {
					JSONObject jo = new JSONObject(extras);
					// For {"newsId":"12","catId":"3"} the detail screen opens, for {"newsId":"12"}
					// MainActivity opens, and keys that are present with empty values open
					// nothing.
					if (jo != null && jo.has("newsId") && jo.has("catId")) {
						String newsId = jo.getString("newsId");
						String catId = jo.getString("catId");
						if (!CommonUtils.isNullOrEmpty(newsId) && !CommonUtils.isNullOrEmpty(catId)) {
							NewsVO vo = new NewsVO(newsId, catId);
							// The intent carries no extras, so the news reaches NewsDetailActivity
							// through GallelioApplication and must be set before the start.
							GallelioApplication.getInstance().setNews(vo);
							
							Intent i = new Intent(context, NewsDetailActivity.class); 
							// FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is
							// not an Activity.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							context.startActivity(i);
						}
					} else {
						Intent i = new Intent(context, MainActivity.class); 
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						context.startActivity(i);
					}
				}
			} catch (Exception e) {
				// Malformed JSON ends up here, and no screen is opened.
				e.printStackTrace();
			}
			
		}
	}

}
