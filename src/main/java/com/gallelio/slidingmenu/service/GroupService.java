/*
 * Turns the group screens' requests into calls on the remote group API, the local group cache and
 * the JMessage client, and maps the remote GroupInfo and UserProfile models into GroupVO and
 * UserVO objects for the UI. Each remote call carries the token from the inherited userDao, and
 * cache rows for the user's own groups are keyed by the master id from the same source. syncGroups
 * fills three caches (hot categories, recommended groups and the user's own groups) from one
 * remote response, and the cursor readers such as getLocalGroups, getTopGroups and getCategories
 * read them back later. Cached group data sits in the Product, FeaturedProduct and ContactInfo
 * entities under a fixed field mapping, so writers and readers must keep the same mapping. Join
 * requests and their answers pass through the two private helpers near the top.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;
import android.database.Cursor;

import cn.jpush.im.android.api.JMessageClient;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.GroupDao;
import com.gallelio.slidingmenu.dao.entity.ContactInfo;
import com.gallelio.slidingmenu.dao.entity.FeaturedProduct;
import com.gallelio.slidingmenu.dao.entity.Product;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.GroupRO;
import com.gallelio.slidingmenu.remote.model.GroupInfo;
import com.gallelio.slidingmenu.remote.model.IconItem;
import com.gallelio.slidingmenu.remote.model.UserProfile;
import com.gallelio.slidingmenu.ui.vo.GroupVO;
import com.gallelio.slidingmenu.ui.vo.LabelSetVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 系统名称：群业务类
 */
public class GroupService extends DataService {
    /**
     * Remote group API client; each call made on it in this class passes the token from
     * userDao.getToken().
     */
    private GroupRO groupRemote;
    /**
     * Local cache of hot categories, recommended groups and the current user's own groups; the
     * own-group rows are cleared and queried by master id.
     */
    private GroupDao groupDao;
    /**
     * Used only by getFriendsNotInGroup, to load the friend list that is then filtered against the
     * group's members.
     */
    private FriendService friendService;

    /**
     * Each instance creates its own remote client, DAO and FriendService from the given context.
     * userDao, used throughout for the token and master id, is inherited rather than created here,
     * so super(context) must run first.
     */
    public GroupService(Context context) {
        super(context);
        groupRemote = new GroupRO(context);
        groupDao = new GroupDao(context);
        friendService = new FriendService(context);
    }

    private void sendJoinRequest(String applyUserId, String groupId)
            throws JSONException {
        // Join requests go to applyToGroup without checking their arguments; the server takes the
        // applicant from the token. handleJoinRequest answers them and validates both ids first.
        groupRemote.applyToGroup(groupId, null,
                userDao.getToken());
    }


    /**
     * Both accept (operation 1) and reject (operation 2) lead here. The event is keyed by
     * requestId, not by group id.
     */
    private void handleJoinRequest(String applyUserId, String requestId, int operation)
            throws JSONException {
        // Both ids are checked before any network call, so an empty id fails fast with
        // AppException and nothing is sent.
        if (CommonUtils.isNullOrEmpty(applyUserId)) {
            throw new AppException("userId can not be null");
        }
        if (CommonUtils.isNullOrEmpty(requestId)) {
            throw new AppException("requestId can not be null");
        }
        // operation is passed through unchanged, so the caller's 1 or 2 decides the outcome.
        // applyUserId is sent as given, which is the current user's own id when called from
        // acceptJoinRequest or refuseEvent.
        groupRemote.dealGroupEvent(requestId, null,
                operation, applyUserId,
                userDao.getToken());
    }

