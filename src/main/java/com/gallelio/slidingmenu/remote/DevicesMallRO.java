/*
 * Device-mall client calls that fetch device lists, child branches and single detail records from
 * the MARIO HTTP base. Each method builds a query-string URL from a RemoteDevicesMallUrl path,
 * attaches the token through buildTokenParams and calls the inherited request. An empty body, or
 * any status other than 1, is rejected with AppException. Detail calls read the nested "pigDetail"
 * object, and list calls read the "list" array. The two list methods differ on an empty array:
 * listDevices returns null, while listChildDevices returns an empty list.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.ShopBrief;
import com.gallelio.slidingmenu.remote.model.ShopProfile;
import com.gallelio.slidingmenu.remote.model.ShopSummary;
import com.velrilin.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesMallRO extends MallRO{

	public DevicesMallRO(Context context) {
		super(context);
	}
	
	/**
	 * Fetches the detail record for one device and parses it as a ShopSummary; factoryId is sent
	 * as deviceId.
	 */
	public ShopSummary getUpdateTime(int factoryId, String token) throws JSONException {
		
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteDevicesMallUrl.GET_DETAIL.getURL() + "?deviceId="
				+ factoryId;
		Map<String, String> params = buildTokenParams("token", token);
		String result = request(url, params);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}

		JSONObject json = new JSONObject(result);
		
		if(json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}

		ShopSummary factory = null;
		JSONObject temp = null;
			// getJSONObject throws JSONException when "pigDetail" is absent, so on success the
			// result is never null.
			temp = json.getJSONObject("pigDetail");
			factory = new ShopSummary();
			factory.parseJson(temp);

		return factory;
	}
	
	/**
	 * Pages through devices filtered by the name key, sort, days and cid. pageSize is sent as
	 * limit.
	 */
	public List<ShopBrief> listDevices(int days, int sort, int cid, String key,
			int pageSize, int pageIndex, String token)throws JSONException {
		// A non-empty key is URL-encoded as UTF-8, so for example "a b" becomes "a+b". A null or
		// empty key becomes an empty string, so the query still carries "name=".
		if (!CommonUtils.isNullOrEmpty(key)) {
			try {
				key = URLEncoder.encode(key, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			key = "";
		}
		// A zero sort or days still sends the parameter, with an empty value; e.g. sort=0, days=7
		// gives "parameter2=&parameter1=7". cid is always sent, even when 0.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteDevicesMallUrl.LIST_FACTORY.getURL()
				+ "?" + "name" + "=" + key + "&" + "parameter2" + "="
				+ (sort != 0 ? String.valueOf(sort) : "") + "&" + "parameter1"
				+ "=" + (days != 0 ? String.valueOf(days) : "") + "&" + "codeId"
				+ "=" + String.valueOf(cid) + "&" + "limit" + "="
				+ pageSize + "&" + "pageIndex" + "=" + pageIndex;

		Map<String, String> params = buildTokenParams("token", token);
		String result = request(url, params);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}

		JSONObject json = new JSONObject(result);
		
		if(json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}

		// factorys stays null when the array is empty, so callers must handle a null result as
		// well as exceptions.
		List<ShopBrief> factorys = null;
		JSONArray temp = json.getJSONArray("list");
		ShopBrief factory;
		if (!CommonUtils.isJsonArrayEmpty(temp)) {
			factorys = new ArrayList<ShopBrief>();
			for (int i = 0; i < temp.length(); i++) {
				factory = new ShopBrief();
				factory.parseJson(temp.getJSONObject(i));
				factorys.add(factory);
			}
		}
		
		return factorys;
	}
	
	/**
	 * Uses the same request shape as getUpdateTime, but against the non-VIP detail path, and
	 * parses the result as ShopProfile.
	 */
	public ShopProfile getNormalDeviceDetail(int deviceId, String token)throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteDevicesMallUrl.GET_NOMAL_FACTORY_DETAIL.getURL() + "?deviceId="
				+ deviceId;
		Map<String, String> params = buildTokenParams("token", token);
		String result = request(url, params);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		
		JSONObject json = new JSONObject(result);
		
		if(json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}

		ShopProfile factory = null;
		JSONObject temp = null;
			temp = json.getJSONObject("pigDetail");
			factory = new ShopProfile();
			factory.parseJson(temp);

		return factory;
	}
	
	/**
	 * Lists the branches under parentId. The result is never null and is empty when "list" has no
	 * entries; a missing "list" key throws JSONException.
	 */
	public List<ShopBrief> listChildDevices(int parentId, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteDevicesMallUrl.GET_CHILD_FACTORY.getURL() + "?parentId="
				+ parentId;
		Map<String, String> params = buildTokenParams("token", token);
		String result = request(url, params);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}

		JSONObject json = new JSONObject(result);
		
		if(json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		
		List<ShopBrief> factorys = new ArrayList<ShopBrief>();
		JSONArray array = json.getJSONArray("list");
		ShopBrief factory;
		for (int i = 0; i < array.length(); i++) {
			factory = new ShopBrief();
			factory.parseJson(array.getJSONObject(i));
			factorys.add(factory);
		}
		
		return factorys;
	}
	
	/**
	 * Each path is "MallEquipment/" followed by the constant's name. The NAMESPACE initializer
	 * runs before the constructor body, so for example LIST_FACTORY resolves to
	 * "MallEquipment/queryDeviceList".
	 */
	public static enum RemoteDevicesMallUrl {

		LIST_FACTORY("queryDeviceList"), GET_DETAIL("queryDeviceDetail"),GET_CHILD_FACTORY("queryDeviceBranch"),GET_NOMAL_FACTORY_DETAIL("queryDeviceDetailNoVip");

		private String NAMESPACE = "MallEquipment";

		private String url;

		private RemoteDevicesMallUrl(String s) {
			url = NAMESPACE + "/" + s;
		}

		public String getURL() {
			return url;
		}
	}

}
