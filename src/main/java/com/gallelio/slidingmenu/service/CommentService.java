/*
 * Posts, lists, deletes and approves comments, and keeps a local copy so lists can still be shown
 * from the cache. Remote calls go through CommentRO with the token from the inherited userDao.
 * cacheComment writes each comment into CommentaryDao as a Notification2 row and its two users
 * into UserDao as SyncConfig rows, both with reused field names. loadCachedComments reverses that
 * mapping, so the two must change together. A refresh with updateTime 0 first clears the cached
 * comments for the root id, then caches the new page.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.CommentaryDao;
import com.gallelio.slidingmenu.dao.UserDao;
import com.gallelio.slidingmenu.dao.entity.Notification2;
import com.gallelio.slidingmenu.dao.entity.SyncConfig;
import com.gallelio.slidingmenu.remote.CommentRO;
import com.gallelio.slidingmenu.remote.model.Comment;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 评论服务类
 */
public class CommentService extends DataService {
	
	/**
	 * Comment cache whose rows are Notification2 entities with reused fields, filled by
	 * cacheComment.
	 */
	private CommentaryDao commentDao;
	private CommentRO commentRemote;
	/**
	 * Separate UserDao for comment authors and recipients. getUser is called with the same user id
	 * that cacheComment writes into SyncConfig.title. The inherited userDao supplies only the
	 * token and the master id.
	 */
	private UserDao localUserDao;
	
	public CommentService(Context context) {
		super(context);
		commentRemote = new CommentRO(context);
		commentDao = new CommentaryDao(context);
		localUserDao = new UserDao(context);
	}
	
	/**
	 * Reads one page of cached comments for ownerId and rebuilds each VO from the reused fields.
	 * Title is the root id, userId the comment id, userName the forward id, avatarUrl the author
	 * id and nickName the text. Count and status hold the approval count and flag. Author details
	 * come from the SyncConfig saved for that id, so each comment row relies on its user row being
	 * cached as well. Returns null, not an empty list, when the page is empty.
	 */
	private List<CommentaryVO> loadCachedComments(String ownerId,int start,int size){
		List<Notification2> comments = commentDao.getCommentsPage(ownerId,start,size);
		if(!CommonUtils.isListEmpty(comments)){
			List<CommentaryVO> vos = new ArrayList<CommentaryVO>();
			for(Notification2 comment: comments){
				CommentaryVO vo = new CommentaryVO();
				vo.setRootId(comment.getTitle());
				vo.setCommentId(comment.getUserId());
				vo.setForwardId(comment.getUserName());
				vo.setUid(comment.getAvatarUrl());
				SyncConfig user = localUserDao.getUser(comment.getAvatarUrl());
				vo.setName(user.getTag());
				vo.setAvatarUrl(user.getAuthor());
				vo.setUserType(BonConstants.UserType.parseType(user.getTimeout()));
				vo.setUserCompany(user.getLink());
				vo.setUserPosition(user.getLocation());
				vo.setCompanyVIP(user.getPageNo()==1);
				vo.setMallType(user.getTotal());
				vo.setCompanyId(user.getKeyword());
				vo.setComment(comment.getNickName());
				vo.setDateTime(comment.getTimestamp());
				vo.setApprove(comment.getStatus()==1);
				vo.setApproveNum(comment.getCount());
				// Replies are queried per comment by its comment id and the owner, one extra query
				// per comment. They carry only ids, names and text.
				List<Notification2> replies = commentDao.getReplies(comment.getUserId(),ownerId);
				if(!CommonUtils.isListEmpty(replies)){
					List<CommentaryVO> childComments = new ArrayList<CommentaryVO>();
					for(Notification2 reply : replies){
						CommentaryVO childComment = new CommentaryVO();
						childComment.setCommentId(reply.getUserId());
						childComment.setRootId(reply.getTitle());
						childComment.setUid(reply.getAvatarUrl());
						childComment.setName(localUserDao.getUser(reply.getAvatarUrl()).getTag());
						childComment.setComment(reply.getNickName());
						// A reply's content field holds the recipient's user id, which is looked
						// up to get the recipient's name.
						childComment.setToUserName(localUserDao.getUser(reply.getContent()).getTag());
						childComments.add(childComment);
					}
					vo.setChildCommentList(childComments);
				}
				vos.add(vo);
			}
			return vos;
		}
		return null;
	}

