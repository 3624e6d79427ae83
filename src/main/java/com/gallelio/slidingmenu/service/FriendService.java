/*
 * Bridges the friends screens to the remote friend API, a local friend table and the chat SDK.
 * Remote list calls map server models into UserVO or RequestVO lists and return null, not an empty
 * list, when nothing comes back. Full or paged friend loads also write each friend into the local
 * table scoped by the current master id, and loadLocalFriends reads those rows back with the same
 * field mapping. The grouped views run groupByLetter, then a single pass that splits the sorted
 * list into letter buckets, then sortGroupsByNickname inside each bucket. Mutating calls hit the
 * server first and then update local data, so a remote exception skips the local steps.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import cn.jpush.im.android.api.JMessageClient;

import com.amap.api.location.AMapLocation;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.PinyinUtils;
import com.gallelio.slidingmenu.dao.StreamDao;
import com.gallelio.slidingmenu.dao.UserDao;
import com.gallelio.slidingmenu.dao.entity.SyncConfig;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.model.DataHolder;
import com.gallelio.slidingmenu.model.LocationCollector;
import com.gallelio.slidingmenu.remote.FriendsRO;
import com.gallelio.slidingmenu.remote.model.FriendRequest;
import com.gallelio.slidingmenu.remote.model.Request;
import com.gallelio.slidingmenu.remote.model.UserProfile;
import com.gallelio.slidingmenu.ui.vo.RequestVO;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脉
 */
public class FriendService extends DataService {

	/**
	 * Remote calls; every request carries the token from userDao.getToken().
	 */
	private FriendsRO friendsRemote;
	/**
	 * Local stream storage; friend removal, blocking and unblocking delete the streams tied to
	 * that uid.
	 */
	private StreamDao relationDao;
	/**
	 * Local friend table. Rows are SyncConfig records whose generic fields hold friend data, and
	 * each row carries the master id in deviceId.
	 */
	private UserDao friendDao;

	public FriendService(Context context) {
		super(context);

		friendsRemote = new FriendsRO(context);
		relationDao = new StreamDao(context);
		friendDao = new UserDao(context);
	}

	/**
	 * 对分组中的好友按昵称降序排序
	 * 
	 * @param groups
	 * @return
	 */
	private LinkedHashMap<String, List<UserVO>> sortGroupsByNickname(LinkedHashMap<String, List<UserVO>> groups) {
		// Sorts each group's list in place with the arguments reversed, so nicknames run in
		// descending String order: within a group, "Bob" comes before "Amy". It returns the same
		// map instance, and lists of zero or one entry are left alone.
		if (groups != null && groups.size() > 0) {
			for (String groupKey : groups.keySet()) {
				List<UserVO> tmpList = groups.get(groupKey);

				if (!CommonUtils.isListEmpty(tmpList) && tmpList.size() > 1) {
					Collections.sort(tmpList, new Comparator<UserVO>() {
						@Override
						public int compare(UserVO b1, UserVO b2) {
							return b2.getNickName().compareTo(b1.getNickName());
						}
					});
				}
			}
		}

		return groups;
	}

