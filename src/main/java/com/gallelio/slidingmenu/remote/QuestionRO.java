/*
 * Wraps the question-and-answer endpoints of the MARIO server. Each public method builds a URL
 * from getBaseUrl and a RemoteQuestionURL path and sends it with a token header through request.
 * Lookups pass their arguments in the query string, and writes pass them in a parameter map. An
 * empty reply is rejected with the netconnecterror message, and any status other than 1 raises an
 * AppException carrying errorCode. List replies come from a "list" array mapped to QuestionPost,
 * UserProfile or LabelCategory objects. Whether an empty array gives an empty list or null differs
 * by method, so callers must check each one.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants.ProtocolType;
import com.gallelio.slidingmenu.common.BonConstants.ServerType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.LabelCategory;
import com.gallelio.slidingmenu.remote.model.QuestionPost;
import com.gallelio.slidingmenu.remote.model.UserProfile;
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

public class QuestionRO extends BaseRO {
    /**
     * Each constant is prefixed with "question/", so LIST_QUESTION resolves to
     * "question/getQuestionList".
     */
    public enum RemoteQuestionURL {
        GET_CATEGORY("getLabelCategoryList"),
        MING_REN_LIST("getMingRenTangList"),
        GET_USER_BY_QUESTION_CATE("getUserByQuestionType"),
        SEND_QUESTION("saveQuestion"),
        SEARCH_BY_KEYWORDS("getKeywordUser"),
        LIST_QUESTION("getQuestionList"), // 问题列表
        SAVE_QUESTION_PLUS("saveQuestionPlus"), // 追加问题
        FRIEND_INVITE("friendInvite"), // 求转发
        QUESTION_INVITOR("questionInviteList");

        private String url;

        RemoteQuestionURL(String path) {
            url = "question/" + path;
        }

        public String getURL() {
            return url;
        }
    }

    public QuestionRO(Context context) {
        super(context);
    }

    /**
     * Same helper as in the price client: UTF-8 encoding, null sent as the text "null", and the
     * impossible charset error rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pages by time: the numeric limit and minTime go into the query unencoded. The method never
     * returns null; an empty list array gives an empty list.
     */
    public List<QuestionPost> listQuestions(long minTime, int limit,
                                            String tokenId) throws JSONException {

        String url = getBaseUrl(ServerType.MARIO,
                ProtocolType.HTTP) + RemoteQuestionURL.LIST_QUESTION.getURL()
                + "?limit=" + limit + "&minTime=" + minTime;
        Map<String, String> headers = buildTokenParams("token", tokenId);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));

        }
        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        } else {
            List<QuestionPost> result = new ArrayList<>();
            JSONArray bodyArr = obj.getJSONArray("list");
            // This early return gives the same result the loop would give by running zero times.
            if (bodyArr.length() == 0) {
                return result;
            }
            for (int i = 0; i < bodyArr.length(); i++) {
                QuestionPost model = new QuestionPost();
                model.parseJson(bodyArr.getJSONObject(i));
                result.add(model);
            }
            return result;
        }
    }


    /**
     * catgIds is sent encoded as questionTypeIds, so any separators inside it are percent-encoded.
     * Entries are read with UserProfile.fromJson. An empty list array yields null, not an empty
     * list.
     */
    public List<UserProfile> listMingRenTang(String catgIds, int limit,
                                             int offset, String token) throws JSONException {
        String url = getBaseUrl(ServerType.MARIO,
                ProtocolType.HTTP) + RemoteQuestionURL.MING_REN_LIST.getURL()
                + "?limit=" + limit + "&offset=" + offset + "&questionTypeIds="
                + encodeParam(catgIds);

        Map<String, String> headers = buildTokenParams("token", token);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));

        }
        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }

        JSONArray jsonArr = obj.getJSONArray("list");

        List<UserProfile> list = null;
        if (jsonArr != null && jsonArr.length() > 0) {
            list = new ArrayList<UserProfile>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json2 = jsonArr.getJSONObject(i);
                UserProfile bean1 = new UserProfile();
                bean1.fromJson(json2);
                list.add(bean1);
            }
        }

        return list;
    }

    /**
     * content is encoded directly with URLEncoder, so this method declares the checked
     * UnsupportedEncodingException instead of wrapping it as encodeParam does. A search with no
     * matches returns null.
     */
    public List<UserProfile> searchByKeywords(String content, String token, int limit
            , int offset) throws UnsupportedEncodingException,
            JSONException {
        String url = getBaseUrl(ServerType.MARIO,
                ProtocolType.HTTP)
                + RemoteQuestionURL.SEARCH_BY_KEYWORDS.getURL()
                + "?content=" + URLEncoder.encode(content, "UTF-8")
                + "&limit=" + limit
                + "&offset=" + offset;

        Map<String, String> headers = buildTokenParams("token", token);

        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }

        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }
        JSONArray jsonArr = obj.getJSONArray("list");

        List<UserProfile> list = null;
        if (jsonArr != null && jsonArr.length() > 0) {
            list = new ArrayList<UserProfile>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json2 = jsonArr.getJSONObject(i);
                UserProfile bean1 = new UserProfile();
                bean1.fromJson(json2);
                list.add(bean1);
            }
        }
        return list;
    }

    // 求转发
    public void friendInvite(String token, String forwardId, String invitor) throws JSONException {
        String url = getBaseUrl(ServerType.MARIO,
                ProtocolType.HTTP) + RemoteQuestionURL.FRIEND_INVITE.getURL();
        Map<String, Object> params = new HashMap<>();
        params.put("forwardId", forwardId);
        params.put("invitor", invitor);
        Map<String, String> headers = buildTokenParams("token", token);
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

    // 追加问题
    public void saveQuestionPlus(String token, String forwardId, String content, String llid) throws JSONException {
        String url = getBaseUrl(ServerType.MARIO,
                ProtocolType.HTTP) + RemoteQuestionURL.SAVE_QUESTION_PLUS.getURL();
        Map<String, Object> params = new HashMap<>();
        params.put("forwardId", forwardId);
        params.put("questionContent", content);
        params.put("imgs", llid);
        Map<String, String> headers = buildTokenParams("token", token);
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

    //发表问题
    public void sendQuestion(String content, String llid,
                             String catgId, String invitor, String token)
            throws JSONException {

        String url = getBaseUrl(ServerType.MARIO,
                ProtocolType.HTTP) + RemoteQuestionURL.SEND_QUESTION.getURL();
        Map<String, Object> params = new HashMap<>();
        params.put("questionType", catgId);
        params.put("questionContent", content);
        params.put("imgs", llid);
        params.put("invitor", invitor);

        Map<String, String> headers = buildTokenParams("token", token);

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
     * Sends no query parameters. Each list entry becomes a LabelCategory through parseJson, and
     * null is returned when the list is empty.
     */
    public List<LabelCategory> getCategories(String tokenId) throws JSONException {
        String url = getBaseUrl(ServerType.MARIO,
                ProtocolType.HTTP) + RemoteQuestionURL.GET_CATEGORY.getURL();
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

        JSONArray jsonArr = obj.getJSONArray("list");

        List<LabelCategory> list = null;
        if (jsonArr != null && jsonArr.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json2 = jsonArr.getJSONObject(i);
                LabelCategory ca = new LabelCategory();
                ca.parseJson(json2);
                list.add(ca);
            }
        }

        return list;
    }

    /**
     * typekey is encoded into questionTypeIds, and limit and offset page the results. An empty
     * list array yields null.
     */
    public List<UserProfile> getUsersByQuestionType(String typekey,
                                                    int limit, int offset, String tokenId) throws JSONException {

        String url = getBaseUrl(ServerType.MARIO,
                ProtocolType.HTTP) + RemoteQuestionURL.GET_USER_BY_QUESTION_CATE.getURL()
                + "?questionTypeIds=" + encodeParam(typekey) + "&limit=" + limit + "&offset=" + offset;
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

        JSONArray jsonArr = obj.getJSONArray("list");

        List<UserProfile> list = null;
        if (jsonArr != null && jsonArr.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json2 = jsonArr.getJSONObject(i);
                UserProfile bean1 = new UserProfile();
                bean1.fromJson(json2);
                list.add(bean1);
            }
        }

        return list;
    }

    //获取可邀请用户列表
    public List<UserProfile> getQuestionInvitors(String forwardId, String token) throws JSONException {
        String url = getBaseUrl(ServerType.MARIO,
                ProtocolType.HTTP) + RemoteQuestionURL.QUESTION_INVITOR.getURL()
                + "?" + "forwardId" + "=" + encodeParam(forwardId);
        Map<String, String> headers = buildTokenParams("token", token);
        String json = request(url, headers);
        if (CommonUtils.isNullOrEmpty(json)) {
            throw new AppException(
                    context.getString(R.string.netconnecterror));
        }
        JSONObject obj = new JSONObject(json);
        if (obj.getInt("status") != 1) {
            throw new AppException(obj.getInt("errorCode"));
        }


        List<UserProfile> result = new ArrayList<>();
        JSONArray array = obj.getJSONArray("list");
        if (!CommonUtils.isJsonArrayEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                UserProfile user = new UserProfile();
                user.fromJson(array.getJSONObject(i));
                result.add(user);
            }
        }
        return result;
    }

}
