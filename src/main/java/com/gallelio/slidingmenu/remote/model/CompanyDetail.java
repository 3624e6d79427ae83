/*
 * Models one company detail record built from a JSON object. parseJson copies scalar keys into
 * fields, passes some strings through CommonUtils.removeNullText, strips carets from the address,
 * and builds nested Resource and ContactInfo lists by calling each element's own parseJson. Absent
 * keys leave fields untouched, so on a fresh object they stay 0, 0.0 or null. The getters return
 * the stored values and the list objects themselves, so callers share the lists with this object.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.List;

import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业名录
 * 
 * 
 */
public class CompanyDetail {

    /** ID */
    private int id;
    /** 父ID */
    private int parentId;
    /** 店铺头图 */
    private String adImg;
    /** 店铺名称 */
    private String name;
    /** 店铺简介 */
    private String summary;
    /** VIP */
    private int vip;
    /** 加V标识 */
    private int verification;
    /** Logo */
    private String logo;
    /** weiUrl */
    private String weiUrl;
    /** eFlag */
    private int eFlag;
    /** 联系开启标志 */
    private int contactFlag;
    /** 产品数量 */
    private int productCount;
    /** 广告链接 */
    private String adUrl;
    /** 产品简介 */
    private String productIntroduce;
    /** 展示图片 */
    private List<Resource> resourceList;
    /** 联系人列表 */
    private List<ContactInfo> contactList;
    /** 分享URL */
    private String shareUrl;
    /** 地址 */
    private String address;
    /** 评分 */
    private double score;
    /** 评星 */
    private double rating;

    /**
     * Returns 0.0 when the JSON held no score key.
     */
    public double getScore() {
        return score;
    }

    /**
     * A null jsonObj returns without change. Any getInt, getDouble or getString call throws
     * JSONException when the value cannot be read as that type, and the parse then stops with the
     * fields read before it already set.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        if (jsonObj != null) {
            if (jsonObj.has("id")) {
                id = jsonObj.getInt("id");
            }
            if (jsonObj.has("parentId")) {
                parentId = jsonObj.getInt("parentId");
            }

            if (jsonObj.has("adImg")) {
                // adImg, weiUrl and productIntroduce go through CommonUtils.removeNullText before
                // storing; the other strings are stored as read.
                adImg = CommonUtils.removeNullText(jsonObj.getString("adImg"));
            }

            if (jsonObj.has("name")) {
                name = jsonObj.getString("name");
            }
            if (jsonObj.has("summary")) {
                summary = jsonObj.getString("summary");
            }
            if (jsonObj.has("vip")) {
                vip = jsonObj.getInt("vip");
            }
            if (jsonObj.has("verification")) {
                verification = jsonObj.getInt("verification");
            }
            if (jsonObj.has("weiUrl")) {
                weiUrl = CommonUtils
                        .removeNullText(jsonObj.getString("weiUrl"));
            }
            if (jsonObj.has("logo")) {
                logo = jsonObj.getString("logo");
            }
            if (jsonObj.has("contactFlag")) {
                contactFlag = jsonObj.getInt("contactFlag");
            }
            if (jsonObj.has("eFlag")) {
                eFlag = jsonObj.getInt("eFlag");
            }
            if (jsonObj.has("productCount")) {
                productCount = jsonObj.getInt("productCount");
            }
            if (jsonObj.has("adUrl")) {
                adUrl = jsonObj.getString("adUrl");
            }
            if (jsonObj.has("productIntroduce")) {
                productIntroduce = CommonUtils.removeNullText(jsonObj
                        .getString("productIntroduce"));
            }
            if (jsonObj.has("shareUrl")) {
                shareUrl = jsonObj.getString("shareUrl");
            }
            if (jsonObj.has("address")) {
                // Every caret is removed, not just the first: "A^B^C" becomes "ABC".
                address = jsonObj.getString("address").replace("^", "");
            }
            // longitude and latitude are declared further down, next to their getters; like the
            // other numbers they stay 0.0 when their keys are absent.
            if (jsonObj.has("longitude")) {
                longitude = jsonObj.getDouble("longitude");
            }
            if (jsonObj.has("latitude")) {
                latitude = jsonObj.getDouble("latitude");
            }
            if (jsonObj.has("score")) {
                score = jsonObj.getDouble("score");
            }
            if (jsonObj.has("rating")) {
                rating = jsonObj.getDouble("rating");
            }
            // getJSONArray throws JSONException if the value is not an array.
            if (jsonObj.has("resourceList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("resourceList");
                // When isJsonArrayEmpty reports true, resourceList keeps its previous value, which
                // is null on a new object, so callers must handle null rather than an empty list.
                if (!CommonUtils.isJsonArrayEmpty(jsonArray)) {
                    List<Resource> dataList = new ArrayList<Resource>();
                    // Each element must be a JSON object; getJSONObject throws otherwise and the
                    // partly built list is dropped.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Resource data = new Resource();
                        data.parseJson(jsonArray.getJSONObject(i));
                        dataList.add(data);
                    }
                    // The list is assigned only after every element has parsed, so a failure
                    // inside the loop leaves the old list in place.
                    resourceList = dataList;
                }
            }

            // Same steps as resourceList, with ContactInfo elements; each element object is handed
            // to ContactInfo.parseJson.
            if (jsonObj.has("contactList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("contactList");
                if (!CommonUtils.isJsonArrayEmpty(jsonArray)) {
                    List<ContactInfo> dataList = new ArrayList<ContactInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ContactInfo data = new ContactInfo();
                        data.parseJson(jsonArray.getJSONObject(i));
                        dataList.add(data);
                    }
                    contactList = dataList;
                }
            }
        }
    }

    public double getRating() {
        return rating;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getAdImg() {
        return adImg;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public int getVip() {
        return vip;
    }

    public int getVerification() {
        return verification;
    }

    public String getLogo() {
        return logo;
    }

    public String getWeiUrl() {
        return weiUrl;
    }

    public int getEFlag() {
        return eFlag;
    }

    public int getContactFlag() {
        return contactFlag;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getProductIntroduce() {
        return productIntroduce;
    }

    public List<Resource> getResourceList() {
        // May return null; see the absent and empty cases in parseJson.
        return resourceList;
    }

    public List<ContactInfo> getContactList() {
        return contactList;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getAddress() {
        return address;
    }

    /** 经度 */
    private double longitude;
    /** 纬度 */
    private double latitude;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

}
