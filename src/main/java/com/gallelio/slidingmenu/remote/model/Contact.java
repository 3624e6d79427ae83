/*
 * Holds one contact record read from a JSON object. parseJson copies the option id and two counts
 * directly and sends each of the six text fields through CommonUtils.removeNullText before storing
 * it; getters then return the stored values. Keys that are absent leave their fields unchanged,
 * null or 0 on a new object.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.gallelio.slidingmenu.common.CommonUtils;

/**
 * 联系方式
 *
 */
public class Contact {
    /** 报盘ID */
    private String optionId;
    /** 发布用户名称 */
    private String nameNike;
    /** 查询次数 */
    private int recordCount;
    /** 有效查询次数 */
    private int validCount;
    /** 公司名称 */
    private String companyName;
    /** 用户职位 */
    private String companyDuty;
    /** 用户地址 */
    private String address;
    /** 手机号 */
    private String userNumber;
    /** 座机号 */
    private String mobile;
    /** 备注 */
    private String remark;

    public String getOptionId() {
        return optionId;
    }

    /**
     * jsonObj must be non-null, as there is no guard before the first has call. recordCount and
     * validCount are read with getInt, so a value that is neither a number nor a numeric string
     * throws JSONException.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        // optionId is read with getString and stored without removeNullText, unlike the text
        // fields below.
        if (jsonObj.has("optionId")) {
            optionId = jsonObj.getString("optionId");
        }
        if (jsonObj.has("recordCount")) {
            recordCount = jsonObj.getInt("recordCount");
        }

        if (jsonObj.has("validCount")) {
            validCount = jsonObj.getInt("validCount");
        }
        if (jsonObj.has("nameNike")) {
            // The raw string from getString is passed to CommonUtils.removeNullText, and its
            // return value is what gets stored.
            nameNike = CommonUtils.removeNullText(jsonObj
                    .getString("nameNike"));
        }
        if (jsonObj.has("userNumber")) {
            userNumber = CommonUtils.removeNullText(jsonObj
                    .getString("userNumber"));
        }

        if (jsonObj.has("mobile")) {
            mobile = CommonUtils.removeNullText(jsonObj
                    .getString("mobile"));
        }

        if (jsonObj.has("companyName")) {
            companyName = CommonUtils.removeNullText(jsonObj
                    .getString("companyName"));
        }
        if (jsonObj.has("companyDuty")) {
            companyDuty = CommonUtils.removeNullText(jsonObj
                    .getString("companyDuty"));
        }

        if (jsonObj.has("address")) {
            address = CommonUtils.removeNullText(jsonObj
                    .getString("address"));
        }
    }

    public String getNameNike() {
        return nameNike;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public int getValidCount() {
        return validCount;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyDuty() {
        return companyDuty;
    }

    public String getAddress() {
        return address;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRemark() {
        return remark;
    }

}