	/**
	 * Saves the author profile, then the recipient profile, then the comment row. Both profiles
	 * are tagged with the master id. The recipient gets only remark, avatar and type, because the
	 * Comment gives no company data for that user.
	 */
	private void cacheComment(Comment comment){
		SyncConfig fromUser = new SyncConfig();
		fromUser.setTitle(comment.getFromUserId());
		fromUser.setTag(comment.getFromUserRemark());
		fromUser.setAuthor(comment.getFromUserAvatar());
		fromUser.setTimeout(comment.getFromUserType());
		fromUser.setDeviceId(userDao.getMasterId());
		fromUser.setLink(comment.getFromUserCompanyName());
		fromUser.setLocation(comment.getFromUserCompanyDuty());
		fromUser.setPageNo(comment.getCompanyType());
		fromUser.setTotal(comment.getMallType());
		fromUser.setKeyword(comment.getCompanyId());
		localUserDao.saveUser(fromUser);
		
		SyncConfig toUser = new SyncConfig();
		toUser.setTitle(comment.getUserId());
		toUser.setTag(comment.getUserRemark());
		toUser.setAuthor(comment.getUserAvatar());
		toUser.setTimeout(comment.getUserType());
		toUser.setDeviceId(userDao.getMasterId());
		localUserDao.saveUser(toUser);
		
		Notification2 commentObj = new Notification2();
		commentObj.setUserId(comment.getCommentId());
		commentObj.setUserName(comment.getForwardId());
		commentObj.setAvatarUrl(comment.getFromUserId());
		commentObj.setNickName(comment.getContent());
		commentObj.setTimestamp(comment.getCreateTime());
		commentObj.setType(comment.getType());
		commentObj.setContent(comment.getUserId());
		// Reply root and parent ids are stored in imageUrl and location; loadCachedComments does
		// not read them back.
		commentObj.setImageUrl(comment.getReplyRootId());
		commentObj.setLocation(comment.getReplyParentId());
		commentObj.setTitle(comment.getRootId());
		commentObj.setCount(comment.getAcceptCount());
		commentObj.setStatus(comment.getAccepted());
		
		commentDao.saveComment(commentObj);
	}
	
	/**
	 * Caches a page in one transaction, saving each top-level comment and its direct replies as
	 * separate rows; replies of replies are not walked. An exception skips commitTransaction and
	 * is dropped, and finishTransaction runs in every case.
	 */
	private void cacheComments(List<Comment> comments){
		if(!CommonUtils.isListEmpty(comments)){
			try {
				commentDao.beginTransaction();
				for(Comment comment: comments){
					cacheComment(comment);
					if(!CommonUtils.isListEmpty(comment.getReplies())){
						for(Comment openComment : comment.getReplies()){
							cacheComment(openComment);
						}
					}
				}
				commentDao.commitTransaction();
			} catch (Exception e) {
			}finally{
				commentDao.finishTransaction();
			}
		}
	}
	/**
	 * 发表评论/回复评论
	 * @param comment 内容
	 * @param type 类型
	 * @param id 拥有者ID
	 * @return 发表的评论,失败时为null
	 * @throws JSONException
	 */
	public CommentaryVO fetchComment(String comment,String type,String id) throws JSONException{
		// Posts the text to the owner id. Returns null when the server returns no comment;
		// otherwise the comment is cached and then mapped.
		Comment comment2 = commentRemote.publishComment(comment, type, id, userDao.getToken());
		CommentaryVO vo = null;
		if(comment2!=null){
			cacheComment(comment2);
			// This VO leaves out the user type, company id, mall type and approval fields that the
			// list methods set.
			vo = new CommentaryVO();
			vo.setRootId(comment2.getRootId());
			vo.setCommentId(comment2.getCommentId());
			vo.setForwardId(comment2.getForwardId());
			vo.setUid(comment2.getFromUserId());
			vo.setName(comment2.getFromUserRemark());
			vo.setAvatarUrl(comment2.getFromUserAvatar());
			vo.setComment(comment2.getContent());
			vo.setDateTime(comment2.getCreateTime());
			vo.setToUserName(comment2.getUserRemark());
			vo.setUserCompany(comment2.getFromUserCompanyName());
			vo.setUserPosition(comment2.getFromUserCompanyDuty());
			if(!CommonUtils.isListEmpty(comment2.getReplies())){
				List<CommentaryVO> childs = new ArrayList<CommentaryVO>();
				for(Comment child : comment2.getReplies()){
					CommentaryVO childComment = new CommentaryVO();
					childComment.setCommentId(child.getCommentId());
					childComment.setName(child.getFromUserRemark());
					childComment.setComment(child.getContent());
					childComment.setToUserName(child.getUserRemark());
					childs.add(childComment);
				}
				vo.setChildCommentList(childs);
			}
		}
		return vo;
	}
	
