/*
 * Holds one offer read from a JSON object. parseJson stores price as a double, formats the time
 * for display through CommonUtils.formatMillisString, and keeps the counters and ids as strings;
 * getters return the stored values. Absent keys leave their fields unchanged.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.gallelio.slidingmenu.common.CommonUtils;

/**
 * 报盘
 */
public class Offer {

    /** 咨询ID */
    private String id;
    /** 商品名字(例如:雅诗兰黛水) */
    private String nameNike;
    /** 商品编号 */
    private String optionId;
    /** 发表时间 */
    private String time;
    /** 报盘价格 */
    private double price;
    /** 支持人数 */
    private String top;
    /** 反对人数 */
    private String down;
    /** 用户ID */
    private String userId;
    /** 咨询次数 */
    private String recordCount;
    /** 备注 */
    private String desc;

    public String getId() {
        return id;
    }

    /**
     * jsonObj must not be null, since has is called on it without a check.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        if (jsonObj.has("id")) {
            id = jsonObj.getString("id");
        }
        if (jsonObj.has("nameNike")) {
            nameNike = jsonObj.getString("nameNike");
        }
        if (jsonObj.has("price")) {
            price = jsonObj.getDouble("price");
        }
        if (jsonObj.has("time")) {
            // Only the result of formatting with "MM-dd HH:mm" is stored; the raw time string is
            // not kept, and that pattern has no year field.
            time = CommonUtils.formatMillisString(jsonObj.getString("time"),
                    "MM-dd HH:mm");
        }
        if (jsonObj.has("recordCount")) {
            // top, down and recordCount are kept as strings, so callers must parse them before
            // doing arithmetic.
            recordCount = jsonObj.getString("recordCount");
        }

        if (jsonObj.has("top")) {
            top = jsonObj.getString("top");
        }
        if (jsonObj.has("down")) {
            down = jsonObj.getString("down");
        }

        if (jsonObj.has("userId")) {
            userId = jsonObj.getString("userId");
        }

        if (jsonObj.has("optionId")) {
            optionId = jsonObj.getString("optionId");
        }

        if (jsonObj.has("desc")) {
            desc = jsonObj.getString("desc");
        }
    }

    public String getOptionId() {
        return optionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRecordCount() {
        return recordCount;
    }

    public String getNameNike() {
        return nameNike;
    }

    public String getTime() {
        return time;
    }

    /**
     * Returns 0.0 when the JSON had no price.
     */
    public double getPrice() {
        return price;
    }

    public String getTop() {
        return top;
    }

    public String getDown() {
        return down;
    }

    public String getDesc() {
        return desc;
    }
}
