/*
 * Holds one picture resource read from a JSON object; Shop, ShopInfo and CompanyDetail each build
 * their resource lists by calling parseJson on every array element. Getters expose the name, URL,
 * description and ad link.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家的图片资源，包括商标，展示图片，推荐图片等
 * 
 * 
 */
public class Resource {

    /** 资源Id */
    private int resourceId;
    /** 资源名称 */
    private String resourceName;
    /** 资源地址 */
    private String resourceUrl;
    /** 描述 */
    private String descrip;
    /** 广告连接 */
    private String adUrl;

    /**
     * Returns resourceName; the getter names here differ from the field names.
     */
    public String getName() {
        return resourceName;
    }

    /**
     * A null object is ignored, and absent keys leave fields unchanged, so a default Resource has
     * null strings and resourceId 0.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        if (jsonObj != null) {
            if (jsonObj.has("resourceId")) {
                resourceId = jsonObj.getInt("resourceId");
            }
            if (jsonObj.has("resourceName")) {
                resourceName = jsonObj.getString("resourceName");
            }
            if (jsonObj.has("resourceUrl")) {
                resourceUrl = jsonObj.getString("resourceUrl");
            }

            if (jsonObj.has("descrip")) {
                descrip = jsonObj.getString("descrip");
            }
            if (jsonObj.has("adUrl")) {
                adUrl = jsonObj.getString("adUrl");
            }
        }
    }

    public String getUrl() {
        return resourceUrl;
    }

    public String getDescrip() {
        return descrip;
    }
    
    public String getAdUrl() {
        return adUrl;
    }
}