	/**
	 * 加载本地评论
	 * @param rootId
	 * @param start
	 */
	public List<CommentaryVO> loadComments(String rootId,int start){
		// Cache-only read with the fixed page size of 20; start is passed through to the DAO
		// unchanged.
		return loadCachedComments(rootId, start, 20);
	}
	
	/**
	 * 加载评论列表或本地评论列表
	 * @param type 评论分类
	 * @param updateTime 更新时间
	 * @param rootId 拥有者ID
	 * @param start 分页起始
	 * @return 评论列表
	 */
	public List<CommentaryVO> loadCommentsOrCache(String type,long updateTime,String rootId,int start,String userId){
		// The network path pages by updateTime and ignores start, which is used only when falling
		// back to the cache. The result is null when that fallback finds nothing cached.
		List<CommentaryVO> vos = new ArrayList<CommentaryVO>();
		try {
			// Falls back to the cache when offline, when the server returns an empty page, or when
			// anything in the block throws.
			if(CommonUtils.isNetworkConnected(context)){
				List<Comment> comments = commentRemote.listComments(type, updateTime, 20, userDao.getToken(),userId);
				if(!CommonUtils.isListEmpty(comments)){
					// updateTime 0 marks a first page, so the old cache for rootId is cleared
					// before saving. This runs only after a non-empty reply, so an empty reply
					// never wipes the cache.
					if(updateTime==0){
						commentDao.deleteByRootId(rootId);
					}
					// Caching happens before mapping. A caching failure is swallowed inside
					// cacheComments, so the fresh list is still returned.
					cacheComments(comments);
					for(Comment comment: comments){
						CommentaryVO vo = new CommentaryVO();
						vo.setCommentId(comment.getCommentId());
						vo.setRootId(comment.getRootId());
						vo.setForwardId(comment.getForwardId());
						vo.setUid(comment.getFromUserId());
						vo.setName(comment.getFromUserRemark());
						vo.setAvatarUrl(comment.getFromUserAvatar());
						vo.setUserType(BonConstants.UserType.parseType(comment.getFromUserType()));
						vo.setComment(comment.getContent());
						vo.setDateTime(comment.getCreateTime());
						vo.setUserCompany(comment.getFromUserCompanyName());
						vo.setUserPosition(comment.getFromUserCompanyDuty());
						vo.setCompanyId(comment.getCompanyId());
						vo.setMallType(comment.getMallType());
						vo.setCompanyVIP(comment.getCompanyType()==1);
						vo.setApprove(comment.getAccepted()==1);
						vo.setApproveNum(comment.getAcceptCount());
						if(!CommonUtils.isListEmpty(comment.getReplies())){
							List<CommentaryVO> childs = new ArrayList<CommentaryVO>();
							for(Comment child : comment.getReplies()){
								CommentaryVO childComment = new CommentaryVO();
								childComment.setCommentId(child.getCommentId());
								childComment.setUid(child.getFromUserId());
								childComment.setName(child.getFromUserRemark());
								childComment.setComment(child.getContent());
								childComment.setToUserName(child.getUserRemark());
								childs.add(childComment);
							}
							vo.setChildCommentList(childs);
						}
						vos.add(vo);
					}
				}else{
					vos = loadCachedComments(rootId, start, 20);
				}
			}else{
				vos = loadCachedComments(rootId, start, 20);
			}
		} catch (Exception e) {
			vos = loadCachedComments(rootId, start, 20);
		}
		return vos;
	}
	
