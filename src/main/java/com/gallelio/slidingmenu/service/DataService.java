/*
 * Base service that binds the shared preference stores and a BaseRO client to one Context and
 * offers small operations: a saved delete count, URL shortening, location upload, config download
 * and user point sync. Subclasses reach context, userDao and settingsDao through the protected
 * fields.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.dao.MasterPreferences;
import com.gallelio.slidingmenu.model.LocationCollector;
import com.gallelio.slidingmenu.remote.BaseRO;
import com.gallelio.slidingmenu.remote.UserRO;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

public class DataService {

	protected Context context;
	private BaseRO remoteApi;
	protected MasterPreferences userDao;
	protected ConfigInfoPrefs settingsDao;

	public DataService(Context context) {
		this.context = context;

		// Both stores come from getInstance, so every service built on this class shares them.
		userDao = MasterPreferences.getInstance(context);
		settingsDao = ConfigInfoPrefs.getInstance(context);
		remoteApi = new BaseRO(context);
	}

	/**
	 * Reads the value written by saveCount.
	 */
	public int getSavedValue() {
		return settingsDao.getDeleteCount();
	}

	/**
	 * 请求url，url为空时返回null
	 * 
	 * @param url
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	public String requestByUrl(String url) throws UnsupportedEncodingException,
			JSONException {
		// A null or empty url returns null without any network call.
		if (!CommonUtils.isNullOrEmpty(url)) {
			return remoteApi.shortenUrl(url);
		}
		return null;
	}

	public void updateLocation(double latitude, double longitude, float accuracy) {
		// Uploads only with a network and a stored token; otherwise the location is dropped
		// without notice.
		if (CommonUtils.isNetworkConnected(context)
				&& !CommonUtils.isNullOrEmpty(userDao.getToken())) {
			LocationCollector collector = new LocationCollector(context);
			remoteApi.uploadLocation(
					collector.locate(longitude, latitude, accuracy),
					userDao.getToken());
		}

	}

	/**
	 * 加载配置项
	 * 
	 * @throws JSONException
	 */
	public void loadConfig() throws JSONException {
		Map<String, Object> dc = remoteApi.getBaseInfo();
		// A null map leaves stored settings unchanged; otherwise the three counts must be Integer
		// values and defaultAvatarUrl must be present for toString.
		if (dc != null) {
			settingsDao.setMaxLabels((Integer) dc.get("maxLabels"));
			settingsDao.setMaxMyPreferences((Integer) dc
					.get("maxMyInterestLabels"));
			settingsDao.setDefaultAvatarUrl(dc.get("defaultAvatarUrl")
					.toString());
			settingsDao.setOpenAuth((Integer) dc.get("isOpenAuthFlow"));
		}
	}

	public void saveCount(int count) {
		settingsDao.setDeleteCount(count);
	}

	/**
	 * 增加个人积分
	 * 
	 * @param point
	 * @return 失败时返回 -1
	 */
	public int syncUserScore(int point) throws JSONException {
		String userId = userDao.getMasterId();
		// A missing id or the id "0" counts as no logged-in user and gives -1 without a remote
		// call.
		if (!CommonUtils.isNullOrEmpty(userId) && !"0".equals(userId)) {
			UserRO userRO = new UserRO(context);
			int[] result = userRO.addPoint(userId, point, userDao.getToken());
			// The second element is saved through savePoint and the first is returned; a null or
			// one-element result gives -1.
			if (result != null && result.length > 1) {
				userDao.savePoint(result[1]);
				return result[0];
			}
		}
		return -1;
	}
}
