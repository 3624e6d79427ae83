/*
 * Fetches additive listings and details from the backend by HTTP GET and parses the JSON replies
 * into model objects. Each method builds a URL from getBaseUrl plus an enum path and a query
 * string. It sends that URL through the inherited request with a token map from buildTokenParams
 * and treats status 1 as success. An empty reply raises AppException with the network-error
 * string, and any other status raises AppException built from the reply's errorCode. JSON keys
 * missing from a reply reach the caller as JSONException.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants.ProtocolType;
import com.gallelio.slidingmenu.common.BonConstants.ServerType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.CompanyInfo2;
import com.gallelio.slidingmenu.remote.model.CompanyProfile;
import com.gallelio.slidingmenu.remote.model.Shop;
import com.velrilin.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditiveMallRO extends MallRO {

	public AdditiveMallRO(Context context) {
		super(context);
	}
	
	/**
	 * Each constant's path is the namespace plus the endpoint name, so LIST_FACTORY yields
	 * "MallAdditive/queryAdditiveList", which is appended directly after the base URL.
	 */
	public static enum  RemoteAdditiveMallUrl{

		LIST_FACTORY("queryAdditiveList"),
		GET_DETAIL("queryAdditiveDetail"),
		GET_CHILD_FACTORY("queryAdditiveBranch"),
		GET_NOMAL_FACTORY_DETAIL("queryAdditiveDetailNoVip");
		

		private String NAMESPACE = "MallAdditive";
		private String url;

		private RemoteAdditiveMallUrl(String url) {
			this.url = NAMESPACE + "/" + url;
		}

		public String getURL() {
			return url;
		}

	}
	
	
	/**
	 * Requests the GET_DETAIL endpoint, e.g. base +
	 * "MallAdditive/queryAdditiveDetail?additiveId=7", and parses the nested "pigDetail" object
	 * into a Shop; a successful call never returns null.
	 */
	public Shop  getUpdateTime(int additiveId,String token) throws JSONException{
		Shop com=null;
		StringBuffer sb=new StringBuffer(getBaseUrl(ServerType.MARIO, ProtocolType.HTTP));
		sb.append(RemoteAdditiveMallUrl.GET_DETAIL.getURL());
		sb.append("?");
		sb.append("additiveId=").append(additiveId);
		String url=sb.toString();
		String str=request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(str)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json=new JSONObject(str);
		int status=json.getInt("status");
		if(status==1){
			json=json.getJSONObject("pigDetail");
		
			com=new Shop();
			com.parseJson(json);
		}else{
			int errorCode = json.getInt("errorCode");
			throw new AppException(errorCode);
		}
		return com;
	}
	/**
	 * Every query parameter is always present. A para1 or para2 of 0 is sent as an empty value,
	 * while codeId is always sent as a number. Example: para1=3, para2=0 gives
	 * "parameter2=&parameter1=3".
	 */
	public List<CompanyInfo2> getAdditiveList(int para1,int para2,int codeId,String name,int limit,int pageIndex,String token) throws JSONException{
		List<CompanyInfo2>list=null;
		StringBuffer sb=new StringBuffer(getBaseUrl(ServerType.MARIO, ProtocolType.HTTP));
		sb.append(RemoteAdditiveMallUrl.LIST_FACTORY.getURL());
		sb.append("?");
		
		// A non-empty name is URL-encoded as UTF-8, so "a b" becomes "a+b"; if encoding throws,
		// the raw name is appended unchanged, and a null or empty name is sent as an empty value.
		if(!CommonUtils.isNullOrEmpty(name)){
			try {
				name=URLEncoder.encode(name,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			name="";
		}
		
		sb.append("name").append("=").append(name);
		sb.append("&");
		sb.append("parameter2").append("=").append(para2!=0?String.valueOf(para2):"");
		sb.append("&");
		sb.append("parameter1").append("=").append(para1!=0?String.valueOf(para1):"");
		sb.append("&");
		sb.append("codeId").append("=").append(String.valueOf(codeId));
		sb.append("&");
		sb.append("limit").append("=").append(limit);
		sb.append("&");
		sb.append("pageIndex").append("=").append(pageIndex);
		String url=sb.toString();
		String s=request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(s)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json=new JSONObject(s);
		int status=json.getInt("status");
		// When isJsonArrayEmpty reports "list" as empty, list stays null, so callers get null
		// rather than an empty list for a page with no results.
		if(status==1){
			JSONArray ar=json.getJSONArray("list");
			if(!CommonUtils.isJsonArrayEmpty(ar)){
				list=new ArrayList<CompanyInfo2>();
				for(int i=0;i<ar.length();i++){
					json=ar.getJSONObject(i);
					CompanyInfo2 boar=new CompanyInfo2();
					boar.fromJson(json);
					list.add(boar);
				}
			}
		}else{
			int errorCode = json.getInt("errorCode");
			throw new AppException(errorCode);
		}
		return list;
	}
	
	
	/**
	 * Same request shape as getUpdateTime but on the non-VIP detail endpoint, and the "pigDetail"
	 * object is parsed into a CompanyProfile with fromJson.
	 */
	public CompanyProfile getNormalAdditiveDetail(int additiveId,String token) throws JSONException{
		CompanyProfile s=null;
		StringBuffer sb=new StringBuffer(getBaseUrl(ServerType.MARIO, ProtocolType.HTTP));
		sb.append(RemoteAdditiveMallUrl.GET_NOMAL_FACTORY_DETAIL.getURL());
		sb.append("?");
		sb.append("additiveId=").append(additiveId);
		String url=sb.toString();
		String str=request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(str)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json=new JSONObject(str);
		int status=json.getInt("status");
		if(status==1){
			json=json.getJSONObject("pigDetail");
			s=new CompanyProfile();
			s.fromJson(json);
		}else{
			int errorCode = json.getInt("errorCode");
			throw new AppException(errorCode);
		}
		return s;
	}
	
	public List<CompanyInfo2>getChildAdditives(int parentId,String token) throws JSONException{
		List<CompanyInfo2>list=null;
		StringBuffer sb=new StringBuffer(getBaseUrl(ServerType.MARIO, ProtocolType.HTTP));
		sb.append(RemoteAdditiveMallUrl.GET_CHILD_FACTORY.getURL());
		sb.append("?");
		// The parent id is sent as a plain number, including 0.
		sb.append("parentId").append("=").append(parentId);
		String url=sb.toString();
	
		String s=request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(s)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json=new JSONObject(s);
		int status=json.getInt("status");
		// Unlike getAdditiveList, a success here always returns a list, empty when "list" has no
		// entries; a missing "list" key throws JSONException.
		if(status==1){
			list=new ArrayList<CompanyInfo2>();
			JSONArray ar=json.getJSONArray("list");
			for(int i=0;i<ar.length();i++){
				json=ar.getJSONObject(i);
				CompanyInfo2 com=new CompanyInfo2();
				com.fromJson(json);
				list.add(com);
			}
		}else{
			int errorCode = json.getInt("errorCode");
			throw new AppException(errorCode);
		}
		return list;
	}
}