	private List<UserVO> cacheFriends(List<FriendRequest> friends) {
		// Returns null for a null or empty input. Otherwise it returns one UserVO per friend, in
		// server order, and also saves each friend locally.
		List<UserVO> results = null;
		if (CommonUtils.isListEmpty(friends) == false) {
			results = new ArrayList<UserVO>();

			for (FriendRequest friend : friends) {
				UserVO user = new UserVO();
				user.setUserId(friend.getUid());
				user.setNickName(friend.getUserName());
				user.setAvatarUrl(friend.getAvatarUrl());
				user.setSignature(friend.getUserDes());
				user.setFriend(true);
				user.setNew(friend.isNew());
				user.setUserType(BonConstants.UserType.parseType(friend.getUserType()));
				user.setCommonFriendNum(friend.getCommonFriendNum());
				user.setRemark(friend.getRemark());
				user.setCompany(friend.getCompanyName());
				user.setPostion(friend.getCompanyDuty());
				user.setFriendRelation(friend.getRelationType());
				results.add(user);

				// The field mapping here must stay in step with loadLocalFriends: uid→title,
				// name→tag, avatar→author, type→timeout, company→link, duty→location,
				// relation→remark, common count→weight. Email (subtitle) and description (token)
				// are stored but are not read back there.
				SyncConfig syncConfig = new SyncConfig();
				syncConfig.setTitle(friend.getUid());
				syncConfig.setTag(friend.getUserName());
				syncConfig.setSubtitle(friend.getEmail());
				syncConfig.setAuthor(friend.getAvatarUrl());
				syncConfig.setToken(friend.getUserDes());
				syncConfig.setVisible(true);
				syncConfig.setTimeout(friend.getUserType());
				syncConfig.setLink(friend.getCompanyName());
				syncConfig.setLocation(friend.getCompanyDuty());
				syncConfig.setRemark(friend.getRelationType());
				// Scopes the row to the signed-in user; loadLocalFriends queries by the same
				// master id.
				syncConfig.setDeviceId(userDao.getMasterId());
				syncConfig.setWeight(friend.getCommonFriendNum());
				friendDao.saveUser(syncConfig);
			}
		}

		return results;
	}

	/**
	 * 将好友按照首字母分组,按照首字母进行排序,升序
	 * 
	 * @param firends
	 */
	private List<UserVO> groupByLetter(List<UserVO> firends) {
		// Only an uppercase A–Z first pinyin character earns a letter group. Lowercase, digits,
		// symbols or an empty nickname go to "#". For example, if toPinyin returns "LI…", the
		// group is "L". A null or empty input list is returned unchanged.
		if (CommonUtils.isListEmpty(firends) == false) {
			List<UserVO> letterFriends = new ArrayList<UserVO>();
			List<UserVO> symbolFriends = new ArrayList<UserVO>();
			for (UserVO user : firends) {
				if (CommonUtils.isNullOrEmpty(user.getNickName()) == false) {
					char firstLetter = PinyinUtils.toPinyin(user.getNickName()).charAt(0);

					if (firstLetter >= 'A' && firstLetter <= 'Z') {
						user.setGroupLetter(String.valueOf(firstLetter));
						letterFriends.add(user);
					} else {
						user.setGroupLetter("#");
						symbolFriends.add(user);
					}
				} else {
					user.setGroupLetter("#");
					symbolFriends.add(user);
				}
			}

			// Sorts only by group letter with a China-locale Collator. Collections.sort is stable,
			// so friends sharing a letter keep their input order until sortGroupsByNickname
			// reorders them.
			Collections.sort(letterFriends, new Comparator<UserVO>() {
				Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);

				@Override
				public int compare(UserVO l, UserVO r) {
					return cmp.compare(l.getGroupLetter(), r.getGroupLetter());
				}
			});

			// Every entry here is "#", so the comparator always returns 0 and the stable sort
			// keeps input order.
			Collections.sort(symbolFriends, new Comparator<UserVO>() {
				Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);

				@Override
				public int compare(UserVO l, UserVO r) {
					return cmp.compare(l.getGroupLetter(), r.getGroupLetter());
				}
			});

