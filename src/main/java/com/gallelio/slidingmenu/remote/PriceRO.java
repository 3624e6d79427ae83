/*
 * Wraps the price-quote endpoints of the MARIO server. Each public method builds a URL from
 * getBaseUrl plus a RemotePriceURL path and query string, sends it with a token header from
 * buildTokenParams through request, and turns the JSON reply into model objects. Every call runs
 * the same two checks: a reply that CommonUtils.isNullOrEmpty accepts raises an AppException with
 * the netconnecterror string, and a status other than 1 raises an AppException carrying the
 * reply's errorCode. The chart methods return positional Object arrays: the first three slots hold
 * the reply's start, middle and end integers, and the later slots hold AvgRecord lists.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants.ProtocolType;
import com.gallelio.slidingmenu.common.BonConstants.ServerType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.AvgRecord;
import com.gallelio.slidingmenu.remote.model.Contact;
import com.gallelio.slidingmenu.remote.model.Offer;
import com.gallelio.slidingmenu.remote.model.ZoneSample;
import com.velrilin.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceRO extends BaseRO {
    /**
     * Paths are relative to the base URL. Each constant's constructor prefixes "newQuoted/", so
     * GETCURRENTPRICE resolves to "newQuoted/priceDay".
     */
    public enum RemotePriceURL {
        ADDPRICE(
                "addQuotedPrice"), //添加报价
        GETCURRENTPRICE("priceDay"), // 获取当天平均市场价格
        GETPRICEDETAIL("getQuoteDetails"), // 获取报价单中明细
        GETPRICEYEAR("getPriceYear"),
        GETPRICEMONTH("getPriceMonth"), // 获取某月的猪价
        GETPRICEWEEK("getPriceWeek"),
        GETSHAREURL("quotedShareUrl"),
        GET_WEEK("getWeek"),
        ADDTOPDOWN("addTopDown"),
        GETPRICEUSER("getQuoteUserDetails");

        private String uri;

        RemotePriceURL(String url) {
            uri = "newQuoted/" + url;
        }

        public String getURL() {
            return uri;
        }
    }

    public PriceRO(Context context) {
        super(context);
    }

    /**
     * URL-encodes string query values as UTF-8. String.valueOf turns a null argument into the text
     * "null" before encoding, so null is sent as that word rather than left out. UTF-8 is a
     * charset every Java platform must support, so the catch only rethrows unchecked and spares
     * callers a checked exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses the raw reply string and maps each element of the quoteList array to an Offer, in
     * server order. getJSONArray throws JSONException when the key is missing, while an empty
     * array yields an empty list.
     */
    private List<Offer> parseQuoteList(String json) throws JSONException {
        List<Offer> offerLists = new ArrayList<>();
        JSONObject obj = new JSONObject(json);
        JSONArray list = obj.getJSONArray("quoteList");
        for (int i = 0; i < list.length(); i++) {
            Offer offer = new Offer();
            offer.parseJson(list.getJSONObject(i));
            offerLists.add(offer);
        }
        return offerLists;
    }

    /**
     * Returns a two-slot array: slot 0 holds the AvgRecords of currentList and slot 1 those of
     * previousList. An empty series leaves its slot null rather than holding an empty list, so
     * callers must null-check each slot. Both keys must be present, or JSONException is thrown.
     */
    private Object[] parseCurrentAndPrevious(String json)
            throws JSONException {
        Object[] objs = new Object[2];
        List<AvgRecord> currentArray = new ArrayList<>();
        List<AvgRecord> previousArray = new ArrayList<>();
        JSONObject obj = new JSONObject(json);
        JSONArray currentList = obj.getJSONArray("currentList");
        if (!CommonUtils.isJsonArrayEmpty(currentList)) {
            for (int i = 0; i < currentList.length(); i++) {
                AvgRecord record = new AvgRecord();
                record.parseJson(currentList.getJSONObject(i));
                currentArray.add(record);
            }
            objs[0] = currentArray;
        } else {
            objs[0] = null;
        }
        JSONArray previousList = obj.getJSONArray("previousList");
        if (!CommonUtils.isJsonArrayEmpty(previousList)) {
            for (int i = 0; i < previousList.length(); i++) {
                AvgRecord record = new AvgRecord();
                record.parseJson(previousList.getJSONObject(i));
                previousArray.add(record);
            }
            objs[1] = previousArray;
        } else {
            objs[1] = null;
        }
        return objs;
    }

    /**
     * The whole reply object, not a nested field, is handed to ZoneSample.parseJson. cityId is
     * numeric and goes into the query unencoded.
     */
    public ZoneSample getCurrentPrice(int cityId, String tokenId)
            throws JSONException { //当天平均市场价格，参数cityId
        String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP) +
                RemotePriceURL.GETCURRENTPRICE.getURL() + "?cityId=" + cityId;
        Map<String, String> headers = buildTokenParams("token", tokenId);
        String json = request(url, headers);
        // An empty reply is reported as a connection failure, using the localized netconnecterror
        // message.
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }

        JSONObject obj = new JSONObject(json);
        // Status 1 means success. Any other value becomes an AppException built from the server's
        // errorCode, so a caller gets either parsed data or an exception.
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }
        ZoneSample zone = new ZoneSample();
        zone.parseJson(obj);
        return zone;
    }

    /**
     * A region id of 0 is sent as an empty value. For example, provId 3, cityId 0 and countyId 0
     * produce "cityId=&provId=3&countyId=". time, limit and breedId are always sent as numbers.
     */
    public List<Offer> getPriceDetail(long time, int provId, int cityId,
                                      int countyId, int limit, int breedId, String tokenId) throws JSONException { //报价明细
        String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP) +
                RemotePriceURL.GETPRICEDETAIL.getURL() + "?" + "time" + "=" + time + "&" + "cityId" + "=" + (cityId == 0 ? "" : cityId) + "&" + "provId" + "=" + (provId == 0 ? "" : provId) +
                "&" + "countyId" + "=" + (countyId == 0 ? "" : countyId) + "&" + "limit" + "=" + limit + "&" + "breedId" + "=" + breedId;
        Map<String, String> headers = buildTokenParams("token", tokenId);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }

        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }
        // The status check above has already parsed the reply once; parseQuoteList parses the same
        // string again to pull out quoteList.
        return parseQuoteList(json);
    }

    /**
     * Sends the quote as a parameter map rather than a query string. The server names differ from
     * the argument names: breedId goes out as "option", typeId as "keepCollect", content as "desc"
     * and typeC as "typeData". Nothing is returned on success, and every failure throws.
     */
    public void addPrice(String userId, String breedId, int typeId, String content, String typeC, String tokenId) throws JSONException {
        String url = getBaseUrl(ServerType.MARIO,
                ProtocolType.HTTP) + RemotePriceURL.ADDPRICE.getURL();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("option", breedId);
        params.put("keepCollect", typeId);
        params.put("desc", content);
        params.put("typeData", typeC);
        Map<String, String> headers = buildTokenParams("token", tokenId);
        String json = request(url, headers, params);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));

        }
        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }

    }

    /**
     * The query values here are strings, so they pass through encodeParam, unlike the numeric ids
     * elsewhere. The method returns true on success; every failure path throws, so false never
     * comes back.
     */
    public boolean addTopDown(String quoteId, String isTd, String userId, String tokenId) throws JSONException { //置顶保存接口，参数quoteId,userId,isTd
        String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP) +
                RemotePriceURL.ADDTOPDOWN.getURL() + "?quoteId=" + encodeParam(quoteId) + "&isTd=" + encodeParam(isTd) + "&userId=" + encodeParam(userId);
        Map<String, String> headers = buildTokenParams("token", tokenId);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }

        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }
        return true;
    }

    /**
     * Returns {start, middle, end, neiList, waiList, tuList}: three ints, then three AvgRecord
     * lists. A list slot is null when its JSON array is empty. Zero region ids become empty
     * values, as in getPriceDetail.
     */
    public Object[] getWeekPrices(int provId, int cityId, int countyId,
                                  int interval, long time, String tokenId) throws JSONException { //周平均价，多组数据

        String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP) + RemotePriceURL.GET_WEEK.getURL() + "?" +
                "provId" + "=" + (provId == 0 ? "" : provId) + "&" + "cityId" + "=" + (cityId == 0 ? "" : cityId) + "&" + "countyId" + "=" + (countyId == 0 ? "" : countyId);
        // interval and time are appended in a second step after the region ids.
        url = url + "&" + "interval" + "=" + interval + "&" + "time" + "=" + time;
        Map<String, String> headers = buildTokenParams("token", tokenId);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }

        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }
        // All three keys are required; a missing one makes getInt throw JSONException.
        int type = obj.getInt("start");
        int week = obj.getInt("end");
        int newPigTime = obj.getInt("middle");
        List<AvgRecord> nei = null;
        List<AvgRecord> wai = null;
        List<AvgRecord> qiuhou = null;
        // A record is kept only if its time differs from the last kept record, so only consecutive
        // duplicates are dropped. For example, times 5, 5, 6, 5 become 5, 6, 5. The first record
        // always goes in because the list starts empty.
        JSONArray neiArray = obj.getJSONArray("neiList");
        if (!CommonUtils.isJsonArrayEmpty(neiArray)) {
            nei = new ArrayList<>();
            for (int i = 0; i < neiArray.length(); i++) {
                JSONObject neiObj = neiArray.getJSONObject(i);
                AvgRecord curRecord = new AvgRecord();
                curRecord.parseJson(neiObj);
                if (CommonUtils.isListEmpty(nei)) {
                    nei.add(curRecord);

                } else {
                    AvgRecord curLastRecord = nei.get(nei.size() - 1);
                    if (curRecord.getTime() != curLastRecord.getTime()) {
                        nei.add(curRecord);
                    }
                }

            }
        }
        // Applies the same consecutive-duplicate filter to waiList.
        JSONArray waiArray = obj.getJSONArray("waiList");
        if (!CommonUtils.isJsonArrayEmpty(waiArray)) {
            wai = new ArrayList<>();
            for (int i = 0; i < waiArray.length(); i++) {
                JSONObject waiObj = waiArray.getJSONObject(i);
                AvgRecord curRecord = new AvgRecord();
                curRecord.parseJson(waiObj);
                if (CommonUtils.isListEmpty(wai)) {
                    wai.add(curRecord);

                } else {
                    AvgRecord curLastRecord = wai.get(wai.size() - 1);
                    if (curRecord.getTime() != curLastRecord.getTime()) {
                        wai.add(curRecord);
                    }
                }
            }
        }
        // The tuList series is collected under the name qiuhou and ends up in slot 5.
        JSONArray qiuhouArray = obj.getJSONArray("tuList");
        if (!CommonUtils.isJsonArrayEmpty(qiuhouArray)) {
            qiuhou = new ArrayList<>();
            for (int i = 0; i < qiuhouArray.length(); i++) {
                JSONObject waiObj = qiuhouArray.getJSONObject(i);
                AvgRecord curRecord = new AvgRecord();
                curRecord.parseJson(waiObj);
                if (CommonUtils.isListEmpty(qiuhou)) {
                    qiuhou.add(curRecord);

                } else {
                    AvgRecord curLastRecord = qiuhou.get(qiuhou.size() - 1);
                    if (curRecord.getTime() != curLastRecord.getTime()) {
                        qiuhou.add(curRecord);
                    }
                }

            }

        }
        // The slot order is start, middle, end, the same as in the other chart methods, even
        // though the variables are named type, newPigTime and week.
        return new Object[]{type, newPigTime, week, nei, wai, qiuhou};
    }

    /**
     * Month chart. Sends interval along with breedId, region and time. Slots 0–2 hold start,
     * middle and end; slots 3 and 4 hold the current and previous AvgRecord lists, each null when
     * empty.
     */
    public Object[] getPriceMonth(int breedId, long time, int provId,
                                  int cityId, int countyId, int interval, String tokenId) throws JSONException {
        String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
                + RemotePriceURL.GETPRICEMONTH.getURL() + "?" + "breedId"
                + "=" + breedId + "&" + "cityId" + "=" + (cityId == 0 ? ""
                : cityId) + "&" + "provId" + "=" + (provId == 0 ? "" : provId) +
                "&" + "countyId" + "=" + (countyId == 0 ? "" : countyId)
                + "&" + "time" + "=" + time + "&" + "interval" + "=" + interval;
        Map<String, String> headers = buildTokenParams("token", tokenId);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }

        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }
        int type = obj.getInt("start");
        int newPigTime = obj.getInt("middle");
        int month = obj.getInt("end");
        Object[] objs = new Object[5];
        objs[0] = type;
        objs[1] = newPigTime;
        objs[2] = month;
        // parseCurrentAndPrevious parses the same reply string again. Unlike getWeekPrices,
        // records with equal consecutive times are not removed here.
        Object[] obs = parseCurrentAndPrevious(json);
        objs[3] = obs[0];
        objs[4] = obs[1];
        return objs;
    }

    /**
     * Year chart. Same five-slot layout as getPriceMonth, but with no interval parameter.
     */
    public Object[] getPriceYear(int breedId, long time, int provId,
                                 int cityId, int countyId, String tokenId) throws JSONException {
        String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
                + RemotePriceURL.GETPRICEYEAR.getURL() + "?" + "breedId" + "="
                + breedId + "&" + "cityId" + "=" + (cityId == 0 ? "" : cityId) + "&" + "provId" + "=" + (provId == 0 ? "" : provId) + "&" + "countyId" + "=" + (countyId == 0 ? "" : countyId)
                + "&" + "time" + "=" + time;
        Map<String, String> headers = buildTokenParams("token", tokenId);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }
        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }
        int type = obj.getInt("start");
        int newPigTime = obj.getInt("middle");
        int nexty = obj.getInt("end");
        Object[] objs = new Object[5];
        objs[0] = type;
        objs[1] = newPigTime;
        objs[2] = nexty;
        Object[] obs = parseCurrentAndPrevious(json);
        objs[3] = obs[0];
        objs[4] = obs[1];
        return objs;
    }

    /**
     * userId is URL-encoded, and the whole reply object is passed to Contact.parseJson.
     */
    public Contact getPriceUser(String userId, String tokenId) throws JSONException { //查询当前报价表所属用户
        String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP) +
                RemotePriceURL.GETPRICEUSER.getURL() + "?userId=" + encodeParam(userId);
        Map<String, String> headers = buildTokenParams("token", tokenId);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }
        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }
        Contact tb = new Contact();
        tb.parseJson(obj);
        return tb;
    }

    /**
     * Sends no query parameters and returns the reply's quotedShareUrl string. getString throws
     * JSONException if that key is absent.
     */
    public String getShareUrl(String tokenid)
            throws JSONException {
        // 分享页的URL
        String url = getBaseUrl(
                ServerType.MARIO, ProtocolType.HTTP)
                + RemotePriceURL.GETSHAREURL.getURL();
        Map<String, String> headers = buildTokenParams("token", tokenid);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }
        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }

        return obj.getString("quotedShareUrl");
    }

    /**
     * Week chart, with the same five-slot layout. The week argument is only sent to the server;
     * slot 2 holds the reply's end value, which need not equal it.
     */
    public Object[] getPriceWeek(int breedId, long time, int provId,
                                 int cityId, int countyId, int week, String tokenId) throws JSONException {
        String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
                + RemotePriceURL.GETPRICEWEEK.getURL() + "?" + "breedId" + "="
                + breedId + "&" + "cityId" + "=" + (cityId == 0 ? "" : cityId) + "&" + "provId" + "=" + (provId == 0 ? "" : provId) +
                "&" + "countyId" + "=" + (countyId == 0 ? "" : countyId) +
                "&" + "time" + "=" + time + "&" + "week" + "=" + week;
        Map<String, String> headers = buildTokenParams("token", tokenId);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }
        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }

        int type = obj.getInt("start");
        int newPigTime = obj.getInt("middle");
        int week1 = obj.getInt("end");
        Object[] objs = new Object[5];
        objs[0] = type;
        objs[1] = newPigTime;
        objs[2] = week1;
        Object[] obs = parseCurrentAndPrevious(json);
        objs[3] = obs[0];
        objs[4] = obs[1];
        return objs;
    }
}
