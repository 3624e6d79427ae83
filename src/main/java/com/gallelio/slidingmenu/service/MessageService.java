/*
 * Loads social-stream data for the signed-in account from the StreamRO and QuestionRO remote
 * objects, caches it through the DAO fields, and turns remote models or cached cursors into UI VO
 * objects. The data covers feed posts, favorites, own shares, per-user streams, question posts,
 * notification messages, group events and hall categories. Several read methods try the network
 * first and fall back to the local cache, and turn an empty fallback into an AppException carrying
 * the network-error string. Every cached row is stamped with userDao.getMasterId(), and each
 * poster, forwarder or root author is saved as a SyncConfig profile so that later cursor reads can
 * rebuild user details by id. Detail data is written by fetchFeed in a crossed field layout that
 * loadFeedLocal reads back in the same way, so the two must change together.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageUtils;
import com.gallelio.slidingmenu.dao.PreferenceDao;
import com.gallelio.slidingmenu.dao.QuestionDao;
import com.gallelio.slidingmenu.dao.StreamDao;
import com.gallelio.slidingmenu.dao.StreamDetailDao;
import com.gallelio.slidingmenu.dao.UserDao;
import com.gallelio.slidingmenu.dao.entity.FavoriteEntity;
import com.gallelio.slidingmenu.dao.entity.LoginCredential;
import com.gallelio.slidingmenu.dao.entity.Master;
import com.gallelio.slidingmenu.dao.entity.MessageEntity;
import com.gallelio.slidingmenu.dao.entity.Question;
import com.gallelio.slidingmenu.dao.entity.Stream;
import com.gallelio.slidingmenu.dao.entity.StreamDetail;
import com.gallelio.slidingmenu.dao.entity.SyncConfig;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.QuestionRO;
import com.gallelio.slidingmenu.remote.StreamRO;
import com.gallelio.slidingmenu.remote.model.Comment2;
import com.gallelio.slidingmenu.remote.model.FeedItem;
import com.gallelio.slidingmenu.remote.model.GroupRequest;
import com.gallelio.slidingmenu.remote.model.IdName;
import com.gallelio.slidingmenu.remote.model.Message2;
import com.gallelio.slidingmenu.remote.model.Post;
import com.gallelio.slidingmenu.remote.model.QuestionPost;
import com.gallelio.slidingmenu.remote.model.Request;
import com.gallelio.slidingmenu.ui.vo.ConfigEntryVO;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.gallelio.slidingmenu.ui.vo.GroupNoticeVO;
import com.gallelio.slidingmenu.ui.vo.GroupVO;
import com.gallelio.slidingmenu.ui.vo.ImageUrlVO;
import com.gallelio.slidingmenu.ui.vo.MessageVO;
import com.gallelio.slidingmenu.ui.vo.RequestVO;
import com.gallelio.slidingmenu.ui.vo.ResourceVO;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service facade over remote calls and local caches. userDao, settingsDao and context come from
 * DataService; userDao supplies the token for every remote call and the master id that scopes
 * every cached row.
 */
public class MessageService extends DataService {
    /**
     * Remote source for streams, favorites, shares, messages, group events, picture upload and
     * hall categories.
     */
    private StreamRO streamRemote;
    /**
     * Local store for stream rows, favorites and messages; its transaction methods are used only
     * by cancelShare.
     */
    private StreamDao messageDao;
    /**
     * Cache of user profiles held as SyncConfig rows keyed by user id; it also owns the
     * transactions opened by saveFeeds, saveReplies and saveFeedDetails.
     */
    private UserDao localUserDao;
    /**
     * Local store for the single-item detail rows that fetchFeed writes and loadFeedLocal reads.
     */
    private StreamDetailDao forwardDao;
    /**
     * Local store for question posts written by saveReplies and read as a cursor by
     * getLocalNotices.
     */
    private QuestionDao commentDao;
    private QuestionRO questionRemote;
    /**
     * Holds hall categories as LoginCredential rows, with the id in the username slot and the
     * label name in the password slot.
     */
    private PreferenceDao labelDao;

    /**
     * Each DAO and remote object is built once from the same context, so one instance should be
     * kept per screen instead of being rebuilt for every call.
     */
    public MessageService(Context context) {
        super(context);
        this.streamRemote = new StreamRO(context);
        this.messageDao = new StreamDao(context);
        this.localUserDao = new UserDao(context);
        this.forwardDao = new StreamDetailDao(context);
        this.commentDao = new QuestionDao(context);
        this.questionRemote = new QuestionRO(context);
        this.labelDao = new PreferenceDao(context);
    }

    /**
     * Asks the remote side for every pending event of the given type, starting at offset 0 with
     * Integer.MAX_VALUE as the count so that nothing is paged out. It returns null, not an empty
     * list, when the server sends nothing, so callers must check for null.
     */
    private List<GroupNoticeVO> parseGroups(int eventType) throws JSONException {
        List<GroupNoticeVO> vos = null;
        List<GroupRequest> groups = this.streamRemote.getPendingEvents(0L, Integer.MAX_VALUE, eventType, userDao.getToken());
        if (!CommonUtils.isListEmpty(groups)) {
            vos = new ArrayList<>();
            for (GroupRequest item : groups) {
                // groupVO is created for every item but is only attached in the group branch; a
                // system request leaves gVo with only its request filled.
                GroupNoticeVO gVo = new GroupNoticeVO();
                GroupVO groupVO = new GroupVO();
                // A non-null system request takes priority; such items carry no group, event, deal
                // result or date on gVo itself, only inside the RequestVO.
                if (item.getSystemRequest() != null) {
                    Request request = item.getSystemRequest();
                    RequestVO reqVo = new RequestVO();
                    reqVo.setRequestId(request.getRequestId());
                    reqVo.setUserId(request.getUid());
                    reqVo.setNickName(request.getUserName());
                    reqVo.setCompany(request.getCompanyName());
                    reqVo.setPostion(request.getCompanyDuty());
                    reqVo.setAvatarUrl(request.getAvatarUrl());
                    reqVo.setUserType(BonConstants.UserType.parseType(request.getUserType()));
                    reqVo.setRecommendRelationName(request.getRecommendRelationName());
                    reqVo.setRecommendRelationCode(request.getRecommendRelationType());
                    reqVo.setSourceType(request.getSourceType());
                    reqVo.setRequestContent(request.getRequestContent());
                    reqVo.setDateTime(request.getDateTime());
                    // The request status is used as an ordinal index into DealResult, so status 0
                    // maps to the first constant and a value past the last constant throws
                    // ArrayIndexOutOfBoundsException.
                    reqVo.setDealResult(BonConstants.DealResult.values()[request.getRequestStatus()]);
                    reqVo.setAvatarImage(request.getImages());
                    gVo.setRequest(reqVo);
                } else {
                    groupVO.setId(item.getGroup().getGroupId());
                    groupVO.setGroupName(item.getGroup().getName());
                    groupVO.setDescription(item.getGroup().getDescription());
                    groupVO.setAvatarUrl(item.getGroup().getIconPath());
                    // A JOIN event records the joining user and the request text; an INVITE
                    // records the group owner on the group and only the inviter's nickname. Any
                    // other event type fills just the group fields below.
                    if (item.getGroupEvent() == BonConstants.GroupEvent.JOIN) {
                        UserVO uVo = new UserVO();
                        uVo.setNickName(item.getJoinUser().getUserName());
                        uVo.setUserType(BonConstants.UserType.parseType(item.getJoinUser().getUserType()));
                        uVo.setCompany(item.getJoinUser().getCompanyName());
                        uVo.setPostion(item.getJoinUser().getCompanyDuty());
                        uVo.setUserId(item.getJoinUser().getUid());
                        gVo.setRequestContent(item.getRequestContent());
                        gVo.setJoinUser(uVo);
                    } else if (item.getGroupEvent() == BonConstants.GroupEvent.INVITE) {
                        UserVO uVo = new UserVO();
                        uVo.setNickName(item.getGroup().getOwner().getUserName());
                        uVo.setCompany(item.getGroup().getOwner().getCompanyName());
                        uVo.setPostion(item.getGroup().getOwner().getCompanyDuty());
                        uVo.setUserId(item.getGroup().getOwner().getUid());
                        groupVO.setOnwer(uVo);
                        UserVO userVo = new UserVO();
                        userVo.setNickName(item.getInviter().getUserName());
                        gVo.setInviter(userVo);
                    }

                    // These common fields are set for every group event whatever its type, after
                    // the type-specific branches have run.
                    gVo.setGroup(groupVO);
                    gVo.setGroupEvent(item.getGroupEvent());
                    gVo.setDealResult(item.getDealResult());
                    gVo.setDateTime(item.getDateTime());
                    gVo.setRequestId(item.getRequestId());
                }
                vos.add(gVo);
            }
        }
        return vos;
    }

