/*
 * Shared plumbing for the remote classes: it builds base URLs, checks connectivity before each
 * call, routes GET, POST and upload requests through HttpHelper, and wraps the token into a map.
 * Subclasses append endpoint paths to getBaseUrl and pass buildTokenParams output to request. They
 * then read the JSON "status" field, treating 1 as success and otherwise throwing AppException
 * from "errorCode". The class also offers common endpoints for base info, image upload, location
 * upload and URL shortening, and its headers field is state shared across calls.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;
import android.util.Log;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.BonConstants.ProtocolType;
import com.gallelio.slidingmenu.common.BonConstants.ServerType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.FileLogger;
import com.gallelio.slidingmenu.common.HttpHelper;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.model.DataHolder;
import com.velrilin.main.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从远程服务器获取信息基类
 */
public class BaseRO {

	private boolean	debug	= false;
	/**
	 * Used both for connectivity checks and for loading error strings from resources.
	 */
	protected Context	    context;
	/**
	 * Replaced by every buildTokenParams call, so it holds the map from the most recent call.
	 */
	protected HashMap<String, String>	headers;
	/**
	 * 短网址服务地址, read from the system property gallelio.shorturl.url. The default is the
	 * backend on this machine, so no run calls an outside service.
	 */
	private static final String SHORT_URL_SERVICE = System.getProperty("gallelio.shorturl.url",
			BonConstants.PROTOCOL_PREFIXES[0] + BonConstants.SERVER_HOSTS[1] + "short_url/shorten.json");

	public BaseRO(Context context) {
		this.context = context;
	}

	/**
	 * The host is always SERVER_HOSTS[1]; HTTP selects prefix 0 and any other protocol selects
	 * prefix 1, so the result is prefix + host, with endpoint paths appended straight after.
	 */
	protected String getBaseUrl(ServerType st, ProtocolType pt) {
		String base = BonConstants.PROTOCOL_PREFIXES[pt ==
				ProtocolType.HTTP ? 0 : 1] + BonConstants.SERVER_HOSTS[1];
		return base;
	}
	
	/**
	 * 使用新浪短网址服务，缩短长链接
	 * @param url 长链接
	 * @return 短链接，如果返回为空，返回原始的url。
	 * @throws UnsupportedEncodingException 
	 */
	public String shortenUrl(String url) throws UnsupportedEncodingException, JSONException{
		 StringBuffer sb = new StringBuffer(SHORT_URL_SERVICE);
			sb.append("?access_token=").append("YOUR_WEIBO_ACCESS_TOKEN");
			sb.append("&url_long=").append(URLEncoder.encode(url, "utf-8"));
			// request throws AppException when offline; a null or empty reply keeps the original
			// url, while a reply without "urls" or with an empty array throws JSONException.
			String shortUrlResponse = request(sb.toString(), null);
			if (!CommonUtils.isNullOrEmpty(shortUrlResponse)) {
				JSONObject shortJson = new JSONObject(shortUrlResponse);
				JSONArray shortUrls = shortJson.getJSONArray("urls");
				url = shortUrls.getJSONObject(0).getString("url_short");
			}
		
		return url;
	}