    /**
     * Loads a group by numeric id, preferring the server. The id is turned into a string (42
     * becomes "42") and sent with a first argument of 2, where getGroupDetail sends 1 with a
     * string id. When the server returns null, the group is rebuilt from the own-groups cache that
     * syncGroups writes; that copy has no owner, category or member list. When neither source has
     * the group, the result is null.
     */
    public GroupVO getGroup(long groupId) throws JSONException {
        GroupVO group = null;
        GroupInfo groupInfo = groupRemote.fetchGroupInfo(
                2, groupId + "",
                userDao.getToken());
        if (groupInfo != null) {
            group = new GroupVO();
            group.setId(groupInfo.getGroupId());
            group.setGroupName(groupInfo.getName());
            group.setAvatarUrl(groupInfo.getIconPath());
            group.setDescription(groupInfo.getDescription());
            group.setTotalPersonNum(groupInfo.getPersonNum());
            group.setCategory(groupInfo.getGroupCategory());
            group.setDelete(groupInfo.isDeleted());
            // needAudit arrives as an int, and only exactly 1 counts as true; 0, 2 or any other
            // value gives false.
            group.setNeedAudit(groupInfo.getNeedAudit() == 1);
            // gid is a numeric string and is parsed only when present. A value that is not a
            // number, or is outside int range, makes parseInt throw NumberFormatException.
            if (!CommonUtils.isNullOrEmpty(groupInfo.getGid())) {
                group.setGid(Integer.parseInt(groupInfo.getGid()));
            }
            // Owner data is optional. The copied uid is what isOwner later compares with the
            // current master id.
            if (groupInfo.getOwner() != null) {
                UserVO onwer = new UserVO();
                onwer.setNickName(groupInfo.getOwner().getUserName());
                onwer.setCompany(groupInfo.getOwner().getCompanyName());
                onwer.setPostion(groupInfo.getOwner().getCompanyDuty());
                onwer.setAvatarUrl(groupInfo.getOwner().getAvatarUrl());
                onwer.setUserId(groupInfo.getOwner().getUid());
                group.setOnwer(onwer);
            }
            // Members are fetched only for groups not marked deleted. The member count is the page
            // size and the third argument is 0, so one request is sized to cover the whole group.
            if (!groupInfo.isDeleted()) {
                List<UserVO> userList = getGroupMembers(
                        groupInfo.getGroupId(), group.getTotalPersonNum(), 0);
                group.setUserList(userList);
            }
        } else {
            // Cache fallback. The Product fields hold group data as syncGroups wrote it: code is
            // the group id, imageUrl the name, detailUrl the icon, title the description, price
            // the member count and createTime the gid.
            Product product = groupDao.getMineGroup(groupId);
            if (product != null) {
                group = new GroupVO();
                group.setId(product.getCode());
                group.setGroupName(product.getImageUrl());
                group.setAvatarUrl(product.getDetailUrl());
                group.setDescription(product.getTitle());
                group.setTotalPersonNum(product.getPrice());
                group.setGid(product.getCreateTime());
            }
        }
        return group;
    }

