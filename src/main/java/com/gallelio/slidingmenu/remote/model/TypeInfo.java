/*
 * Holds one category entry, with id, name, level, parent id and flag, read from a JSON object by
 * parseJson and returned by getters.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业分类
 */
public class TypeInfo {
    /** 分类编号id */
    private int id;
    /** 分类名称 */
    private String name;
    /** 分类级别  1-一级分类 2-二级分类 */
    private int type;
    /** 父id */
    private int parentId;
    /** 标志（1-d咨商城模块，2-搜索模块） */
    private int flag;

    public int getId() {
        return id;
    }

    /**
     * A null jsonObj is ignored, and missing keys leave the ints at 0 and name at null on a new
     * instance; each int key is read with getInt, which throws JSONException on a value it cannot
     * convert.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        if (jsonObj != null) {
            if (jsonObj.has("id")) {
                id = jsonObj.getInt("id");
            }

            if (jsonObj.has("name")) {
                name = jsonObj.getString("name");
            }
            
            if (jsonObj.has("type")) {
                type = jsonObj.getInt("type");
            }
            if (jsonObj.has("parentId")) {
                parentId = jsonObj.getInt("parentId");
            }
            if (jsonObj.has("flag")) {
                flag = jsonObj.getInt("flag");
            }
        }
    }

    public String getName() {
        return name;
    }
    
    public int getType() {
        return type;
    }

    public int getParentId() {
        return parentId;
    }

    public int getFlag() {
        return flag;
    }

}