    /**
     * Builds question entries from a cursor over the question table, reading question_category
     * into key, answer into note and answer_user_name into value. It always returns a list, which
     * is empty for a null or empty cursor, and it closes the cursor itself, so callers must not
     * reuse it.
     */
    private List<ConfigEntryVO> parseMessageCursor(Cursor cursor) throws JSONException {
        List<ConfigEntryVO> vos = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ConfigEntryVO vo = new ConfigEntryVO();
                vo.setDateTime(cursor.getLong(cursor.getColumnIndex("date_time")));
                vo.setForwardId(cursor.getString(cursor.getColumnIndex("forward_id")));
                vo.setCommentNum(cursor.getInt(cursor.getColumnIndex("comment_num")));
                // res_type holds a ResType ordinal, so a stored 2 yields the third constant and an
                // out-of-range value throws.
                vo.setResType(BonConstants.ResType.values()[cursor.getInt(cursor.getColumnIndex("res_type"))]);
                vo.setContent(cursor.getString(cursor.getColumnIndex("content")));
                vo.setKey(cursor.getString(cursor.getColumnIndex("question_category")));
                vo.setNote(cursor.getString(cursor.getColumnIndex("answer")));
                vo.setValue(cursor.getString(cursor.getColumnIndex("answer_user_name")));
                // imgs holds a JSON array of image objects; each element is handed to
                // ImageUrlVO.parseJson, and malformed text raises JSONException out of the whole
                // method.
                String strImgs = cursor.getString(cursor.getColumnIndex("imgs"));
                if (!CommonUtils.isNullOrEmpty(strImgs)) {
                    JSONArray imgsArray = new JSONArray(strImgs);
                    ImageUrlVO[] imgs = new ImageUrlVO[imgsArray.length()];

                    for (int imgJson = 0; imgJson < imgsArray.length(); ++imgJson) {
                        JSONObject object = imgsArray.getJSONObject(imgJson);
                        imgs[imgJson] = new ImageUrlVO().parseJson(object);
                    }

                    vo.setImages(imgs);
                }

                // The owner is rebuilt from the cached profile by the row's uid, so the matching
                // SyncConfig must already have been saved; SyncConfig getters such as title,
                // author and tag carry id, avatar and nickname here.
                SyncConfig userTemp = this.localUserDao.getUser(cursor.getString(cursor.getColumnIndex("uid")));
                UserVO owner = new UserVO();
                owner.setUserId(userTemp.getTitle());
                owner.setAvatarUrl(userTemp.getAuthor());
                owner.setNickName(userTemp.getTag());
                owner.setUserType(BonConstants.UserType.parseType(userTemp.getTimeout()));
                owner.setCompany(userTemp.getLink());
                owner.setPostion(userTemp.getLocation());
                owner.setUserLabel(userTemp.getOwnerId());
                vo.setOwner(owner);
                vos.add(vo);
            }
        }

        // The cursor is closed even when it held no rows; an exception thrown while parsing skips
        // this close.
        if (cursor != null) {
            cursor.close();
        }
        return vos;
    }

    /**
     * Converts cached stream or favorite rows to FeedVO. loadStatus true means a favorites cursor:
     * it reads favorite_id and skips is_my_friend, commentList, zan_user, forward_user and
     * question_category, which only stream cursors carry. The result is never null, and the cursor
     * is closed before returning.
     */
    private List<FeedVO> parseFeedCursor(Cursor cursor, boolean loadStatus) throws JSONException {
        List<FeedVO> vos = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FeedVO vo = new FeedVO();
                if (loadStatus) {
                    vo.setFavoriteId(cursor.getString(cursor.getColumnIndex("favorite_id")));
                }

                vo.setDateTime(cursor.getLong(cursor.getColumnIndex("date_time")));
                vo.setRootDateTime(cursor.getLong(cursor.getColumnIndex("root_date_time")));
                vo.setFromUid(cursor.getString(cursor.getColumnIndex("from_uid")));
                vo.setRootUid(cursor.getString(cursor.getColumnIndex("root_uid")));
                // The owner profile is looked up by the row's uid and must exist; pageNo equal to
                // 1 marks a VIP company, matching the company type that saveFeeds stores there.
                SyncConfig userTemp = this.localUserDao.getUser(cursor.getString(cursor.getColumnIndex("uid")));
                UserVO owner = new UserVO();
                owner.setUserId(userTemp.getTitle());
                owner.setAvatarUrl(userTemp.getAuthor());
                owner.setNickName(userTemp.getTag());
                owner.setUserType(BonConstants.UserType.parseType(userTemp.getTimeout()));
                owner.setCompany(userTemp.getLink());
                owner.setPostion(userTemp.getLocation());
                owner.setUserLabel(userTemp.getOwnerId());
                owner.setCompanyVIP(userTemp.getPageNo() == 1);
                owner.setMallType(userTemp.getTotal());
                owner.setCompanyId(userTemp.getKeyword());
                vo.setOwner(owner);
                // An empty or "0" from_uid means the post was not forwarded, so no lookup is made;
                // a missing profile is tolerated and simply leaves the forwarder fields unset.
                if (!CommonUtils.isNullOrEmpty(vo.getFromUid()) && !"0".equals(vo.getFromUid())) {
                    SyncConfig forward = this.localUserDao.getUser(vo.getFromUid());
                    if (forward != null) {
                        vo.setFromUserAvatar(forward.getAuthor());
                        vo.setFromUserName(forward.getTag());
                        vo.setFromUserType(BonConstants.UserType.parseType(forward.getTimeout()));
                    }
                }

                // The root author is resolved the same way; its name is needed below to prefix the
                // content of posts that are not the user's own.
                if (!CommonUtils.isNullOrEmpty(vo.getRootUid()) && !"0".equals(vo.getRootUid())) {
                    SyncConfig source = this.localUserDao.getUser(vo.getRootUid());
                    if (source != null) {
                        vo.setRootUserAvatar(source.getAuthor());
                        vo.setRootUserName(source.getTag());
                        vo.setRootUserType(BonConstants.UserType.parseType(source.getTimeout()));
                    }
                }

                vo.setForwardId(cursor.getString(cursor.getColumnIndex("forward_id")));
                vo.setRootId(cursor.getString(cursor.getColumnIndex("root_id")));
                // is_mine holds the raw post type saved by saveFeeds, and only the value 1 counts
                // as mine.
                vo.setMine(cursor.getInt(cursor.getColumnIndex("is_mine")) == 1);
                vo.setRootDeleted(cursor.getInt(cursor.getColumnIndex("is_root_delete")) == 1);
                if (!loadStatus) {
                    vo.setMyFriend(cursor.getInt(cursor.getColumnIndex("is_my_friend")) == 1);
                }

                vo.setComment(cursor.getString(cursor.getColumnIndex("comment")));
                vo.setCommentNum(cursor.getInt(cursor.getColumnIndex("comment_num")));
                vo.setForwardNum(cursor.getInt(cursor.getColumnIndex("forward_num")));
                vo.setFavoriteNum(cursor.getInt(cursor.getColumnIndex("favorite_num")));
                vo.setZanNum(cursor.getInt(cursor.getColumnIndex("zan_num")));
                vo.setResType(BonConstants.ResType.values()[cursor.getInt(cursor.getColumnIndex("res_type"))]);
                vo.setNewsId(cursor.getString(cursor.getColumnIndex("news_id")));
                vo.setCatId(cursor.getString(cursor.getColumnIndex("cat_id")));
                vo.setNewsIconUrl(cursor.getString(cursor.getColumnIndex("news_icon_url")));
                vo.setNewsSummary(cursor.getString(cursor.getColumnIndex("news_summary")));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                // Null content is normalised to an empty string so that the branches below never
                // prepend a name to null.
                content = CommonUtils.isNullOrEmpty(content) ? "" : content;
                // For someone else's non-news post the root author's name is prepended in a
                // coloured font tag, so "hi" from Ann becomes "<font color=#5d7eab>Ann:</font>hi".
                // If the content is empty in that case, content stays unset instead of showing a
                // bare name.
                if (!vo.isMine() && vo.getResType() != BonConstants.ResType.NEWS) {
                    if (!CommonUtils.isNullOrEmpty(content)) {
                        vo.setContent("<font color=#5d7eab>" + vo.getRootUserName() + ":</font>" + content);
                    }
                } else {
                    vo.setContent(content);
                }

                // Image JSON is parsed in the same way as in parseMessageCursor; a null or empty
                // column leaves images unset rather than giving an empty array.
                String strImgs = cursor.getString(cursor.getColumnIndex("imgs"));
                if (!CommonUtils.isNullOrEmpty(strImgs)) {
                    JSONArray imgsArray = new JSONArray(strImgs);
                    ImageUrlVO[] imgs = new ImageUrlVO[imgsArray.length()];

                    for (int json = 0; json < imgsArray.length(); ++json) {
                        JSONObject object = imgsArray.getJSONObject(json);
                        imgs[json] = (new ImageUrlVO()).parseJson(object);
                    }

                    vo.setImages(imgs);
                }

                if (!loadStatus) {
                    // commentList is a JSON array of display strings that saveFeeds has already
                    // rendered as HTML, so each element is copied as it stands.
                    String strComments = cursor.getString(cursor.getColumnIndex("commentList"));
                    if (!CommonUtils.isNullOrEmpty(strComments)) {
                        List<String> commentList = new ArrayList<>();
                        JSONArray commentArray = new JSONArray(strComments);

                        for (int commentJson = 0; commentJson < commentArray.length(); ++commentJson) {
                            commentList.add(commentArray.getString(commentJson).toString());
                        }

                        vo.setCommentList(commentList);
                    }

                    // zan_user and forward_user each hold a JSON array of objects with userId and
                    // userName keys, the same shape saveLikeUsers writes; a missing key throws
                    // JSONException.
                    String strZanUsers = cursor.getString(cursor.getColumnIndex("zan_user"));
                    if (!CommonUtils.isNullOrEmpty(strZanUsers)) {
                        JSONArray zanArray = new JSONArray(strZanUsers);
                        List<UserVO> zanUserList = new ArrayList<>();

                        for (int zanJson = 0; zanJson < zanArray.length(); ++zanJson) {
                            JSONObject object = zanArray.getJSONObject(zanJson);
                            UserVO userVo = new UserVO();
                            userVo.setUserId(object.getString("userId"));
                            userVo.setNickName(object.getString("userName"));
                            zanUserList.add(userVo);
                        }

                        vo.setZanUsers(zanUserList);
                    }

                    String strForwardUsers = cursor.getString(cursor.getColumnIndex("forward_user"));
                    if (!CommonUtils.isNullOrEmpty(strForwardUsers)) {
                        JSONArray forwardArray = new JSONArray(strForwardUsers);
                        List<UserVO> forwardUserList = new ArrayList<>();

                        for (int forwardJson = 0; forwardJson < forwardArray.length(); ++forwardJson) {
                            JSONObject object = forwardArray.getJSONObject(forwardJson);
                            UserVO userVo = new UserVO();
                            userVo.setUserId(object.getString("userId"));
                            userVo.setNickName(object.getString("userName"));
                            forwardUserList.add(userVo);
                        }

                        vo.setForwardUsers(forwardUserList);
                    }

                    vo.setQuestionCategory(cursor.getString(cursor.getColumnIndex("question_category")));
                }

                vos.add(vo);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return vos;
    }

    /**
     * Maps remote question posts to ConfigEntryVO with the same field layout that
     * parseMessageCursor uses for cached rows, so both sources render alike. It returns null when
     * the list is empty or null.
     */
    private List<ConfigEntryVO> parseFeedList(List<QuestionPost> posts) throws JSONException {
        List<ConfigEntryVO> vos = null;
        if (!CommonUtils.isListEmpty(posts)) {
            vos = new ArrayList<>();
            for (QuestionPost post : posts) {
                ConfigEntryVO vo = new ConfigEntryVO();
                vo.setForwardId(post.getForwardId());
                vo.setContent(post.getContent());
                vo.setDateTime(post.getDatetime());
                vo.setKey(post.getQuestionCategory());
                vo.setCommentNum(post.getCommentNum());
                vo.setValue(post.getCommentUserName());
                vo.setNote(post.getCommentContent());
                String strImgs = post.getImgs();
                if (!CommonUtils.isNullOrEmpty(strImgs)) {
                    JSONArray jsonArray = new JSONArray(strImgs);
                    ImageUrlVO[] imgs = new ImageUrlVO[jsonArray.length()];

                    for (int index = 0; index < jsonArray.length(); ++index) {
                        JSONObject object = jsonArray.getJSONObject(index);
                        imgs[index] = new ImageUrlVO().parseJson(object);
                    }

                    vo.setImages(imgs);
                }

                // The owner comes straight from the post fields, with no lookup in the local
                // profile cache.
                UserVO owner = new UserVO();
                owner.setUserId(post.getUserId());
                owner.setAvatarUrl(post.getUserAvatar());
                owner.setNickName(post.getUserName());
                owner.setUserType(BonConstants.UserType.parseType(post.getUserType()));
                owner.setCompany(post.getCompanyName());
                owner.setPostion(post.getCompanyDuty());
                owner.setUserLabel(post.getLabels());
                vo.setOwner(owner);
                vos.add(vo);
            }
        }

        return vos;
    }

    /**
     * Caches a page of stream posts and their authors. With isRefresh true the cached streams are
     * cleared first, so a first-page load replaces the cache while later pages are appended.
     * Nothing happens for a null or empty list.
     */
    private void saveFeeds(List<Post> posts, boolean isRefresh) {
        if (!CommonUtils.isListEmpty(posts)) {
            try {
                // The transaction is begun, committed and finished through localUserDao, while the
                // stream rows go through messageDao. finishTransaction runs on every path. Any
                // exception before commitTransaction, including the SQLiteException turned into
                // AppException, skips the commit.
                this.localUserDao.beginTransaction();
                if (isRefresh) {
                    this.messageDao.clearStreams();
                }

                for (Post post : posts) {
                    // The poster's full profile, including company type, mall type and company id,
                    // is saved for every post so that parseFeedCursor can rebuild the owner later.
                    SyncConfig owner = new SyncConfig();
                    owner.setAuthor(post.getUserAvatar());
                    owner.setTitle(post.getUserId());
                    owner.setTag(post.getUserName());
                    owner.setDeviceId(userDao.getMasterId());
                    owner.setTimeout(post.getUserType());
                    owner.setLink(post.getCompanyName());
                    owner.setLocation(post.getCompanyDuty());
                    owner.setOwnerId(post.getLabels());
                    owner.setPageNo(post.getCompanyType());
                    owner.setTotal(post.getMallType());
                    owner.setKeyword(post.getCompanyId());
                    this.localUserDao.saveUser(owner);
                    SyncConfig rootUser;
                    // The forwarder is saved only when it is present and differs from the poster,
                    // so the poster's fuller profile is not overwritten by this shorter one.
                    if (!CommonUtils.isNullOrEmpty(post.getFromUserId()) && !post.getFromUserId().equals(post.getUserId())) {
                        rootUser = new SyncConfig();
                        rootUser.setAuthor(post.getFromUserAvatar());
                        rootUser.setTitle(post.getFromUserId());
                        rootUser.setTag(post.getFromUserName());
                        rootUser.setTimeout(post.getFromUserType());
                        rootUser.setDeviceId(userDao.getMasterId());
                        this.localUserDao.saveUser(rootUser);
                    }

                    // The root author is saved only when it differs from both the forwarder and
                    // the poster. For example, a post by A that forwards B's original saves A and
                    // B, while B reposting B saves only B.
                    if (!CommonUtils.isNullOrEmpty(post.getRootUserId()) && !post.getRootUserId().equals(post.getFromUserId())
                            && !post.getRootUserId().equals(post.getUserId())) {
                        rootUser = new SyncConfig();
                        rootUser.setAuthor(post.getRootUserAvatar());
                        rootUser.setTitle(post.getRootUserId());
                        rootUser.setTag(post.getRootUserName());
                        rootUser.setTimeout(post.getRootUserType());
                        rootUser.setDeviceId(userDao.getMasterId());
                        this.localUserDao.saveUser(rootUser);
                    }

                    Stream message = new Stream();
                    message.setDateTime(post.getDatetime());
                    message.setRootDateTime(post.getRootTime());
                    message.setUserId(post.getUserId());
                    message.setFromUid(post.getFromUserId());
                    message.setRootUid(post.getRootUserId());
                    message.setForwardId(post.getForwardId());
                    message.setRootId(post.getRootId());
                    message.setContent(post.getContent());
                    message.setImgs(post.getImgs());
                    message.setComment(post.getComment());
                    message.setForwardNum(post.getForwardNum());
                    message.setCommentNum(post.getCommentNum());
                    message.setFavoriteNum(post.getFavoriteNum());
                    message.setZanNum(post.getZanNum());
                    message.setIsRootDelete(post.isRootDeleted() ? 1 : 0);
                    message.setMasterId(userDao.getMasterId());
                    // The raw post type is stored as is_mine; readers treat 1 as the user's own
                    // post.
                    message.setIsMine(post.getType());
                    message.setResType(post.getResType());
                    message.setNewsId(post.getNewsId());
                    message.setCatId(post.getCatId());
                    message.setNewsIconUrl(post.getNewsIconUrl());
                    // The news title is stored in the news summary column, which parseFeedCursor
                    // reads back into newsSummary.
                    message.setNewsSummary(post.getNewsTitle());
                    message.setIsMyFriend(post.isFriend() ? 1 : 0);
                    // Comments are rendered to HTML once here and stored as a JSON string array.
                    // Type 1 is a plain comment, "Name:text"; any other type is a reply that names
                    // both the commenter and the replied-to user.
                    if (!CommonUtils.isListEmpty(post.getComments())) {
                        JSONArray commentArray = new JSONArray();

                        for (Comment2 comment : post.getComments()) {
                            if (comment.getType() == 1) {
                                commentArray.put("<font color=#5d7eab>" + comment.getUserDisplayName() + ":</font>" + comment.getContent());
                            } else {
                                commentArray.put("<font color=#5d7eab>"
                                        + comment.getUserDisplayName() + "</font> 回复 <font color=#5d7eab>"
                                        + comment.getReplyDisplayName() + ":</font>" + comment.getContent());
                            }
                        }

                        message.setCommentList(commentArray.toString());
                    }

                    // Liker and forwarder lists are stored as the raw JSON text from the server;
                    // an empty value leaves the column unset.
                    if (!CommonUtils.isNullOrEmpty(post.getUserZans())) {
                        message.setZanUser(post.getUserZans());
                    }

                    if (!CommonUtils.isNullOrEmpty(post.getUserSpreadList())) {
                        message.setForwardUser(post.getUserSpreadList());
                    }

                    message.setQuestionCategory(post.getQuestionCategory());

                    this.messageDao.saveStream(message);
                }

                this.localUserDao.commitTransaction();
            } catch (SQLiteException e) {
                throw new AppException("数据存储异常！");
            } finally {
                this.localUserDao.finishTransaction();
            }
        }

    }

    /**
     * Fetches one stream item by id and group id, caches its owner, its root author and a
     * StreamDetail row, and returns a ResourceVO; it returns null when the server has no item.
     * ResourceVO fields are reused for unrelated data, such as title for the root author's name,
     * subtitle for the root id, digest for the forward id and coverUrl for the root id.
     */
    private ResourceVO fetchFeed(String id, String groupId) throws JSONException {
        ResourceVO vo;
        FeedItem pendingMessage = this.streamRemote.getStreamDetail(id, groupId, userDao.getToken());
        if (pendingMessage != null) {
            SyncConfig owner = new SyncConfig();
            owner.setTitle(pendingMessage.getUserId());
            owner.setAuthor(pendingMessage.getUserAvatar());
            owner.setTag(pendingMessage.getUserName());
            owner.setTimeout(pendingMessage.getUserType());
            owner.setLink(pendingMessage.getCompanyName());
            owner.setLocation(pendingMessage.getCompanyDuty());
            owner.setOwnerId(pendingMessage.getLabels());
            owner.setDeviceId(userDao.getMasterId());
            owner.setPageNo(pendingMessage.getCompanyType());
            owner.setTotal(pendingMessage.getMallType());
            owner.setKeyword(pendingMessage.getCompanyId());
            this.localUserDao.saveUser(owner);
            // The root author is saved without the checks saveFeeds makes, so here it can
            // overwrite the poster's fuller profile when both ids are the same.
            SyncConfig rootUser = new SyncConfig();
            rootUser.setTitle(pendingMessage.getRootUserId());
            rootUser.setAuthor(pendingMessage.getRootUserAvatar());
            rootUser.setTag(pendingMessage.getRootUserName());
            rootUser.setTimeout(pendingMessage.getRootUserType());
            rootUser.setDeviceId(userDao.getMasterId());
            this.localUserDao.saveUser(rootUser);
            // The constructor fills the basic columns in its parameter order; the setter calls
            // that follow then put other payloads into several of those slots.
            StreamDetail msgTemp = new StreamDetail(pendingMessage.getDatetime(), pendingMessage.getUserId(),
                    pendingMessage.getRootTime(), pendingMessage.getRootUserId(), pendingMessage.getForwardId(),
                    pendingMessage.getRootId(), pendingMessage.getContent(), pendingMessage.getImgs(),
                    pendingMessage.getComment(), userDao.getMasterId(), pendingMessage.isRootDeleted() ? 1 : 0,
                    pendingMessage.getType(), pendingMessage.getResType(), pendingMessage.getNewsId(),
                    pendingMessage.getCatId(), pendingMessage.getNewsIconUrl(), pendingMessage.getNewsSummary(),
                    pendingMessage.getTitle());
            // Slots are reused: master id holds article images, isInvited the favourite flag, news
            // icon URL the invitor list, news summary the question category, invitorPlus the
            // spread list, isFavorite the comment count, catId the question-category id,
            // forwardNum the plus content, articleImgs the invitor list and zanNum the invited
            // flag. loadFeedLocal reads each slot back under the same pairing, so both must change
            // together.
            msgTemp.setMasterId(pendingMessage.getArticleImgs());
            msgTemp.setIsInvited(pendingMessage.getIsFavorite());
            msgTemp.setNewsIconUrl(pendingMessage.getInvitor());
            msgTemp.setNewsSummary(pendingMessage.getQuestionCategory());
            msgTemp.setZanUser(pendingMessage.getUserZans());
            msgTemp.setInvitorPlus(pendingMessage.getUserSpreadList());
            msgTemp.setIsFavorite(pendingMessage.getCommentNum());
            msgTemp.setCatId(pendingMessage.getQuestionCategoryId());
            msgTemp.setForwardNum(pendingMessage.getPlusContent());
            msgTemp.setArticleImgs(pendingMessage.getInvitorList());
            msgTemp.setZanNum(pendingMessage.getInvited());
            this.forwardDao.save(msgTemp);
            vo = new ResourceVO();
            vo.setTimestamp(pendingMessage.getDatetime());
            UserVO userVo = new UserVO();
            userVo.setAvatarUrl(pendingMessage.getUserAvatar());
            userVo.setNickName(pendingMessage.getUserName());
            userVo.setUserId(pendingMessage.getUserId());
            userVo.setCompany(pendingMessage.getCompanyName());
            userVo.setPostion(pendingMessage.getCompanyDuty());
            userVo.setUserLabel(pendingMessage.getLabels());
            userVo.setUserType(BonConstants.UserType.parseType(pendingMessage.getUserType()));
            userVo.setCompanyVIP(pendingMessage.getCompanyType() == 1);
            userVo.setMallType(pendingMessage.getMallType());
            userVo.setCompanyId(pendingMessage.getCompanyId());
            vo.setOwner(userVo);
            vo.setLastUpdate(pendingMessage.getRootTime());
            vo.setRemark(pendingMessage.getRootUserAvatar());
            vo.setTitle(pendingMessage.getRootUserName());
            vo.setSubtitle(pendingMessage.getRootUserId());
            vo.setDigest(pendingMessage.getForwardId());
            vo.setCoverUrl(pendingMessage.getRootId());
            vo.setResType(pendingMessage.getResType());
            vo.setNickname(pendingMessage.getNewsId());
            vo.setBadge(pendingMessage.getCatId());
            vo.setVisible(pendingMessage.isRootDeleted());
            vo.setUserType(BonConstants.UserType.parseType(pendingMessage.getRootUserType()));
            // Article images are a JSON array of objects whose key and value pairs are merged into
            // one insertion-ordered map; a key repeated in a later object overwrites the earlier
            // value.
            if (!CommonUtils.isNullOrEmpty(pendingMessage.getArticleImgs())) {
                LinkedHashMap<String, String> friends = new LinkedHashMap<>();
                JSONArray jo = new JSONArray(pendingMessage.getArticleImgs());

                for (int friend = 0; friend < jo.length(); ++friend) {
                    JSONObject json = jo.getJSONObject(friend);
                    Iterator<String> label = json.keys();

                    while (label.hasNext()) {
                        String key = label.next();
                        friends.put(key, json.getString(key));
                    }

                    vo.setTags(friends);
                }
            }
            vo.setExtra(pendingMessage.getNewsIconUrl());
            vo.setSummary(pendingMessage.getNewsSummary());
            vo.setAddress(pendingMessage.getTitle());

            // A type-2 item that is not long text has the root author's name prepended in a
            // coloured tag; every other item shows the raw content.
            if (pendingMessage.getType() == 2 && pendingMessage.getResType() != BonConstants.ResType.LONG_TEXT) {
                vo.setShareUrl("<font color=#507daf>" + pendingMessage.getRootUserName() + "</font>:" + pendingMessage.getContent());
            } else {
                vo.setShareUrl(pendingMessage.getContent());
            }

            if (!CommonUtils.isNullOrEmpty(pendingMessage.getImgs())) {
                JSONArray imgsArray = new JSONArray(pendingMessage.getImgs());
                ImageUrlVO[] imgs = new ImageUrlVO[imgsArray.length()];

                for (int i = 0; i < imgsArray.length(); ++i) {
                    imgs[i] = (new ImageUrlVO()).parseJson(imgsArray.getJSONObject(i));
                }

                vo.setImages(imgs);
            }

            vo.setThumbnail(pendingMessage.getComment());
            vo.setVisible(pendingMessage.isRootDeleted());
            vo.setEnabled(pendingMessage.getType() == 1);
            vo.setPinned(pendingMessage.getIsFavorite() == 1);
            // The invitor list becomes the members, with userId, userName, avatarUrl and an int
            // userType required in each object.
            if (!CommonUtils.isNullOrEmpty(pendingMessage.getInvitor())) {
                JSONArray memberArray = new JSONArray(pendingMessage.getInvitor());
                List<UserVO> members = new ArrayList<>();

                for (int i = 0; i < memberArray.length(); ++i) {
                    JSONObject json = memberArray.getJSONObject(i);
                    UserVO member = new UserVO();
                    member.setUserId(json.getString("userId"));
                    member.setNickName(json.getString("userName"));
                    member.setAvatarUrl(json.getString("avatarUrl"));
                    member.setUserType(BonConstants.UserType.parseType(json.getInt("userType")));
                    members.add(member);
                }

                vo.setMembers(members);
            }

            vo.setDescription(pendingMessage.getQuestionCategory());
            // The liker list is exposed as admins and the spread list as fans; both carry only id
            // and name.
            if (!CommonUtils.isNullOrEmpty(pendingMessage.getUserZans())) {
                JSONArray adminArray = new JSONArray(pendingMessage.getUserZans());
                List<UserVO> admins = new ArrayList<>();

                for (int i = 0; i < adminArray.length(); ++i) {
                    JSONObject json = adminArray.getJSONObject(i);
                    UserVO admin = new UserVO();
                    admin.setUserId(json.getString("userId"));
                    admin.setNickName(json.getString("userName"));
                    admins.add(admin);
                }

                vo.setAdmins(admins);
            }

            if (!CommonUtils.isNullOrEmpty(pendingMessage.getUserSpreadList())) {
                JSONArray fanArray = new JSONArray(pendingMessage.getUserSpreadList());
                List<UserVO> fans = new ArrayList<>();

                for (int i = 0; i < fanArray.length(); ++i) {
                    JSONObject json = fanArray.getJSONObject(i);
                    UserVO fan = new UserVO();
                    fan.setUserId(json.getString("userId"));
                    fan.setNickName(json.getString("userName"));
                    fans.add(fan);
                }

                vo.setFans(fans);
            }

            vo.setPageIndex(pendingMessage.getCommentNum());
            vo.setName(pendingMessage.getQuestionCategoryId());
            if (!CommonUtils.isNullOrEmpty(pendingMessage.getInvitorList())) {
                JSONArray friendArray = new JSONArray(pendingMessage.getInvitorList());
                List<UserVO> friends = new ArrayList<>();

                for (int i = 0; i < friendArray.length(); ++i) {
                    JSONObject json = friendArray.getJSONObject(i);
                    UserVO friend = new UserVO();
                    friend.setUserId(json.getString("userId"));
                    friend.setNickName(json.getString("userName"));
                    friend.setAvatarUrl(json.getString("avatarUrl"));
                    friend.setUserType(BonConstants.UserType.parseType(json.getInt("userType")));
                    friends.add(friend);
                }

                vo.setFriends(friends);
            }

            // hidden is true only when the invited flag equals 1.
            vo.setHidden(pendingMessage.getInvited() == 1);
            // Plus content is a JSON array of child entries with dateTime, content and imgs. A
            // child whose imgs string is empty is skipped entirely, and a child whose image array
            // is empty is kept without images.
            if (!CommonUtils.isNullOrEmpty(pendingMessage.getPlusContent())) {
                JSONArray childArray = new JSONArray(pendingMessage.getPlusContent());
                List<ResourceVO> children = new ArrayList<>();

                for (int i = 0; i < childArray.length(); ++i) {
                    JSONObject json = childArray.getJSONObject(i);
                    ResourceVO child = new ResourceVO();
                    child.setTimestamp(json.getLong("dateTime"));
                    child.setShareUrl(json.getString("content"));
                    if (!CommonUtils.isNullOrEmpty(json.getString("imgs"))) {
                        JSONArray childImgs = new JSONArray(json.getString("imgs"));
                        if (!CommonUtils.isJsonArrayEmpty(childImgs)) {
                            ImageUrlVO[] imgs = new ImageUrlVO[childImgs.length()];

                            for (int k = 0; k < childImgs.length(); ++k) {
                                imgs[k] = new ImageUrlVO().parseJson(childImgs.getJSONObject(k));
                            }

                            child.setImages(imgs);
                        }

                        children.add(child);
                    }
                }

                vo.setChildren(children);
            }
        } else {
            vo = null;
        }

        return vo;
    }

    /**
     * Converts remote posts to FeedVO without touching the cache. It always returns a list, which
     * is empty for null input, so callers can return it directly.
     */
    private List<FeedVO> convertFeeds(List<Post> posts) throws JSONException {
        List<FeedVO> vos = new ArrayList<>();
        if (!CommonUtils.isListEmpty(posts)) {
            for (Post post : posts) {
                FeedVO vo = new FeedVO();
                vo.setFavoriteId(post.getFavoritesId());
                vo.setDateTime(post.getDatetime());
                vo.setRootDateTime(post.getRootTime());
                UserVO ownerVO = new UserVO();
                ownerVO.setUserId(post.getUserId());
                ownerVO.setAvatarUrl(post.getUserAvatar());
                ownerVO.setNickName(post.getUserName());
                ownerVO.setUserType(BonConstants.UserType.parseType(post.getUserType()));
                ownerVO.setCompany(post.getCompanyName());
                ownerVO.setPostion(post.getCompanyDuty());
                ownerVO.setUserLabel(post.getLabels());
                ownerVO.setCompanyVIP(post.getCompanyType() == 1);
                ownerVO.setMallType(post.getMallType());
                ownerVO.setCompanyId(post.getCompanyId());
                vo.setOwner(ownerVO);
                vo.setFromUid(post.getFromUserId());
                vo.setFromUserAvatar(post.getFromUserAvatar());
                vo.setFromUserName(post.getFromUserName());
                // Unlike parseFeedCursor, the forwarder and root fields are copied directly even
                // when the ids are empty or "0".
                vo.setFromUserType(BonConstants.UserType.parseType(post.getFromUserType()));
                vo.setRootUid(post.getRootUserId());
                vo.setRootUserAvatar(post.getRootUserAvatar());
                vo.setRootUserName(post.getRootUserName());
                vo.setRootUserType(BonConstants.UserType.parseType(post.getRootUserType()));
                vo.setForwardId(post.getForwardId());
                vo.setRootId(post.getRootId());
                // Only post type 1 counts as mine, the same rule parseFeedCursor applies to
                // is_mine.
                vo.setMine(post.getType() == 1);
                vo.setRootDeleted(post.isRootDeleted());
                vo.setComment(post.getComment());
                vo.setCommentNum(post.getCommentNum());
                vo.setForwardNum(post.getForwardNum());
                vo.setFavoriteNum(post.getFavoriteNum());
                vo.setZanNum(post.getZanNum());
                vo.setResType(post.getResType());
                vo.setNewsId(post.getNewsId());
                vo.setCatId(post.getCatId());
                vo.setNewsIconUrl(post.getNewsIconUrl());
                vo.setNewsSummary(post.getNewsTitle());
                // Uses the same prefix rule as parseFeedCursor, except that null content for
                // someone else's post leaves content unset instead of becoming an empty string.
                if (!vo.isMine() && vo.getResType() != BonConstants.ResType.NEWS) {
                    if (!CommonUtils.isNullOrEmpty(post.getContent())) {
                        vo.setContent("<font color=#5d7eab>" + vo.getRootUserName() + ":</font>" + post.getContent());
                    }
                } else {
                    vo.setContent(post.getContent());
                }

                if (!CommonUtils.isNullOrEmpty(post.getImgs())) {
                    JSONArray imgsArray = new JSONArray(post.getImgs());
                    ImageUrlVO[] imgs = new ImageUrlVO[imgsArray.length()];

                    for (int index = 0; index < imgsArray.length(); ++index) {
                        JSONObject json1 = imgsArray.getJSONObject(index);
                        imgs[index] = (new ImageUrlVO()).parseJson(json1);
                    }

                    vo.setImages(imgs);
                }

                // Renders comments with the same HTML formats saveFeeds stores, so fresh and
                // cached feeds look identical.
                if (!CommonUtils.isListEmpty(post.getComments())) {
                    List<String> commentList = new ArrayList<>();

                    for (Comment2 comment : post.getComments()) {
                        if (comment.getType() == 1) {
                            commentList.add("<font color=#5d7eab>" + comment.getUserDisplayName() + ":</font>" + comment.getContent());
                        } else {
                            commentList.add("<font color=#5d7eab>"
                                    + comment.getUserDisplayName() + "</font> 回复 <font color=#5d7eab>"
                                    + comment.getReplyDisplayName() + ":</font>" + comment.getContent());
                        }
                    }

                    vo.setCommentList(commentList);
                }

                vo.setQuestionCategory(post.getQuestionCategory());
                if (!CommonUtils.isNullOrEmpty(post.getUserZans())) {
                    JSONArray zanArray = new JSONArray(post.getUserZans());
                    List<UserVO> zanUserList = new ArrayList<>();

                    for (int i = 0; i < zanArray.length(); ++i) {
                        JSONObject json = zanArray.getJSONObject(i);
                        UserVO zanUser = new UserVO();
                        zanUser.setUserId(json.getString("userId"));
                        zanUser.setNickName(json.getString("userName"));
                        zanUserList.add(zanUser);
                    }

                    vo.setZanUsers(zanUserList);
                }

                if (!CommonUtils.isNullOrEmpty(post.getUserSpreadList())) {
                    JSONArray forwardArray = new JSONArray(post.getUserSpreadList());
                    List<UserVO> forwardUserList = new ArrayList<>();

                    for (int i = 0; i < forwardArray.length(); ++i) {
                        JSONObject json = forwardArray.getJSONObject(i);
                        UserVO forwardUser = new UserVO();
                        forwardUser.setUserId(json.getString("userId"));
                        forwardUser.setNickName(json.getString("userName"));
                        forwardUserList.add(forwardUser);
                    }

                    vo.setForwardUsers(forwardUserList);
                }

                vo.setMyFriend(post.isFriend());
                vos.add(vo);
            }
        }

        return vos;
    }

    /**
     * Caches question posts and their users in one transaction owned by localUserDao; isRefresh
     * clears the cached questions first. A SQLiteException becomes AppException, and
     * finishTransaction runs on every path.
     */
    private void saveReplies(List<QuestionPost> posts, boolean isRefresh) {
        if (!CommonUtils.isListEmpty(posts)) {
            try {
                this.localUserDao.beginTransaction();
                if (isRefresh) {
                    this.commentDao.clearQuestions();
                }

                for (QuestionPost post : posts) {
                    SyncConfig userProfileTemp = new SyncConfig();
                    userProfileTemp.setAuthor(post.getUserAvatar());
                    userProfileTemp.setTitle(post.getUserId());
                    userProfileTemp.setTag(post.getUserName());
                    userProfileTemp.setDeviceId(userDao.getMasterId());
                    userProfileTemp.setTimeout(post.getUserType());
                    userProfileTemp.setLink(post.getCompanyName());
                    userProfileTemp.setLocation(post.getCompanyDuty());
                    userProfileTemp.setOwnerId(post.getLabels());
                    this.localUserDao.saveUser(userProfileTemp);
                    // The forwarder and root profiles are saved whenever their ids are non-empty,
                    // with no check against the poster's id, so a matching id overwrites the
                    // poster's fuller profile with fewer fields.
                    if (!CommonUtils.isNullOrEmpty(post.getFromUserId())) {
                        userProfileTemp = new SyncConfig();
                        userProfileTemp.setAuthor(post.getFromUserAvatar());
                        userProfileTemp.setTitle(post.getFromUserId());
                        userProfileTemp.setTag(post.getFromUserName());
                        userProfileTemp.setTimeout(post.getFromUserType());
                        userProfileTemp.setDeviceId(userDao.getMasterId());
                        this.localUserDao.saveUser(userProfileTemp);
                    }

                    if (!CommonUtils.isNullOrEmpty(post.getRootUserId())) {
                        userProfileTemp = new SyncConfig();
                        userProfileTemp.setAuthor(post.getRootUserAvatar());
                        userProfileTemp.setTitle(post.getRootUserId());
                        userProfileTemp.setTag(post.getRootUserName());
                        userProfileTemp.setTimeout(post.getRootUserType());
                        userProfileTemp.setDeviceId(userDao.getMasterId());
                        this.localUserDao.saveUser(userProfileTemp);
                    }

                    Question msgTemp = new Question();
                    msgTemp.setUserId(post.getUserId());
                    msgTemp.setDateTime(post.getDatetime());
                    msgTemp.setContent(post.getContent());
                    msgTemp.setImgs(post.getImgs());
                    msgTemp.setCommentNum(post.getCommentNum());
                    msgTemp.setMasterId(userDao.getMasterId());
                    msgTemp.setResType(post.getResType());
                    msgTemp.setForwardId(post.getForwardId());
                    // The Question columns take other values: uid holds the question category,
                    // questionCategory2 the last comment's content and answer the commenter's
                    // name. parseMessageCursor reads them back under its own column names.
                    msgTemp.setUid(post.getQuestionCategory());
                    msgTemp.setQuestionCategory2(post.getCommentContent());
                    msgTemp.setAnswer(post.getCommentUserName());
                    this.commentDao.saveQuestion(msgTemp);
                }

                this.localUserDao.commitTransaction();
            } catch (SQLiteException e) {
                throw new AppException("数据存储异常！");
            } finally {
                this.localUserDao.finishTransaction();
            }
        }

    }

    /**
     * Rebuilds a detail view from the cached StreamDetail row. The lookup key is appId, or
     * lastMsgId when appId is empty, and the result is null when no row exists for the master id.
     * Getter names do not describe contents, because fetchFeed stored other values in those slots.
     */
    private ResourceVO loadFeedLocal(String appId, String lastMsgId) throws JSONException {
        ResourceVO vo = null;
        StreamDetail detail = this.forwardDao.find(userDao.getMasterId(), CommonUtils.isNullOrEmpty(appId) ? lastMsgId : appId);
        if (detail != null) {
            vo = new ResourceVO();
            vo.setTimestamp(detail.getDateTime());
            vo.setLastUpdate(detail.getRootDateTime());
            vo.setSubtitle(detail.getRootUid());
            vo.setDigest(detail.getForwardId());
            vo.setPinned(detail.getIsInvited() == 1);
            vo.setCoverUrl(detail.getRootId());
            vo.setResType(detail.getResType());
            vo.setNickname(detail.getNewsId());
            vo.setBadge(detail.getNewsTitle());
            vo.setExtra(detail.getQuestionCategory());
            vo.setSummary(detail.getPlusContent());
            vo.setAddress(detail.getInvitor());
            if (!CommonUtils.isNullOrEmpty(detail.getImgs())) {
                JSONArray imgs = new JSONArray(detail.getImgs());
                ImageUrlVO[] images = new ImageUrlVO[imgs.length()];

                for (int i = 0; i < imgs.length(); ++i) {
                    images[i] = (new ImageUrlVO()).parseJson(imgs.getJSONObject(i));
                }

                vo.setImages(images);
            }

            vo.setThumbnail(detail.getComment());
            // visible comes from the stored comment-number slot equalling 1 and enabled from
            // is_mine equalling 1; both depend on how fetchFeed filled the row.
            vo.setVisible(detail.getCommentNum() == 1);
            vo.setEnabled(detail.getIsMine() == 1);
            // The owner and root-author profiles saved by fetchFeed must be present, since their
            // fields are read without a null check.
            SyncConfig ownerUser = this.localUserDao.getUser(detail.getUid());
            UserVO ownerVO = new UserVO();
            ownerVO.setUserId(ownerUser.getTitle());
            ownerVO.setNickName(ownerUser.getTag());
            ownerVO.setAvatarUrl(ownerUser.getAuthor());
            ownerVO.setUserType(BonConstants.UserType.parseType(ownerUser.getTimeout()));
            ownerVO.setCompany(ownerUser.getLink());
            ownerVO.setPostion(ownerUser.getLocation());
            ownerVO.setUserLabel(ownerUser.getOwnerId());
            ownerVO.setCompanyVIP(ownerUser.getPageNo() == 1);
            ownerVO.setMallType(ownerUser.getTotal());
            ownerVO.setCompanyId(ownerUser.getKeyword());
            vo.setOwner(ownerVO);
            SyncConfig rootUser = this.localUserDao.getUser(detail.getRootUid());
            vo.setTitle(rootUser.getTag());
            vo.setRemark(rootUser.getAuthor());
            vo.setUserType(BonConstants.UserType.parseType(rootUser.getTimeout()));
            // The master-id slot holds the article-image JSON, which is merged into the tag map in
            // the same way as in fetchFeed.
            if (!CommonUtils.isNullOrEmpty(detail.getMasterId())) {
                LinkedHashMap<String, String> tags = new LinkedHashMap<>();
                JSONArray tagArray = new JSONArray(detail.getMasterId());

                for (int i = 0; i < tagArray.length(); ++i) {
                    JSONObject json = tagArray.getJSONObject(i);
                    Iterator<String> keys = json.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        tags.put(key, json.getString(key));
                    }

                    vo.setTags(tags);
                }
            }

            // Here the name prefix is chosen by enabled (is_mine equal to 1) being false, and
            // missing content becomes an empty string after the prefix.
            if (!vo.isEnabled() && vo.getResType() != BonConstants.ResType.LONG_TEXT) {
                vo.setShareUrl("<font color=#507daf>" + vo.getTitle() + "</font>:"
                        + (!CommonUtils.isNullOrEmpty(detail.getContent()) ? detail.getContent() : ""));
            } else {
                vo.setShareUrl(detail.getContent());
            }

            JSONArray userArray;
            List<UserVO> users;
            // The news-icon-URL slot holds the invitor list and is read back as members, mirroring
            // fetchFeed.
            if (!CommonUtils.isNullOrEmpty(detail.getNewsIconUrl())) {
                userArray = new JSONArray(detail.getNewsIconUrl());
                users = new ArrayList<>();

                for (int i = 0; i < userArray.length(); ++i) {
                    JSONObject json = userArray.getJSONObject(i);
                    UserVO user = new UserVO();
                    user.setUserId(json.getString("userId"));
                    user.setNickName(json.getString("userName"));
                    user.setAvatarUrl(json.getString("avatarUrl"));
                    user.setUserType(BonConstants.UserType.parseType(json.getInt("userType")));
                    users.add(user);
                }

                vo.setMembers(users);
            }

            if (!CommonUtils.isNullOrEmpty(detail.getZanUser())) {
                userArray = new JSONArray(detail.getZanUser());
                users = new ArrayList<>();

                for (int i = 0; i < userArray.length(); ++i) {
                    JSONObject json = userArray.getJSONObject(i);
                    UserVO user = new UserVO();
                    user.setUserId(json.getString("userId"));
                    user.setNickName(json.getString("userName"));
                    users.add(user);
                }

                vo.setAdmins(users);
            }

            if (!CommonUtils.isNullOrEmpty(detail.getInvitorPlus())) {
                userArray = new JSONArray(detail.getInvitorPlus());
                users = new ArrayList<>();

                for (int i = 0; i < userArray.length(); ++i) {
                    JSONObject json = userArray.getJSONObject(i);
                    UserVO user = new UserVO();
                    user.setUserId(json.getString("userId"));
                    user.setNickName(json.getString("userName"));
                    users.add(user);
                }

                vo.setFans(users);
            }

            // pageIndex reads the isFavorite slot, which fetchFeed filled with the comment count;
            // description and name read the question category and its id in the same way.
            vo.setPageIndex(detail.getIsFavorite());
            vo.setDescription(detail.getNewsSummary());
            vo.setName(detail.getCatId());
            if (!CommonUtils.isNullOrEmpty(detail.getArticleImgs())) {
                userArray = new JSONArray(detail.getArticleImgs());
                users = new ArrayList<>();

                for (int i = 0; i < userArray.length(); ++i) {
                    JSONObject json = userArray.getJSONObject(i);
                    UserVO user = new UserVO();
                    user.setUserId(json.getString("userId"));
                    user.setNickName(json.getString("userName"));
                    user.setAvatarUrl(json.getString("avatarUrl"));
                    user.setUserType(BonConstants.UserType.parseType(json.getInt("userType")));
                    users.add(user);
                }

                vo.setFriends(users);
            }

            // The forward-number slot holds the plus-content JSON of child entries, parsed with
            // the same skip rules as in fetchFeed.
            if (!CommonUtils.isNullOrEmpty(detail.getForwardNum())) {
                JSONArray childArray = new JSONArray(detail.getForwardNum());
                List<ResourceVO> children = new ArrayList<>();

                for (int i = 0; i < childArray.length(); ++i) {
                    JSONObject json = childArray.getJSONObject(i);
                    ResourceVO child = new ResourceVO();
                    child.setTimestamp(json.getLong("dateTime"));
                    child.setShareUrl(json.getString("content"));
                    if (!CommonUtils.isNullOrEmpty(json.getString("imgs"))) {
                        JSONArray childImgs = new JSONArray(json.getString("imgs"));
                        if (!CommonUtils.isJsonArrayEmpty(childImgs)) {
                            ImageUrlVO[] imgs = new ImageUrlVO[childImgs.length()];

                            for (int k = 0; k < childImgs.length(); ++k) {
                                imgs[k] = new ImageUrlVO().parseJson(childImgs.getJSONObject(k));
                            }

                            child.setImages(imgs);
                        }

                        children.add(child);
                    }
                }

                vo.setChildren(children);
            }

            // hidden reads the zan-number slot, which holds the invited flag.
            vo.setHidden(detail.getZanNum() == 1);
        }

        return vo;
    }

    /**
     * Fetches up to 20 favorites older than beforeTime, caches them as favorites and converts
     * them. It returns null when the server returns none, and JSON or network errors propagate to
     * the caller.
     */
    private List<FeedVO> fetchFeedsPage(long beforeTime) throws JSONException {
        List<FeedVO> vos = null;
        List<Post> items = this.streamRemote.getFavoriteList(0L, beforeTime, 0, 20, userDao.getToken());
        if (!CommonUtils.isListEmpty(items)) {
            saveFeedDetails(items);
            vos = convertFeeds(items);
        }

        return vos;
    }

    /**
     * Maps notification messages to MessageVO, whose fields hold other data: thumbUrl the message
     * id, content the sender id, path and extension the sender name and avatar, caption the
     * comment, cover and sender the replied user's id and name, and checksum the forward id.
     * convertLocalMessages must keep the same layout. Returns null for empty input.
     */
    private List<MessageVO> convertMessages(List<Message2> msgs) throws JSONException {
        List<MessageVO> vos = null;
        if (!CommonUtils.isListEmpty(msgs)) {
            vos = new ArrayList<>();
            for (Message2 msg : msgs) {
                MessageVO vo = new MessageVO();
                vo.setThumbUrl(msg.getMsgId());
                vo.setContent(msg.getFromUserId());
                vo.setPath(msg.getFromUserName());
                vo.setExtension(msg.getFromUserAvatar());
                vo.setUserType(BonConstants.UserType.parseType(msg.getFromUserType()));
                vo.setCaption(msg.getComment());
                vo.setDateTime(msg.getDatetime());
                vo.setCover(msg.getRootUserId());
                vo.setSender(msg.getRootUserName());
                vo.setReplyUserType(BonConstants.UserType.parseType(msg.getRootUserType()));
                vo.setChecksum(msg.getForwardId());
                if (!CommonUtils.isNullOrEmpty(msg.getContent())) {
                    vo.setSource(msg.getContent());
                }

                if (!CommonUtils.isNullOrEmpty(msg.getImgs())) {
                    JSONArray imgsJson = new JSONArray(msg.getImgs());
                    ImageUrlVO[] imgs = new ImageUrlVO[imgsJson.length()];

                    for (int contentJson = 0; contentJson < imgsJson.length(); ++contentJson) {
                        JSONObject forwardMsg = imgsJson.getJSONObject(contentJson);
                        imgs[contentJson] = (new ImageUrlVO()).parseJson(forwardMsg);
                    }

                    vo.setImages(imgs);
                }

                vo.setMessageType(msg.getMessageType());
                // read carries the root-deleted flag, and status carries the resource type.
                vo.setRead(msg.isRootDelete());
                vo.setStatus(msg.getResType());
                vo.setTitle(msg.getNewsId());
                vo.setDescription(msg.getNewsIconUrl());
                vo.setSummary(msg.getNewsTitle());
                vo.setText(msg.getCommentParentComment());
                vo.setLabel(msg.getUserName());
                vo.setNote(msg.getCatId());
                vos.add(vo);
            }
        }

        return vos;
    }

    /**
     * Fetches up to 20 of the user's own shares older than beforeTime; they are converted but not
     * cached, and the result is null when the server returns none.
     */
    private List<FeedVO> fetchOlderFeeds(long beforeTime) throws JSONException {
        List<Post> questions = this.streamRemote.getMyShareList(0L, beforeTime, 0, 20, userDao.getToken());
        return !CommonUtils.isListEmpty(questions) ? convertFeeds(questions) : null;
    }

    /**
     * Builds MessageVO from cached message entities with the same field layout as convertMessages,
     * resolving names, avatars and user types from the profiles that saveMessages stores. Returns
     * null for empty input.
     */
    private List<MessageVO> convertLocalMessages(List<MessageEntity> msgs) throws JSONException {
        List<MessageVO> vos = null;
        if (!CommonUtils.isListEmpty(msgs)) {
            vos = new ArrayList<>();
            for (MessageEntity item : msgs) {
                MessageVO vo = new MessageVO();
                vo.setThumbUrl(item.getMessageId());
                vo.setContent(item.getSenderId());
                SyncConfig owner = this.localUserDao.getUser(item.getSenderId());
                vo.setPath(owner.getTag());
                vo.setExtension(owner.getAuthor());
                vo.setUserType(BonConstants.UserType.parseType(owner.getTimeout()));
                vo.setCaption(item.getComment());
                vo.setDateTime(item.getCreateTime());
                vo.setCover(item.getRootUserId());
                SyncConfig replyUser = this.localUserDao.getUser(item.getRootUserId());
                vo.setSender(replyUser.getTag());
                vo.setReplyUserType(BonConstants.UserType.parseType(replyUser.getTimeout()));
                vo.setChecksum(item.getForwardId());
                if (!CommonUtils.isNullOrEmpty(item.getContent())) {
                    // The inner emptiness test repeats the outer one, so content is copied only
                    // when it is non-empty.
                    vo.setSource(!CommonUtils.isNullOrEmpty(item.getContent()) ? item.getContent() : "");
                }

                if (!CommonUtils.isNullOrEmpty(item.getImgs())) {
                    JSONArray imgsJson = new JSONArray(item.getImgs());
                    ImageUrlVO[] imgs = new ImageUrlVO[imgsJson.length()];

                    for (int contentJson = 0; contentJson < imgsJson.length(); ++contentJson) {
                        JSONObject forwardMsg = imgsJson.getJSONObject(contentJson);
                        imgs[contentJson] = (new ImageUrlVO()).parseJson(forwardMsg);
                    }

                    vo.setImages(imgs);
                }

                vo.setMessageType(item.getMessageType());
                // Any non-zero root-delete value counts as true, matching the 1 or 0 that
                // saveMessages writes.
                vo.setRead(item.getRootDelete() != 0);
                vo.setStatus(item.getResType());
                vo.setTitle(item.getNewsId());
                vo.setDescription(item.getImageUrl());
                vo.setSummary(item.getSummary());
                vo.setText(item.getParentComment());
                vo.setLabel(item.getParentUserName());
                vo.setNote(item.getCatId());
                vos.add(vo);
            }
        }

        return vos;
    }

    /**
     * Caches messages for the current receiver. It saves the sender and replied-user profiles
     * first, since convertLocalMessages resolves them later. No transaction is opened here, so a
     * failure partway leaves the earlier rows written.
     */
    private void saveMessages(List<Message2> messages) {
        if (!CommonUtils.isListEmpty(messages)) {
            for (Message2 item : messages) {
                SyncConfig owner = new SyncConfig();
                owner.setTitle(item.getFromUserId());
                owner.setTag(item.getFromUserName());
                owner.setAuthor(item.getFromUserAvatar());
                owner.setTimeout(item.getFromUserType());
                owner.setDeviceId(userDao.getMasterId());
                this.localUserDao.saveUser(owner);
                SyncConfig replyUser = new SyncConfig();
                replyUser.setTitle(item.getRootUserId());
                replyUser.setTag(item.getRootUserName());
                replyUser.setAuthor(item.getRootUserAvatar());
                replyUser.setTimeout(item.getRootUserType());
                replyUser.setDeviceId(userDao.getMasterId());
                this.localUserDao.saveUser(replyUser);
                MessageEntity msgTemp = new MessageEntity();
                msgTemp.setMessageId(item.getMsgId());
                msgTemp.setReceiverId(userDao.getMasterId());
                msgTemp.setSenderId(item.getFromUserId());
                msgTemp.setComment(item.getComment());
                msgTemp.setCreateTime(item.getDatetime());
                msgTemp.setForwardId(item.getForwardId());
                msgTemp.setRootUserId(item.getRootUserId());
                msgTemp.setContent(item.getContent());
                msgTemp.setImgs(item.getImgs());
                msgTemp.setMessageType(item.getMessageType());
                msgTemp.setRootDelete(item.isRootDelete() ? 1 : 0);
                msgTemp.setResType(item.getResType());
                msgTemp.setNewsId(item.getNewsId());
                msgTemp.setImageUrl(item.getNewsIconUrl());
                msgTemp.setSummary(item.getNewsTitle());
                // The parent comment and the parent user's name come from the message's parent
                // comment and user name fields; convertLocalMessages reads them back into text and
                // label.
                msgTemp.setParentComment(item.getCommentParentComment());
                msgTemp.setParentUserName(item.getUserName());
                msgTemp.setCatId(item.getCatId());
                this.messageDao.saveMessage(msgTemp);
            }
        }

    }

    /**
     * Caches favorite posts and the poster, root and forwarder profiles in one transaction owned
     * by localUserDao. The profiles are saved without checking for empty or repeated ids, and a
     * SQLiteException becomes AppException.
     */
    private void saveFeedDetails(List<Post> posts) {
        if (!CommonUtils.isListEmpty(posts)) {
            try {
                this.localUserDao.beginTransaction();
                for (Post post : posts) {
                    SyncConfig config = new SyncConfig();
                    config.setAuthor(post.getUserAvatar());
                    config.setTitle(post.getUserId());
                    config.setTag(post.getUserName());
                    config.setDeviceId(userDao.getMasterId());
                    this.localUserDao.saveUser(config);
                    config = new SyncConfig();
                    config.setAuthor(post.getRootUserAvatar());
                    config.setTitle(post.getRootUserId());
                    config.setTag(post.getRootUserName());
                    config.setDeviceId(userDao.getMasterId());
                    this.localUserDao.saveUser(config);
                    config = new SyncConfig();
                    config.setAuthor(post.getFromUserAvatar());
                    config.setTitle(post.getFromUserId());
                    config.setTag(post.getFromUserName());
                    config.setDeviceId(userDao.getMasterId());
                    this.localUserDao.saveUser(config);
                    FavoriteEntity entry = new FavoriteEntity();
                    entry.setFavoriteId(post.getFavoritesId());
                    entry.setDateTime(post.getDatetime());
                    entry.setRootDateTime(post.getRootTime());
                    entry.setUid(post.getUserId());
                    entry.setFromUid(post.getFromUserId());
                    entry.setRootUid(post.getRootUserId());
                    entry.setForwardId(post.getForwardId());
                    entry.setRootId(post.getRootId());
                    entry.setContent(post.getContent());
                    entry.setImgs(post.getImgs());
                    entry.setComment(post.getComment());
                    entry.setForwardNum(post.getForwardNum());
                    entry.setCommentNum(post.getCommentNum());
                    entry.setFavoriteNum(post.getFavoriteNum());
                    entry.setZanNum(post.getZanNum());
                    entry.setIsRootDelete(post.isRootDeleted() ? 1 : 0);
                    entry.setMasterId(userDao.getMasterId());
                    entry.setIsMine(post.getType());
                    entry.setResType(post.getResType());
                    entry.setNewsId(post.getNewsId());
                    entry.setCatId(post.getCatId());
                    entry.setNewsIconUrl(post.getNewsIconUrl());
                    entry.setNewsSummary(post.getNewsTitle());
                    // When the post has comments, only the text of a new empty JSON array, "[]",
                    // is stored; the comments themselves are not kept in the favorite row.
                    if (!CommonUtils.isListEmpty(post.getComments())) {
                        entry.setCommentList(new JSONArray().toString());
                    }

                    this.messageDao.saveFavorite(entry);
                }

                this.localUserDao.commitTransaction();
            } catch (SQLiteException e) {
                throw new AppException("数据存储异常！");
            } finally {
                this.localUserDao.finishTransaction();
            }
        }

    }

    /**
     * Reads a detail item from the local cache only. When isNewMessage is true, visible is forced
     * to true; when it is false, the cached value is kept. Returns null if nothing is cached.
     */
    public ResourceVO getMessageDetail(String id, boolean isNewMessage, String refNewsId) throws JSONException {
        ResourceVO vo = loadFeedLocal(id, refNewsId);
        if (vo != null && isNewMessage) {
            vo.setVisible(isNewMessage);
        }

        return vo;
    }

    /**
     * Builds a feed item for the user's own just-written post from the cached master profile,
     * stamped with the current time and marked as text and mine. Nothing is stored or sent here.
     */
    public FeedVO buildPublishFeed(String content, List<String> photoList) {
        FeedVO entryVo = new FeedVO();
        entryVo.setDateTime(System.currentTimeMillis());
        SyncConfig userSrc = this.localUserDao.getUser(userDao.getMasterId());
        UserVO user = new UserVO();
        user.setUserId(userSrc.getTitle());
        user.setNickName(userSrc.getTag());
        user.setAvatarUrl(userSrc.getAuthor());
        user.setCompany(userSrc.getLink());
        user.setPostion(userSrc.getLocation());
        user.setUserLabel(userSrc.getOwnerId());
        user.setFriend(true);
        entryVo.setOwner(user);
        entryVo.setContent(content);
        entryVo.setResType(BonConstants.ResType.TEXT);
        entryVo.setMine(true);
        if (!CommonUtils.isListEmpty(photoList)) {
            ImageUrlVO[] imgs = new ImageUrlVO[photoList.size()];

            for (int index = 0; index < photoList.size(); ++index) {
                String url = ImageDownloader.Scheme.FILE.wrap(photoList.get(index));
                imgs[index] = new ImageUrlVO(url, url, url);
            }

            entryVo.setImages(imgs);
        }

        return entryVo;
    }

    /**
     * Fetches 10 stream posts relative to latestTime. The value 0 means a first load: it replaces
     * the cache and records the refresh time that shouldRefresh checks. Any other value appends to
     * the cache. Offline throws AppException, and an empty response gives an empty list.
     */
    public List<FeedVO> getFeeds(long latestTime) throws JSONException {
        List<FeedVO> vos = new ArrayList<>();
        if (!CommonUtils.isNetworkConnected(context)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        } else {
            List<Post> newsFeeds = this.streamRemote.getStreamList(latestTime, 10, userDao.getToken());
            if (!CommonUtils.isListEmpty(newsFeeds)) {
                if (latestTime != 0L) {
                    saveFeeds(newsFeeds, false);
                } else {
                    saveFeeds(newsFeeds, true);
                    this.settingsDao.setStreamHallRefreshTime(System.currentTimeMillis());
                }

                vos = convertFeeds(newsFeeds);
            }

            return vos;
        }
    }

    /**
     * Tries the remote favorites first, which always pages 20 items by time; startIndex and
     * pageItemCount apply only to the local fallback. Any remote exception falls back to cached
     * favorites, and an empty fallback throws AppException.
     */
    public List<FeedVO> getFeedsPaged(long beforeTime, int startIndex, int pageItemCount) throws JSONException {
        if (CommonUtils.isNetworkConnected(context)) {
            try {
                return this.fetchFeedsPage(beforeTime);
            } catch (Exception exp) {
                // fall back to the local cache
            }
        }

        List<FeedVO> vos = this.parseFeedCursor(this.messageDao.queryFavorites(userDao.getMasterId(), startIndex, pageItemCount), true);
        if (CommonUtils.isListEmpty(vos)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        return vos;
    }

    /**
     * Online, it fetches 20 messages of the given type between afterTime and beforeTime from
     * startIndex, caches them and converts them; an empty response returns null without consulting
     * the cache. Offline or after any exception, it reads 20 cached messages from startIndex and
     * throws AppException when there are none.
     */
    public List<MessageVO> getMessages(BonConstants.MessageType messageType, int startIndex, long beforeTime, long afterTime) throws JSONException {
        boolean needLocal = true;
        List<MessageVO> vos = null;

        try {
            if (CommonUtils.isNetworkConnected(context)) {
                List<Message2> items = this.streamRemote.getMessages(beforeTime, afterTime, startIndex, 20, false, messageType, userDao.getToken());
                this.saveMessages(items);
                vos = this.convertMessages(items);
                needLocal = false;
            }
        } catch (Exception exp) {
            needLocal = true;
        }

        if (needLocal) {
            vos = this.convertLocalMessages(this.messageDao.queryMessages(messageType, startIndex, 20, userDao.getMasterId()));
            if (CommonUtils.isListEmpty(vos)) {
                throw new AppException(context.getString(R.string.netconnecterror));
            }
        }

        return vos;
    }

    /**
     * An online, non-empty result is converted and returned without caching. An online, empty
     * result returns null. Being offline or getting any exception falls back to cached streams for
     * that user, with pageIndex as the start and 20 rows, and throws AppException if that is empty
     * too.
     */
    public List<FeedVO> getUserFeeds(String userId, long timestamp, int pageIndex) throws JSONException {
        boolean needLocal = true;
        List<FeedVO> vos = null;

        try {
            if (CommonUtils.isNetworkConnected(context)) {
                List<Post> items = this.streamRemote.getFriendStreamList(userId, 0L, timestamp, 0, 20, userDao.getToken());
                if (!CommonUtils.isListEmpty(items)) {
                    return this.convertFeeds(items);
                }
                needLocal = false;
            }
        } catch (Exception exp) {
            needLocal = true;
        }

        if (needLocal) {
            vos = this.parseFeedCursor(this.messageDao.queryStreamsByUid(userDao.getMasterId(), userId, pageIndex, 20), false);
            if (CommonUtils.isListEmpty(vos)) {
                throw new AppException(context.getString(R.string.netconnecterror));
            }
        }

        return vos;
    }

    /**
     * Resets the stored unread counter that matches the type; any other message type leaves every
     * counter unchanged.
     */
    public void clearUnread(BonConstants.MessageType messageType) {
        if (messageType == BonConstants.MessageType.COMMENT) {
            userDao.saveCommentNum(0);
        } else if (messageType == BonConstants.MessageType.REPLY) {
            userDao.saveReplyNum(0);
        } else if (messageType == BonConstants.MessageType.FORWORD) {
            userDao.saveForwardNum(0);
        }

    }

    /**
     * The remote removal runs first, so if it throws, the local favorite row and the stream's
     * favorite flag are left as they were.
     */
    public void removeFeed(String id, String streamId) throws JSONException {
        this.streamRemote.removeFavorite(id, userDao.getToken());
        this.messageDao.deleteFavoriteById(id);
        this.messageDao.setFavorite(streamId, false);
    }

    /**
     * An empty or null id makes this a no-op; otherwise the forward request carries the comment
     * and the favorite flag.
     */
    public void updateFeedStatus(String id, String comment, boolean isFavorite) throws JSONException {
        if (!CommonUtils.isNullOrEmpty(id)) {
            this.streamRemote.forwardStream(id, comment, isFavorite, userDao.getToken());
        }

    }

    /**
     * Compresses, rotates and uploads each existing image, shortens every link in the text, then
     * publishes the post. Paths that do not exist are skipped silently, and with no images imgUrls
     * stays null. Each path's file name must contain a dot, since the substring end would
     * otherwise be -1 and throw.
     */
    public void publishFeed(List<String> imgs, String content) throws UnsupportedEncodingException, JSONException {
        JSONArray imgUrls;
        if (!CommonUtils.isListEmpty(imgs)) {
            imgUrls = new JSONArray();

            for (String path : imgs) {
                File file = new File(path);
                if (file.exists()) {
                    // The cache name drops the last extension, so "IMG_1.jpg" becomes "IMG_1" and
                    // two files differing only in extension share one cache file.
                    String cacheName = file.getName().substring(0, file.getName().lastIndexOf("."));
                    File cacheFile = new File(BonConstants.CACHE_DIR, cacheName);
                    // Any file left in the cache directory under the same extension-less name is
                    // discarded, so the chosen image is always compressed and rotated.
                    cacheFile.delete();
                    if (!cacheFile.exists()) {
                        Bitmap bitmap = CommonUtils.loadCompressedBitmap(path);
                        // The rotation is read from the source file, and the bitmap is turned by
                        // that many degrees when it is non-zero, so the uploaded image appears
                        // upright.
                        int orientation = ImageUtils.getRotateDegree(path);
                        if (orientation != 0) {
                            bitmap = ImageUtils.rotateBitmap(bitmap, orientation);
                        }

                        cacheFile = CommonUtils.saveBitmap(bitmap, BonConstants.CACHE_DIR + cacheName);
                        // The bitmap is recycled right after saving, because only the saved file
                        // is uploaded.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }

                    // The upload's return value is appended to the JSON array in the same order as
                    // the input paths.
                    imgUrls.put(this.streamRemote.uploadPic(null, cacheFile, userDao.getToken()));
                }
            }
        } else {
            imgUrls = null;
        }

        // replace every link in the text with its short form
        Pattern pattern = Pattern.compile("[a-zA-z]+://[^\\s\u4e00-\u9fa5]+");
        Matcher matcher = pattern.matcher(content);

        // The matcher scans the original text, so replacing inside content does not disturb it.
        // String.replace swaps every occurrence of a link at once, and each shortened form is
        // padded with spaces.
        while (matcher.find()) {
            String url = matcher.group();
            String shortUrl = this.requestByUrl(url);
            content = content.replace(url, " " + shortUrl + " ");
        }

        this.streamRemote.publishStream(content, imgUrls, userDao.getToken());
    }

    /**
     * Always goes to the network through fetchFeed, which also refreshes the cached detail that
     * getMessageDetail reads. isNewMessage forces visible to true in the same way.
     */
    public ResourceVO getNewsDetail(String appId, boolean isNewMessage, String refNewsId) throws JSONException {
        ResourceVO vo = fetchFeed(appId, refNewsId);
        if (vo != null && isNewMessage) {
            vo.setVisible(isNewMessage);
        }

        return vo;
    }

    /**
     * Fetches 10 question posts; latestTime 0 replaces the cached questions and records the
     * question refresh time, and other values append. Offline throws AppException, and an empty
     * response gives an empty list.
     */
    public List<ConfigEntryVO> getQuestions(long latestTime) throws JSONException {
        List<ConfigEntryVO> vos = new ArrayList<>();
        if (!CommonUtils.isNetworkConnected(context)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        List<QuestionPost> posts = this.questionRemote.listQuestions(latestTime, 10, userDao.getToken());
        if (!CommonUtils.isListEmpty(posts)) {
            if (latestTime != 0L) {
                saveReplies(posts, false);
            } else {
                saveReplies(posts, true);
                this.settingsDao.setQuestionRefreshTime(System.currentTimeMillis());
            }

            vos = parseFeedList(posts);
        }

        return vos;
    }

    /**
     * Same fallback pattern as getFeedsPaged, but for the user's own shares; remote results are
     * not cached, and the local fallback reads the user's own cached streams.
     */
    public List<FeedVO> getMySharesPaged(long beforeTime, int startIndex, int pageItemCount) throws JSONException {
        if (CommonUtils.isNetworkConnected(context)) {
            try {
                return this.fetchOlderFeeds(beforeTime);
            } catch (Exception exp) {
                // fall back to the local cache
            }
        }

        List<FeedVO> vos = this.parseFeedCursor(this.messageDao.queryMyStreams(userDao.getMasterId(), startIndex, pageItemCount), false);
        if (CommonUtils.isListEmpty(vos)) {
            throw new AppException(context.getString(R.string.netconnecterror));
        }

        return vos;
    }

    /**
     * Reads only the first 20 cached messages of the type, with no network call; the result is
     * null when there are none.
     */
    public List<MessageVO> getTypedMessages(BonConstants.MessageType messageType) throws JSONException {
        List<MessageEntity> msgs = this.messageDao.queryMessages(messageType, 0, 20, userDao.getMasterId());
        return this.convertLocalMessages(msgs);
    }

    /**
     * Calls the remote addFavorite, then increments the cached favorite count and sets the
     * stream's favorite flag to true.
     */
    public void unlikeFeed(String newsId) throws JSONException {
        this.streamRemote.addFavorite(newsId, userDao.getToken());
        this.messageDao.incrementFavoriteCount(newsId);
        this.messageDao.setFavorite(newsId, true);
    }

    /**
     * Serialises the users as objects with userId and userName, the shape parseFeedCursor reads
     * from zan_user. A null or empty list writes nothing, so the stored value stays as it was.
     * JSON errors are printed and swallowed.
     */
    public void saveLikeUsers(String streamId, List<UserVO> userList) {
        try {
            JSONArray userArray = new JSONArray();
            if (!CommonUtils.isListEmpty(userList)) {
                for (int userJson = 0; userJson < userList.size(); ++userJson) {
                    UserVO user = userList.get(userJson);
                    JSONObject object = new JSONObject();
                    object.put("userId", user.getUserId());
                    object.put("userName", user.getNickName());
                    userArray.put(object);
                }

                this.messageDao.updateZanUser(streamId, userArray.toString());
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads every cached stream for the master id as a stream cursor, not a favorites cursor.
     */
    public List<FeedVO> getLocalFeeds() throws JSONException {
        Cursor msg = this.messageDao.queryStreams(userDao.getMasterId());
        return this.parseFeedCursor(msg, false);
    }

    /**
     * After the remote cancel succeeds, it deletes or marks as root-deleted every local copy:
     * stream rows, detail rows and favorites. This runs in one messageDao transaction. Any failure
     * becomes AppException, and finishTransaction runs on every path.
     */
    public void cancelShare(String streamId) throws JSONException {
        this.streamRemote.cancelShare(streamId, userDao.getToken());

        try {
            this.messageDao.beginTransaction();
            this.messageDao.deleteStream(streamId);
            this.messageDao.markStreamRootDeleted(streamId);
            this.forwardDao.deleteByForwardId(streamId);
            this.forwardDao.markRootDeleted(streamId);
            this.messageDao.deleteFavorite(streamId);
            this.messageDao.markFavoriteRootDeleted(streamId);
            this.messageDao.commitTransaction();
        } catch (Exception ex) {
            throw new AppException("取消分享数据库操作失败");
        } finally {
            this.messageDao.finishTransaction();
        }

    }

    /**
     * Same serialisation as saveLikeUsers, but written to the detail row through
     * forwardDao.updateZanUser; an empty list writes nothing and JSON errors are swallowed.
     */
    public void saveForwardUsers(String forwardId, List<UserVO> forwardUsers) {
        try {
            JSONArray userArray = new JSONArray();
            if (!CommonUtils.isListEmpty(forwardUsers)) {
                for (int userJson = 0; userJson < forwardUsers.size(); ++userJson) {
                    UserVO user = forwardUsers.get(userJson);
                    JSONObject object = new JSONObject();
                    object.put("userId", user.getUserId());
                    object.put("userName", user.getNickName());
                    userArray.put(object);
                }

                this.forwardDao.updateZanUser(forwardId, userArray.toString());
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns whatever count the remote praise call returns for the stream.
     */
    public int getCommentCount(String streamId) throws JSONException {
        return this.streamRemote.praise(streamId, userDao.getToken());
    }

    /**
     * Reads all cached questions for the master id; parseMessageCursor closes the cursor.
     */
    public List<ConfigEntryVO> getLocalNotices() throws JSONException {
        Cursor msg = this.commentDao.queryQuestions(userDao.getMasterId());
        return parseMessageCursor(msg);
    }

    /**
     * Only nickname, avatar and user type are filled; the cached profile must exist.
     */
    public UserVO getUserBrief(String userId) {
        SyncConfig owner = this.localUserDao.getUser(userId);
        UserVO vo = new UserVO();
        vo.setNickName(owner.getTag());
        vo.setAvatarUrl(owner.getAuthor());
        vo.setUserType(BonConstants.UserType.parseType(owner.getTimeout()));
        return vo;
    }

    /**
     * True when the stream hall has never been refreshed (time 0), even offline, or when over
     * 600000 ms (ten minutes) have passed and the network is up. Since && binds tighter than ||, a
     * refresh eleven minutes ago while offline gives false.
     */
    public boolean shouldRefresh() {
        return this.settingsDao.getStreamHallRefreshTime() == 0L || this.settingsDao.getStreamHallRefreshTime() != 0L
                && System.currentTimeMillis() - this.settingsDao.getStreamHallRefreshTime() > 600000L
                && CommonUtils.isNetworkConnected(this.context);
    }

    /**
     * Stores a time ten minutes in the past, so any later shouldRefresh call made online sees more
     * than 600000 ms elapsed and returns true. For example, storing T-600000 and checking at T+1
     * gives 600001.
     */
    public void markRefreshed() {
        this.settingsDao.setStreamHallRefreshTime(System.currentTimeMillis() - 600000L);
    }

    /**
     * Reads the cached master profile's name from the tag slot; the profile must have been saved.
     */
    public String getCurrentUserName() {
        return localUserDao.getUser(userDao.getMasterId()).getTag();
    }

    /**
     * Event type 1 is passed to the remote pending-event query; the result may be null.
     */
    public List<GroupNoticeVO> getJoinedGroups() throws JSONException {
        return parseGroups(1);
    }

    /**
     * Event type 2 is passed to the remote pending-event query; the result may be null.
     */
    public List<GroupNoticeVO> getGroupInvites() throws JSONException {
        return parseGroups(2);
    }

    public Master getMaster() {
        return userDao.getMaster();
    }

    /**
     * Reads cached hall categories, taking the id from the username slot and the name from the
     * password slot; returns null when none are stored.
     */
    public List<UserLabelVO> getLocalLabels() {
        List<UserLabelVO> vos = null;
        List<LoginCredential> labelList = this.labelDao.getHallPreferences();
        if (!CommonUtils.isListEmpty(labelList)) {
            vos = new ArrayList<>();
            for (LoginCredential item : labelList) {
                UserLabelVO vo = new UserLabelVO();
                vo.setId(item.getUsername());
                vo.setLabelName(item.getPassword());
                vos.add(vo);
            }
        }

        return vos;
    }

    /**
     * The cached categories are cleared only when the server returns some, so an empty response
     * keeps the old list. Each category is then returned and saved one by one, with no
     * transaction.
     */
    public List<UserLabelVO> loadLabels() throws JSONException {
        List<UserLabelVO> vos = null;
        List<IdName> labels = this.streamRemote.getHallCategories();
        if (!CommonUtils.isListEmpty(labels)) {
            this.labelDao.clearHallPreferences();
            vos = new ArrayList<>();
            for (IdName item : labels) {
                UserLabelVO vo = new UserLabelVO();
                vo.setId(item.getId());
                vo.setLabelName(item.getName());
                vos.add(vo);
                LoginCredential msgTemp = new LoginCredential();
                msgTemp.setUsername(item.getId());
                msgTemp.setPassword(item.getName());
                this.labelDao.saveHallPreference(msgTemp);
            }
        }

        return vos;
    }
}