    /**
     * Creates a group in up to two remote steps: an optional icon upload whose URL feeds the
     * create call, then the create call with the selected members as one comma-joined id string.
     * iconUrl stays empty when the file is null or does not exist. The labelSet check runs after
     * the upload, so with a null labelSet any icon is still uploaded before AppException is
     * thrown. A null result from the create call also becomes AppException. The returned GroupVO
     * has no member list.
     */
    public GroupVO createGroup(String groupName, File iconFile, String desc,
                               List<UserVO> addList, LabelSetVO labelSet) throws JSONException {
        String iconUrl = "";
        if (iconFile != null && iconFile.exists()) {
            iconUrl = groupRemote.uploadGroupImage(iconFile,
                    userDao.getToken());
        }
        String ids = "";
        if (!CommonUtils.isListEmpty(addList)) {
            for (UserVO userVO : addList) {
                // Ids are joined with a trailing comma and the last character is then dropped:
                // users u1 and u2 give "u1,u2," and then "u1,u2". An empty or null addList leaves
                // ids as the empty string.
                ids += userVO.getUserId() + ",";
            }
            if (!CommonUtils.isNullOrEmpty(ids)) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        if (labelSet == null) {
            throw new AppException("必须选择群分类");
        }
        // Only labelSet's primary value is sent as the category; its secondary and tertiary values
        // are not used here.
        GroupInfo groupInfo = groupRemote.createGroup(groupName,
                1, labelSet
                        .getPrimary(), iconUrl,
                desc, ids, 1,
                userDao.getToken());
        if (groupInfo == null) {
            throw new AppException("创建群失败");
        }
        GroupVO group = new GroupVO();
        group.setId(groupInfo.getGroupId());
        group.setGroupName(groupInfo.getName());
        group.setAvatarUrl(groupInfo.getIconPath());
        group.setDescription(groupInfo.getDescription());
        group.setTotalPersonNum(groupInfo.getPersonNum());
        group.setCategory(groupInfo.getGroupCategory());
        if (!CommonUtils.isNullOrEmpty(groupInfo.getGid())) {
            group.setGid(Integer.parseInt(groupInfo.getGid()));
        }
        if (groupInfo.getOwner() != null) {
            UserVO onwer = new UserVO();
            onwer.setNickName(groupInfo.getOwner().getUserName());
            onwer.setCompany(groupInfo.getOwner().getCompanyName());
            onwer.setPostion(groupInfo.getOwner().getCompanyDuty());
            onwer.setAvatarUrl(groupInfo.getOwner().getAvatarUrl());
            onwer.setUserId(groupInfo.getOwner().getUid());
            group.setOnwer(onwer);
        }
        return group;
    }

    /**
     * Maps one page of remote profiles to UserVO. It includes user type, friend and picture counts
     * and the in-group role, which getGroupMembersFiltered leaves out. Returns null, not an empty
     * list, when the server gives no profiles, so callers must handle null.
     */
    public List<UserVO> getGroupMembers(String groupId, int pageSize, int size)
            throws JSONException {
        List<UserVO> users = null;
        List<UserProfile> userProfiles = groupRemote.fetchGroupUsers(groupId,
                pageSize, size, userDao.getToken());
        if (!CommonUtils.isListEmpty(userProfiles)) {
            users = new ArrayList<UserVO>();
            for (UserProfile up : userProfiles) {
                UserVO user = new UserVO();
                user.setUserId(up.getUid());
                user.setNickName(up.getUserName());
                // parseType turns the raw int codes into BonConstants types; what an unknown code
                // becomes is decided there.
                user.setUserType(BonConstants.UserType.parseType(up.getUserType()));
                user.setAvatarUrl(up.getAvatarUrl());
                user.setCompany(up.getCompanyName());
                user.setPostion(up.getCompanyDuty());
                user.setFriendNum(up.getFriendNum());
                user.setSelfShareNum(up.getPictureNum());
                user.setUserTypoInGroup(BonConstants.UserTypoInGroup.parseType(up
                        .getGroupUserType()));
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Deletes on the server first, then removes the current master's cache row for the group, then
     * drops the JMessage conversation. If the remote call throws, the cache and conversation are
     * left as they were. The app group id keys the server and cache; the separate IM group id keys
     * only the conversation.
     */
    public void deleteGroup(String groupId, long imGroupId)
            throws JSONException {
        if (CommonUtils.isNullOrEmpty(groupId)) {
            throw new AppException("groupId can not be null");
        }
        groupRemote.deleteGroup(groupId, userDao.getToken());
        groupDao.deleteMineByMasterAndGroup(groupId, userDao.getMasterId());
        JMessageClient.deleteGroupConversation(imGroupId);
    }

    /**
     * Sends a join request for groupId. applyToGroup makes the same request for the current user.
     */
    public void applyJoinGroup(String applyUserId, String groupId) throws JSONException {
        sendJoinRequest(applyUserId, groupId);
    }

    /**
     * Sends all fields in one edit call. With no existing avatar file the icon URL is sent as an
     * empty string, and a null labelSet sends an empty category. A false return from editGroupInfo
     * becomes AppException.
     */
    public void updateGroupInfo(String groupId, String groupName,
                                File groupAvatar, String desc, LabelSetVO labelSet)
            throws JSONException {
        String iconUrl = "";
        if (groupAvatar != null && groupAvatar.exists()) {
            iconUrl = groupRemote.uploadGroupImage(groupAvatar,
                    userDao.getToken());
        }
        if (!groupRemote.editGroupInfo(
                groupId,
                groupName,
                labelSet == null ? "" : labelSet.getPrimary(),
                iconUrl,
                desc,
                1, userDao.getToken())) {
            throw new AppException("修改群资料失败");
        }
    }

    /**
     * The selection is checked before the group id, so an empty list reports the member-selection
     * message even when groupId is also empty.
     */
    public void addGroupMembers(String groupId, List<UserVO> users)
            throws JSONException {
        if (CommonUtils.isListEmpty(users)) {
            throw new AppException("请选择群成员");
        }
        if (CommonUtils.isNullOrEmpty(groupId)) {
            throw new AppException("groupId can not be null.");
        }
        // Same comma join as createGroup. Because users is non-empty here, ids always ends in a
        // comma before the trim, so the trim always runs.
        String ids = "";
        for (UserVO userVO : users) {
            ids += userVO.getUserId() + ",";
        }
        if (!CommonUtils.isNullOrEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }
        groupRemote.addUsersToGroup(groupId, ids, userDao.getToken());
    }

    /**
     * Sets the do-not-disturb flag for this group on the server only; no local state changes.
     */
    public void setNoDisturb(String groupId, boolean noDisturb)
            throws JSONException {
        groupRemote.updateGroupSetting(groupId, noDisturb,
                userDao.getToken());
    }

    /**
     * True only when the owner's uid equals the current master id. Pass a group loaded from the
     * server by getGroup or getGroupDetail, because the cache and search paths do not set an
     * owner.
     */
    public boolean isOwner(GroupVO group) {
        if (group != null && group.getOnwer() != null) {
            String userId = userDao.getMasterId();
            if (userId.equals(group.getOnwer().getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads every member in one call, with page size Integer.MAX_VALUE and 0 as the third
     * argument, and keeps only those whose groupUserType is not 1. If profiles exist but all are
     * dropped, the result is an empty list; with no profiles at all it is null.
     */
    public List<UserVO> getGroupMembersFiltered(String groupId)
            throws JSONException {
        List<UserVO> users = null;
        List<UserProfile> userProfiles = groupRemote.fetchGroupUsers(groupId,
                Integer.MAX_VALUE, 0, userDao.getToken());
        if (!CommonUtils.isListEmpty(userProfiles)) {
            users = new ArrayList<UserVO>();
            for (UserProfile up : userProfiles) {
                UserVO user = new UserVO();
                user.setUserId(up.getUid());
                user.setNickName(up.getUserName());
                user.setAvatarUrl(up.getAvatarUrl());
                user.setCompany(up.getCompanyName());
                user.setPostion(up.getCompanyDuty());
                if (up.getGroupUserType() != 1) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    /**
     * Builds the same comma-joined id string as addGroupMembers (u1 and u2 give "u1,u2") and
     * removes those users in a single remote call. No local cache is touched, so cached member
     * counts stay as they are until the next syncGroups.
     */
    public void removeGroupMembers(String groupId, List<UserVO> users)
            throws JSONException {
        if (CommonUtils.isListEmpty(users)) {
            throw new AppException("请选择群成员");
        }
        String ids = "";
        for (UserVO userVO : users) {
            ids += userVO.getUserId() + ",";
        }
        if (!CommonUtils.isNullOrEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }
        groupRemote.deleteGroupUsers(groupId, ids, userDao.getToken());
    }

    /**
     * Rejects with operation 2 on behalf of applyId; refuseEvent does the same with the current
     * user as the applicant.
     */
    public void rejectJoinRequest(String applyId, String requestId)
            throws JSONException {
        handleJoinRequest(applyId, requestId, 2);
    }

    /**
     * The keyword is URL-encoded as UTF-8 before the call, so "a b" becomes "a+b" and non-ASCII
     * characters become percent escapes. A null or empty keyword goes through unencoded. The
     * category argument is empty here, the reverse of getGroupsByCategory. Results carry no owner,
     * category or gid, and null is returned when nothing matches.
     */
    public List<GroupVO> searchGroups(String keyword, int findType,
                                      int pageSize) throws UnsupportedEncodingException, JSONException {
        String word = keyword;
        if (!CommonUtils.isNullOrEmpty(keyword)) {
            word = URLEncoder.encode(keyword, "UTF-8");
        }
        List<GroupInfo> groupInfos = groupRemote.findGroups(word, "", findType,
                pageSize, userDao.getToken());
        List<GroupVO> groups = null;
        if (!CommonUtils.isListEmpty(groupInfos)) {
            groups = new ArrayList<GroupVO>();
            for (GroupInfo groupInfo : groupInfos) {
                GroupVO group = new GroupVO();
                group.setId(groupInfo.getGroupId());
                group.setAvatarUrl(groupInfo.getIconPath());
                group.setGroupName(groupInfo.getName());
                group.setDescription(groupInfo.getDescription());
                group.setTotalPersonNum(groupInfo.getPersonNum());
                group.setNeedAudit(groupInfo.getNeedAudit() == 1);
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Same remote-then-cache-then-conversation order as deleteGroup. The remote step here is
     * exitGroup with the current master id, not a group deletion.
     */
    public void quitGroup(String groupId, long imGroupId)
            throws JSONException {
        if (CommonUtils.isNullOrEmpty(groupId)) {
            throw new AppException("groupId can not be null");
        }

        groupRemote.exitGroup(groupId, 1,
                userDao.getMasterId(), userDao.getToken());
        groupDao.deleteMineByMasterAndGroup(groupId, userDao.getMasterId());
        JMessageClient.deleteGroupConversation(imGroupId);
    }

    /**
     * Same mapping as searchGroups, but with an empty keyword and the category id filled in.
     */
    public List<GroupVO> getGroupsByCategory(String categoryId, int findType,
                                             int pageSize) throws JSONException {
        List<GroupInfo> groupInfos = groupRemote.findGroups("", categoryId,
                findType, pageSize, userDao.getToken());
        List<GroupVO> groups = null;
        if (!CommonUtils.isListEmpty(groupInfos)) {
            groups = new ArrayList<GroupVO>();
            for (GroupInfo groupInfo : groupInfos) {
                GroupVO group = new GroupVO();
                group.setId(groupInfo.getGroupId());
                group.setAvatarUrl(groupInfo.getIconPath());
                group.setGroupName(groupInfo.getName());
                group.setDescription(groupInfo.getDescription());
                group.setTotalPersonNum(groupInfo.getPersonNum());
                group.setNeedAudit(groupInfo.getNeedAudit() == 1);
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Returns all friends minus the current group members, matched by user id. An empty friend
     * list throws AppException before any member request. Members are loaded with page size
     * Integer.MAX_VALUE so the whole group is compared. Example: friends A, B and C with members B
     * and D give A and C. When the group has no members, the list from loadAllFriends is returned
     * as is.
     */
    public List<UserVO> getFriendsNotInGroup(String groupId)
            throws JSONException {
        List<UserVO> allFriends = friendService.loadAllFriends();
        if (CommonUtils.isListEmpty(allFriends)) {
            throw new AppException("暂无好友记录");
        }
        List<UserVO> friends = allFriends;
        List<UserVO> currentGroups = getGroupMembers(groupId,
                Integer.MAX_VALUE, 0);
        if (!CommonUtils.isListEmpty(currentGroups)) {
            // A map keyed by user id turns each membership test into a hash lookup instead of a
            // scan of the member list.
            Map<String, UserVO> friendMap = new HashMap<String, UserVO>();
            for (UserVO userVO : currentGroups) {
                friendMap.put(userVO.getUserId(), userVO);
            }
            List<UserVO> newFriends = new ArrayList<UserVO>();
            for (UserVO userVO : friends) {
                if (!friendMap.containsKey(userVO.getUserId())) {
                    newFriends.add(userVO);
                }
            }
            friends = newFriends;
        }
        return friends;
    }

    /**
     * Sends the notice text through applyToGroup, the same remote method that sendJoinRequest
     * calls with null in that position.
     */
    public void updateGroupNotice(String groupId, String groupNotice)
            throws JSONException {
        if (CommonUtils.isNullOrEmpty(groupId)) {
            throw new AppException("groupId can not be null");
        }
        groupRemote.applyToGroup(groupId, groupNotice, userDao.getToken());
    }

    //同步群列表
    public Object[] syncGroups() throws JSONException {
        // The response is read as three slots: hot category icons, recommended groups and the
        // user's own groups. Each slot is handled on its own, and a cache is cleared only when its
        // slot holds a non-empty list, so a null or empty slot keeps the old cached rows.
        Object[] result = groupRemote.fetchGroupMainInfo(userDao.getToken());
        List<LabelSetVO> categories = null;
        if (result[0] != null) {
            @SuppressWarnings("unchecked")
            List<IconItem> iconItems = (List<IconItem>) result[0];
            if (!CommonUtils.isListEmpty(iconItems)) {
                categories = new ArrayList<LabelSetVO>();
                // The table is cleared just before it is rewritten, so it holds exactly this
                // response's categories. ContactInfo stores each one as name for the category id,
                // phone for its name and email for its icon path.
                groupDao.clearHotCategory();
                for (IconItem iconItem : iconItems) {
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setName(iconItem.getId());
                    contactInfo.setPhone(iconItem.getName());
                    contactInfo.setEmail(iconItem.getIconPath());
                    groupDao.saveHotCategory(contactInfo);
                    // Every category is cached, but only the first five reach the returned list,
                    // because the test passes while the size is 0 to 4. With eight items, all
                    // eight are saved and five are returned.
                    if (categories.size() <= 4) {
                        LabelSetVO ls = new LabelSetVO();
                        ls.setPrimary(iconItem.getId());
                        ls.setSecondary(iconItem.getName());
                        ls.setTertiary(iconItem.getIconPath());
                        categories.add(ls);
                    }
                }
            }
        }

        List<GroupVO> topGroups = null;
        if (result[1] != null) {
            @SuppressWarnings("unchecked")
            List<GroupInfo> recommendGroups = (List<GroupInfo>) result[1];
            if (!CommonUtils.isListEmpty(recommendGroups)) {
                topGroups = new ArrayList<GroupVO>();
                // Recommended groups are stored as FeaturedProduct rows with gid parsed as long.
                // By the same size test as the categories, only the first five are returned as
                // topGroups, which matches the five-row cap in getTopGroups.
                groupDao.clearRecommendGroups();
                for (GroupInfo groupInfo : recommendGroups) {
                    FeaturedProduct recommendGroup = new FeaturedProduct();
                    recommendGroup.setId(groupInfo.getGroupId());
                    recommendGroup.setName(groupInfo.getName());
                    recommendGroup.setImageUrl(groupInfo.getIconPath());
                    recommendGroup.setDescription(groupInfo.getDescription());
                    recommendGroup.setPersonNum(groupInfo.getPersonNum());
                    if (!CommonUtils.isNullOrEmpty(groupInfo.getGid())) {
                        recommendGroup.setGid(Long.parseLong(groupInfo.getGid()));
                    }
                    groupDao.saveRecommendGroup(recommendGroup);
                    if (topGroups.size() <= 4) {
                        GroupVO group = new GroupVO();
                        group.setId(groupInfo.getGroupId());
                        group.setGroupName(groupInfo.getName());
                        group.setAvatarUrl(groupInfo.getIconPath());
                        if (!CommonUtils.isNullOrEmpty(groupInfo.getGid())) {
                            group.setGid(Long.parseLong(groupInfo.getGid()));
                        }
                        topGroups.add(group);
                    }
                }
            }
        }

        List<GroupVO> groups = null;
        if (result[2] != null) {
            @SuppressWarnings("unchecked")
            List<GroupInfo> groupInfos = (List<GroupInfo>) result[2];
            if (!CommonUtils.isListEmpty(groupInfos)) {
                groups = new ArrayList<GroupVO>();
                String userId = userDao.getMasterId();
                // The current master's own-group rows are deleted and rewritten from this
                // response, so a group missing from the response drops out of the cache.
                groupDao.deleteMineByMaster(userDao.getMasterId());
                for (GroupInfo groupInfo : groupInfos) {
                    Product gp = new Product();
                    gp.setCode(groupInfo.getGroupId());
                    gp.setImageUrl(groupInfo.getName());
                    gp.setDetailUrl(groupInfo.getIconPath());
                    gp.setTitle(groupInfo.getDescription());
                    gp.setPrice(groupInfo.getPersonNum());
                    // description holds the master id that owns the row, and sales is 1 for groups
                    // flagged isMyGroup and 0 otherwise. These join the field mapping that
                    // getGroup reads back.
                    gp.setDescription(userId);
                    if (!CommonUtils.isNullOrEmpty(groupInfo.getGid())) {
                        gp.setCreateTime(Long.parseLong(groupInfo.getGid()));
                    }
                    gp.setSales(groupInfo.isMyGroup() ? 1 : 0);
                    groupDao.saveMineGroup(gp);
                    GroupVO group = new GroupVO();
                    group.setId(groupInfo.getGroupId());
                    group.setGroupName(groupInfo.getName());
                    group.setAvatarUrl(groupInfo.getIconPath());
                    group.setDescription(groupInfo.getDescription());
                    group.setTotalPersonNum(groupInfo.getPersonNum());
                    if (!CommonUtils.isNullOrEmpty(groupInfo.getGid())) {
                        group.setGid(Long.parseLong(groupInfo.getGid()));
                    }
                    group.setMine(groupInfo.isMyGroup());
                    groups.add(group);
                }
            }
        }
        // Slots that were null or empty in the response come back as null, not as empty lists.
        return new Object[]{categories, topGroups, groups};
    }

    /**
     * Server-only counterpart of getGroup for a string id, sending 1 where getGroup sends 2. There
     * is no cache fallback, so a null server result gives null. Members are loaded even for a
     * group marked deleted.
     */
    public GroupVO getGroupDetail(String groupId) throws JSONException {
        GroupVO group = null;
        if (CommonUtils.isNullOrEmpty(groupId)) {
            throw new AppException("groupId can not be null");
        }
        GroupInfo groupInfo = groupRemote.fetchGroupInfo(
                1, groupId,
                userDao.getToken());
        if (groupInfo != null) {
            group = new GroupVO();
            group.setId(groupInfo.getGroupId());
            group.setGroupName(groupInfo.getName());
            group.setAvatarUrl(groupInfo.getIconPath());
            group.setDescription(groupInfo.getDescription());
            group.setTotalPersonNum(groupInfo.getPersonNum());
            group.setCategory(groupInfo.getGroupCategory());
            group.setDelete(groupInfo.isDeleted());
            group.setNeedAudit(groupInfo.getNeedAudit() == 1);
            if (!CommonUtils.isNullOrEmpty(groupInfo.getGid())) {
                group.setGid(Integer.parseInt(groupInfo.getGid()));
            }
            if (groupInfo.getOwner() != null) {
                UserVO onwer = new UserVO();
                onwer.setNickName(groupInfo.getOwner().getUserName());
                onwer.setCompany(groupInfo.getOwner().getCompanyName());
                onwer.setPostion(groupInfo.getOwner().getCompanyDuty());
                onwer.setAvatarUrl(groupInfo.getOwner().getAvatarUrl());
                onwer.setUserId(groupInfo.getOwner().getUid());
                group.setOnwer(onwer);
            }
            List<UserVO> userList = getGroupMembers(groupId,
                    group.getTotalPersonNum(), 0);
            group.setUserList(userList);
        }
        return group;
    }

    /**
     * Cache first: when the hot-category table has rows, they are returned without a network call.
     * Only an empty or missing cursor leads to a remote fetch (arguments 2000 and 0). Its results
     * replace the cache and are all returned, with no five-item cap as in syncGroups. Returns null
     * if both sources are empty.
     */
    public List<LabelSetVO> getCategories() throws JSONException {
        List<LabelSetVO> categories = null;
        Cursor cursor = groupDao.queryHotCategory();
        if (cursor != null && cursor.getCount() > 0) {
            categories = new ArrayList<LabelSetVO>();
            while (cursor.moveToNext()) {
                LabelSetVO ls = new LabelSetVO();
                ls.setPrimary(cursor.getString(cursor
                        .getColumnIndex("cat_id")));
                ls.setSecondary(cursor.getString(cursor
                        .getColumnIndex("name")));
                ls.setTertiary(cursor.getString(cursor
                        .getColumnIndex("icon_url")));
                categories.add(ls);
            }
            cursor.close();
        } else {
            // The cursor is closed in this branch before the remote fetch, so it is not held open
            // across the network call.
            if (cursor != null) {
                cursor.close();
            }
            List<IconItem> iconItems = groupRemote.fetchHotCategories(
                    2000, 0,
                    userDao.getToken());
            if (!CommonUtils.isListEmpty(iconItems)) {
                categories = new ArrayList<LabelSetVO>();
                groupDao.clearHotCategory();
                for (IconItem iconItem : iconItems) {
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setName(iconItem.getId());
                    contactInfo.setPhone(iconItem.getName());
                    contactInfo.setEmail(iconItem.getIconPath());
                    groupDao.saveHotCategory(contactInfo);
                    LabelSetVO ls = new LabelSetVO();
                    ls.setPrimary(iconItem.getId());
                    ls.setSecondary(iconItem.getName());
                    ls.setTertiary(iconItem.getIconPath());
                    categories.add(ls);
                }
            }
        }
        return categories;
    }

    /**
     * Same cursor read as getCategories, without the remote fallback; an empty cache gives null.
     */
    public List<LabelSetVO> getLocalCategories() {
        List<LabelSetVO> categories = null;
        Cursor cursor = groupDao.queryHotCategory();
        if (cursor != null && cursor.getCount() > 0) {
            categories = new ArrayList<LabelSetVO>();
            while (cursor.moveToNext()) {
                LabelSetVO ls = new LabelSetVO();
                ls.setPrimary(cursor.getString(cursor
                        .getColumnIndex("cat_id")));
                ls.setSecondary(cursor.getString(cursor
                        .getColumnIndex("name")));
                ls.setTertiary(cursor.getString(cursor
                        .getColumnIndex("icon_url")));
                categories.add(ls);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return categories;
    }

    /**
     * Join request for the current user, equivalent to applyJoinGroup with the master id.
     */
    public void applyToGroup(String groupId) throws JSONException {
        sendJoinRequest(userDao.getMasterId(), groupId);
    }

    /**
     * Reads the rows that queryMineByMaster returns for the current master id. is_mine counts as
     * true only when it is exactly 1. Returns null when the cursor is missing or empty.
     */
    public List<GroupVO> getLocalGroups() {
        List<GroupVO> groups = null;
        Cursor cursor = groupDao.queryMineByMaster(userDao.getMasterId());
        if (cursor != null && cursor.getCount() > 0) {
            groups = new ArrayList<GroupVO>();
            while (cursor.moveToNext()) {
                GroupVO group = new GroupVO();
                group.setId(cursor.getString(cursor
                        .getColumnIndex("group_id")));
                group.setGroupName(cursor.getString(cursor
                        .getColumnIndex("name")));
                group.setAvatarUrl(cursor.getString(cursor
                        .getColumnIndex("icon_url")));
                group.setDescription(cursor.getString(cursor
                        .getColumnIndex("desc")));
                group.setTotalPersonNum(cursor.getInt(cursor
                        .getColumnIndex("personNum")));
                // gid is read with getInt here, while syncGroups parses it with Long.parseLong
                // before caching.
                group.setGid(cursor.getInt(cursor
                        .getColumnIndex("gid")));
                group.setMine(cursor.getInt(cursor
                        .getColumnIndex("is_mine")) == 1);
                groups.add(group);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return groups;
    }

    /**
     * Accepts with the current user's id sent as the applicant; agreeJoin is the form that takes
     * another user's id.
     */
    public void acceptJoinRequest(String requestId) throws JSONException {
        handleJoinRequest(userDao.getMasterId(), requestId, 1);
    }

    /**
     * Caps the cached recommended groups at five. moveToNext runs first and the size test second,
     * so the loop ends once five are added (sizes 0 to 4 pass). Unlike getAllLocalGroups, it also
     * reads gid.
     */
    public List<GroupVO> getTopGroups() {
        List<GroupVO> groups = null;
        Cursor cursor = groupDao.queryRecommendGroups();
        if (cursor != null && cursor.getCount() > 0) {
            groups = new ArrayList<GroupVO>();
            while (cursor.moveToNext() && groups.size() <= 4) {
                GroupVO group = new GroupVO();
                group.setId(cursor.getString(cursor
                        .getColumnIndex("group_id")));
                group.setAvatarUrl(cursor.getString(cursor
                        .getColumnIndex("icon_url")));
                group.setGroupName(cursor.getString(cursor
                        .getColumnIndex("name")));
                group.setDescription(cursor.getString(cursor
                        .getColumnIndex("desc")));
                group.setTotalPersonNum(cursor.getInt(cursor
                        .getColumnIndex("personNum")));
                group.setGid(cursor.getInt(cursor
                        .getColumnIndex("gid")));
                groups.add(group);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return groups;
    }

    /**
     * Reads the same recommended-group cache as getTopGroups, but returns every row and leaves gid
     * unset.
     */
    public List<GroupVO> getAllLocalGroups() {
        List<GroupVO> groups = null;
        Cursor cursor = groupDao.queryRecommendGroups();
        if (cursor != null && cursor.getCount() > 0) {
            groups = new ArrayList<GroupVO>();
            while (cursor.moveToNext()) {
                GroupVO group = new GroupVO();
                group.setId(cursor.getString(cursor
                        .getColumnIndex("group_id")));
                group.setAvatarUrl(cursor.getString(cursor
                        .getColumnIndex("icon_url")));
                group.setGroupName(cursor.getString(cursor
                        .getColumnIndex("name")));
                group.setDescription(cursor.getString(cursor
                        .getColumnIndex("desc")));
                group.setTotalPersonNum(cursor.getInt(cursor
                        .getColumnIndex("personNum")));
                groups.add(group);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return groups;
    }

    /**
     * Scans the members already loaded into the group, comparing each user id with the current
     * master id. No remote call is made, so the answer reflects only what getGroup or
     * getGroupDetail fetched.
     */
    public boolean isMember(GroupVO group) {
        if (group != null && !CommonUtils.isListEmpty(group.getUserList())) {
            String userId = userDao.getMasterId();
            for (UserVO user : group.getUserList()) {
                if (user.getUserId().equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts a join request made by another user, who is sent as the applicant.
     */
    public void agreeJoin(String applyUserId, String requestId) throws JSONException {
        // Operation 1 with the applicant passed in, while acceptJoinRequest sends the current user
        // instead.
        handleJoinRequest(applyUserId, requestId, 1);
    }

    /**
     * Refuses an event addressed to the current user, such as an invitation.
     */
    public void refuseEvent(String requestId) throws JSONException {
        // Operation 2 with the current user as the applicant; rejectJoinRequest is the form that
        // takes another user's id.
        handleJoinRequest(userDao.getMasterId(), requestId, 2);
    }
}
