/*
 * Receives push callbacks, records the binding result in AppSettings and turns message payloads
 * into app actions. A payload with newsId and catId is saved as news, then either posted to the
 * running app or used to relaunch Application. A ColumnUpdate payload marks the columns changed,
 * then either shows content or relaunches. Static fields of Application decide which path runs.
 */
package com.velrilin.engine;

import android.content.Context;
import android.content.Intent;

import com.baidu.b.a.c;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.velrilin.engine.db.NewsDatabase;
import com.velrilin.main.AppSettings;
import com.velrilin.main.Application;
import com.velrilin.util.CommonUtils;
import com.velrilin.util.JsonHelper;

import java.util.List;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	

	/**
	 * A zero error code clears the bound flag; other codes leave it as it was.
	 */
	@Override
	public void a(Context context, int errorCode, String message) {
		if (errorCode == 0){
			AppSettings.setPushBound(false);
		}
	}

	@Override
	public void a(Context context, int errorCode, String appId,
			String userId, String channelId, String requestId) {
		if (errorCode == 0){
			AppSettings.setPushBound(true);
		}else{
			// binding failed, start the push service again
			c.a(context, 0, "YOUR_BAIDU_PUSH_API_KEY");
		}
	}
	

	/**
	 * This override and the following three ignore their arguments and do nothing.
	 */
	@Override
	public void a(Context context, int errorCode, List list, String requestId) {
		return;
	}

	@Override
	public void b(Context context, int errorCode, List successList, List failList,
			String requestId) {
		return;
	}

	@Override
	public void a(Context context, String message, String customContent) {
		return;
	}

	@Override
	public void a(Context context, int errorCode, List successList, List failList,
			String requestId) {
		return;
	}
	
	/**
	 * Content is parsed as JSON; an empty payload returns at once, and any parse or runtime error
	 * is caught at the end and printed.
	 */
	@Override
	public  void a(Context context, String description, String title, String content) {
		try {
			if(CommonUtils.isEmpty(content)){
				return;
			}
			JsonHelper jsonHelper = new JsonHelper(content);
			if(jsonHelper != null && jsonHelper.has("newsId") && jsonHelper.has("catId")){
				int newsId = jsonHelper.getInt("newsId");
				int catId = jsonHelper.getInt("catId");
				// A payload with both keys always returns inside this branch, so the ColumnUpdate
				// check below only sees payloads that lack that pair.
				if(Application.inForeground){
					if(newsId == 0 || catId == 0){
						return;
					}
					try {
						Application.messageHandler.newsDatabase.saveNews(newsId,catId,description, title);
						Application.messageHandler.sendMessage(Application.messageHandler.obtainMessage(65543,newsId,catId));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}else{
					// Both the intent extras and AppSettings carry the ids with loading mode 1.
					// Application.initialize reads the extras first, falls back to the saved
					// values, and only opens the news when both ids are nonzero.
					NewsDatabase sqldb = new NewsDatabase();
					sqldb.saveNews(newsId,catId,description,title);
					Intent intent = new Intent(context, Application.class);
					intent.putExtra("newsId", newsId);
					intent.putExtra("catId", catId);
					intent.putExtra("loading", 1);
					AppSettings.setLoadingMode(1);
					AppSettings.setNewsId(newsId);
					AppSettings.setCatId(catId);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Thread.sleep(500);
					context.startActivity(intent);
					return;
				}
				
			}
			if(jsonHelper != null && jsonHelper.has("ColumnUpdate")){
				AppSettings.markColumnsChanged();
				if(Application.inForeground){
					Application.instance.showContent();
				}else{
					Intent intent = new Intent(context, Application.class);
					AppSettings.setLoadingMode(1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
