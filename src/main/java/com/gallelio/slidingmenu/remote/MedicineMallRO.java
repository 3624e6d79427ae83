/*
 * Wraps the veterinary mall server calls. Each public method builds a URL from the MARIO HTTP
 * base, a path from the nested enum and a query string, then sends it through the inherited
 * request with the token passed as a separate parameter. A blank reply raises AppException with
 * the network-error string, and a status other than 1 raises AppException with the server's
 * errorCode. Otherwise the payload is parsed into ShopInfo, CompanyDetail or CompanyInfo models.
 * The class keeps no fields of its own, and its methods need no call order.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.CompanyDetail;
import com.gallelio.slidingmenu.remote.model.CompanyInfo;
import com.gallelio.slidingmenu.remote.model.ShopInfo;
import com.velrilin.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicineMallRO extends MallRO {
    /**
     * The context goes to MallRO, and every method later reads it to load the network-error
     * message.
     */
    public MedicineMallRO(Context context) {
        super(context);
    }

    /**
     * 获取详情基本信息
     */
    public ShopInfo getUpdateTime(int medicineFactoryId, String token) throws JSONException {
        // Only veterinaryId goes into the query string, so an id of 7 gives a path ending in
        // "MallVeterinary/queryVeterinaryDetail?veterinaryId=7".
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
                + RemoteMedicineMallUrl.GET_DETAIL.getURL() + "?"
                + "veterinaryId" + "=" + medicineFactoryId;

        String jsonString = request(url, buildTokenParams("token", token));
        if (CommonUtils.isNullOrEmpty(jsonString)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        } else {
            JSONObject jsonObject = new JSONObject(jsonString);
            // getInt throws JSONException when the key is missing. The detail object is read from
            // the "pigDetail" key, and getJSONObject also throws if that key is absent.
            if (jsonObject.getInt("status") == 1) {
                JSONObject faObject = jsonObject.getJSONObject("pigDetail");
                ShopInfo shopInfo = new ShopInfo();
                shopInfo.parseJson(faObject);
                return shopInfo;
            } else {
                throw new AppException(jsonObject.getInt("errorCode"));
            }
        }
    }

    /**
     * 商家列表，无数据时返回 null
     */
    public List<CompanyInfo> queryFactoryList(int areaId, int medicineCompanyTypeId,
                                              int medicineCompanyId, String name, int pageIndex, int pageSize, String token)
            throws JSONException {
        // For a null or empty name, n stays "" and the query sends "name=" with no value. A name
        // such as "a b" is sent as "a+b". If UTF-8 encoding throws, n keeps the raw name assigned
        // just before.
        String n = "";
        if (!CommonUtils.isNullOrEmpty(name)) {
            n = name;
            try {
                n = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        // A zero type id or area id is sent as an empty value rather than "0", but
        // medicineCompanyId is always sent as a number. For example, areaId 0, type 3 and company
        // 0 give "parameter2=3&parameter1=&codeId=0".
        String query = "name" + "=" + n+ "&"
                + "parameter2" + "=" + (medicineCompanyTypeId != 0 ? String.valueOf(medicineCompanyTypeId) : "") + "&"
                + "parameter1" + "=" + (areaId != 0 ? String.valueOf(areaId) : "") + "&"
                + "codeId" + "=" + String.valueOf(medicineCompanyId) + "&"
                + "limit" + "=" + pageIndex + "&" + "pageIndex" + "=" + pageSize;

        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
                + RemoteMedicineMallUrl.LIST_FACTORY.getURL() + "?"
                + query;

        String jsonString = request(url, buildTokenParams("token", token));

        if (CommonUtils.isNullOrEmpty(jsonString)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        } else {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getInt("status") == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                // The list stays null when isJsonArrayEmpty reports no entries, so callers must
                // check for null rather than for an empty list.
                List<CompanyInfo> companyList = null;
                if (!CommonUtils.isJsonArrayEmpty(jsonArray)) {
                    companyList = new ArrayList<CompanyInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CompanyInfo companyInfo = new CompanyInfo();
                        companyInfo.parseJson(jsonArray.getJSONObject(i));
                        companyList.add(companyInfo);
                    }
                }
                return companyList;
            } else {
                throw new AppException(jsonObject.getInt("errorCode"));
            }
        }
    }

    /**
     * 厂家详情
     */
    public CompanyDetail getNormalFactoryDetail(int medicineFactoryId, String token) throws JSONException {
        // The query has the same shape as getUpdateTime but targets the non-VIP endpoint. The same
        // "pigDetail" key is parsed into a CompanyDetail instead of a ShopInfo.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
                + RemoteMedicineMallUrl.GET_NOMAL_FACTORY_DETAIL.getURL() + "?"
                + "veterinaryId" + "=" + medicineFactoryId;

        String jsonString = request(url, buildTokenParams("token", token));
        if (CommonUtils.isNullOrEmpty(jsonString)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        } else {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getInt("status") == 1) {
                JSONObject faObject = jsonObject.getJSONObject("pigDetail");
                CompanyDetail companyDetail = new CompanyDetail();
                companyDetail.parseJson(faObject);
                return companyDetail;
            } else {
                throw new AppException(jsonObject.getInt("errorCode"));
            }
        }
    }

    /**
     * 子经销商
     */
    public List<CompanyInfo> getChildFactories(int medicineDealerId, String token) throws JSONException {
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
                + RemoteMedicineMallUrl.GET_CHILD_FACTORY.getURL() + "?"
                + "parentId" + "=" + String.valueOf(medicineDealerId);

        String jsonString = request(url, buildTokenParams("token", token));

        if (CommonUtils.isNullOrEmpty(jsonString)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        } else {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getInt("status") == 1) {
                // Unlike queryFactoryList, an empty "list" array here yields an empty list, never
                // null. A missing "list" key throws JSONException.
                List<CompanyInfo> childList = new ArrayList<CompanyInfo>();
                JSONArray faJsons = jsonObject.getJSONArray("list");
                for (int i = 0; i < faJsons.length(); i++) {
                    CompanyInfo companyInfo = new CompanyInfo();
                    companyInfo.parseJson(faJsons.getJSONObject(i));
                    childList.add(companyInfo);
                }
                return childList;
            } else {
                throw new AppException(jsonObject.getInt("errorCode"));
            }
        }
    }


    /**
     * http请求路径
     */
    public enum RemoteMedicineMallUrl {
        //获取兽药厂商列表
        LIST_FACTORY("queryVeterinaryList"),

        //获取兽药厂商详情
        GET_DETAIL("queryVeterinaryDetail"),

        //获取兽药厂商分支
        GET_CHILD_FACTORY("queryVeterinaryBranch"),

        //获取兽药厂商详情（非会员）
        GET_NOMAL_FACTORY_DETAIL("queryVeterinaryDetailNoVip"),

        /**
         * The lone semicolon ends the constant list so that the fields and constructor can follow.
         */
        ;
        private String NAMESPACE = "MallVeterinary";
        private String url;

        RemoteMedicineMallUrl(String url) {
            // NAMESPACE is set by its field initializer before this body runs, so each constant
            // stores a full relative path. For example, LIST_FACTORY holds
            // "MallVeterinary/queryVeterinaryList".
            this.url = NAMESPACE + "/" + url;
        }

        /**
         * Returns only the relative path. Callers prepend the base URL and append "?" and the
         * query themselves.
         */
        public String getURL() {
            return url;
        }
    }
}
