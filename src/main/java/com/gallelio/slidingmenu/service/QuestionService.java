/*
 * Links question features between UI value objects and the QuestionRO and StreamRO remote clients,
 * with question categories cached locally through QuestionCategoryDao. Lists of categories and
 * invitees are sent to the server as comma-joined id strings, and returned user profiles go
 * through convertUsers. Sending or updating a question first uploads its local images as rotated
 * copies written to the cache directory, then sends the upload results as a JSON array string.
 * After a question is sent or users are invited, the application-wide display user list is
 * cleared.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageUtils;
import com.gallelio.slidingmenu.dao.QuestionCategoryDao;
import com.gallelio.slidingmenu.dao.entity.KeyValue;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.QuestionRO;
import com.gallelio.slidingmenu.remote.StreamRO;
import com.gallelio.slidingmenu.remote.model.LabelCategory;
import com.gallelio.slidingmenu.remote.model.UserProfile;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.vo.QuestionCategoryVO;
import com.gallelio.slidingmenu.ui.vo.SendQuestionVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class QuestionService extends DataService {
	private QuestionCategoryDao categoryDao;

	private QuestionRO questionRO;

	private StreamRO streamRO;

	public QuestionService(Context contex) {
		super(contex);
		categoryDao = new QuestionCategoryDao(contex);
		questionRO = new QuestionRO(contex);
		streamRO = new StreamRO(contex);
	}

	/**
	 * Returns null for a null or empty profile list. Labels arrive as a JSON array string, and
	 * each entry is followed by a space, so ["a","b"] becomes "a b ". A labels string that is not
	 * a JSON array throws JSONException.
	 */
	private List<UserVO> convertUsers(List<UserProfile> profiles)
			throws JSONException {
		List<UserVO> users = null;
		if (!CommonUtils.isListEmpty(profiles)) {
			users = new ArrayList<UserVO>();
			for (UserProfile profile : profiles) {
				UserVO user = new UserVO();
				user.setUserId(profile.getUid());
				user.setAvatarUrl(profile.getAvatarUrl());
				user.setNickName(profile.getUserName());
				user.setUserType(BonConstants.UserType.parseType(profile.getUserType()));
				user.setCompany(profile.getCompanyName());
				user.setPostion(profile.getCompanyDuty());
				user.setRemark(profile.getRemark());
				if (!CommonUtils.isNullOrEmpty(profile.getLabels())) {
					String userLabel = "";
					JSONArray jsonArray = new JSONArray(profile.getLabels());
					for (int j = 0; j < jsonArray.length(); j++) {
						userLabel += jsonArray.getString(j) + " ";
					}
					user.setUserLabel(userLabel);
				}
				users.add(user);
			}
		}
		return users;
	}

	/**
	 * Paths that do not exist are skipped, so the array can hold fewer entries than the list. The
	 * cache copy drops only the last extension, so photo.v2.jpg is saved as "photo.v2". A file
	 * name with no dot makes substring throw.
	 */
	private JSONArray uploadImages(List<String> list) throws JSONException {
		JSONArray images = null;
		if (!CommonUtils.isListEmpty(list)) {
			images = new JSONArray();
			Bitmap bitmap = null;
			for (String path : list) {
				File image1 = new File(path);
				if (image1.exists()) {
					String remove_suffix_image_name = image1.getName()
							.substring(0,
									image1.getName().lastIndexOf("."));
					image1 = new File(BonConstants.CACHE_DIR,
							remove_suffix_image_name);
					// Any file left in the cache directory under the same extension-less name is
					// discarded, so the chosen image is always reloaded and rotated.
					image1.delete();
					if (!image1.exists()) {
						// load image and rotate
						bitmap = CommonUtils.loadCompressedBitmap(path);
						int degree = ImageUtils.getRotationDegree(path);
						if (degree != 0) {
							bitmap = ImageUtils.rotateBitmap(bitmap, degree);
						}
						image1 = CommonUtils.saveBitmap(bitmap,
								BonConstants.CACHE_DIR
										+ remove_suffix_image_name);
						// The bitmap is recycled once saved, so it must not be used after this
						// point.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
					// Each upload result is appended in list order, with null as the first
					// argument to uploadPic.
					images.put(streamRO.uploadPic(null, image1, userDao.getToken()));
				}
			}
		}
		return images;
	}

	public List<UserVO> searchUsers(String nickname, int page, int pagesize)
			throws UnsupportedEncodingException, JSONException {
		return convertUsers(questionRO.searchByKeywords(nickname, userDao.getToken(), page,
				pagesize));
	}

	/**
	 * Throws AppException when categories is null or empty. Otherwise the ids are joined with
	 * commas, so ids 3 and 8 give "3,8" once the substring cuts the trailing comma.
	 */
	public List<UserVO> getQuestionsByCategories(
			List<QuestionCategoryVO> categories, int page, int pagesize)
			throws JSONException {
		List<UserVO> questions = null;
		if (CommonUtils.isListEmpty(categories)) {
			throw new AppException("categories can not be null");
		}
		String categoryStr = "";
		for (QuestionCategoryVO vo : categories) {
			categoryStr += vo.getId() + ",";
		}
		categoryStr = categoryStr.substring(0, categoryStr.length() - 1);
		questions = convertUsers(questionRO.listMingRenTang(categoryStr, page,
				pagesize, userDao.getToken()));
		return questions;
	}

	/**
	 * A null question does nothing. Images, categories and invitees are each optional, and any
	 * that are absent are sent as empty strings.
	 */
	public void sendQuestion(SendQuestionVO question) throws JSONException {
		if (question == null) {
			return;
		}
		String imgStr = "";
		if (!CommonUtils.isListEmpty(question.getImgs())) {
			JSONArray images = uploadImages(question.getImgs());
			if (images != null) {
				imgStr = images.toString();
			}
		}
		String categoryStr = "";
		if (!CommonUtils.isListEmpty(question.getCategories())) {
			for (QuestionCategoryVO vo : question.getCategories()) {
				categoryStr += vo.getId() + ",";
			}
			categoryStr = categoryStr.substring(0, categoryStr.length() - 1);
		}
		String invitorIds = "";
		if (!CommonUtils.isListEmpty(question.getInvitor())) {
			for (UserVO vo : question.getInvitor()) {
				invitorIds += vo.getUserId() + ",";
			}
			invitorIds = invitorIds.substring(0, invitorIds.length() - 1);
		}

		questionRO.sendQuestion(question.getQuestionContent(), imgStr,
				categoryStr, invitorIds, userDao.getToken());
		
		//cleanup list
		GallelioApplication.getInstance()
			.getDisplayUsers().clear();
	}

	/**
	 * A null or empty invitor list returns before any network call and leaves the display list
	 * untouched. Ids are comma-joined the same way as categories.
	 */
	public void inviteUsers(String questionId, List<UserVO> invitors)
			throws JSONException {
		if (CommonUtils.isListEmpty(invitors)) {
			return;
		}
		String invitorStr = "";
		for (UserVO vo : invitors) {
			invitorStr += vo.getUserId() + ",";
		}
		invitorStr = invitorStr.substring(0, invitorStr.length() - 1);
		questionRO.friendInvite(userDao.getToken(), questionId, invitorStr);
		
		//cleanup list
		GallelioApplication.getInstance()
			.getDisplayUsers().clear();
	}

	/**
	 * Builds only two levels: each invitor's own invitors become children, but those children's
	 * invitor lists are not read. Labels, company and remark are not copied. Returns null when
	 * there are no invitors.
	 */
	public List<UserVO> getUserTree(String questionId) throws JSONException {
		List<UserVO> userTree = null;
		List<UserProfile> user = questionRO.getQuestionInvitors(questionId, userDao.getToken());
		if (!CommonUtils.isListEmpty(user)) {
			userTree = new ArrayList<UserVO>();
			for (UserProfile profile : user) {
				UserVO vo = new UserVO();
				vo.setUserId(profile.getUid());
				vo.setAvatarUrl(profile.getAvatarUrl());
				vo.setNickName(profile.getUserName());
				vo.setUserType(BonConstants.UserType.parseType(profile.getUserType()));
				if (!CommonUtils.isListEmpty(profile.getInvitorList())) {
					List<UserVO> childUsers = new ArrayList<UserVO>();
					for (UserProfile subProfile : profile.getInvitorList()) {
						UserVO subVo = new UserVO();
						subVo.setUserId(subProfile.getUid());
						subVo.setAvatarUrl(subProfile.getAvatarUrl());
						subVo.setNickName(subProfile.getUserName());
						subVo.setUserType(BonConstants.UserType
								.parseType(subProfile.getUserType()));
						childUsers.add(subVo);
					}
					vo.setChildUserList(childUsers);
				}
				userTree.add(vo);
			}
		}
		return userTree;
	}

	/**
	 * Uses the same validation and comma join as getQuestionsByCategories, but fetches the users
	 * through getUsersByQuestionType.
	 */
	public List<UserVO> getMyQuestionsByCategories(
			List<QuestionCategoryVO> categories, int page, int pagesize)
			throws JSONException {
		List<UserVO> users = null;
		if (CommonUtils.isListEmpty(categories)) {
			throw new AppException("categories can not be null");
		}
		String categoryStr = "";
		for (QuestionCategoryVO vo : categories) {
			categoryStr += vo.getId() + ",";
		}
		categoryStr = categoryStr.substring(0, categoryStr.length() - 1);
		users = convertUsers(questionRO.getUsersByQuestionType(categoryStr, page, pagesize,
				userDao.getToken()));
		return users;
	}

	/**
	 * Uploads any images again and sends them with the new content under the question's id.
	 * Categories and invitees are not sent.
	 */
	public void updateQuestion(SendQuestionVO question) throws JSONException {
		String imgStr = "";
		
		if(!CommonUtils.isListEmpty(question.getImgs())){
			JSONArray array=uploadImages(question.getImgs());
			if (array != null) {
				imgStr = array.toString();
			}
		}
		questionRO.saveQuestionPlus(userDao.getToken(), question.getQuestionId(), question.getQuestionContent(), imgStr);
	}

	/**
	 * Returns null when nothing is cached. Otherwise each key/value pair becomes an id and a name.
	 */
	public List<QuestionCategoryVO> getCachedCategories() {
		List<QuestionCategoryVO> result = null;
		List<KeyValue> categories = categoryDao.queryCategories();
		if (!CommonUtils.isListEmpty(categories)) {
			result = new ArrayList<QuestionCategoryVO>();
			for (KeyValue category : categories) {
				QuestionCategoryVO vo = new QuestionCategoryVO();
				vo.setId(category.getKey());
				vo.setName(category.getValue());
				result.add(vo);
			}
		}
		return result;
	}

	/**
	 * The cache is cleared only when the server returns at least one category, so an empty reply
	 * keeps the old entries.
	 */
	public void refreshCategories() throws JSONException {
		List<LabelCategory> categories = questionRO.getCategories(userDao.getToken());
		if (!CommonUtils.isListEmpty(categories)) {
			categoryDao.clearCategories();
			for (LabelCategory lc : categories) {
				KeyValue category = new KeyValue();
				category.setKey(lc.getLabelId());
				category.setValue(lc.getLabelCategoryName());
				categoryDao.saveCategory(category);
			}
		}
	}
}
