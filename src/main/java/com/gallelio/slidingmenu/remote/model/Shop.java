/*
 * Models one shop's basic profile from a JSON object. parseJson reads scalar keys into fields,
 * runs adImg, weiUrl and shareUrl through CommonUtils.removeNullText, and builds a Resource list
 * and a Product list by calling each element's parseJson. Absent keys leave fields unchanged, and
 * an absent or empty array leaves its list null on a new object. Getters return the stored values
 * and the list objects directly.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.List;

import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺基本资料
 */
public class Shop {

    /** 商家ID */
    private int id;
    /** 行业分类ID */
    private int parentId;


    /** 商家头图 */
    private String adImg;
    /** 商家名字 */
    private String name;
    /** 商家简介 */
    private String summary;
    /** vip标识:0-非VIP, 1-VIP */
    private int vip;
    /** 我要加V标识 */
    private int verification;
    /** 商家微信二维码 */
    private String weiUrl;
    /** 商家图标 */
    private String logo;

    /** 我要联系开启标志(0-不开启， 1-开启) */
    private int contactFlag;

    /** 二维码标志(0-不开启， 1-开启 */
    private int eFlag;

    /** 产品 */
    private int  productListCount;

    /**分享连接*/
    private String shareUrl;

    /** 展示图片 */
    private List<Resource> resourceList;

    /** 推荐产品 */
    private List<Product> productList;

    public int getId() {
        return id;
    }

    /**
     * Does nothing on a null jsonObj. A value that cannot be read as the requested type throws
     * JSONException and stops the parse, with earlier fields already assigned.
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
                weiUrl = CommonUtils.removeNullText(jsonObj.getString("weiUrl"));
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
            // productListCount is taken from its own key and is not derived from the productList
            // array, so the two can differ.
            if (jsonObj.has("productListCount")) {
                productListCount = jsonObj.getInt("productListCount");
            }
            if (jsonObj.has("shareUrl")) {
                shareUrl = CommonUtils.removeNullText(jsonObj.getString("shareUrl"));
            }

            // getJSONArray throws JSONException when the value is not an array.
            if (jsonObj.has("resourceList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("resourceList");
                // The empty test is written inline here: a zero-length array skips the block, so
                // resourceList stays as it was rather than becoming an empty list.
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<Resource> dataList = new ArrayList<Resource>();
                    // Each element must be a JSON object; getJSONObject throws otherwise.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Resource data = new Resource();
                        data.parseJson(jsonArray.getJSONObject(i));
                        dataList.add(data);
                    }
                    // Assigned only after the whole loop, so an exception partway through the
                    // array leaves the previous list in place.
                    resourceList = dataList;
                }
            }
            // Same steps as resourceList, building Product objects; an absent or empty productList
            // leaves the field unchanged.
            if (jsonObj.has("productList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("productList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<Product> dataList = new ArrayList<Product>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Product data = new Product();
                        data.parseJson(jsonArray.getJSONObject(i));
                        dataList.add(data);
                    }
                    productList = dataList;
                }
            }
        }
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

    /**
     * Returns the count read from productListCount, or 0 if that key was absent.
     */
    public int getProductListCount() {
        return productListCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * May be null when the JSON had no resourceList or it was empty.
     */
    public List<Resource> getResourceList() {
        return resourceList;
    }

    /**
     * May be null for the same reasons as getResourceList.
     */
    public List<Product> getProductList() {
        return productList;
    }
}
