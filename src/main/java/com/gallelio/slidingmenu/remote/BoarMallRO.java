/*
 * Fetches pig listings, branches and details from the backend by HTTP GET and maps the JSON
 * replies to CompanyBrief, CompanyDetail2 and ShopDetail models. Every method combines the base
 * URL, a RemoteBoarMallUrl path and a query string. It sends the result with the token map through
 * the inherited request and treats status 1 as success. An empty reply throws AppException with
 * the network-error string, and any other status throws AppException from the reply's errorCode.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants.ProtocolType;
import com.gallelio.slidingmenu.common.BonConstants.ServerType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.CompanyBrief;
import com.gallelio.slidingmenu.remote.model.CompanyDetail2;
import com.gallelio.slidingmenu.remote.model.ShopDetail;
import com.velrilin.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoarMallRO extends MallRO {

	public BoarMallRO(Context context) {
		super(context);
	}

	/**
	 * Paths are "MallPig/" plus the endpoint name, e.g. GET_DETAIL gives "MallPig/pigDetail".
	 */
	public static enum  RemoteBoarMallUrl{

		LIST_FACTORY("queryPigList"),
		GET_DETAIL("pigDetail"),
		GET_CHILD_FACTORY("queryPigBranch"),
		GET_NOMAL_FACTORY_DETAIL("pigDetailNoVip");
		
		
		private String NAMESPACE = "MallPig";
		private String url;

		private RemoteBoarMallUrl(String url) {
			this.url = NAMESPACE + "/" + url;
		}

		public String getURL() {
			return url;
		}

	}
	/**
	 * Calls base + "MallPig/pigDetail?pigId=42" and builds a CompanyDetail2 from the nested
	 * "pigDetail" object; success always returns a new object, and no path returns null.
	 */
	public CompanyDetail2  getUpdateTime(int pigId,String token) throws JSONException{
		StringBuffer sb=new StringBuffer(getBaseUrl(ServerType.MARIO, ProtocolType.HTTP));
		sb.append(RemoteBoarMallUrl.GET_DETAIL.getURL());
		sb.append("?");
		sb.append("pigId=").append(pigId);
		String url=sb.toString();
		String s=request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(s)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json=new JSONObject(s);
		int status=json.getInt("status");
		if(status==1){
			json=json.getJSONObject("pigDetail");
			CompanyDetail2 com=null;
			com=new CompanyDetail2();
			com.fromJson(json);
			return com;
		}else{
			int errorCode = json.getInt("errorCode");
			throw new AppException(errorCode);
		}
		
	}
	public List<CompanyBrief> getBoarList(int strainId,int breedId,int codeId,String name,int limit,int pageIndex,String token) throws JSONException{
		List<CompanyBrief>list=null;
		StringBuffer sb=new StringBuffer(getBaseUrl(ServerType.MARIO, ProtocolType.HTTP));
		sb.append(RemoteBoarMallUrl.LIST_FACTORY.getURL());
		sb.append("?");
		
		// A non-empty name is URL-encoded in UTF-8; on an encoding exception the raw name is used,
		// and a null or empty name becomes an empty value.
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
		// A breedId or strainId of 0 is sent as an empty value, while codeId always goes as a
		// number, e.g. strainId=3, breedId=0, codeId=0 gives "breedId=&strainId=3&codeId=0".
		sb.append("breedId").append("=").append(breedId!=0?String.valueOf(breedId):"");
		sb.append("&");
		sb.append("strainId").append("=").append(strainId!=0?String.valueOf(strainId):"");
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
		if(status==1){
			JSONArray ar=json.getJSONArray("list");
			// An empty "list" leaves the result null rather than an empty list.
			if(!CommonUtils.isJsonArrayEmpty(ar)){
				list=new ArrayList<CompanyBrief>();
				for(int i=0;i<ar.length();i++){
					json=ar.getJSONObject(i);
					CompanyBrief boar=new CompanyBrief();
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
	  * Uses the non-VIP detail endpoint and parses "pigDetail" with ShopDetail.parseJson rather
	  * than fromJson.
	  */
	 public ShopDetail getNormalBoarDetail(int pigId,String token) throws JSONException{
		StringBuffer sb=new StringBuffer(getBaseUrl(ServerType.MARIO, ProtocolType.HTTP));
		sb.append(RemoteBoarMallUrl.GET_NOMAL_FACTORY_DETAIL.getURL());
		sb.append("?");
		sb.append("pigId=").append(pigId);
		String url=sb.toString();
		String s=request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(s)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json=new JSONObject(s);
		int status=json.getInt("status");
		if(status==1){
			json=json.getJSONObject("pigDetail");
			ShopDetail com=new ShopDetail();
			com.parseJson(json);
			return com;
		}else{
			int errorCode = json.getInt("errorCode");
			throw new AppException(errorCode);
		}
		
	}
	public List<CompanyBrief>getChildBoars(int parentId,String token) throws JSONException{
		List<CompanyBrief>list=null;
		StringBuffer sb=new StringBuffer(getBaseUrl(ServerType.MARIO, ProtocolType.HTTP));
		sb.append(RemoteBoarMallUrl.GET_CHILD_FACTORY.getURL());
		sb.append("?");
		// The parent id goes into the query as a plain number.
		sb.append("parentId").append("=").append(parentId);
		String url=sb.toString();
		String s=request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(s)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json=new JSONObject(s);
		int status=json.getInt("status");
		// A success always yields a list, empty when "list" has no entries, unlike getBoarList,
		// which returns null in that case.
		if(status==1){
			list=new ArrayList<CompanyBrief>();
			JSONArray ar=json.getJSONArray("list");
			for(int i=0;i<ar.length();i++){
				json=ar.getJSONObject(i);
				CompanyBrief boar=new CompanyBrief();
				boar.fromJson(json);
				list.add(boar);
			}
		}else{
			int errorCode = json.getInt("errorCode");
			throw new AppException(errorCode);
		}
		return list;
	}

}
