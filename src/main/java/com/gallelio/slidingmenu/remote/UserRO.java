/*
 * Client for the server's user, sign-in, label, feedback, log and authentication endpoints. Every
 * method builds its URL from the MARIO HTTP base URL plus a path from one of the nested URL enums,
 * sends its parameters through the inherited request or uploadFile helpers, and parses the reply
 * as JSON. Authenticated calls pass the token through buildTokenParams under the name "token". An
 * empty reply becomes an AppException carrying the netconnecterror string, and a server failure
 * becomes an AppException carrying the reply's errorCode. Most methods treat "status" equal to 1
 * as success; uploadAvatar, refreshToken and getFriendInfo instead treat "errorCode" equal to 0 as
 * success.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.FileLogger;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.AuthToken;
import com.gallelio.slidingmenu.remote.model.UserProfile;
import com.gallelio.slidingmenu.remote.model.Label;
import com.gallelio.slidingmenu.remote.model.FeedItem2;
import com.gallelio.slidingmenu.remote.model.UserProfile2;
import com.gallelio.slidingmenu.remote.model.AuthToken2;
import com.velrilin.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond what BaseRO keeps, such as the context used for error strings,
 * so one instance can serve every call in sequence.
 */
public class UserRO extends BaseRO {

    public UserRO(Context context) {
        // BaseRO keeps the context; the methods here use it only to resolve the netconnecterror
        // message.
        super(context);
    }

    /**
     * @param type
     * @param jsonStr
     * @param token
     * @return
     * @throws JSONException
     */
    public int uploadContacts(int type, String jsonStr, String token) throws JSONException {
        // Sends the contact JSON and its type with the token, and returns the server's
        // contactFriendNum count. A reply without that key makes getInt throw JSONException, even
        // when status is 1.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.UPLOAD_CONTACT.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("jsonStr", jsonStr);
        params.put("type", type);
        String result = request(url, buildTokenParams("token", token), params);
        // A null or empty reply is reported as a network error before any parsing, so new
        // JSONObject never sees an empty string.
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        // AppException is thrown here but not declared, so it must be unchecked; callers catching
        // only JSONException will let it propagate.
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
        return json.getInt("contactFriendNum");
    }

    /**
     * @param file
     * @param token
     * @throws JSONException
     */
    public String uploadAvatar(File file, String token) throws JSONException {
        // Checks the file first so no request is made for a missing file; the AppException is
        // raised before any network work.
        if (file == null || !file.exists()) {
            throw new AppException("文件不存在！");
        }

        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.UPDATE_AVATAR.getURL();

        // The final true argument is passed straight to BaseRO.uploadFile; its meaning lives
        // there.
        String result = uploadFile(url, buildTokenParams("token", token), file, true);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        // This endpoint reports success as errorCode 0 rather than status 1, so a reply with no
        // errorCode key throws JSONException.
        if (json.getInt("errorCode") != 0) {
            throw new AppException(json.getInt("errorCode"));
        }
        // The local file is deleted only after the server accepts it; on any failure above, the
        // file is left in place so it can be uploaded again.
        file.delete();
        return json.getString("avatarUrl");
    }

    /**
     * @param token
     * @param isLogined
     * @return
     * @throws JSONException
     */
    public Map<String, Object> getUserLabels(String token, boolean isLogined) throws JSONException {
        // Fetches the label list and the label limit. Returns a map with "list" (List<Label>) and
        // "maxLabels" (Integer).
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserLabelURL.GET_USER_LABEL.getURL();
        // When isLogined is false the token is not sent at all, so the same endpoint serves
        // anonymous callers.
        String result = request(url, isLogined ? buildTokenParams("token", token) : null);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }

