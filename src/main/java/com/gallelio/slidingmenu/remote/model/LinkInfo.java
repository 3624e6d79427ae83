/*
 * Holds a name, a link URL and an icon URL read from a JSON object by parseJson and exposed by
 * getters.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <弹窗消息>
 * 
 */

public class LinkInfo {

    /** 消息描述  */
    private String name;
    /** 链接地址 */
    private String url;
    /** 广告图标地址 */
    private String adUrl;
    
    public String getName() {
        return name;
    }
    
    /**
     * jsonObj must not be null; each absent key leaves its field unchanged, null on a new object.
     */
    public void parseJson(JSONObject jsonObj)throws JSONException{
        if(jsonObj.has("name")){
            name = jsonObj.getString("name");
        }
        if(jsonObj.has("url")){
            url = jsonObj.getString("url");
        }
        if(jsonObj.has("adUrl")){
            adUrl = jsonObj.getString("adUrl");
        }
        
    }

    public String getUrl() {
        return url;
    }

    public String getAdUrl() {
        return adUrl;
    }
    
}