	/**
	 * Sends a GET through HttpHelper.doGet with data as the extra map; it fails fast with
	 * AppException when no network is detected and otherwise returns whatever doGet returns, which
	 * callers check for empty.
	 */
	protected String request(String url, Map<String, String> data){
		if (!CommonUtils.isNetworkConnected(context)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		String res = HttpHelper.doGet(context, url, data);

		if(debug){
			Log.e("===============", "url:"+url+" **res:"+res);
		}
		return res;
	}
	/**
	 * Wraps the single file in a list and delegates to uploadFiles.
	 */
	protected String uploadFile(String url,Map<String, String> data,File file,boolean hasMul){
		List<File> files=new ArrayList<File>();
		files.add(file);
		return uploadFiles(url, data,files,hasMul)	;
	}
	protected String uploadFiles(String url,Map<String, String> data,List<File> fileList,boolean hasMul){
		return HttpHelper.doUpload(context, url, null, data, fileList,hasMul);
	}
	
	/**
	 * POST counterpart of request, with the header and body maps passed separately to doPost; the
	 * same offline check applies.
	 */
	protected String request(String url,Map<String, String> header,Map<String, Object> data){
		if (!CommonUtils.isNetworkConnected(context)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		String res = HttpHelper.doPost(context, url, data,header);
		if(debug){
			Log.e("===============", "url:"+url+" **res:"+res);
		}
		return res;
	}
	
	protected HashMap<String,String>buildTokenParams(String key,String token){
		 headers= new HashMap<String, String>();
		headers.put(key, token);
		return headers;
	}
	
	public static enum RemoteCommonURL {

		UPLOAD_LOC("upload_loc"),GET_BASE_INFO("getBaseInfo");
		
		private String uri;

		private RemoteCommonURL(String uri) {
			this.uri = "common/"+ uri;
		}

		public String getURL() {
			return this.uri;
		}

	}
	/**
	 * Expects status 1 and then reads four fields; any absent field throws JSONException, and the
	 * map reuses the JSON keys, with integer values boxed.
	 */
	public Map<String, Object>getBaseInfo() throws JSONException{
		Map<String, Object> map=null;
		
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteCommonURL.GET_BASE_INFO.getURL();
		String Str=request(url, null);
		if (CommonUtils.isNullOrEmpty(Str)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(Str);
		if (json != null && json.getInt("status") == 1) {
			map=new HashMap<String, Object>();
			int maxLabels=json.getInt("maxLabels");
			map.put("maxLabels", maxLabels);
			int maxMyInterestLabels=json.getInt("maxMyInterestLabels");
			map.put("maxMyInterestLabels", maxMyInterestLabels);
			String defaultAvatarUrl=json.getString("defaultAvatarUrl");
			map.put("defaultAvatarUrl", defaultAvatarUrl);
			int isOpenAuthFlow=json.getInt("isOpenAuthFlow");
			map.put("isOpenAuthFlow",isOpenAuthFlow);
			
		} else {
			int errorCode = json.getInt("errorCode");
			throw new AppException(errorCode);
		}
		return map;
	}
	
	/**
	 * 上传图片，目前只支持单张图片上传，只返回图片ID，不返回图片地址信息
	 */
	public JSONObject uploadPic(String md5, File srcFile,String token) throws JSONException {
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP) + StreamRO.RemoteResURL.UPLOAD_PIC.getURL();
		Map<String,Object> params = new HashMap<String, Object>();
		List<File> files= new ArrayList<File>();
		
		params.put("type", 2);
		params.put("md5", md5);
		params.put("name", srcFile.getName());
	
		files.add(srcFile);
		
		// The form fields are type 2, the md5 and the file name, with the token map passed
		// alongside; the raw response is logged before it is checked.
		String response = HttpHelper.doUpload(context, url, params, buildTokenParams("token", token),
				files,false);
		FileLogger.appendSelfLog("上传图片返回值："+response);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject responseJson = new JSONObject(response);
		JSONObject result;
		// The result is a fresh object holding only the three image ids, so any other fields of
		// the reply are dropped.
		if (responseJson != null && responseJson.getInt("status") == 1) {
			result= new JSONObject();
			result.put("bigImgId", responseJson.getString("bigImgId"));
			result.put("midImgId", responseJson.getString("midImgId"));
			result.put("iconImgId", responseJson.getString("iconImgId"));
			
		}else {
			int errorCode = responseJson.getInt("errorCode");
			throw new AppException(errorCode);
		}
		return result;
	}

	/**
	 * Posts the location JSON as the "lbsInfo" string field; the response is not read, so only the
	 * offline check can raise AppException here.
	 */
	public void uploadLocation(DataHolder holder,String token) {
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteCommonURL.UPLOAD_LOC.getURL();
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject locJson = CommonUtils.buildLocationJson(holder);
		params.put("lbsInfo", locJson.toString());
		request(url, buildTokenParams("token", token), params);
	}
}