			// Puts the "#" group after all letter groups, which the bucketing loop in the grouped
			// methods relies on to see each letter in one contiguous run.
			letterFriends.addAll(symbolFriends);
			firends = letterFriends;
		}

		return firends;
	}

	/**
	 * 提取好友推荐
	 * 
	 * @param offset
	 * @return
	 * @throws JSONException
	 */
	public List<UserVO> loadRecommendUsers(int offset)
			throws JSONException {
		List<UserVO> results = null;
		// Passes the offset with 0 as the second argument. It returns null when the server sends
		// no users.
		List<UserProfile> users = friendsRemote.getFriendRecommendations(offset, 0,
				userDao.getToken());
		if (CommonUtils.isListEmpty(users) == false) {
			results = new ArrayList<UserVO>();

			for (UserProfile user : users) {
				UserVO newUser = new UserVO();
				newUser.setUserId(user.getUid());
				newUser.setAvatarUrl(user.getAvatarUrl());
				newUser.setNickName(user.getUserName());
				newUser.setCompany(user.getCompanyName());
				newUser.setPostion(user.getCompanyDuty());
				newUser.setRecommendRelationName(user.getRecommendRelationName());
				newUser.setRecommendRelationCode(user.getRecommendRelationType());
				newUser.setCommonFriendNum(user.getCommonFriendNum());
				newUser.setUserType(BonConstants.UserType.parseType(user.getUserType()));

				results.add(newUser);
			}
		}

		return results;
	}

	/**
	 * 提取系统用户
	 * 
	 * @param offset
	 * @param pageSize
	 * @return
	 * @throws JSONException
	 */
	public List<UserVO> loadUsersPage(int offset, int pageSize)
			throws JSONException {
		List<UserVO> results = null;
		// Maps the same fields as recommendations except the common-friend count. It returns null
		// on an empty page.
		List<UserProfile> users = friendsRemote.getSysRecommendUsers(offset, pageSize, userDao.getToken());
		if (CommonUtils.isListEmpty(users) == false) {
			results = new ArrayList<UserVO>();

			for (UserProfile user : users) {
				UserVO newUser = new UserVO();
				newUser.setUserId(user.getUid());
				newUser.setNickName(user.getUserName());
				newUser.setAvatarUrl(user.getAvatarUrl());
				newUser.setUserType(BonConstants.UserType.parseType(user
						.getUserType()));
				newUser.setCompany(user.getCompanyName());
				newUser.setPostion(user.getCompanyDuty());
				newUser.setRecommendRelationName(user
						.getRecommendRelationName());
				newUser.setRecommendRelationCode(user
						.getRecommendRelationType());

				results.add(newUser);
			}
		}

		return results;
	}

	/**
	 * 提取附近用户
	 * 
	 * @throws JSONException
	 */
	public List<UserVO> loadNearbyUsers(AMapLocation location) throws JSONException {
		List<UserVO> results = null;

		// Uses the passed location's longitude, latitude and accuracy when given; otherwise it
		// asks the collector to locate on its own.
		LocationCollector collector = new LocationCollector(context);
		DataHolder lastPosition = null;

		if (location != null) {
			lastPosition = collector.locate(location.getLongitude(), location.getLatitude(), location.getAccuracy());
		} else {
			lastPosition = collector.locate();
		}
		if (lastPosition != null) {
			JSONObject jsonObj = CommonUtils.buildLocationJson(lastPosition);
			// When no JSON can be built from the position, it returns null without a remote call,
			// instead of throwing.
			if (jsonObj != null) {
				List<UserProfile> users = friendsRemote.findNearbyUsers(
						jsonObj.toString(), userDao.getToken());
				if (CommonUtils.isListEmpty(users) == false) {
					results = new ArrayList<UserVO>();

					for (UserProfile user : users) {
						UserVO newUser = new UserVO();
						newUser.setUserId(user.getUid());
						newUser.setAvatarUrl(user.getAvatarUrl());
						newUser.setNickName(user.getUserName());
						newUser.setCompany(user.getCompanyName());
						newUser.setPostion(user.getCompanyDuty());
						newUser.setDistance(user.getDistance());
						newUser.setUserType(BonConstants.UserType.parseType(user.getUserType()));

						results.add(newUser);
					}
				}
			}
		} else {
			// AppException is not declared, so it is unchecked and reaches callers that only catch
			// JSONException.
			throw new AppException("定位失败！");
		}

		return results;
	}

	/**
	 * 搜索用户
	 * 
	 * @param queryContent
	 * @param pageNum
	 * @param pageSize
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public List<UserVO> searchUsers(String queryContent, int pageNum, int pageSize) throws UnsupportedEncodingException, JSONException {
		List<UserVO> results = null;

		// Only non-empty text is URL-encoded as UTF-8 (e.g. a space becomes "+"); a null or empty
		// query goes to the server as is.
		if (CommonUtils.isNullOrEmpty(queryContent) == false) {
			queryContent = URLEncoder.encode(queryContent, "UTF-8");
		}

		List<UserProfile> users = friendsRemote.searchUsersByKeyword(
				queryContent, pageNum, pageSize,
				userDao.getToken());
		if (CommonUtils.isListEmpty(users) == false) {
			results = new ArrayList<>();

			for (UserProfile user : users) {
				UserVO newUser = new UserVO();
				newUser.setUserId(user.getUid());
				newUser.setAvatarUrl(user.getAvatarUrl());
				newUser.setNickName(user.getUserName());
				newUser.setCompany(user.getCompanyName());
				newUser.setPostion(user.getCompanyDuty());
				newUser.setUserType(BonConstants.UserType.parseType(user.getUserType()));

				results.add(newUser);
			}
		}

		return results;
	}

	/**
	 * 基于标签搜索用户
	 * 
	 * @param labels
	 * @param pageNum
	 * @param pageSize
	 * @return
	 * @throws JSONException
	 */
	public List<UserVO> searchUsersByLabels(List<UserLabelVO> labels, int pageNum, int pageSize) throws JSONException {
		List<UserVO> results = null;

		// An empty or null label list throws AppException instead of querying.
		if (CommonUtils.isListEmpty(labels) == false) {
			String query = "";
			for (UserLabelVO label : labels) {
				// Joins label ids with commas, e.g. ids 3 and 7 give "3,7," and then "3,7" after
				// the trim below.
				query += label.getId() + ",";
			}
			// Always true here, because at least one label appended "x,"; it strips the trailing
			// comma.
			if (CommonUtils.isNullOrEmpty(query) == false) {
				query = query.substring(0, query.length() - 1);
			}

			List<UserProfile> users = friendsRemote.findUsersByLabels(query, pageNum, pageSize, userDao.getToken());
			if (CommonUtils.isListEmpty(users) == false) {
				results = new ArrayList<>();

				for (UserProfile user : users) {
					UserVO newUser = new UserVO();
					newUser.setUserId(user.getUid());
					newUser.setAvatarUrl(user.getAvatarUrl());
					newUser.setNickName(user.getUserName());
					newUser.setCompany(user.getCompanyName());
					newUser.setPostion(user.getCompanyDuty());
					if (CommonUtils.isNullOrEmpty(user.getLabels()) == false) {
						// Parses the user's labels as a JSON array string and joins them with
						// spaces, leaving a trailing space: ["a","b"] becomes "a b ". A malformed
						// string throws JSONException out of the method.
						JSONArray labelsJson = new JSONArray(user.getLabels());
						String label = "";
						for (int i = 0; i < labelsJson.length(); i++) {
							label += labelsJson.getString(i) + " ";
						}
						newUser.setUserLabel(label);
					}
					newUser.setUserType(BonConstants.UserType.parseType(user.getUserType()));

					results.add(newUser);
				}
			}
		} else {
			throw new AppException("请选择标签");
		}

		return results;
	}

	/**
	 * 请求添加好友
	 * 
	 * @param userId
	 * @param remark
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	public void sendFriendRequest(String userId, String remark) throws UnsupportedEncodingException, JSONException {
		// Forwards the master id, target id and remark, with the token, to
		// friendsRemote.changeFriendRemark.
		friendsRemote.changeFriendRemark(userDao.getMasterId(), userId, remark, userDao.getToken());
	}

	/**
	 * 处理好友请求
	 * 
	 * @param userId
	 * @param remark
	 * @param isPositive
	 * @param dealResult
	 * @throws JSONException
	 */
	public void replyFriendRequest(String userId, String remark, int isPositive, int dealResult) throws JSONException {
		// Forwards every argument unchanged, plus the token, to friendsRemote.askToAddFriend.
		friendsRemote.askToAddFriend(userId, remark, isPositive, dealResult, userDao.getToken());
	}

	/**
	 * 标记某个朋友是否为新添加
	 * 
	 * @param userId
	 * @param isNew
	 */
	public void setFriendNew(String userId, boolean isNew) {
		// Local only: writes 1 or 0 through updateAttention, the same local field blockFriend and
		// unblockFriend set, with no server call.
		friendDao.updateAttention(userId, isNew ? 1
				: 0, userDao.getMasterId());
	}

	/**
	 * 分页提取好友
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @return
	 * @throws JSONException
	 */
	public List<UserVO> loadFriendsPage(int pageNum, int pageSize) throws JSONException {
		// The fetched page is also saved to the local table via cacheFriends.
		return cacheFriends(friendsRemote.getFriendsPage(userDao.getToken(), pageNum, pageSize));
	}

	/**
	 * 删除好友(解除朋友关系)
	 * 
	 * @param userId
	 * @throws JSONException
	 */
	public void deleteFriend(String userId) throws JSONException {
		// The remote call runs first; if it throws, streams, the local friend row and the chat
		// conversation all stay in place.
		friendsRemote.decoupleFriend(userId, userDao.getToken());

		// 同时清除关联Stream
		relationDao.deleteStreamsByUid(userId);
		// 同时清除本地好友表
		friendDao.clearFriend(userId, userDao.getMasterId());

		// 同时清除聊天记录/消息
		JMessageClient.deleteSingleConversation(userId);
	}

	/**
	 * 反馈人脉推荐
	 * 
	 * @param recommendUserId
	 * @param remark
	 * @throws JSONException
	 */
	public void respondToRequest(String recommendUserId, String remark) throws JSONException {
		// Sends answer code 2 with the remark; acceptRequest sends code 1 with no remark.
		friendsRemote.answerFriendRequest(recommendUserId,
				2, remark,
				userDao.getToken());
	}

	/**
	 * 将好友按照字母分组并排序
	 * 
	 * @return
	 */
	public LinkedHashMap<String, List<UserVO>> getGroupedLocalFriends() {
		LinkedHashMap<String, List<UserVO>> results = null;

		// Reads only the local table, so an empty cache yields null, not a remote fetch.
		List<UserVO> allFriends = loadLocalFriends();
		if (CommonUtils.isListEmpty(allFriends) == false) {
			allFriends = groupByLetter(allFriends);

			String tmpGroupLetter = "";
			List<UserVO> tmpList = null;
			results = new LinkedHashMap<>();

			for (int i = 0; i < allFriends.size(); i++) {
				UserVO friend = allFriends.get(i);

				// A new bucket starts whenever the letter differs from the last stored one.
				// Letters compare case-insensitively.
				if (tmpGroupLetter.equalsIgnoreCase(friend.getGroupLetter()) == false) {
					tmpList = new ArrayList<>();
				}
				tmpList.add(friend);

				// 当到达list最后一个item或字母不相等时，将list放入分组Map
				if (i == allFriends.size() - 1 || tmpGroupLetter.equalsIgnoreCase(friend.getGroupLetter()) == false) {
					tmpGroupLetter = friend.getGroupLetter();
					results.put(tmpGroupLetter, tmpList);
				}
			}

			// Reorders friends inside each bucket by nickname, descending.
			results = sortGroupsByNickname(results);
		}
		return results;
	}

	/**
	 * 提取好友请求
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @return
	 * @throws JSONException
	 */
	public List<RequestVO> loadFriendRequests(int pageNum, int pageSize)
			throws JSONException {
		List<RequestVO> results = null;
		List<Request> requests = friendsRemote.getFriendRequests(pageNum,
				pageSize, userDao.getToken());
		if (CommonUtils.isListEmpty(requests) == false) {
			results = new ArrayList<>();

			for (Request request : requests) {
				RequestVO newRequest = new RequestVO();
				newRequest.setRequestId(request.getRequestId());
				newRequest.setUserId(request.getUid());
				newRequest.setNickName(request.getUserName());
				newRequest.setCompany(request.getCompanyName());
				newRequest.setPostion(request.getCompanyDuty());
				newRequest.setAvatarUrl(request.getAvatarUrl());
				newRequest.setUserType(BonConstants.UserType.parseType(request.getUserType()));
				newRequest.setRecommendRelationName(request.getRecommendRelationName());
				newRequest.setRecommendRelationCode(request.getRecommendRelationType());
				newRequest.setSourceType(request.getSourceType());
				newRequest.setRequestContent(request.getRequestContent());
				newRequest.setDateTime(request.getDateTime());
				// Uses the server status as an ordinal into DealResult; a value outside the enum's
				// range throws ArrayIndexOutOfBoundsException.
				newRequest.setDealResult(BonConstants.DealResult.values()[request.getRequestStatus()]);

				results.add(newRequest);
			}
		}

		return results;
	}

	/**
	 * 同意好友请求
	 * 
	 * @param userId
	 * @throws JSONException
	 */
	public void acceptRequest(String userId) throws JSONException {
		friendsRemote.answerFriendRequest(userId, 1, null, userDao.getToken());
	}

	/**
	 * 从服务器获取所有好友并且排序分组
	 * 
	 * @return
	 * @throws JSONException
	 */
	public LinkedHashMap<String, List<UserVO>> getGroupedFriends() throws JSONException {
		LinkedHashMap<String, List<UserVO>> results = null;

		// Fails fast without network, with a localized AppException, before any remote call.
		if (!CommonUtils.isNetworkConnected(context)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}

		// Also rewrites the local friend cache as a side effect.
		List<UserVO> allFriends = loadAllFriends();
		if (CommonUtils.isListEmpty(allFriends) == false) {
			allFriends = groupByLetter(allFriends);

			String tmpGroupLetter = "";
			List<UserVO> tmpList = null;
			results = new LinkedHashMap<>();

			for (int i = 0; i < allFriends.size(); i++) {
				UserVO friend = allFriends.get(i);

				if (tmpGroupLetter.equalsIgnoreCase(friend.getGroupLetter()) == false) {
					tmpList = new ArrayList<>();
				}
				tmpList.add(friend);

				// 当到达list最后一个item或字母不相等时，将list放入分组Map
				if (i == allFriends.size() - 1 || tmpGroupLetter.equalsIgnoreCase(friend.getGroupLetter()) == false) {
					tmpGroupLetter = friend.getGroupLetter();
					results.put(tmpGroupLetter, tmpList);
				}
			}

			results = sortGroupsByNickname(results);
		}
		return results;
	}

	/**
	 * 提取某人的好友
	 * 
	 * @param userId
	 * @return
	 * @throws JSONException
	 */
	public List<UserVO> loadFriendsOf(String userId) throws JSONException {
		List<UserVO> results = null;

		// A null or empty id throws an unchecked AppException before any request.
		if (CommonUtils.isNullOrEmpty(userId)) {
			throw new AppException("targetUserId can not be null");
		}

		// Reads friends through the common-friends endpoint for the given user and keeps the
		// relation type for each entry.
		List<UserProfile> friends = friendsRemote.getCommonFriends(userId, userDao.getToken());
		if (CommonUtils.isListEmpty(friends) == false) {
			results = new ArrayList<>();

			for (UserProfile profile : friends) {
				UserVO friend = new UserVO();
				friend.setUserId(profile.getUid());
				friend.setAvatarUrl(profile.getAvatarUrl());
				friend.setNickName(profile.getUserName());
				friend.setCompany(profile.getCompanyName());
				friend.setPostion(profile.getCompanyDuty());
				friend.setFriendRelation(profile.getRelationType());
				friend.setUserType(BonConstants.UserType.parseType(profile.getUserType()));

				results.add(friend);
			}
		}

		return results;
	}

	/**
	 * 提取所有好友
	 * 
	 * @return
	 * @throws JSONException
	 */
	public List<UserVO> loadAllFriends() throws JSONException {
		// Every friend from the server is saved locally while it is converted.
		List<FriendRequest> allFriends = friendsRemote.getMyFriends(userDao.getToken());
		return cacheFriends(allFriends);
	}

	/**
	 * 朋友屏蔽
	 * 
	 * @param uid
	 * @throws JSONException
	 */
	public void blockFriend(String uid) throws JSONException {
		// Sends attention 1 to the server, then mirrors 1 locally and drops that friend's streams;
		// a remote failure skips the local steps.
		friendsRemote.setFriendAttention(1, uid, userDao.getToken());

		// 同时更新本地缓存
		friendDao.updateAttention(uid, 1, userDao.getMasterId());

		// 同时清除关联Stream
		relationDao.deleteStreamsByUid(uid);
	}

	/**
	 * 从本地加载好友
	 * 
	 * @return
	 */
	public List<UserVO> loadLocalFriends() {
		List<UserVO> results = null;

		// Reads rows saved by cacheFriends for the current master id and maps the fields back.
		// Signature and the new flag are not restored.
		List<SyncConfig> friends = friendDao.getFriends(userDao
				.getMasterId());
		if (CommonUtils.isListEmpty(friends) == false) {
			results = new ArrayList<>();

			for (SyncConfig config : friends) {
				UserVO vo = new UserVO();
				vo.setUserId(config.getTitle());
				vo.setNickName(config.getTag());
				vo.setAvatarUrl(config.getAuthor());
				vo.setFriend(config.isVisible());
				vo.setUserType(BonConstants.UserType.parseType(config
						.getTimeout()));
				vo.setCompany(config.getLink());
				vo.setPostion(config.getLocation());
				vo.setFriendRelation(config.getRemark());
				vo.setCommonFriendNum(config.getWeight());

				results.add(vo);
			}
		}

		return results;
	}

	/**
	 * 朋友取消屏蔽
	 * 
	 * @param uid
	 * @throws JSONException
	 */
	public void unblockFriend(String uid) throws JSONException {
		// Mirrors blockFriend with attention 0, and it too deletes the friend's local streams.
		friendsRemote.setFriendAttention(0, uid, userDao.getToken());

		// 同时更新本地缓存
		friendDao.updateAttention(uid, 0, userDao.getMasterId());

		// 同时清除关联Stream
		relationDao.deleteStreamsByUid(uid);
	}

	/**
	 * 优先提取本地好友,本地没有时远程获取,并排序分组
	 * 
	 * @return
	 * @throws JSONException
	 */
	public LinkedHashMap<String, List<UserVO>> getGroupedFriendsWithFallback() throws JSONException {
		LinkedHashMap<String, List<UserVO>> results = null;

		// Falls back to the server only when the cache is empty. Unlike getGroupedFriends, there
		// is no network check first; the remote fetch also refills the cache.
		List<UserVO> allFriends = loadLocalFriends();
		if (CommonUtils.isListEmpty(allFriends)) {
			allFriends = loadAllFriends();
		}
		if (CommonUtils.isListEmpty(allFriends) == false) {
			allFriends = groupByLetter(allFriends);

			String tmpGroupLetter = "";
			List<UserVO> tmpList = null;
			results = new LinkedHashMap<>();

			for (int i = 0; i < allFriends.size(); i++) {
				UserVO friend = allFriends.get(i);

				if (tmpGroupLetter.equalsIgnoreCase(friend.getGroupLetter()) == false) {
					tmpList = new ArrayList<>();
				}
				tmpList.add(friend);

				// 当到达list最后一个item或字母不相等时，将list放入分组Map
				if (i == (allFriends.size() - 1) || tmpGroupLetter.equalsIgnoreCase(friend.getGroupLetter()) == false) {
					tmpGroupLetter = friend.getGroupLetter();
					results.put(tmpGroupLetter, tmpList);
				}
			}

			results = sortGroupsByNickname(results);
		}
		return results;
	}

	/**
	 * 获取联系人页面数量信息
	 * 
	 * @throws JSONException
	 */
	public int[] getFriendCounts() throws JSONException {
		// Returns the server's count array as is.
		return friendsRemote.getFriendPageInfo(userDao.getToken());
	}
}