	/**
	 * 查询评论列表
	 * @param type
	 * @param updateTime
	 * @param rootId
	 * @throws JSONException
	 */
	public List<CommentaryVO> fetchComments(String type,long updateTime,String rootId,String userId) throws JSONException{
		// Network-only counterpart of loadCommentsOrCache. It returns an empty list when offline
		// or when nothing comes back, never reads the cache, and lets JSONException reach the
		// caller.
		List<CommentaryVO> vos = new ArrayList<CommentaryVO>();
		if(CommonUtils.isNetworkConnected(context)){
			List<Comment> comments = commentRemote.listComments(type, updateTime, 20, userDao.getToken(),userId);
			if(!CommonUtils.isListEmpty(comments)){
				if(updateTime==0){
					commentDao.deleteByRootId(rootId);
				}
				cacheComments(comments);
				for(Comment comment: comments){
					CommentaryVO vo = new CommentaryVO();
					vo.setCommentId(comment.getCommentId());
					vo.setRootId(comment.getRootId());
					vo.setForwardId(comment.getForwardId());
					vo.setUid(comment.getFromUserId());
					vo.setName(comment.getFromUserRemark());
					vo.setAvatarUrl(comment.getFromUserAvatar());
					vo.setUserType(BonConstants.UserType.parseType(comment.getFromUserType()));
					vo.setComment(comment.getContent());
					vo.setDateTime(comment.getCreateTime());
					vo.setUserCompany(comment.getFromUserCompanyName());
					vo.setUserPosition(comment.getFromUserCompanyDuty());
					vo.setCompanyVIP(comment.getCompanyType()==1);
					vo.setMallType(comment.getMallType());
					vo.setCompanyId(comment.getCompanyId());
					
					vo.setApprove(comment.getAccepted()==1);
					vo.setApproveNum(comment.getAcceptCount());
					
					if(!CommonUtils.isListEmpty(comment.getReplies())){
						List<CommentaryVO> childs = new ArrayList<CommentaryVO>();
						for(Comment child : comment.getReplies()){
							CommentaryVO childComment = new CommentaryVO();
							childComment.setCommentId(child.getCommentId());
							childComment.setUid(child.getFromUserId());
							childComment.setName(child.getFromUserRemark());
							childComment.setComment(child.getContent());
							childComment.setToUserName(child.getUserRemark());
							childs.add(childComment);
						}
						vo.setChildCommentList(childs);
					}
					vos.add(vo);
				}
			}
		}
		return vos;
	}
	
	/**
	 * 删除评论
	 * @param commentId
	 */
	public void deleteComment(String commentId,String userId){
		try {
			// Local rows go first: those matched by deleteByReplyRootAndForward for this comment
			// and user, then the comment itself. A JSONException from the remote delete is
			// dropped, and the local rows stay deleted.
			commentDao.deleteByReplyRootAndForward(commentId,userId);
			commentDao.deleteByCommentId(commentId);
			commentRemote.deleteComment(commentId, userDao.getToken());
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 更新赞
	 * @param commentId
	 * @param userId
	 */
	public void updateApprove(String commentId,String userId,boolean approved) throws JSONException{
		// The remote type is the inverse of the flag: approved true sends 0 and false sends 1. The
		// cached approval count and status are not changed here.
		int type = approved?0:1;
		commentRemote.approveComment(commentId, userId, type, userDao.getToken());
	}
	
	/**
	 * 删除回复(从评论列表删除)
	 * @param commentId
	 */
	public void hideComment(String commentId,String userId){
		try {
			// Removes the cached row before calling deleteReply remotely. A JSONException from
			// that call is dropped, so the local row stays removed either way.
			this.commentDao.deleteByCommentId(commentId);
			commentRemote.deleteReply(commentId, userDao.getToken());
		} catch (JSONException e) {
		}
		
	}
}