        Map<String, Object> resultMap = new HashMap<String, Object>();
        // getJSONArray throws JSONException if "labelList" is missing or not an array, so a reply
        // must carry the key even when it has no labels.
        JSONArray array = json.getJSONArray("labelList");
        List<Label> list = null;
        // An empty array leaves list as null, not an empty list, so callers reading "list" from
        // the map must check for null.
        if (array != null && array.length() > 0) {
            list = new ArrayList<Label>();
            for (int i = 0; i < array.length(); i++) {
                Label label = new Label();
                label.fromJson(array.getJSONObject(i));
                list.add(label);
            }
        }
        resultMap.put("list", list);
        // maxLabels is required; a reply without it throws JSONException after the labels have
        // already been parsed.
        resultMap.put("maxLabels", json.getInt("maxLabels"));

        return resultMap;
    }

    /**
     * @param mobile
     * @param type
     * @throws JSONException
     */
    public void sendIdentifyingCode(String mobile, int type) throws JSONException {
        // Requests a verification code for a mobile number without a token, because the user may
        // not be signed in yet. type is forwarded unchanged for the server to interpret.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.IDENTIFYINGCODE.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("type", type);

        // Passing null as the token parameter sends the request without authentication; success
        // returns nothing and failure throws.
        String result = request(url, null, params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
    }

    /**
     * 提交反馈
     *
     * @param content
     * @param contactInfo
     * @param info
     * @param isEp
     * @param id
     * @param token
     * @throws JSONException
     */
    public void submitFeedback(String content, String contactInfo, String info, int isEp, int id, String token) throws JSONException {
        // The Java parameter names differ from the wire names: info is sent as "userId", isEp as
        // "type" and id as "factoryId". Keep this mapping when changing callers.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteDiscussURL.FEED_BACK.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        params.put("contact", contactInfo);
        params.put("userId", info);
        params.put("type", isEp);
        params.put("factoryId", id);

        String result = request(url, buildTokenParams("token", token), params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
    }

    /**
     * 用户注册
     *
     * @param mobile      手机号
     * @param code        验证码
     * @param realName    真实姓名
     * @param companyName 公司名称
     * @param labels      标签
     */
    public void registerWithCompany(String mobile, String password, String code, String realName, String labels, String companyName) throws JSONException {
        // Registers a new account together with a company name in one call. No token is sent,
        // since the account does not exist yet.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.NEW_REGISTER_ADD_COMPANY.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", code);
        params.put("realName", realName);
        params.put("companyName", companyName);
        params.put("labels", labels);
        // The verification code must come from an earlier sendIdentifyingCode call; the server
        // checks it together with the mobile number.
        String result = request(url, null, params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }
        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
    }

    /**
     * 用户信息修改
     *
     * @param token
     * @param userName
     * @param qq
     * @param sex
     * @param birthday
     * @param email
     * @param companyName
     * @param companyDuty
     * @param address
     * @throws JSONException
     */
    public void updateUserInfo(String token, String userName, String qq, String sex, String birthday, String email, String companyName, String companyDuty, String address) throws JSONException {
        // Each profile field is sent as given, including null values, since the map is passed to
        // request without filtering.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.UPDATE_USER_INFO.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", userName);
        params.put("qq", qq);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("email", email);
        params.put("companyName", companyName);
        params.put("companyDuty", companyDuty);
        params.put("address", address);

        String result = request(url, buildTokenParams("token", token), params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
    }

    /**
     * @param loginName
     * @param code
     * @param newPwd
     * @return
     * @throws JSONException
     */
    public boolean resetPassword(String loginName, String code, String newPwd) throws JSONException {
        // Resets a password by login name and verification code, without a token. The code would
        // come from sendIdentifyingCode.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.RESET_PASSWORD.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        params.put("password", newPwd);
        params.put("loginName", loginName);

        String result = request(url, null, params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }

        // The method never returns false: success yields true and every failure throws, so the
        // boolean carries no information beyond normal return.
        return true;
    }

    /**
     * @param userId
     * @param score
     * @param token
     * @throws JSONException
     */
    public int[] addPoint(String userId, int score, String token) throws JSONException {
        // The score argument is sent under the key "itemId", not "score".
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.ADD_POINT.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("itemId", score);

        String result = request(url, buildTokenParams("token", token), params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }

        // Returns a two-element array: index 0 is recordScore and index 1 is userTotalPoint. For
        // example, a reply with recordScore 5 and userTotalPoint 120 yields {5, 120}.
        int[] ret = new int[]{json.getInt("recordScore"), json.getInt("userTotalPoint")};
        return ret;
    }

    /**
     * 平台帐号登录
     *
     * @param username
     * @param password
     * @return
     * @throws JSONException
     */

    public AuthToken2 login(String username, String password) throws JSONException {

        // Signs in with an identifier and password and no token. On status 1 the whole reply
        // object is handed to AuthToken2.parse, which reads whatever token fields it needs.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteAuthURL.LOGIN.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identifier", username);
        params.put("password", password);
        String result = request(url, null, params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }
        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
        AuthToken2 auth = new AuthToken2();
        auth.parse(json);
        return auth;
    }

    /**
     * 获取用户的基本信息及标签
     *
     * @param token
     * @return
     * @throws JSONException
     */
    public Map<String, Object> getUserInfo(String token) throws JSONException {
        // Fetches the profile and labels in one call. The map has "userInfo" (UserProfile), "list"
        // (List<Label> or null) and "maxLabels" (Integer).
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.GET_INFO.getURL();
        String result = request(url, buildTokenParams("token", token));
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }

        Map<String, Object> resultMap = new HashMap<String, Object>();
        UserProfile userInfo = new UserProfile();
        // "userInfo" is required; getJSONObject throws JSONException if it is missing.
        userInfo.fromJson(json.getJSONObject("userInfo"));
        JSONArray array = json.getJSONArray("labelList");
        List<Label> list = null;
        // As in getUserLabels, an empty label array leaves list null rather than empty.
        if (array != null && array.length() > 0) {
            list = new ArrayList<Label>();
            for (int i = 0; i < array.length(); i++) {
                Label label = new Label();
                label.fromJson(array.getJSONObject(i));
                list.add(label);
            }
        }
        // companyId, companyType and mallType sit at the top level of the reply, not inside
        // userInfo, and are copied onto the profile only when present, so absent keys keep
        // whatever defaults UserProfile.fromJson left.
        if (json.has("companyId")) {
            userInfo.setCompanyId(json.getString("companyId"));
        }
        if (json.has("companyType")) {
            userInfo.setCompanyType(json.getInt("companyType"));
        }
        if (json.has("mallType")) {
            userInfo.setMallType(json.getInt("mallType"));
        }
        resultMap.put("list", list);
        // maxLabels is required here too; its absence throws JSONException after the profile has
        // been built.
        resultMap.put("maxLabels", json.getInt("maxLabels"));
        resultMap.put("userInfo", userInfo);

        return resultMap;
    }

    /**
     * 获取获取BaJie100地址
     *
     * @throws JSONException
     */
    public JSONObject getBajieUrlInfo() throws JSONException {
        // The path is written out as a literal rather than taken from one of the URL enums, and no
        // token is sent.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + "common/getBajieUrlInfo";
        // The (Map) cast makes the compiler pick the request overload whose second parameter is a
        // Map.
        String result = request(url, (Map) null);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }
        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
        // Returns the whole reply object, status and errorCode included, leaving callers to read
        // whichever fields they need.
        return json;
    }

    /**
     * 刷新token
     *
     * @param token
     * @return
     * @throws JSONException
     */
    public AuthToken refreshToken(String token) throws JSONException {
        // Exchanges a refresh token for a new AuthToken. The token goes in the body as
        // "refreshToken" rather than through buildTokenParams.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteAuthURL.REFRESH_TOKEN.getURL();
        // Writes the target URL to the app's own log file before the request, so the log shows the
        // attempt even when the request fails.
        FileLogger.appendSelfLog("刷新token,url：【" + url + "】");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("refreshToken", token);

        String result = request(url, null, params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }
        JSONObject json = new JSONObject(result);
        AuthToken auth = null;
        // Success is errorCode 0 here, not status 1; only then is an AuthToken built, so the
        // method never returns null.
        if (json.getInt("errorCode") == 0) {
            auth = new AuthToken();
            auth.parseJson(json);
        } else {
            throw new AppException(json.getInt("errorCode"));
        }

        return auth;
    }

    /**
     * @param targetUid
     * @param token
     * @throws JSONException
     */
    public UserProfile2 getFriendInfo(String targetUid, String token) throws JSONException {
        // targetUid is added to the path as a query string, and the token goes through
        // buildTokenParams.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.GET_FULL_FRIEND_INFO.getURL() + "?targetUid=" + targetUid;
        String result = request(url, buildTokenParams("token", token));
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        UserProfile2 userProfile = new UserProfile2();
        // The profile object is created before the check but filled and returned only when
        // errorCode is 0.
        if (json.getInt("errorCode") == 0) {
            userProfile.fromJson(json);
        } else {
            throw new AppException(json.getInt("errorCode"));
        }

        return userProfile;
    }

    /**
     * 上传日志
     */
    public void uploadLog(String content) {
        // All work sits inside one try, so every failure, including the AppException thrown just
        // below for an empty reply, is caught and printed; callers never learn whether the log was
        // stored.
        try {
            String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteErrorURL.UPLOAD_LOG.getURL();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("logStr", content);

            // No token is sent, so logs can be uploaded whether or not the user is signed in.
            String result = request(url, null, params);
            if (CommonUtils.isNullOrEmpty(result)) {
                throw new AppException(context.getString(R.string.netconnecterror));
            }
            JSONObject json = new JSONObject(result);
            if (json.getInt("status") == 1) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param userId
     * @param token
     * @return
     * @throws JSONException
     */
    public boolean isSignedIn(String userId, String token) throws JSONException {
        // The current time in milliseconds is added as parameter t, so each call produces a
        // distinct URL.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.SIGN_STATE.getURL()
                + "?userId=" + userId + "&t=" + System.currentTimeMillis();
        String result = request(url, buildTokenParams("token", token));
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }
        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
        // Any nonzero signState counts as signed in; only 0 means not signed in. A missing
        // signState throws JSONException.
        return json.getInt("signState") == 0 ? false : true;
    }

    /**
     * 上传错误日志
     */
    public void uploadErrorLog(String content) {
        // Same shape as uploadLog but sent to the error-log endpoint; every failure is caught and
        // printed here.
        try {
            String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteErrorURL.UPLOAD_ERROR_LOG.getURL();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("logStr", content);

            String result = request(url, null, params);
            if (CommonUtils.isNullOrEmpty(result)) {
                throw new AppException(context.getString(R.string.netconnecterror));
            }
            JSONObject json = new JSONObject(result);
            if (json.getInt("status") == 1) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存自定义标签
     *
     * @param content
     * @throws JSONException
     */
    public void addUserLabel(String content, String token) throws JSONException {
        // Saves custom labels; content is sent as "jsonStr", so callers must pass
        // already-serialized JSON.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserLabelURL.ADD_USER_LABEL.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("jsonStr", content);

        String result = request(url, buildTokenParams("token", token), params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }
        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
    }

    /**
     * 获取当前手机联系人里未注册的联系人
     *
     * @param token
     * @param jsonStr
     * @return
     * @throws JSONException
     */
    public List<UserProfile> getUsersNotInSystem(String token, String jsonStr) throws JSONException {
        // users stays null unless the reply holds at least one entry, so an empty result reaches
        // callers as null, unlike getContactFriends.
        List<UserProfile> users = null;
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.GET_USER_NOT_IN_SYS.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("jsonStr", jsonStr);

        String result = request(url, buildTokenParams("token", token), params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
        // A missing "list" key throws JSONException even when status is 1.
        JSONArray array = json.getJSONArray("list");

        if (array != null && array.length() > 0) {
            users = new ArrayList<UserProfile>();
            for (int i = 0; i < array.length(); i++) {
                UserProfile userInfo = new UserProfile();
                JSONObject usrObj = array.getJSONObject(i);
                // Only three fields are copied, each renamed: realName becomes the user name,
                // phoneNum the mobile and iconPath the avatar URL. getString throws if any of them
                // is missing from an entry.
                userInfo.setUserName(usrObj.getString("realName"));
                userInfo.setMobile(usrObj.getString("phoneNum"));
                userInfo.setAvatarUrl(usrObj.getString("iconPath"));
                users.add(userInfo);
            }
        }
        return users;
    }

    /**
     * 保存用户偏好选择
     *
     * @param hallIds
     * @param token
     * @throws JSONException
     */
    public void savePreference(String hallIds, String token) throws JSONException {
        // hallIds is sent as one string; its format is whatever the server expects, and nothing
        // here checks it.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.SAVEPREFERENCE.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("hallIds", hallIds);

        String result = request(url, buildTokenParams("token", token), params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }
        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
    }

    /**
     * 上传联系人并返回其中已注册的用户
     *
     * @param jsonStr
     * @param token
     * @return
     * @throws JSONException
     */
    public List<UserProfile> getContactFriends(String jsonStr, String token) throws JSONException {
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.GET_CONTACT_FRIEND.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("jsonStr", jsonStr);

        String result = request(url, buildTokenParams("token", token), params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
        // Unlike getUsersNotInSystem, this always returns a list, which is empty when the server
        // reports no registered contacts.
        List<UserProfile> users = new ArrayList<UserProfile>();
        JSONArray array = json.getJSONArray("list");
        // isJsonArrayEmpty decides whether to parse; each entry is handed whole to
        // UserProfile.fromJson.
        if (!CommonUtils.isJsonArrayEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                UserProfile userInfo = new UserProfile();
                userInfo.fromJson(array.getJSONObject(i));
                users.add(userInfo);
            }
        }
        return users;
    }

    /**
     * 获取认证信息
     *
     * @param token
     * @param uid
     * @return
     * @throws JSONException
     */
    public FeedItem2 getAuthInfo(String token, String uid) throws JSONException {
        // The uid is added to the path as a query parameter, and the token goes through
        // buildTokenParams.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.GET_AUTH_INFO.getURL() + "?uid=" + uid;
        String result = request(url, buildTokenParams("token", token));
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
        // Both checks are needed: has() rejects a missing key, and isNull() rejects a key that is
        // present with a JSON null value. Either case gives an AppException with a readable
        // message instead of a JSONException from getJSONObject.
        if (!json.has("authenticationMaterial") || json.isNull("authenticationMaterial")) {
            throw new AppException("参数 authenticationMaterial 丢失");
        }
        JSONObject material = json.getJSONObject("authenticationMaterial");
        FeedItem2 authInfo = new FeedItem2();
        authInfo.fromJson(material);
        return authInfo;
    }

    /**
     * 提交认证信息
     *
     * @param imgs
     * @param token
     * @return
     * @throws JSONException
     */
    public boolean commitAuthInfo(String imgs, String token) throws JSONException {
        // imgs is sent as one string; success always returns true and any failure throws.
        String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteUserURL.COMMIT_AUTH_INFO.getURL();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("imgs", imgs);

        String result = request(url, buildTokenParams("token", token), params);
        if (CommonUtils.isNullOrEmpty(result)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }
        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 1) {
            throw new AppException(json.getInt("errorCode"));
        }
        return true;
    }


    /**
     * Paths for the log-upload endpoints, used by uploadLog and uploadErrorLog.
     */
    public enum RemoteErrorURL {
        //错误日志
        UPLOAD_LOG("addLog"), UPLOAD_ERROR_LOG("addErrorLog");

        private String url;

        RemoteErrorURL(String url) {
            // The constructor adds the "errorLogs/" prefix once, so getURL returns the full
            // relative path, e.g. UPLOAD_LOG gives "errorLogs/addLog", which callers append to the
            // base URL.
            this.url = "errorLogs/" + url;
        }

        public String getURL() {
            return url;
        }
    }


    /**
     * Paths under "discuss/"; FEED_BACK becomes "discuss/addFeedback" for submitFeedback.
     */
    public enum RemoteDiscussURL {
        //获取系统消息
        GET_SYSTEM_MESSAGE("getInformation"),

        //反馈
        FEED_BACK("addFeedback");

        private String url;

        RemoteDiscussURL(String url) {
            this.url = "discuss/" + url;
        }

        public String getURL() {
            return url;
        }
    }

    /**
     * Paths under "auth/": LOGIN becomes "auth/newLogin" and REFRESH_TOKEN becomes
     * "auth/refresh_token".
     */
    public enum RemoteAuthURL {
        //登录
        LOGIN("newLogin")

        //刷新token
        , REFRESH_TOKEN("refresh_token");

        private String url;

        RemoteAuthURL(String url) {
            this.url = "auth/" + url;
        }

        public String getURL() {
            return url;
        }
    }

    /**
     * Paths under "userLabel/", used by getUserLabels and addUserLabel; e.g. GET_USER_LABEL
     * becomes "userLabel/getUserLabel".
     */
    public enum RemoteUserLabelURL {
        //添加标签
        ADD_USER_LABEL("saveUserLabel")
        //获取用户标签
        , GET_USER_LABEL("getUserLabel");

        private String url;

        RemoteUserLabelURL(String url) {
            this.url = "userLabel/" + url;
        }

        public String getURL() {
            return url;
        }
    }

    /**
     * 用户信息相关接口
     */
    public enum RemoteUserURL {
        //注册
        REGISTER("newRegister"),
        /**
         * 发送验证码
         */
        IDENTIFYINGCODE("identifyingCode"),

        //修改用户信息
        UPDATE_USER_INFO("updateUser")
        ,

        /**
         * 获取用户的基本信息
         */
        GET_INFO("get_info"),


        //重置密码
        RESET_PASSWORD("newResetPwd"),

        /**
         * 增加分数
         */
        ADD_POINT("addPoint"),


        //更新用户信息，主要为头像
        UPDATE_AVATAR("update_user_info"),

        /**
         * 获取更多朋友信息
         */
        GET_FULL_FRIEND_INFO("get_full_friend_info")

        //获取签到状态
        , SIGN_STATE("signStatus")

        //上传联系人
        , UPLOAD_CONTACT("saveUserContactSync")

        /**
         *身边获取好友
         */
        , GET_USER_NOT_IN_SYS("findUserContactByUserId")

        /**
         *新注册
         */
        , NEW_REGISTER("newRegisterByCode")

        /**
         *获取的连系人是注册用户
         */
        , GET_CONTACT_FRIEND("saveUserContactSyncReturnUser")

        /**
         *获取认证信息
         */
        , GET_AUTH_INFO("findAuthentication")
        /**
         *提交认证信息
         */
        , COMMIT_AUTH_INFO("saveAuthentication")

        /**
         *判断用户是否存在
         */
        , FIND_USER_IS_EXIST("findUser")
        /**
         *保存用户偏好选择
         */
        , SAVEPREFERENCE("saveMyInterestHalls")
        /**
         *注册并添加公司
         */
        , NEW_REGISTER_ADD_COMPANY("newRegisterAddCompany")

        ;

        /**
         * Holds the "user/"-prefixed path set once in the constructor; it is never reassigned.
         */
        private String url;

        /**
         * Prefixes every constant with "user/", so e.g. UPDATE_AVATAR gives
         * "user/update_user_info" and SIGN_STATE gives "user/signStatus".
         */
        RemoteUserURL(String url) {
            this.url = "user/" + url;
        }

        /**
         * Returns the relative path only; callers prepend getBaseUrl and may append a query
         * string, as getFriendInfo, isSignedIn and getAuthInfo do.
         */
        public String getURL() {
            return url;
        }
    }

}
