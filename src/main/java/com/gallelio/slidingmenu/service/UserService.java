/*
 * Runs the current user's account work: login and password reset, profile and label sync, avatar
 * and verification-image uploads, contact matching, push and IM switches, log upload and a cached
 * activity config. Most write methods call UserRO first and then mirror the response into local
 * DAOs, while read methods rebuild view objects from those local stores. Cached user records are
 * SyncConfig rows with a fixed field mapping (title=uid, tag=nickname, author=avatar,
 * link=company, location=duty, timeout=user type, flags=auth status, and so on). The methods that
 * write these rows and the methods that read them must keep that mapping the same. Label rows are
 * CountInfo with name=id, code=labelName, order=selected flag and count=labelType. login has to
 * succeed first, because it stores the Master tokens that most other calls read.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ContactsHelper;
import com.gallelio.slidingmenu.common.FileLogger;
import com.gallelio.slidingmenu.common.ImageUtils;
import com.gallelio.slidingmenu.common.Md5Hasher;
import com.gallelio.slidingmenu.common.PasswordUtils;
import com.gallelio.slidingmenu.dao.PreferenceDao;
import com.gallelio.slidingmenu.dao.UserDao;
import com.gallelio.slidingmenu.dao.UserLabelDao;
import com.gallelio.slidingmenu.dao.entity.CountInfo;
import com.gallelio.slidingmenu.dao.entity.Master;
import com.gallelio.slidingmenu.dao.entity.Preference;
import com.gallelio.slidingmenu.dao.entity.SyncConfig;
import com.gallelio.slidingmenu.dao.entity.Channel;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.UserRO;
import com.gallelio.slidingmenu.remote.model.AuthToken2;
import com.gallelio.slidingmenu.remote.model.FeedItem2;
import com.gallelio.slidingmenu.remote.model.Label;
import com.gallelio.slidingmenu.remote.model.UserProfile;
import com.gallelio.slidingmenu.remote.model.UserProfile2;
import com.gallelio.slidingmenu.ui.activity.BaseActivity;
import com.gallelio.slidingmenu.ui.vo.CardVO;
import com.gallelio.slidingmenu.ui.vo.FormFieldVO;
import com.gallelio.slidingmenu.ui.vo.ImageUrlVO;
import com.gallelio.slidingmenu.ui.vo.UserExtraVO;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserSummaryVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends DataService {
    /**
     * Local cache of SyncConfig user records keyed by uid; read back by getProfile,
     * getCurrentUserDetail and the offline branch of getUserDetail.
     */
    private UserDao localUserDao;
    private UserRO userRemote;
    /**
     * Holds the full label list as CountInfo rows, refreshed by loadLabels and syncUserInfo.
     */
    private UserLabelDao labelDao;
    /**
     * Despite its name, this PreferenceDao stores the chosen label ids as Preference values;
     * saveUserLabels and syncUserInfo rewrite it, and getLocalUserLabels reads it.
     */
    private PreferenceDao userLabelDao;

    public UserService(Context context) {
        super(context);
        userRemote = new UserRO(context);
        localUserDao = new UserDao(context);
        labelDao = new UserLabelDao(context);
        userLabelDao = new PreferenceDao(context);
    }

    /**
     * Compares the calendar year and day-of-year of now with those of inMillis in the default time
     * zone, so 23:59 and 00:01 of the next day count as different even though they are two minutes
     * apart.
     */
    private boolean isDifferentDay(long inMillis) {
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);
        int curDay = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTimeInMillis(inMillis);
        int preYear = cal.get(Calendar.YEAR);
        int preDay = cal.get(Calendar.DAY_OF_YEAR);
        if (curYear != preYear || curDay != preDay) {
            return true;
        }

        return false;
    }

    /**
     * 加载用户标签
     *
     * @return
     * @throws JSONException
     */
    public List<UserLabelVO> loadLabels(boolean withSelected) throws JSONException {
        // When online, the server list replaces the local table. When offline, or when the server
        // returns no labels, the local copy is returned instead, which is null if that table is
        // empty too.
        if (CommonUtils.isNetworkConnected(context)) {
            Map<String, Object> labels = userRemote.getUserLabels(userDao.getToken(), withSelected);
            List<Label> list = (List<Label>) labels.get("list");
            if (!CommonUtils.isListEmpty(list)) {
                // clean
                labelDao.clearLabels();
                List<UserLabelVO> labels2 = new ArrayList<>();
                for (Label label : list) {
                    UserLabelVO vo = new UserLabelVO();
                    vo.setId(label.getId());
                    vo.setLabelName(label.getLabelName());
                    vo.setLabelType(label.getLabelType());
                    // The server marks a selected label with the integer 1; any other value reads
                    // as unselected. The same integer is stored in CountInfo.order so
                    // getLocalLabels can rebuild the flag.
                    vo.setSelected(label.getSelected() == 1);
                    labels2.add(vo);
                    // save
                    CountInfo info = new CountInfo();
                    info.setName(label.getId());
                    info.setCode(label.getLabelName());
                    info.setOrder(label.getSelected());
                    info.setCount(label.getLabelType());
                    labelDao.saveLabel(info);
                }
                return labels2;
            }
        }

        return getLocalLabels();
    }

    /**
     * 分享应用至通讯录好友
     *
     * @param address
     */
    public void shareApp(BaseActivity activity, String address) {
        // Sends an SMS through ShareSDK's ShortMessage platform to the given address with a fixed
        // Chinese invitation text; the activity argument is not used.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setAddress(address);
        sp.setText("发现一个养猪行业的人脉圈子，我正在用，你也试试吧。点击这个链接下载安装到手机 http://www.download.example");
        Platform biSMS = ShareSDK.getPlatform(ShortMessage.NAME);
        biSMS.share(sp);
    }

    public void updateUserInfo(UserExtraVO vo) throws JSONException {
        // The remote update runs first, so a failure there propagates and the local record is left
        // untouched.
        userRemote.updateUserInfo(userDao.getToken(), vo.getNickName(), vo.getQq(), vo.getSex(), vo.getBirthday(), vo.getEmail(), vo.getCompany(), vo.getPosition(), vo.getAddress());

        try {
            String uid = userDao.getMasterId();
            SyncConfig user = localUserDao.getUser(uid);
            user.setDeviceId(userDao.getMasterId());
            // Only non-empty fields overwrite the cached record; an empty value keeps what was
            // stored before. Each setter follows the shared SyncConfig mapping that getProfile
            // reads back, for example qq→coverUrl and birthday→source.
            if (!CommonUtils.isNullOrEmpty(vo.getNickName())) {
                user.setTag(vo.getNickName());
            }

            if (!CommonUtils.isNullOrEmpty(vo.getQq())) {
                user.setCoverUrl(vo.getQq());
            }

            if (!CommonUtils.isNullOrEmpty(vo.getSex())) {
                user.setCategory(vo.getSex());
            }

            if (!CommonUtils.isNullOrEmpty(vo.getBirthday())) {
                user.setSource(vo.getBirthday());
            }

            if (!CommonUtils.isNullOrEmpty(vo.getEmail())) {
                user.setSubtitle(vo.getEmail());
            }

            if (!CommonUtils.isNullOrEmpty(vo.getCompany())) {
                user.setLink(vo.getCompany());
            }

            if (!CommonUtils.isNullOrEmpty(vo.getPosition())) {
                user.setLocation(vo.getPosition());
            }

            if (!CommonUtils.isNullOrEmpty(vo.getAddress())) {
                user.setCursor(vo.getAddress());
            }

            localUserDao.saveUser(user);
            // The nickname is written to userDao even when it is empty, unlike the guarded field
            // updates above.
            userDao.saveNickName(vo.getNickName());
        } catch (Exception ex) {
            throw new AppException("更新用户信息失败！");
        }
    }

    /**
     * 更新个人资料
     *
     * @param vo
     * @throws JSONException
     */
    public void updateProfile(UserSummaryVO vo) throws JSONException {
        StringBuilder sb = new StringBuilder();
        // Joins the selected label ids with commas and trims the trailing comma, so ids 3 and 7
        // become "3,7". An empty or null list leaves labelId as "".
        if (!CommonUtils.isListEmpty(vo.getLabels())) {
            for (UserLabelVO label : vo.getLabels()) {
                sb.append(label.getId()).append(",");
            }
        }
        String labelId = sb.toString();
        if (!CommonUtils.isNullOrEmpty(labelId)) {
            labelId = labelId.substring(0, labelId.length() - 1);
        }

        userRemote.registerWithCompany(vo.getNickname(), vo.getPhone(), vo.getRealName(), vo.getEmail(), labelId, vo.getAddress());
        // Registration is followed at once by login, passing the nickname and phone values as the
        // account and password arguments, which stores tokens and syncs the profile.
        login(vo.getNickname(), vo.getPhone());
    }

    /**
     * 设置用户头像
     *
     * @param file
     * @throws JSONException
     */
    public void uploadAvatar(File file) throws JSONException {
        // Uploads the file with the current token. A non-empty returned URL is saved both in
        // userDao and as the author field of the cached user record; an empty URL leaves both
        // unchanged.
        String avatarUrl = userRemote.uploadAvatar(file, userDao.getToken());
        String uid = userDao.getMasterId();
        SyncConfig user = localUserDao.getUser(uid);
        user.setTitle(getMaster().getUserId());
        if (!CommonUtils.isNullOrEmpty(avatarUrl)) {
            userDao.saveAvatarUrl(avatarUrl);
            user.setAuthor(avatarUrl);
        }
        localUserDao.saveUser(user);
    }

    /**
     * 设置用户类型
     *
     * @param newType
     * @throws JSONException
     */
    public void updateUserType(String userId, int newType) throws JSONException {
        // Passes userId and newType straight to the remote sendIdentifyingCode call; no local
        // state changes.
        userRemote.sendIdentifyingCode(userId, newType);
    }

    /**
     * 登录
     *
     * @param account
     * @param pwd
     * @throws JSONException
     */
    public void login(String account, String pwd) throws JSONException {
        // Tokens from the server are stored in a fresh Master before syncUserInfo runs. This order
        // matters because syncUserInfo reads its token back from userDao; uploadLog then flushes
        // the local log.
        AuthToken2 authToken = userRemote.login(account, pwd);
        FileLogger.appendSelfLog("登录成功，time：【" + System.currentTimeMillis() + "】");
        Master master = new Master();
        master.setUserId(account);
        master.setToken(authToken.getToken());
        master.setRefreshToken(authToken.getRefreshToken());
        userDao.saveMaster(master);
        // let's to get user info synchronously
        syncUserInfo();
        // log
        uploadLog();
    }

    /**
     * 保存已选的标签
     *
     * @param labels
     * @throws JSONException
     */
    public void saveLabels(List<UserLabelVO> labels) throws JSONException {
        // Splits labels by type. Type 2 (custom) labels are sent by name and all others by id,
        // each joined with ';'. For example {id 4, type 1}, {name "A", type 2}, {id 9, type 1}
        // gives sysLabel "4;9" and diyLabel "A". A null or empty list sends two empty strings.
        String sysLabels = "";
        String diyLabels = "";
        if (!CommonUtils.isListEmpty(labels)) {
            for (UserLabelVO label : labels) {
                if (label.getLabelType() == 2) {
                    diyLabels += label.getLabelName() + ";";
                } else {
                    sysLabels += label.getId() + ";";
                }
            }

            if (!CommonUtils.isNullOrEmpty(sysLabels)) {
                sysLabels = sysLabels.substring(0, sysLabels.length() - 1);
            }

            if (!CommonUtils.isNullOrEmpty(diyLabels)) {
                diyLabels = diyLabels.substring(0, diyLabels.length() - 1);
            }
        }

        JSONObject json = new JSONObject();
        json.put("sysLabel", sysLabels);
        json.put("diyLabel", diyLabels);

        userRemote.addUserLabel(json.toString(), userDao.getToken());
        // Re-syncing afterwards refreshes the local label and preference tables from the server's
        // view.
        syncUserInfo();
    }

    /**
     * 验证手机号码，并重置密码
     *
     * @param mobile
     * @param pwd
     * @param code
     * @return
     * @throws JSONException
     */
    public boolean verifyAndLogin(String mobile, String pwd, String code) throws JSONException {
        boolean result = false;
        // Login is attempted only after a successful reset, using the new password; a failed reset
        // returns false without touching stored tokens.
        result = userRemote.resetPassword(mobile, code, pwd);
        if (result) {
            login(mobile, pwd);
        }

        return result;
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public UserVO getUserDetail(String targetUid) {
        // Tries the server first. A null profile or any exception, including one thrown while
        // mapping the response, switches to the locally cached record. If no cached record exists
        // either, the method throws an AppException with the network-error string.
        boolean needLocal = false;
        UserVO user = null;
        try {
            UserProfile2 userInfo = userRemote.getFriendInfo(targetUid, userDao.getToken());
            if (userInfo != null) {
                user = new UserVO();
                user.setUserId(userInfo.getUid());
                user.setNickName(userInfo.getUserName());
                user.setRemark(userInfo.getRemark());
                user.setAvatarUrl(userInfo.getAvatarUrl());
                user.setFriend(userInfo.isFriend());
                user.setFriendNum(userInfo.getFriendNum());
                user.setSelfShareNum(userInfo.getPictureNum());
                user.setSex(userInfo.getSex());
                user.setAddress(userInfo.getAddress());
                user.setEmail(userInfo.getEmail());
                user.setSourceType(userInfo.getSourceType());
                user.setMobile(userInfo.getMobile());
                user.setUserType(BonConstants.UserType.parseType(userInfo.getUserType()));
                user.setCompany(userInfo.getCompanyName());
                user.setPostion(userInfo.getCompanyDuty());
                user.setCommonFriendNum(userInfo.getCommonFriendNum());
                user.setUserLabel(userInfo.getLabels());
                user.setFriendRelation(userInfo.getRelationType());
                user.setAttention(userInfo.isSubscribe());
                user.setAvatarImage(userInfo.getImages());
                user.setCompanyVIP(userInfo.getCompanyType() == 1);
                user.setMallType((userInfo.getMallType()));
                user.setCompanyId(userInfo.getCompanyId());
                user.setCompanyIcon(userInfo.getReserved1());
                user.setCompanyDesc(userInfo.getReserved2());
                user.setSignature(userInfo.getUserDes());
                user.setApproveNum(userInfo.getAcceptedNums());
                user.setSendResourceNum(userInfo.getQuestionNums());
                user.setAnswerQuestionNum(userInfo.getAnswerQuestionNums());
                user.setResourceZanNum(userInfo.getShareZanNums());
                // The server status is used as an ordinal into AuthState, so it must lie in
                // 0..values().length-1.
                user.setIsAuth(BonConstants.AuthState.values()[userInfo.getAuthenticationStatus()]);
                user.setCurrentAppVersion(userInfo.getLastLoginAppVersion());
                // save user
                SyncConfig dlUser = new SyncConfig();
                dlUser.setTitle(userInfo.getUid());
                // The cached nickname prefers the remark over the user name, so the offline branch
                // shows the remark when one was set.
                dlUser.setTag(CommonUtils.isNullOrEmpty(userInfo.getRemark()) ? userInfo.getUserName() : userInfo.getRemark());
                dlUser.setAuthor(userInfo.getAvatarUrl());
                dlUser.setVisible(userInfo.isFriend());
                dlUser.setVersionCode(userInfo.getFriendNum());
                dlUser.setMaxItems(userInfo.getPictureNum());
                dlUser.setCategory(userInfo.getSex());
                dlUser.setCursor(userInfo.getAddress());
                dlUser.setSubtitle(userInfo.getEmail());
                dlUser.setTimeout(userInfo.getUserType());
                dlUser.setLink(userInfo.getCompanyName());
                dlUser.setLocation(userInfo.getCompanyDuty());
                dlUser.setOwnerId(userInfo.getLabels());
                dlUser.setRemark(userInfo.getRelationType());
                dlUser.setWeight(userInfo.getCommonFriendNum());
                dlUser.setEnabled(userInfo.isSubscribe());
                dlUser.setPageNo(userInfo.getCompanyType());
                dlUser.setTotal(userInfo.getMallType());
                dlUser.setKeyword(userInfo.getCompanyId());
                dlUser.setRegion(userInfo.getReserved1());
                dlUser.setLanguage(userInfo.getReserved2());
                dlUser.setToken(userInfo.getUserDes());
                dlUser.setSortMode(userInfo.getAcceptedNums());
                dlUser.setLimit(userInfo.getQuestionNums());
                dlUser.setOffset(userInfo.getAnswerQuestionNums());
                dlUser.setRetryCount(userInfo.getShareZanNums());
                dlUser.setFlags(userInfo.getAuthenticationStatus());
                // Each successful remote fetch overwrites the cached row for that uid, so the
                // offline branch later returns the last data seen online.
                localUserDao.saveUser(dlUser);
            } else {
                needLocal = true;
            }
        } catch (Exception ignored) {
            needLocal = true;
        }

        if (needLocal) {
            SyncConfig user2 = localUserDao.getUser(targetUid);
            if (user2 == null) {
                throw new AppException(context.getString(R.string.netconnecterror));
            }
            // The offline view is partial: sex, address, email, mobile, source type, app version
            // and avatar images are not cached in this mapping and stay unset.
            user = new UserVO();
            user.setUserId(user2.getTitle());
            user.setNickName(user2.getTag());
            user.setAvatarUrl(user2.getAuthor());
            user.setFriend(user2.isVisible());
            user.setFriendNum(user2.getVersionCode());
            user.setSelfShareNum(user2.getMaxItems());
            user.setCompany(user2.getLink());
            user.setPostion(user2.getLocation());
            user.setUserLabel(user2.getOwnerId());
            user.setCommonFriendNum(user2.getWeight());
            user.setFriendRelation(user2.getRemark());
            user.setAttention(user2.isEnabled());
            user.setCompanyVIP(user2.getPageNo() == 1);
            user.setMallType((user2.getTotal()));
            user.setCompanyId(user2.getKeyword());
            user.setCompanyIcon(user2.getRegion());
            user.setCompanyDesc(user2.getLanguage());
            user.setSignature(user2.getToken());
            user.setApproveNum(user2.getSortMode());
            user.setSendResourceNum(user2.getLimit());
            user.setAnswerQuestionNum(user2.getOffset());
            user.setResourceZanNum(user2.getRetryCount());
            user.setIsAuth(BonConstants.AuthState.values()[user2.getFlags()]);
        }

        return user;
    }

    /**
     * @param opposite
     * @throws JSONException
     */
    public void sendFriendRequest(String opposite, int requestType) throws JSONException {
        // Uses the current user's id as the title, blanking the placeholder "0", and prefixes the
        // identify id with "TEL：". The request is then submitted as feedback type 1 with the
        // caller's requestType.
        Master master = userDao.getMaster();
        String title = master.getUserId();
        String mobile = master.getIdentifyId();
        if ("0".equals(title)) {
            title = "";
        }

        if (!CommonUtils.isNullOrEmpty(mobile)) {
            mobile = "TEL：" + mobile;
        }

        userRemote.submitFeedback(opposite, mobile, title, 1, requestType, userDao.getToken());
    }

    /**
     * @param opposite 对方手机号或QQ号
     * @throws JSONException
     */
    public void sendContactRequest(String title, String opposite) throws JSONException {
        // The placeholder id "0" is sent as an empty string.
        String myId = userDao.getMasterId();
        if ("0".equals(myId)) {
            myId = "";
        }

        if (!CommonUtils.isNullOrEmpty(opposite)) {
            // Classifies the contact string. Anything shorter than 11 characters is tagged as QQ.
            // Longer strings are tagged TEL only if the whole string matches the 11-character
            // mobile pattern, so "13812345678" becomes "TEL：13812345678" while a 12-digit string
            // falls back to QQ.
            if (opposite.length() < 11) {
                // QQ
                opposite = "QQ：" + opposite;
            } else {
                Pattern p = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
                Matcher m = p.matcher(opposite);
                if (m.find()) {
                    // 手机号
                    opposite = "TEL：" + opposite;
                } else {
                    opposite = "QQ：" + opposite;
                }
            }
        }

        // Submitted with type 0 and request type 0, which distinguishes it from
        // sendFriendRequest's type 1.
        userRemote.submitFeedback(title, opposite, myId, 0, 0, userDao.getToken());
    }

    /**
     * 保存已选标签
     *
     * @param labels
     */
    public void saveUserLabels(List<UserLabelVO> labels) {
        // Replaces the whole chosen-label table; only each label's id is kept, which is all
        // getLocalUserLabels can return.
        userLabelDao.clearChoosePreferences();
        for (UserLabelVO vo : labels) {
            Preference preference = new Preference();
            preference.setValue(vo.getId());
            userLabelDao.saveChoosePreference(preference);
        }
    }

    public void setSwitchState(boolean on) {
        // The flag is persisted before the JPush call, so isSwitchOn reflects the request even if
        // the push service call does nothing.
        settingsDao.saveSwitchState(on);
        // 开关推送
        if (on) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.stopPush(context);
        }
    }

    /**
     * 获取用户主页面信息
     *
     * @return
     * @throws JSONException
     */
    public CardVO getUserProfileImages(String userId) throws JSONException {
        CardVO card = null;
        // Builds a card from the remote item's user summary, type, id, time and images. A null
        // item returns null.
        FeedItem2 item = userRemote.getAuthInfo(userDao.getToken(), userId);
        if (item != null) {
            card = new CardVO();
            UserVO userVO = new UserVO();
            userVO.setUserId(item.getUser().getUid());
            userVO.setNickName(item.getUser().getUserName());
            userVO.setAvatarUrl(item.getUser().getAvatarUrl());
            userVO.setCompany(item.getUser().getCompanyName());
            userVO.setPostion(item.getUser().getCompanyDuty());
            card.setUser(userVO);
            card.setTitle(item.getMaterialType());
            card.setPosition(item.getItemId());
            card.setTimestamp(item.getDateTime());
            ImageUrlVO thumb = new ImageUrlVO();
            // The images array is read by position as small, mid and big, so it must hold at least
            // three entries.
            thumb.setSmallUrl(item.getImages()[0]);
            thumb.setMidUrl(item.getImages()[1]);
            thumb.setBigUrl(item.getImages()[2]);
            card.setCover(thumb);
        }

        return card;
    }

    /**
     * 上传认证资料
     *
     * @param localPath
     * @param type
     * @throws JSONException
     */
    public void uploadImage(String localPath, int type) throws JSONException {
        // Nothing happens if localPath does not exist. The name must contain a dot, because the
        // extension is stripped with lastIndexOf; without one, substring(0, -1) throws.
        File file = new File(localPath);
        if (file.exists()) {
            String name = file.getName().substring(0, file.getName().lastIndexOf("."));
            File file2 = new File(BonConstants.CACHE_DIR, localPath);
            // has compressed?
            if (!file2.exists()) {
                Bitmap bitmap = CommonUtils.loadCompressedBitmap(localPath);
                // read degree
                int degree = ImageUtils.readExifOrientation(localPath);
                if (degree != 0) {
                    bitmap = ImageUtils.rotateBitmap(bitmap, degree);
                }

                file2 = CommonUtils.saveBitmap(bitmap, BonConstants.CACHE_DIR + name);

                // The bitmap is recycled once saved to free its pixel memory; the null check
                // covers a load that returned nothing.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            // The upload response object is tagged with the verification type and sent as a
            // one-element JSON array in the commit call.
            JSONObject j = userRemote.uploadPic(null, file2, userDao.getToken());
            j.put("type", type);

            JSONArray list = new JSONArray();
            list.put(j);

            userRemote.commitAuthInfo(list.toString(), userDao.getToken());
        }
    }

    /**
     * 保存用户的标签
     *
     * @param labels
     * @throws JSONException
     */
    public void uploadLabels(List<UserLabelVO> labels) throws JSONException {
        // Unlike updateProfile, the trailing comma is kept, so ids 3 and 7 are sent as "3,7,". A
        // null list throws here.
        StringBuilder sb = new StringBuilder();
        for (UserLabelVO label : labels) {
            sb.append(label.getId()).append(",");
        }

        userRemote.savePreference(sb.toString(), userDao.getToken());
        // save local
        saveUserLabels(labels);
    }

    /**
     * 保存用户的自动登录状态
     *
     * @param autoLogin
     */
    public void setAutoLogin(boolean autoLogin) {
        // The same flag is read by hasLoggedIn, so turning auto-login off also makes hasLoggedIn
        // report false.
        userDao.setUserInfoComplete(autoLogin);
    }

    public boolean syncUserInfo() throws JSONException {
        boolean result = false;
        Master master = userDao.getMaster();
        // Reads the stored token, so a Master must already be saved. The response map carries the
        // profile under "userInfo" and the labels under "list".
        Map<String, Object> profiles = userRemote.getUserInfo(master.getToken());
        UserProfile profile = (UserProfile) profiles.get("userInfo");
        // save locally
        try {
            // The new Master takes identity fields from the server but keeps the existing token,
            // refresh token and expiry, so syncing never changes the session.
            Master master2 = new Master(profile.getUid(), profile.getUserName(), profile.getMobile(), profile.getAvatarUrl(), master.getToken(), master.getRefreshToken(), master.getTokenExpiresIn(), profile.getPoint());
            userDao.saveMaster(master2);
            SyncConfig dlUser = new SyncConfig();
            dlUser.setTitle(profile.getUid());
            dlUser.setTag(profile.getUserName());
            dlUser.setToken(profile.getUserDes());
            dlUser.setCoverUrl(profile.getQq());
            dlUser.setCategory(profile.getSex());
            dlUser.setAuthor(profile.getAvatarUrl());
            dlUser.setSource(profile.getBirthday());
            dlUser.setSubtitle(profile.getEmail());
            dlUser.setLink(profile.getCompanyName());
            dlUser.setLocation(profile.getCompanyDuty());
            dlUser.setCursor(profile.getAddress());
            dlUser.setMaxItems(profile.getPictureNum());
            dlUser.setTimeout(profile.getUserType());
            dlUser.setDeviceId(userDao.getMasterId());
            dlUser.setKeyword(profile.getCompanyId());
            dlUser.setPageNo(profile.getCompanyType());
            dlUser.setTotal((profile.getMallType()));
            dlUser.setSortMode(profile.getAcceptedNums());
            dlUser.setLimit(profile.getQuestionNums());
            dlUser.setOffset(profile.getAnswerQuestionNums());
            dlUser.setRetryCount(profile.getShareZanNums());
            dlUser.setFlags(profile.getAuthenticationStatus());
            localUserDao.saveUser(dlUser);
            // labels
            List<Label> list = (List<Label>) profiles.get("list");
            // The label table is replaced only when the server sent labels; an empty list keeps
            // the old ones.
            if (!CommonUtils.isListEmpty(list)) {
                labelDao.clearLabels();
                for (Label label : list) {
                    CountInfo info = new CountInfo();
                    info.setName(label.getId());
                    info.setCode(label.getLabelName());
                    info.setOrder(label.getSelected());
                    info.setCount(label.getLabelType());
                    labelDao.saveLabel(info);
                }
            }
            // choose labels
            userLabelDao.clearChoosePreferences();
            List<Preference> preferences = profile.getInterestHalls();
            if (!CommonUtils.isListEmpty(preferences)) {
                for (Preference preference : preferences) {
                    userLabelDao.saveChoosePreference(preference);
                }
            }

            // The method either returns true or throws: remote JSON errors propagate, and local
            // save errors become AppException.
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new AppException("保存信息异常！");
        }

        return result;
    }

    /**
     * 上传并匹配通讯录列表
     *
     * @return
     * @throws JSONException
     */
    public int uploadContacts(boolean isReset) throws JSONException {
        // An empty contact list is reported as a permissions problem. The server mode is 1 for a
        // reset upload and 2 otherwise, and the server's count is returned unchanged.
        ContactsHelper helper = new ContactsHelper(context);
        List<Channel> list = helper.loadLocalContacts();
        if (CommonUtils.isListEmpty(list)) {
            throw new AppException("请检查通讯录权限是否开启");
        }
        JSONArray array = helper.toJsonArray(list);
        return userRemote.uploadContacts(isReset ? 1 : 2, array.toString(), userDao.getToken());
    }

    /**
     * 获取个人资料
     *
     * @return
     */
    public UserExtraVO getProfile() {
        // Reads the cached record with the same field mapping updateUserInfo and syncUserInfo
        // write. With no cached record, an empty view object is returned rather than null.
        String uid = userDao.getMasterId();
        SyncConfig user = localUserDao.getUser(uid);
        UserExtraVO vo = new UserExtraVO();
        if (user != null) {
            vo.setAvatarUrl(user.getAuthor());
            vo.setNickName(user.getTag());
            vo.setQq(user.getCoverUrl());
            vo.setSex(user.getCategory());
            vo.setBirthday(user.getSource());
            vo.setEmail(user.getSubtitle());
            vo.setCompany(user.getLink());
            vo.setPosition(user.getLocation());
            vo.setAddress(user.getCursor());
            vo.setUserType(BonConstants.UserType.parseType(user.getTimeout()));
        }

        return vo;
    }

    /**
     * 获取当前登录账号
     *
     * @return
     */
    public UserVO getCurrentUser() {
        // A missing Master yields an empty UserVO; the user type is filled only when a cached
        // record exists for the stored user id.
        UserVO user = new UserVO();

        Master master = userDao.getMaster();
        if (master != null) {
            user.setAvatarUrl(master.getAvatarUrl());
            user.setNickName(master.getNickName());
            user.setPoint(master.getPoint());
            SyncConfig dlUser = localUserDao.getUser(master.getUserId());
            if (dlUser != null) {
                user.setUserType(BonConstants.UserType.parseType(dlUser.getTimeout()));
            }
        }

        return user;
    }

    public UserVO getCurrentUserDetail() {
        UserVO user = new UserVO();

        Master master = userDao.getMaster();
        if (master != null) {
            user.setUserId(master.getUserId());
            user.setAvatarUrl(master.getAvatarUrl());
            user.setNickName(master.getNickName());
            user.setPoint(master.getPoint());
            SyncConfig dlUser = localUserDao.getUser(master.getUserId());
            // Without a cached record, only the Master fields are returned.
            if (dlUser == null) {
                return user;
            }
            user.setUserType(BonConstants.UserType.parseType(dlUser.getTimeout()));
            user.setCompany(dlUser.getLink());
            user.setPostion(dlUser.getLocation());
            user.setCompanyVIP(dlUser.getPageNo() == 1);
            user.setMallType((dlUser.getTotal()));
            user.setCompanyId(dlUser.getKeyword());
            user.setUserLabel(dlUser.getOwnerId());
            user.setApproveNum(dlUser.getSortMode());
            user.setSendResourceNum(dlUser.getLimit());
            user.setAnswerQuestionNum(dlUser.getOffset());
            user.setResourceZanNum(dlUser.getRetryCount());
            // The stored flags value indexes AuthState and must be a valid ordinal.
            user.setIsAuth(BonConstants.AuthState.values()[dlUser.getFlags()]);
        }

        return user;
    }

    public Master getMaster() {
        return userDao.getMaster();
    }

    public void uploadLog() {
        // Appends a device snapshot for the stored identify id to the log file. The log is read,
        // cleared and uploaded only when online and not on 2G; an empty log sends nothing.
        String mobile = userDao.getMaster().getIdentifyId();
        JSONObject log = CommonUtils.buildUploadJson(context, mobile);
        if (log != null) {
            FileLogger.appendLog(log.toString());
        }

        if (CommonUtils.isNetworkConnected(context) && !CommonUtils.isTwoGNetwork(context)) {
            String content = FileLogger.readAndClearLog();
            if (!CommonUtils.isNullOrEmpty(content)) {
                userRemote.uploadLog(content);
            }
        }
    }

    /**
     * When online, the server's sign-in answer is returned directly. If that call throws, or when
     * offline, the method falls back to the local stamp: true only when a non-zero timestamp was
     * saved on the current calendar day. For example, a stamp from yesterday returns false.
     */
    public boolean needsRefresh() {
        if (CommonUtils.isNetworkConnected(context)) {
            try {
                String uid = userDao.getMasterId();
                return userRemote.isSignedIn(uid, userDao.getToken());
            } catch (Exception ignored) {
            }
        }

        // local
        long lastActiveTime = userDao.getSignState();
        if (lastActiveTime != 0 && !isDifferentDay(lastActiveTime)) {
            return true;
        }

        return false;
    }

    public void uploadDebugLog() {
        // Uses the same connection rule as uploadLog, but reads the separate error log and sends
        // it to the error endpoint.
        if (CommonUtils.isNetworkConnected(context) && !CommonUtils.isTwoGNetwork(context)) {
            String content = FileLogger.readAndClearErrorLog();
            if (!CommonUtils.isNullOrEmpty(content)) {
                userRemote.uploadErrorLog(content);
            }
        }
    }

    public boolean loginIM() {
        FileLogger.appendSelfLog("checkLoginState: " + !CommonUtils.isNullOrEmpty(userDao.getToken()));
        boolean isLogin = false;
        // Returns true whenever a token is stored, even before the IM login finishes, because that
        // login runs asynchronously and its result is not waited for.
        if (!CommonUtils.isNullOrEmpty(userDao.getToken())) {
            isLogin = true;
            // IM login runs only when the client has no current user info. The IM password is
            // derived from the user id through PasswordUtils, so both are fixed per account.
            if (JMessageClient.getMyInfo() == null) {
                final String userId = userDao.getMasterId();
                JMessageClient.login(userId, PasswordUtils.encrypt(userId), new BasicCallback() {

                    @Override
                    public void gotResult(final int status, final String desc) {
                        // Status 0 marks success, after which the user's IM profile is fetched
                        // with no callback.
                        if (status == 0) {
                            JMessageClient.getUserInfo(userId, null);
                        }
                    }
                });
            }
        }

        return isLogin;
    }

    public void saveLastActiveTime() {
        userDao.saveSignState(System.currentTimeMillis());
    }

    /**
     * 注销
     */
    public boolean logout() {
        // Resets both message counters and logs out of IM before clearing tokens; the returned
        // flag is clearTokens' result.
        settingsDao.setSystemMsgNum(0);
        settingsDao.setTodoMsgNum(0);
        JMessageClient.logout();
        // clear session & data
        return userDao.clearTokens();
    }

    /**
     * Rebuilds label views from CountInfo rows using the shared mapping, where order==1 means
     * selected. An empty table returns null rather than an empty list.
     */
    public List<UserLabelVO> getLocalLabels() {
        List<UserLabelVO> labels = null;
        List<CountInfo> list = labelDao.getAllLabels();
        if (!CommonUtils.isListEmpty(list)) {
            labels = new ArrayList<>();
            for (CountInfo info : list) {
                UserLabelVO vo = new UserLabelVO();
                vo.setId(info.getName());
                vo.setLabelName(info.getCode());
                vo.setLabelType(info.getCount());
                vo.setSelected(info.getOrder() == 1);
                labels.add(vo);
            }
        }

        return labels;
    }

    /**
     * Same mapping as getLocalLabels, but reads only the rows the label DAO reports as selected;
     * returns null when there are none.
     */
    public List<UserLabelVO> getLocalDiyLabels() {
        List<UserLabelVO> labels = null;
        List<CountInfo> list = labelDao.getSelectedLabels();
        if (!CommonUtils.isListEmpty(list)) {
            labels = new ArrayList<>();
            for (CountInfo info : list) {
                UserLabelVO vo = new UserLabelVO();
                vo.setId(info.getName());
                vo.setLabelName(info.getCode());
                vo.setLabelType(info.getCount());
                vo.setSelected(info.getOrder() == 1);
                labels.add(vo);
            }
        }

        return labels;
    }

    public boolean isSwitchOn() {
        return settingsDao.isNotificationOn();
    }

    public boolean hasLoggedIn() {
        return userDao.isUserInfoComplete();
    }

    /**
     * Returns the value of the settings getMaxLabels entry.
     */
    public int getUnreadMessageCount() {
        return settingsDao.getMaxLabels();
    }

    /**
     * Sends the local contacts and gets back the profiles the server reports as not in the system,
     * keeping name, mobile and avatar. A null server list returns null, and empty contacts throw.
     */
    public List<UserVO> getContacts() throws JSONException {
        List<UserVO> result = null;
        ContactsHelper helper = new ContactsHelper(context);
        List<Channel> list = helper.loadLocalContacts();
        if (CommonUtils.isListEmpty(list)) {
            throw new AppException("请检查通讯录权限是否开启");
        }
        String array = helper.toJsonArray(list).toString();
        List<UserProfile> profiles = userRemote.getUsersNotInSystem(userDao.getToken(), array);
        if (profiles != null) {
            result = new ArrayList<>();
            for (UserProfile profile : profiles) {
                UserVO user = new UserVO();
                user.setNickName(profile.getUserName());
                user.setMobile(profile.getMobile());
                user.setAvatarUrl(profile.getAvatarUrl());
                result.add(user);
            }
        }

        return result;
    }

    public void setContactsSynced() {
        // Contact sync state is kept in the settings start-picture flag, which isContactsSynced
        // reads back.
        settingsDao.setStartPictureState(true);
    }

    public boolean isContactsSynced() {
        return settingsDao.isStartPictureState();
    }

    /**
     * Returns views carrying only the id, since that is all saveUserLabels and syncUserInfo store;
     * null when no labels are chosen.
     */
    public List<UserLabelVO> getLocalUserLabels() {
        List<UserLabelVO> labels = null;
        List<Preference> list = userLabelDao.getChoosePreferences();
        if (!CommonUtils.isListEmpty(list)) {
            labels = new ArrayList<>();
            for (Preference preference : list) {
                UserLabelVO vo = new UserLabelVO();
                vo.setId(preference.getValue());
                labels.add(vo);
            }
        }

        return labels;
    }

    /**
     * Returns the value of the settings getMaxMyPreferences entry.
     */
    public int getLaunchCount() {
        return settingsDao.getMaxMyPreferences();
    }

    public List<UserVO> getRecommendedUsers() throws JSONException {
        List<UserVO> result = null;
        ContactsHelper helper = new ContactsHelper(context);
        List<Channel> list = helper.loadLocalContacts();
        if (CommonUtils.isListEmpty(list)) {
            throw new AppException("请检查通讯录权限是否开启");
        }
        String array = helper.toJsonArray(list).toString();

        // Same contact upload as getContacts, but asks for contacts who are already
        // friends-in-system and keeps company and duty instead of mobile.
        List<UserProfile> profiles = userRemote.getContactFriends(array, userDao.getToken());
        if (profiles != null) {
            result = new ArrayList<>();
            for (UserProfile profile : profiles) {
                UserVO user = new UserVO();
                user.setNickName(profile.getUserName());
                user.setAvatarUrl(profile.getAvatarUrl());
                user.setCompany(profile.getCompanyName());
                user.setPostion(profile.getCompanyDuty());
                result.add(user);
            }
        }

        return result;
    }

    public void fetchConfig() throws JSONException {
        JSONObject config = userRemote.getBajieUrlInfo();
        // The whole config JSON is cached before anything else, so getActivityConfig can read it
        // offline. When a "url" key exists, its image is downloaded under the MD5 of that URL.
        settingsDao.setADInfo(config.toString());
        if (config.has("url")) {
            String url = config.getString("url");
            CommonUtils.downloadImage(url, Md5Hasher.md5(url));
        }
    }

    public FormFieldVO getActivityConfig() throws JSONException {
        FormFieldVO result = null;
        String config = settingsDao.getADInfo();
        // Returns null when no config is cached. Every key is optional, and integer flags count as
        // true only when equal to 1. The fields are mapped as url→summary, name→title,
        // detailUrl→subtitle, shareUrl→hint, isCanShare→editable, isOpenBlank→selected,
        // isValid→required and type→visible.
        if (!CommonUtils.isNullOrEmpty(config)) {
            result = new FormFieldVO();
            JSONObject json = new JSONObject(config);
            if (json.has("url")) {
                result.setSummary(json.getString("url"));
            }
            if (json.has("name")) { // title
                result.setTitle(json.getString("name"));
            }
            if (json.has("detailUrl")) {
                result.setSubtitle(json.getString("detailUrl"));
            }
            if (json.has("shareUrl")) {
                result.setHint(json.getString("shareUrl"));
            }
            if (json.has("isCanShare")) {
                result.setEditable(json.getInt("isCanShare") == 1);
            }
            if (json.has("isOpenBlank")) {
                result.setSelected(json.getInt("isOpenBlank") == 1);
            }
            if (json.has("isValid")) {
                result.setRequired(json.getInt("isValid") == 1);
            }
            if (json.has("type")) {
                result.setVisible(json.getInt("type") == 1);
            }
        }

        return result;
    }
}
