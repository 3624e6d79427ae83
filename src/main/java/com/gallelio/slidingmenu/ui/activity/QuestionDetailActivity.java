/*
 * Shows one question in detail: a header with the asker's profile, the question text and images,
 * invited users, an optional appended question with its images and added invitees, and below it an
 * expandable list of comments with their replies. onCreate reads the intent extras and starts
 * DetailLoadTask, which loads the detail through getMessageDetail and the first comment page
 * through loadComments, binds the header and then calls loadDetail. loadDetail reloads through
 * getNewsDetail and fetchComments and binds the header again. The tasks share questionDetail,
 * commentList, headerAdded and the errorMessage field, which background steps set and
 * onPostExecute reads and clears. Comment actions change commentList in place and call
 * refreshCommentList. Results from the input, append and invite screens come back through
 * onActivityResult, keyed by result code.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.config.ImageSizeConfig;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants.InputPop;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.dao.entity.Master;
import com.gallelio.slidingmenu.service.CommentService;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.QuestionService;
import com.gallelio.slidingmenu.service.UploadService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.adapter.CommentAdapter;
import com.gallelio.slidingmenu.ui.adapter.InviteAvatarAdapter;
import com.gallelio.slidingmenu.ui.adapter.LimitedAvatarAdapter;
import com.gallelio.slidingmenu.ui.component.CustomGridView;
import com.gallelio.slidingmenu.ui.component.DragExpandableListView;
import com.gallelio.slidingmenu.ui.component.DragExpandableListView.ListViewPullType;
import com.gallelio.slidingmenu.ui.component.DragExpandableListView.LoadMoreState;
import com.gallelio.slidingmenu.ui.component.DragExpandableListView.OnRefreshListener;
import com.gallelio.slidingmenu.ui.component.EmojiTextView;
import com.gallelio.slidingmenu.ui.component.FavorManager;
import com.gallelio.slidingmenu.ui.component.OffsetImageSpan;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;
import com.gallelio.slidingmenu.ui.vo.ImageUrlVO;
import com.gallelio.slidingmenu.ui.vo.QuestionCategoryVO;
import com.gallelio.slidingmenu.ui.vo.ResourceVO;
import com.gallelio.slidingmenu.ui.vo.SendQuestionVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class QuestionDetailActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener,
		OnRefreshListener {

	/**
	 * Set to true by DetailLoadTask just before it adds the header, so loadDetail neither adds the
	 * header a second time nor replaces the screen with the error layout once the header is
	 * showing.
	 */
	private boolean headerAdded;
	private LinearLayout backMainLayout;
	private LinearLayout sharedButton;
	private LinearLayout favorLayout;
	private TextView sharedAndFavorText;
	private TextView favorText;
	private TextView titleText;
	private ImageView backButton;
	private ImageView rightButton;
	private View menuLayout;
	/**
	 * Container for the nine-slot grid. bindImageGrid shows it only when there are two or more
	 * images.
	 */
	private View moreImageLayout;
	private ImageView gridImage1;
	private ImageView gridImage2;
	private ImageView gridImage3;
	private ImageView gridImage4;
	private ImageView gridImage5;
	private ImageView gridImage6;
	private ImageView gridImage7;
	private ImageView gridImage8;
	private ImageView gridImage9;
	/**
	 * Used only when the question has exactly one image. It never gets a tag, so previewImages
	 * opens the viewer at index 0 when it is tapped.
	 */
	private ImageView singleImage;

	/**
	 * Full-screen loading view. Its animation comes from the background drawable of
	 * R.id.iv_loading_in.
	 */
	private View loadingLayout;
	private AnimationDrawable loadingAnimation;
	/**
	 * Full-screen error view. It is shown only while questionDetail is still null, so the refresh
	 * button can rerun DetailLoadTask.
	 */
	private View errorLayout;
	private TextView errorText;
	private Button refreshButton;

	// 问题和回答参数
	private ResourceVO questionDetail;
	private TextView categoryText;
	private EmojiTextView contentText;
	private TextView inviteNumText;
	private GridView inviteGrid;
	private View inviteMoreLayout;
	private View answerLayout;

	/**
	 * Top-level comments, each holding its own reply list. A fresh load replaces it, onLoadMore
	 * appends to it, and delete, approve and reply change it in place before refreshCommentList
	 * redraws.
	 */
	private List<CommentaryVO> commentList;

	private String forwardId = null;// 留言的id
	private String currentUserId;// 当前用户的ID
	private View headerView;
	private ImageView avatarImage;
	private TextView userNameText;
	private TextView companyText;
	private TextView positionText;
	private TextView labelText;
	private DragExpandableListView commentListView;
	// 用户数据
	private Master currentUser;
	private CommentService commentService;
	private UserService userSession;
	/**
	 * A MessageService despite the field name. It supplies both detail loads, cancelShare,
	 * removeFeed, and is handed to FavorManager.
	 */
	private MessageService questionService;
	/**
	 * Matches a "dd-dd dd:dd" day string; see onCreate for the exact pattern.
	 */
	private Pattern datePattern;
	/**
	 * Matches a bare "dd:dd" and is tried only when datePattern finds nothing in the day part.
	 */
	private Pattern timePattern;// 回答时间的格式
	private InputPop inputPop = InputPop.NONE;// 记录底部输入栏的状态
	private boolean rootDelete;// 是否删除最顶级的节点
	private String favId;// 收藏的id
	/**
	 * Taken from the "isFavorite" extra, default 0. A value of 1 turns the favor button into a
	 * delete action, and deleteQuestion then calls removeFeed instead of cancelShare.
	 */
	private int favoriteType;// 是否是收藏(0 问题和回答 1收藏)
	// 补充问题
	private TextView appendQuestionText;
	// 填写补充问题背景
	private View questionPlusLayout;
	private EmojiTextView appendContentText;
	private CustomGridView questionImgPlusGrid;
	// 邀请人补充背景
	private View invitePlusLayout;
	private TextView inviteNumPlusText;
	private CustomGridView inviteGridPlus;
	private QuestionService inviteService;
	/**
	 * 新添加的邀请人
	 */
	private List<UserVO> pendingInvitees;
	private View selfResLayout;
	private FavorManager favorManager;
	/**
	 * The "position" extra, default -1. It is returned as "oriPosition" with result code 8 after a
	 * successful delete, so the caller can tell which of its entries was removed.
	 */
	private int position;

	/**
	 * Group index of the comment whose reply button was last tapped. onActivityResult appends the
	 * returned reply to that group's child list.
	 */
	private int replyPosition;

	/**
	 * Sends the comment's current approve flag, before it is flipped, to updateApprove. The flag
	 * and count change only after the call succeeds. For example, approve true with approveNum 3
	 * ends as approve false with approveNum 2. A failure leaves both values unchanged and shows
	 * the error text or the network message.
	 */
	private void toggleApprove(final CommentaryVO comment, final int position) {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					commentService.updateApprove(questionDetail.getDigest(),
							comment.getCommentId(), comment.isApprove());
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result) {
					// 判断是赞还是取消赞
					if (comment.isApprove()) {// 已经赞过了，那么取消赞
						comment.setApproveNum(comment.getApproveNum() - 1);
						comment.setApprove(false);
					} else {// 没有赞过，那么赞
						comment.setApproveNum(comment.getApproveNum() + 1);
						comment.setApprove(true);
					}
					refreshCommentList();
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

		}.execute();
	}

	private void showCommentMenu(final CommentaryVO comment, final int type,
			final int groupPos, final int childPos) {
		// When the comment belongs to the current user the items are copy then delete, otherwise
		// copy alone. The "which" index therefore reaches 1 only when the delete item is present.
		AlertDialog.Builder menuDlg = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		String[] menus = null;
		if (currentUserId.equals(comment.getUid())) {
			menus = new String[] { "复制", "删除" };
		} else {
			menus = new String[] { "复制" };
		}
		menuDlg.setItems(menus, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Copying shows a toast only when copyToClipboard reports success.
					if (comment != null) {
						if (CommonUtils.copyToClipboard(
								QuestionDetailActivity.this,
								comment.getComment())) {
							showShortToast(getString(R.string.copy_success));
						}
					}
					break;
				// type is 0 for a group comment and 1 for a reply. deleteComment uses it to choose
				// what to remove locally and which service call to make.
				case 1:
					deleteComment(comment.getCommentId(), type, groupPos,
							childPos);
					break;
				}
			}
		});
		menuDlg.show();
	}

	/**
	 * 添加邀请人
	 * 
	 * @param users
	 */
	private void addInvitees(final List<UserVO> users) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					inviteService.inviteUsers(questionDetail.getDigest(), users);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					invitePlusLayout.setVisibility(View.VISIBLE);
					questionDetail.getFriends().addAll(pendingInvitees);
					questionDetail.setEnabled(true);
					LimitedAvatarAdapter inviteAdapter = new LimitedAvatarAdapter(
							QuestionDetailActivity.this);
					inviteAdapter.setUsers(questionDetail.getFriends());
					inviteAdapter.setLimit(true, 7);
					inviteGridPlus.setAdapter(inviteAdapter);
					inviteNumPlusText.setText("查看");
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}

			}

		}.execute();
	}

	/**
	 * 打开图片预览器
	 * 
	 * @param images
	 * @param position
	 */
	private void openImageViewer(final ImageUrlVO[] images, int position) {
		List<ImageZoomModel> models = new ArrayList<ImageZoomModel>();
		if (CommonUtils.isWifiConnected(QuestionDetailActivity.this)) {
			for (ImageUrlVO url : images) {
				ImageZoomModel model = new ImageZoomModel();
				model.imgUrl = url.getBigUrl();
				models.add(model);
			}
		} else {
			for (ImageUrlVO url : images) {
				ImageZoomModel model = new ImageZoomModel();
				model.imgUrl = CommonUtils.isNullOrEmpty(url.getMidUrl()) ? url
						.getBigUrl() : url.getMidUrl();
				models.add(model);
			}
		}

		Intent intent = new Intent(QuestionDetailActivity.this,
				ImageActivity.class);
		// The ArrayList is what is actually serialized into the extra; the cast only selects the
		// Serializable overload of putExtra.
		intent.putExtra("images", (Serializable) models);
		intent.putExtra("currentIndex", position);
		startActivity(intent);
	}

	/**
	 * 填充文本或者解析年月日时分
	 * 
	 * @param text
	 * @return
	 */
	private SpannableString buildHighlightedText(String text) {

		SpannableString ss = new SpannableString(text);
		// The span covers the fixed 0 to 5 range, so it assumes the text is at least five
		// characters long; both callers' prefixes already are.
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5d7eab")), 0, 5,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Both callers end the text with " " and the day, which is either "MM-dd HH:mm" (11
		// characters) or a word and "HH:mm", so only that end is searched.
		Matcher m = datePattern.matcher(text);
		Matcher time = timePattern.matcher(text);
		// Example: "补充问题:abc 03-14 09:30" is 20 characters long, so the search starts at 9 and
		// marks 9 to 20. A date that appears only inside the content, before that point, is never
		// highlighted.
		if (m.find(Math.max(0, text.length() - 11))) {
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c4d4")),
					m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(12, true), m.start(), m.end(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (time.find(text.length() - 5)) {
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c4d4")),
					time.start() - 2, time.end(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(12, true), time.start() - 2,
					time.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Calling it with true while the menu is already shown falls into the else branch and hides
	 * it, so the right-hand button toggles the menu. Any call with false hides it.
	 */
	private void setMenuVisible(boolean show) {
		if (show && menuLayout != null && !menuLayout.isShown()) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Once a detail has loaded, the error only appears as a toast over the existing content.
	 * Before that, it fills the screen with the error layout and a refresh button. A null or empty
	 * message becomes the network-error string.
	 */
	private void showError(String errorMessage) {
		hideLoading();
		if (CommonUtils.isNullOrEmpty(errorMessage)) {
			errorMessage = getString(R.string.netconnecterror);
		}
		if (questionDetail != null) {
			showShortToast(errorMessage);
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			errorText.setText(errorMessage);
		}
	}

	/**
	 * Looks up the title bar, the menu, the loading and error views and the comment list in the
	 * activity layout. Header widgets come from a separately inflated question_detail_main view,
	 * which is added to the list only after the first successful load.
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("问答详情");
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		rightButton = (ImageView) findViewById(R.id.iv_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.btn_more);
		rightButton.setOnClickListener(this);

		loadingLayout = findViewById(R.id.layout_loading_stream);
		ImageView inLoading = (ImageView) findViewById(R.id.iv_loading_in);
		loadingAnimation = (AnimationDrawable) inLoading.getBackground();

		errorLayout = findViewById(R.id.layout_error_stream);
		errorText = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);

		menuLayout = findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);
		backMainLayout = (LinearLayout) findViewById(R.id.btn_back_main);
		backMainLayout.setOnClickListener(this);
		sharedButton = (LinearLayout) findViewById(R.id.btn_shared);
		sharedButton.setVisibility(View.GONE);
		sharedButton.setOnClickListener(this);
		favorLayout = (LinearLayout) findViewById(R.id.layout_favor);
		favorLayout.setOnClickListener(this);
		favorLayout.setVisibility(View.GONE);
		sharedAndFavorText = (TextView) findViewById(R.id.tv_sharedAndFavor);
		favorText = (TextView) findViewById(R.id.tv_favor);

		// Inflated without a parent, so its views exist and can be bound before the header is
		// attached to the list.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.question_detail_main, null);
		appendQuestionText = (TextView) headerView
				.findViewById(R.id.tv_append_question);
		appendQuestionText.setOnClickListener(this);
		appendContentText = (EmojiTextView) headerView
				.findViewById(R.id.tv_question_content_plus);
		inviteNumPlusText = (TextView) headerView
				.findViewById(R.id.tv_invitor_plus_num);
		inviteNumPlusText.setOnClickListener(this);
		questionImgPlusGrid = (CustomGridView) headerView
				.findViewById(R.id.gv_question_img_plus);
		questionImgPlusGrid.setOnItemClickListener(this);
		inviteGridPlus = (CustomGridView) headerView
				.findViewById(R.id.grid_invitor_plus);
		inviteGridPlus.setOnItemClickListener(this);
		questionPlusLayout = headerView.findViewById(R.id.layout_question_plus);
		invitePlusLayout = headerView.findViewById(R.id.layout_invite_plus);
		selfResLayout = headerView.findViewById(R.id.layout_self_res);
		gridImage1 = (ImageView) headerView.findViewById(R.id.iv1);
		gridImage2 = (ImageView) headerView.findViewById(R.id.iv2);
		gridImage3 = (ImageView) headerView.findViewById(R.id.iv3);
		gridImage4 = (ImageView) headerView.findViewById(R.id.iv4);
		gridImage5 = (ImageView) headerView.findViewById(R.id.iv5);
		gridImage6 = (ImageView) headerView.findViewById(R.id.iv6);
		gridImage7 = (ImageView) headerView.findViewById(R.id.iv7);
		gridImage8 = (ImageView) headerView.findViewById(R.id.iv8);
		gridImage9 = (ImageView) headerView.findViewById(R.id.iv9);
		gridImage1.setOnClickListener(this);
		gridImage2.setOnClickListener(this);
		gridImage3.setOnClickListener(this);
		gridImage4.setOnClickListener(this);
		gridImage5.setOnClickListener(this);
		gridImage6.setOnClickListener(this);
		gridImage7.setOnClickListener(this);
		gridImage8.setOnClickListener(this);
		gridImage9.setOnClickListener(this);
		moreImageLayout = headerView.findViewById(R.id.layout_more_img);
		singleImage = (ImageView) headerView.findViewById(R.id.iv_single_img);
		singleImage.setOnClickListener(this);
		categoryText = (TextView) headerView
				.findViewById(R.id.tv_question_category);
		contentText = (EmojiTextView) headerView
				.findViewById(R.id.tv_question_content);
		inviteNumText = (TextView) headerView.findViewById(R.id.tv_invite_num);
		inviteNumText.setOnClickListener(this);
		inviteGrid = (GridView) headerView
				.findViewById(R.id.gv_invite_people);
		inviteGrid.setOnItemClickListener(this);
		answerLayout = headerView.findViewById(R.id.layout_answer);
		answerLayout.setOnClickListener(this);
		inviteMoreLayout = headerView.findViewById(R.id.layout_invite_more);
		inviteMoreLayout.setOnClickListener(this);

		avatarImage = (ImageView) headerView.findViewById(R.id.iv_user_avatar);
		avatarImage.setOnClickListener(this);
		userNameText = (TextView) headerView.findViewById(R.id.tv_user_name);
		companyText = (TextView) headerView.findViewById(R.id.tv_company);
		positionText = (TextView) headerView.findViewById(R.id.tv_position);
		labelText = (TextView) headerView.findViewById(R.id.tv_label);

		commentListView = (DragExpandableListView) findViewById(R.id.lv_common_item);
		// Only the load-more footer is active. Reaching it calls onLoadMore, and onRefresh is left
		// empty.
		commentListView.setPullType(ListViewPullType.LV_ONLY_LOAD_MORE);
		commentListView.setOnRefreshListener(this);
		// Returning true consumes every group click, so groups cannot be collapsed. This pairs
		// with refreshCommentList expanding every group.
		commentListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
		});
	}

	/**
	 * 点击图片进行预览
	 */
	private void previewImages(View view) {
		int currentIndex = 0;
		ImageUrlVO[] images = null;
		if (questionDetail != null) {
			if (view.getTag() == null) {
				if (!CommonUtils.isArrayEmpty(questionDetail.getImages())) {
					images = questionDetail.getImages();
				} else if (!CommonUtils.isNullOrEmpty(questionDetail.getExtra())) {
					images = new ImageUrlVO[] { new ImageUrlVO(questionDetail
							.getExtra(), questionDetail.getExtra(),
							questionDetail.getExtra()) };
				}
			} else {
				currentIndex = (Integer) view.getTag();
				images = questionDetail.getImages();
			}
			if (!CommonUtils.isArrayEmpty(images)) {
				openImageViewer(images, currentIndex);
			}
		}
	}

	/**
	 * 加载数据
	 */
	private void loadDetail() {
		if (headerAdded) {
			hideLoading();
		}
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// An empty forwardId skips both calls but still reports success. onPostExecute
					// then binds nothing, because it also requires a non-null questionDetail.
					if (!CommonUtils.isNullOrEmpty(forwardId)) {
						questionDetail = questionService.getNewsDetail(
								forwardId, rootDelete, favId);
						if (questionDetail != null) {
							commentList = commentService.fetchComments(
									questionDetail.getDigest(), 0L, questionDetail.getCoverUrl(),null);
							return true;
						}
					}
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();
				if (result) {
					if (forwardId != null && questionDetail != null) {
						if (!headerAdded) {
							if (headerView != null) {
								commentListView.addHeaderView(headerView);
							}
							// 显示保存的问答框
							showPendingInput();
						}
						bindQuestionInfo();
						if (!CommonUtils.isListEmpty(commentList)) {
							// Pages hold 20 comments. A first page of exactly 20 keeps the
							// load-more footer (LV_NORMAL), while 19 or fewer removes it
							// (LV_REMOVE), since no further page can exist.
							if (commentList.size() < 20) {
								commentListView
										.setLoadMoreState(LoadMoreState.LV_REMOVE);
							} else {
								commentListView
										.setLoadMoreState(LoadMoreState.LV_NORMAL);
							}
						} else {
							commentListView
									.setLoadMoreState(LoadMoreState.LV_REMOVE);
						}
						refreshCommentList();
					}
				} else {
					if (!headerAdded) {
						// Clearing inputPop here stops a later successful load from opening the
						// comment input that was requested when the screen opened.
						inputPop = InputPop.NONE;
						showError(errorMessage);
					}
				}
			}

		}.execute();
	}

	/**
	 * Created lazily by refreshCommentList and then reused. Setting it to null makes the next
	 * refresh build a new adapter with fresh listeners.
	 */
	private CommentAdapter commentAdapter;

	/**
	 * 刷新留言列表
	 */
	private void refreshCommentList() {
		if (!CommonUtils.isListEmpty(commentList)) {
			if (commentAdapter != null) {
				commentAdapter.setComments(commentList, currentUserId);
				commentAdapter.setApproveVisible(true);
				commentAdapter.notifyDataSetChanged();
			} else {
				commentAdapter = new CommentAdapter(
						QuestionDetailActivity.this);
				commentAdapter
						.setApproveClickListener(new ApproveClickListener());
				commentAdapter.setCommentActionListener(new CommentAdapter.OnCommentActionListener() {

					@Override
					public void onAvatarClick(int groupPosition) {
						// Callbacks look comments up by position in commentList at click time, so
						// each one depends on the adapter having been given this same list.
						CommentaryVO parent = commentList.get(groupPosition);
						// Comment uids are compared with the user id, the same value stored in
						// currentUserId. No profile opens for one's own comment.
						if (!parent.getUid().equals(userSession.getMaster().getUserId())) {
							if(AppUiHelper.checkUserInfoComplete(QuestionDetailActivity.this)){
								Intent intent = new Intent(
										QuestionDetailActivity.this,
										ProfileFriendActivity.class);
								intent.putExtra("uid",parent.getUid());
								startActivity(intent);
							}
						}
					}

					@Override
					public void onGroupLongClick(int groupPostion) {
						CommentaryVO parent = commentList.get(groupPostion);
						showCommentMenu(parent, 0, groupPostion, 0);
					}

					@Override
					public void onReplyClick(int groupPosition, int childPosition) {
						replyPosition = groupPosition;
						// A childPosition of -1 means the reply button on the top-level comment
						// itself was tapped. Otherwise the reply targets that child. replyPosition
						// always records the group.
						CommentaryVO comment = childPosition != -1 ? commentList
								.get(groupPosition).getChildCommentList()
								.get(childPosition) : commentList
								.get(groupPosition);
						replyComment(comment);
					}

					@Override
					public void onChildLongClick(int groupPostion,
							int childPosition) {
						CommentaryVO comment = commentList.get(groupPostion)
								.getChildCommentList().get(childPosition);
						showCommentMenu(comment, 1, groupPostion, childPosition);
					}
				});
				commentAdapter.setComments(commentList, currentUserId);
				commentAdapter.setApproveVisible(true);
				commentListView.setAdapter(commentAdapter);
			}
			// Every group is expanded on each refresh, because the group-click listener blocks
			// manual expansion.
			for (int i = 0; i < commentList.size(); i++) {
				commentListView.expandGroup(i);
			}
			commentListView.setGroupIndicator(null);
		} else {
			commentAdapter = null;
			commentListView.setAdapter(commentAdapter);
		}
	}

	/**
	 * 更新和显示详细信息
	 */
	private void bindQuestionInfo() {
		// 设置用户信息
		UserVO user = questionDetail.getOwner();
		ImageLoader.getInstance().displayImage(user.getAvatarUrl(), avatarImage,
				ImageOptions.defaultItemOptions());
		userNameText.setText(user.getNickName());
		AppUiHelper.setUserTypeDrawable(userNameText, user.getUserType());

		// When the owner has a company id, company and position are set by setUserNames and the
		// company text becomes a link to the factory detail, built from the owner's VIP flag, mall
		// type, company id and user type. Otherwise the names are only truncated and no click
		// handler is attached.
		if (!CommonUtils.isNullOrEmpty(questionDetail.getOwner().getCompanyId())) {
			AppUiHelper.setUserNames(companyText, positionText,
					user.getCompany(), user.getPostion(), user.getUserType(),
					user.isCompanyVIP());
			companyText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppUiHelper.openFactoryDetail(QuestionDetailActivity.this,
							questionDetail.getOwner().isCompanyVIP(), questionDetail.getOwner()
									.getMallType(), questionDetail.getOwner()
									.getCompanyId(), questionDetail.getOwner()
									.getUserType());

				}
			});
		} else {
			AppUiHelper.setTruncatedNames(companyText, positionText,
					user.getCompany(), user.getPostion());
		}

		if (!CommonUtils.isNullOrEmpty(user.getUserLabel())) {
			labelText.setVisibility(View.VISIBLE);
			try {
				JSONArray array = new JSONArray(user.getUserLabel());
				// The label field holds a JSON array. Five or more entries show only the first
				// five, joined by single spaces. One to four entries each get a trailing space,
				// and an empty array hides the view. A parse failure only prints the stack trace
				// and leaves the view visible with its previous text.
				if (array.length() >= 5) {
					labelText.setText(array.getString(0) + " "
							+ array.getString(1) + " " + array.getString(2)
							+ " " + array.getString(3) + " "
							+ array.getString(4));
				} else if (array.length() > 0) {
					String temp = "";
					for (int i = 0; i < array.length(); i++) {
						temp = temp + array.getString(i) + " ";
					}
					labelText.setText(temp);
				} else {
					labelText.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// INVISIBLE, unlike the GONE used for an empty array, keeps the label's space in the
			// layout.
			labelText.setVisibility(View.INVISIBLE);
		}

		categoryText.setText(questionDetail.getDescription());

		// These views are hidden first because the method runs again after the second load and
		// must not keep state from the first binding.
		contentText.setVisibility(View.GONE);
		moreImageLayout.setVisibility(View.GONE);
		singleImage.setVisibility(View.GONE);
		sharedButton.setVisibility(View.GONE);
		inviteGrid.setVisibility(View.GONE);
		// Shows the members grid with "查看" when there are members, otherwise "无邀请人" and no grid.
		if (!CommonUtils.isListEmpty(questionDetail.getMembers())) {
			inviteGrid.setVisibility(View.VISIBLE);
			inviteNumText.setText("查看");
			InviteAvatarAdapter inviteAdapter = new InviteAvatarAdapter(
					QuestionDetailActivity.this);
			inviteAdapter.setUsers(questionDetail.getMembers());
			inviteGrid.setAdapter(inviteAdapter);
		} else {
			inviteNumText.setText("无邀请人");
		}

		favorLayout.setVisibility(View.VISIBLE);
		// Opened from favorites, the button reads "删除收藏". Otherwise it reads "收藏" or "已收藏" from
		// isPinned.
		if (favoriteType == 1) {
			favorText.setText("删除收藏");
		} else if (!questionDetail.isPinned()) {
			favorText.setText("收藏");
		} else {
			favorText.setText("已收藏");
		}

		// When isVisible() is true, the header gets the hall_forward_item_bg background with 15 px
		// padding and shows resource_delete_tip in place of the content. The image,
		// appended-question and added-invitee sections are then left as the reset above set them.
		if (questionDetail.isVisible()) {
			selfResLayout.setBackgroundResource(R.drawable.hall_forward_item_bg);
			selfResLayout.setPadding(15, 15, 15, 15);
			contentText.setText(R.string.resource_delete_tip);
			contentText.setVisibility(View.VISIBLE);
		} else {
			selfResLayout.setBackgroundColor(getResources().getColor(
					R.color.color_white));
			// The question text comes from getShareUrl(). It is prefixed with "@ " and followed by
			// a space and the relative day.
			if (!CommonUtils.isNullOrEmpty(questionDetail.getShareUrl())) {
				contentText.setVisibility(View.VISIBLE);
				String resourceContent = questionDetail.getShareUrl();
				// "@ " before the content and " " after it come before the appended day.
				int dayStart = resourceContent.length() + 3;
				resourceContent = "@ "
						+ resourceContent
						+ " "
						+ CommonUtils.formatRelativeDay(questionDetail
								.getTimestamp());

				// The scaled "@" icon is cached on the application object under the key "@". The
				// resource is therefore decoded and scaled to ImageSizeConfig's icon size only
				// once per process.
				Bitmap bitmap = GallelioApplication.getInstance().getBitmap("@");
				if (bitmap == null) {
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.icon_ask_tip);
					bitmap = Bitmap.createScaledBitmap(bm,
							ImageSizeConfig.iconWidth, ImageSizeConfig.iconHeight, true);
					GallelioApplication.getInstance().putBitmap("@", bitmap);
				}
				OffsetImageSpan imageSpan = new OffsetImageSpan(
						QuestionDetailActivity.this, bitmap);
				SpannableString spannableString = new SpannableString(
						resourceContent);
				// The image span covers only index 0, so the "@" character is drawn as the icon.
				spannableString.setSpan(imageSpan, 0, 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				// Both matchers are limited to the day part, so digit groups inside the question
				// text are never greyed out.
				Matcher m = datePattern.matcher(resourceContent).region(dayStart, resourceContent.length());
				Matcher time = timePattern.matcher(resourceContent).region(dayStart, resourceContent.length());
				if (m.find()) {
					spannableString
							.setSpan(
									new ForegroundColorSpan(Color
											.parseColor("#b9c4d4")), m.start(),
									m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					spannableString.setSpan(new AbsoluteSizeSpan(12, true),
							m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				} else if (time.find()) {
					// As in buildHighlightedText, the span begins two characters before the HH:mm
					// match so those leading characters share its style.
					spannableString.setSpan(new ForegroundColorSpan(Color
							.parseColor("#b9c4d4")), time.start() - 2, time
							.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					spannableString.setSpan(new AbsoluteSizeSpan(12, true),
							time.start() - 2, time.end(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				contentText.setText(spannableString);
			}

			// getSubtitle() is compared with the current user id to offer "删除问题" through the
			// shared button. This is not offered when the screen was opened from favorites.
			if (currentUserId.equals(questionDetail.getSubtitle())) {
				if (favoriteType != 1 && !questionDetail.isVisible()) {
					sharedButton.setVisibility(View.VISIBLE);
					sharedAndFavorText.setText("删除问题");
				}
			}
			bindImageGrid();

			questionPlusLayout.setVisibility(View.GONE);
			// Only the first child is displayed as the appended question. Its text gets the
			// highlighted prefix and day, and its images go into a separate grid.
			if (!CommonUtils.isListEmpty(questionDetail.getChildren())) {
				questionPlusLayout.setVisibility(View.VISIBLE);
				ResourceVO child = questionDetail.getChildren().get(0);
				if (!CommonUtils.isNullOrEmpty(child.getShareUrl())) {
					String plustext = "补充问题:" + child.getShareUrl() + " "
							+ CommonUtils.formatRelativeDay(child.getTimestamp());
					appendContentText.setText(buildHighlightedText(plustext));
				}
				if (!CommonUtils.isArrayEmpty(child.getImages())) {
					questionImgPlusGrid.setVisibility(View.VISIBLE);
					ImageGridAdapter imgAdapter = new ImageGridAdapter(
							QuestionDetailActivity.this);
					imgAdapter.setImages(child.getImages());
					questionImgPlusGrid.setAdapter(imgAdapter);
				} else {
					questionImgPlusGrid.setVisibility(View.GONE);
				}
			}

			// Appending is offered only to the question owner, and only while no child exists yet.
			// onClick checks the same condition again before opening SendQuestionPlusActivity.
			if (currentUserId.equals(user.getUserId())
					&& CommonUtils.isListEmpty(questionDetail.getChildren())) {
				appendQuestionText.setVisibility(View.VISIBLE);
			} else {
				appendQuestionText.setVisibility(View.GONE);
			}
			invitePlusLayout.setVisibility(View.GONE);
			// Added invitees use the same capped grid of 7 that addInvitees builds after a
			// successful invite.
			if (!CommonUtils.isListEmpty(questionDetail.getFriends())) {
				invitePlusLayout.setVisibility(View.VISIBLE);
				LimitedAvatarAdapter inviteAdapter = new LimitedAvatarAdapter(
						QuestionDetailActivity.this);
				inviteAdapter.setUsers(questionDetail.getFriends());
				inviteAdapter.setLimit(true, 7);
				inviteGridPlus.setAdapter(inviteAdapter);
				inviteNumPlusText.setText("查看");
			}
		}
	}

	/**
	 * 更新评论的赞
	 */
	class ApproveClickListener implements CommentAdapter.OnApproveClickListener {

		@Override
		public void onApproveClick(int position) {
			CommentaryVO comment = commentList.get(position);
			toggleApprove(comment, position);
		}
	}

	class ImageHolder {
		ImageView image;
	}

	/**
	 * Runs at most once: inputPop is reset before the input screen opens. "canForward" is false
	 * when the current user is the user returned by getSubtitle().
	 */
	private void showPendingInput(){
		if (inputPop == InputPop.POP) {
			inputPop = InputPop.NONE;
			Intent intent = new Intent(QuestionDetailActivity.this,
					CommentInputToolActivity.class);
			intent.putExtra("forwardId", forwardId);
			intent.putExtra("canForward", !userSession.getMaster().getUserId().equals(questionDetail.getSubtitle()) );
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * All three views must already be looked up, so it has no effect before initViews.
	 */
	private void showLoadingView() {
		if (loadingLayout != null && errorLayout != null
				&& loadingAnimation != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			errorLayout.setVisibility(View.GONE);
		}
	}

	private void hideLoading() {
		if (loadingLayout != null && errorLayout != null
				&& loadingAnimation != null) {
			loadingLayout.setVisibility(View.GONE);
			loadingAnimation.stop();

			errorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除问题或收藏
	 */
	private void deleteQuestion() {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if (favoriteType == 0) {
						questionService.cancelShare(forwardId);
					} else {
						questionService.removeFeed(favId, forwardId);
					}
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					String message = "删除" + (favoriteType == 0 ? "问题" : "收藏")
							+ "成功!";
					showShortToast(message);
					Intent intent = new Intent();
					intent.putExtra("oriPosition", position);
					QuestionDetailActivity.this.setResult(8, intent);
					finish();
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

		}.execute();
	}

	/**
	 * 绑定图片列表
	 */
	private void bindImageGrid() {
		if (!CommonUtils.isArrayEmpty(questionDetail.getImages())) {
			if (questionDetail.getImages().length == 1) {
				singleImage.setVisibility(View.VISIBLE);
				double operate = 0.5;
				// Example: on a 1080 px wide screen the single image is capped at 540 px wide and
				// 1080 px high.
				int imageW = (int) ((((double) CommonUtils
						.getScreenWidth(QuestionDetailActivity.this)) * operate));
				singleImage.setMaxWidth(imageW);
				singleImage.setMaxHeight(imageW * 2);
				moreImageLayout.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						questionDetail.getImages()[0].getMidUrl(), singleImage,
						ImageOptions.defaultItemOptions());
			} else {
				singleImage.setVisibility(View.GONE);
				moreImageLayout.setVisibility(View.VISIBLE);
				// Three cells share the width left after 114 dp. Example: a 1080 px screen where
				// 114 dp is 342 px gives (1080 - 342) / 3 = 246 px square cells, each with a 2 dp
				// right margin.
				int imgWidth = (CommonUtils
						.getScreenWidth(QuestionDetailActivity.this) - CommonUtils
						.dpToPx(QuestionDetailActivity.this, 114.0F)) / 3;
				LayoutParams params = new LayoutParams(imgWidth,
						imgWidth);
				params.rightMargin = CommonUtils.dpToPx(
						QuestionDetailActivity.this, 2.0F);
				// A length above nine matches no case, so the nine slots keep whatever visibility,
				// tags and images they already had.
				switch (questionDetail.getImages().length) {
				// Two images use slots 1 and 2, and every other slot is hidden.
				case 2:
					gridImage1.setVisibility(View.VISIBLE);
					gridImage1.setLayoutParams(params);
					gridImage2.setVisibility(View.VISIBLE);
					gridImage2.setLayoutParams(params);
					gridImage3.setVisibility(View.GONE);
					gridImage4.setVisibility(View.GONE);
					gridImage5.setVisibility(View.GONE);
					gridImage6.setVisibility(View.GONE);
					gridImage7.setVisibility(View.GONE);
					gridImage8.setVisibility(View.GONE);
					gridImage9.setVisibility(View.GONE);
					gridImage1.setTag(0);
					gridImage2.setTag(1);

					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[0].getSmallUrl(),
							gridImage1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[1].getSmallUrl(),
							gridImage2, ImageOptions.defaultItemOptions());
					break;
				case 3:
					gridImage1.setVisibility(View.VISIBLE);
					gridImage1.setLayoutParams(params);
					gridImage2.setVisibility(View.VISIBLE);
					gridImage2.setLayoutParams(params);
					gridImage3.setVisibility(View.VISIBLE);
					gridImage3.setLayoutParams(params);
					gridImage4.setVisibility(View.GONE);
					gridImage5.setVisibility(View.GONE);
					gridImage6.setVisibility(View.GONE);
					gridImage7.setVisibility(View.GONE);
					gridImage8.setVisibility(View.GONE);
					gridImage9.setVisibility(View.GONE);
					gridImage1.setTag(0);
					gridImage2.setTag(1);
					gridImage3.setTag(2);

					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[0].getSmallUrl(),
							gridImage1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[1].getSmallUrl(),
							gridImage2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[2].getSmallUrl(),
							gridImage3, ImageOptions.defaultItemOptions());
					break;
				// Four images skip slot 3 and use slots 1, 2, 4 and 5. Their tags 0 to 3 still
				// follow image order, so a tap on slot 4 opens the third image.
				case 4:
					gridImage1.setVisibility(View.VISIBLE);
					gridImage1.setLayoutParams(params);
					gridImage2.setVisibility(View.VISIBLE);
					gridImage2.setLayoutParams(params);
					gridImage3.setVisibility(View.GONE);
					gridImage4.setVisibility(View.VISIBLE);
					gridImage4.setLayoutParams(params);
					gridImage5.setVisibility(View.VISIBLE);
					gridImage5.setLayoutParams(params);
					gridImage6.setVisibility(View.GONE);
					gridImage7.setVisibility(View.GONE);
					gridImage8.setVisibility(View.GONE);
					gridImage9.setVisibility(View.GONE);
					gridImage1.setTag(0);
					gridImage2.setTag(1);
					gridImage4.setTag(2);
					gridImage5.setTag(3);

					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[0].getSmallUrl(),
							gridImage1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[1].getSmallUrl(),
							gridImage2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[2].getSmallUrl(),
							gridImage4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[3].getSmallUrl(),
							gridImage5, ImageOptions.defaultItemOptions());
					break;
				// From five images on, the slots are filled in order, and slot n gets tag n - 1.
				case 5:
					gridImage1.setVisibility(View.VISIBLE);
					gridImage1.setLayoutParams(params);
					gridImage2.setVisibility(View.VISIBLE);
					gridImage2.setLayoutParams(params);
					gridImage3.setVisibility(View.VISIBLE);
					gridImage3.setLayoutParams(params);
					gridImage4.setVisibility(View.VISIBLE);
					gridImage4.setLayoutParams(params);
					gridImage5.setVisibility(View.VISIBLE);
					gridImage5.setLayoutParams(params);
					gridImage6.setVisibility(View.GONE);
					gridImage7.setVisibility(View.GONE);
					gridImage8.setVisibility(View.GONE);
					gridImage9.setVisibility(View.GONE);
					gridImage1.setTag(0);
					gridImage2.setTag(1);
					gridImage3.setTag(2);
					gridImage4.setTag(3);
					gridImage5.setTag(4);

					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[0].getSmallUrl(),
							gridImage1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[1].getSmallUrl(),
							gridImage2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[2].getSmallUrl(),
							gridImage3, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[3].getSmallUrl(),
							gridImage4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[4].getSmallUrl(),
							gridImage5, ImageOptions.defaultItemOptions());
					break;
				case 6:
					gridImage1.setVisibility(View.VISIBLE);
					gridImage1.setLayoutParams(params);
					gridImage2.setVisibility(View.VISIBLE);
					gridImage2.setLayoutParams(params);
					gridImage3.setVisibility(View.VISIBLE);
					gridImage3.setLayoutParams(params);
					gridImage4.setVisibility(View.VISIBLE);
					gridImage4.setLayoutParams(params);
					gridImage5.setVisibility(View.VISIBLE);
					gridImage5.setLayoutParams(params);
					gridImage6.setVisibility(View.VISIBLE);
					gridImage6.setLayoutParams(params);
					gridImage7.setVisibility(View.GONE);
					gridImage8.setVisibility(View.GONE);
					gridImage9.setVisibility(View.GONE);
					gridImage1.setTag(0);
					gridImage2.setTag(1);
					gridImage3.setTag(2);
					gridImage4.setTag(3);
					gridImage5.setTag(4);
					gridImage6.setTag(5);

					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[0].getSmallUrl(),
							gridImage1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[1].getSmallUrl(),
							gridImage2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[2].getSmallUrl(),
							gridImage3, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[3].getSmallUrl(),
							gridImage4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[4].getSmallUrl(),
							gridImage5, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[5].getSmallUrl(),
							gridImage6, ImageOptions.defaultItemOptions());
					break;
				case 7:
					gridImage1.setVisibility(View.VISIBLE);
					gridImage1.setLayoutParams(params);
					gridImage2.setVisibility(View.VISIBLE);
					gridImage2.setLayoutParams(params);
					gridImage3.setVisibility(View.VISIBLE);
					gridImage3.setLayoutParams(params);
					gridImage4.setVisibility(View.VISIBLE);
					gridImage4.setLayoutParams(params);
					gridImage5.setVisibility(View.VISIBLE);
					gridImage5.setLayoutParams(params);
					gridImage6.setVisibility(View.VISIBLE);
					gridImage6.setLayoutParams(params);
					gridImage7.setVisibility(View.VISIBLE);
					gridImage7.setLayoutParams(params);
					gridImage8.setVisibility(View.GONE);
					gridImage9.setVisibility(View.GONE);
					gridImage1.setTag(0);
					gridImage2.setTag(1);
					gridImage3.setTag(2);
					gridImage4.setTag(3);
					gridImage5.setTag(4);
					gridImage6.setTag(5);
					gridImage7.setTag(6);

					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[0].getSmallUrl(),
							gridImage1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[1].getSmallUrl(),
							gridImage2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[2].getSmallUrl(),
							gridImage3, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[3].getSmallUrl(),
							gridImage4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[4].getSmallUrl(),
							gridImage5, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[5].getSmallUrl(),
							gridImage6, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[6].getSmallUrl(),
							gridImage7, ImageOptions.defaultItemOptions());
					break;
				case 8:
					gridImage1.setVisibility(View.VISIBLE);
					gridImage1.setLayoutParams(params);
					gridImage2.setVisibility(View.VISIBLE);
					gridImage2.setLayoutParams(params);
					gridImage3.setVisibility(View.VISIBLE);
					gridImage3.setLayoutParams(params);
					gridImage4.setVisibility(View.VISIBLE);
					gridImage4.setLayoutParams(params);
					gridImage5.setVisibility(View.VISIBLE);
					gridImage5.setLayoutParams(params);
					gridImage6.setVisibility(View.VISIBLE);
					gridImage6.setLayoutParams(params);
					gridImage7.setVisibility(View.VISIBLE);
					gridImage7.setLayoutParams(params);
					gridImage8.setVisibility(View.VISIBLE);
					gridImage8.setLayoutParams(params);
					gridImage9.setVisibility(View.GONE);
					gridImage1.setTag(0);
					gridImage2.setTag(1);
					gridImage3.setTag(2);
					gridImage4.setTag(3);
					gridImage5.setTag(4);
					gridImage6.setTag(5);
					gridImage7.setTag(6);
					gridImage8.setTag(7);

					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[0].getSmallUrl(),
							gridImage1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[1].getSmallUrl(),
							gridImage2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[2].getSmallUrl(),
							gridImage3, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[3].getSmallUrl(),
							gridImage4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[4].getSmallUrl(),
							gridImage5, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[5].getSmallUrl(),
							gridImage6, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[6].getSmallUrl(),
							gridImage7, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[7].getSmallUrl(),
							gridImage8, ImageOptions.defaultItemOptions());
					break;
				case 9:
					gridImage1.setVisibility(View.VISIBLE);
					gridImage1.setLayoutParams(params);
					gridImage2.setVisibility(View.VISIBLE);
					gridImage2.setLayoutParams(params);
					gridImage3.setVisibility(View.VISIBLE);
					gridImage3.setLayoutParams(params);
					gridImage4.setVisibility(View.VISIBLE);
					gridImage4.setLayoutParams(params);
					gridImage5.setVisibility(View.VISIBLE);
					gridImage5.setLayoutParams(params);
					gridImage6.setVisibility(View.VISIBLE);
					gridImage6.setLayoutParams(params);
					gridImage7.setVisibility(View.VISIBLE);
					gridImage7.setLayoutParams(params);
					gridImage8.setVisibility(View.VISIBLE);
					gridImage8.setLayoutParams(params);
					gridImage9.setVisibility(View.VISIBLE);
					gridImage9.setLayoutParams(params);
					gridImage1.setTag(0);
					gridImage2.setTag(1);
					gridImage3.setTag(2);
					gridImage4.setTag(3);
					gridImage5.setTag(4);
					gridImage6.setTag(5);
					gridImage7.setTag(6);
					gridImage8.setTag(7);
					gridImage9.setTag(8);

					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[0].getSmallUrl(),
							gridImage1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[1].getSmallUrl(),
							gridImage2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[2].getSmallUrl(),
							gridImage3, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[3].getSmallUrl(),
							gridImage4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[4].getSmallUrl(),
							gridImage5, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[5].getSmallUrl(),
							gridImage6, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[6].getSmallUrl(),
							gridImage7, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[7].getSmallUrl(),
							gridImage8, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(
							questionDetail.getImages()[8].getSmallUrl(),
							gridImage9, ImageOptions.defaultItemOptions());
					break;
				}
			}
		} else {
			singleImage.setVisibility(View.GONE);
			moreImageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Replying to one's own comment does nothing. Otherwise the input screen gets the comment id
	 * and a "回复:" hint with the author's name. It returns result code 14110602 with "isReply" set,
	 * and the reply is appended under replyPosition.
	 */
	public void replyComment(CommentaryVO comment) {
		// 不能回复自己的留言
		if (!currentUserId.equals(comment.getUid())) {
			Intent intent = new Intent(QuestionDetailActivity.this,
					CommentInputToolActivity.class);
			intent.putExtra("forwardId", forwardId);
			intent.putExtra("commentId", comment.getCommentId());
			intent.putExtra("hint", "回复:" + comment.getName());
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 删除或者隐藏评论
	 * 
	 * @param commentId
	 * @param type
	 *            ：0:删除主评论，1删除子评论
	 * @param groupPos
	 *            组的位置
	 * @param childPos
	 *            子评论位置
	 */
	public void deleteComment(final String commentId, final int type,
			final int groupPos, final int childPos) {
		if (type == 0) {
			commentList.remove(groupPos);
		} else if (type == 1) {
			commentList.get(groupPos).getChildCommentList().remove(childPos);
		}
		refreshCommentList();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Top-level comments are deleted with deleteComment, and replies are hidden
					// with hideComment.
					if (type == 0) {
						commentService.deleteComment(commentId, forwardId);
					} else {
						commentService.hideComment(commentId, forwardId);
					}
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					showShortToast("删除成功!");
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

		}.execute();
	}

	/**
	 * 加载评论
	 */
	public void reloadComments() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					commentList = commentService.fetchComments(
							questionDetail.getDigest(), 0L,
							questionDetail.getCoverUrl(),null);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					if (!CommonUtils.isListEmpty(commentList)) {
						if (commentList.size() < 20) {
							commentListView
									.setLoadMoreState(LoadMoreState.LV_REMOVE);
						} else {
							commentListView
									.setLoadMoreState(LoadMoreState.LV_NORMAL);
						}
					} else {
						commentListView
								.setLoadMoreState(LoadMoreState.LV_REMOVE);
					}
					refreshCommentList();
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

		}.execute();
	}

	@Override
	public void onLoadMore() {
		new AsyncTask<Void, Void, Boolean>() {

			// The page is held on the task and added on the UI thread, so commentList is only
			// appended to from the main thread.
			private List<CommentaryVO> pageComments;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					pageComments = commentService.loadCommentsOrCache(
							questionDetail.getDigest(), commentList.get(
									commentList.size() - 1).getDateTime(),
							questionDetail.getCoverUrl(),commentList.size(), null);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					if (!CommonUtils.isListEmpty(pageComments)) {
						// The page is appended as is, so its order follows whatever order
						// loadCommentsOrCache returns.
						commentList.addAll(pageComments);
						if (pageComments.size() < 20) {
							commentListView
									.setLoadMoreState(LoadMoreState.LV_REMOVE);
						} else {
							commentListView
									.setLoadMoreState(LoadMoreState.LV_NORMAL);
						}
					} else {
						commentListView
								.setLoadMoreState(LoadMoreState.LV_REMOVE);
					}
					refreshCommentList();
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

		}.execute();
	}

	@Override
	public void onRefresh() {
		// 评论列表不在做刷新
	}

	/**
	 * Replaces commentList with loadComments(coverUrl, 0), the same source DetailLoadTask uses.
	 * onRestart calls it so the comments are refreshed when the user returns to this screen.
	 */
	public void reloadCommentsByVo() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					commentList = commentService.loadComments(questionDetail.getCoverUrl(), 0);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					if (!CommonUtils.isListEmpty(commentList)) {
						if (commentList.size() < 20) {
							commentListView
									.setLoadMoreState(LoadMoreState.LV_REMOVE);
						} else {
							commentListView
									.setLoadMoreState(LoadMoreState.LV_NORMAL);
						}
					} else {
						commentListView
								.setLoadMoreState(LoadMoreState.LV_REMOVE);
					}
					refreshCommentList();
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

		}.execute();
	}

	// 问题或答案详情加载返回
	private class DetailLoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (!CommonUtils.isNullOrEmpty(forwardId)) {
					questionDetail = questionService.getMessageDetail(forwardId,
							rootDelete, favId);
					if (questionDetail != null) {
						commentList = commentService.loadComments(questionDetail.getCoverUrl(), 0);
						return true;
					}
				}
				return true;
			} catch (Exception e) {
				errorMessage = e.getMessage();
				questionDetail = null;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (forwardId != null && questionDetail != null) {
					// Setting the flag before loadDetail runs makes the second load skip adding
					// the header and skip the pending input a second time.
					headerAdded = true;
					bindQuestionInfo();
					if (headerView != null) {
						commentListView.addHeaderView(headerView);
					}
					if (!CommonUtils.isListEmpty(commentList)) {
						if (commentList.size() < 20) {
							commentListView
									.setLoadMoreState(LoadMoreState.LV_REMOVE);
						} else {
							commentListView
									.setLoadMoreState(LoadMoreState.LV_NORMAL);
						}
					} else {
						commentListView
								.setLoadMoreState(LoadMoreState.LV_REMOVE);
					}
					refreshCommentList();
					// 显示保存的问答框
					showPendingInput();
				}
				// Runs after every successful first stage, including the case of an empty
				// forwardId with nothing bound. In that case loadDetail also binds nothing.
				loadDetail();
			} else {
				inputPop = InputPop.NONE;
				showError(errorMessage);
			}
		}
	}

	/**
	 * Grid adapter for the appended question's images. It shows the small URL in a recycled
	 * layout_item_more_image cell, and reports zero items for a null or empty array.
	 */
	private class ImageGridAdapter extends BaseAdapter {

		private ImageUrlVO[] images;
		private Context context;

		public ImageGridAdapter(Context context) {
			this.context = context;
		}

		public void setImages(ImageUrlVO[] images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return !CommonUtils.isArrayEmpty(images) ? images.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return images[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder = null;
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_item_more_image, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_img);
				// The holder is kept on the recycled view so the ImageView lookup happens once per
				// cell.
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(
					images[position].getSmallUrl(), holder.image,
					ImageOptions.defaultItemOptions());
			return convertView;
		}

	}

	/**
	 * Dispatches on resultCode, not requestCode, because every child screen here is started with
	 * request code 0. Each child marks its outcome with its own result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// After an appended question is sent, the question id is added and the content goes to
		// UploadService with "type" true. The appended section is then drawn straight away, using
		// the current time as its day and hiding the append button so only one append is offered.
		case 8227:// 补充问题
			if (data.getSerializableExtra("content") != null) {
				SendQuestionVO appendQuestion = (SendQuestionVO) data
						.getSerializableExtra("content");
				appendQuestion.setQuestionId(questionDetail.getDigest());
				Intent uploadIntent = new Intent(QuestionDetailActivity.this,
						UploadService.class);
				uploadIntent.putExtra("question", appendQuestion);
				uploadIntent.putExtra("type", true);
				startService(uploadIntent);
				questionPlusLayout.setVisibility(View.VISIBLE);
				appendQuestionText.setVisibility(View.GONE);
				if (!CommonUtils.isNullOrEmpty(appendQuestion
						.getQuestionContent())) {
					String plustext = "补充问答:"
							+ appendQuestion.getQuestionContent()
							+ " "
							+ CommonUtils.formatRelativeDay(System
									.currentTimeMillis());
					appendContentText.setText(buildHighlightedText(plustext));
				}
				if (!CommonUtils.isListEmpty(appendQuestion.getImgs())) {
					ImageUrlVO[] images = new ImageUrlVO[appendQuestion
							.getImgs().size()];
					for (int index = 0; index < appendQuestion.getImgs().size(); index++) {
						// Picked images are local paths. Wrapping them in the file scheme lets
						// ImageLoader read them from disk until the upload is reflected by a later
						// load.
						String imageUrl = ImageDownloader.Scheme.FILE
								.wrap(appendQuestion.getImgs().get(index));
						images[index] = new ImageUrlVO(imageUrl, imageUrl,
								imageUrl);
					}
					ResourceVO child = new ResourceVO();
					child.setImages(images);
					// The local child is added to getChildren() only when images were picked, and
					// the plus-image grid's click handler reads them from there.
					questionDetail.getChildren().add(child);

					questionImgPlusGrid.setVisibility(View.VISIBLE);
					ImageGridAdapter imgAdapter = new ImageGridAdapter(
							QuestionDetailActivity.this);
					imgAdapter.setImages(images);
					questionImgPlusGrid.setAdapter(imgAdapter);
				} else {
					questionImgPlusGrid.setVisibility(View.GONE);
				}

			}
			break;
		// Before inviting, this drops the last entry of the application's display-user list,
		// removing it from the shared list itself. Only a non-empty remainder is copied into
		// pendingInvitees and sent.
		case 8225: {// 补充邀请
			List<UserVO> users = GallelioApplication.getInstance()
					.getDisplayUsers();
			users.remove(users.size() - 1);
			if (!CommonUtils.isListEmpty(users)) {
				pendingInvitees = new ArrayList<UserVO>();
				pendingInvitees.addAll(users);
				addInvitees(users);
			}

			break;
		}
		// A forwarded comment discards the adapter and reloads. A new top-level comment reloads
		// when one was returned and otherwise reports "提交失败！". A reply is appended to the child
		// list of the group at replyPosition and redrawn without a server reload.
		case 14110602:// 留言
			if (data.getBooleanExtra("isForward", false)) {
				commentAdapter = null;
				reloadComments();
			} else {
				boolean isReply = data.getBooleanExtra("isReply", false);
				CommentaryVO commentaryVO = (CommentaryVO) data
						.getSerializableExtra("commentaryVO");
				if (!isReply) {
					if (commentaryVO != null) {
						showShortToast("提交成功！");
						reloadComments();
					} else {
						showShortToast("提交失败！");
					}
				} else {
					if (commentaryVO != null) {
						commentList.get(replyPosition).getChildCommentList()
								.add(commentaryVO);
						refreshCommentList();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_right:
			setMenuVisible(true);
			break;
		case R.id.menuLayout:
			setMenuVisible(false);
			break;
		case R.id.btn_back_main:
			goToTabActivity();
			break;
		case R.id.layout_favor:
			setMenuVisible(false);

			// From favorites this deletes the favorite. Otherwise an already-pinned question only
			// shows a toast, and a question flagged by isVisible() shows the deleted-resource tip
			// instead of being favorited.
			if (favoriteType == 1) {
				deleteQuestion();
			} else {
				if (questionDetail.isPinned()) {
					showShortToast("您已经收藏过该资源了");
				} else if (!questionDetail.isVisible()) {
					// The listener is attached right after addFavorite with action -1. When
					// onFavorited fires, the question is marked pinned and the text changes to
					// "已收藏".
					favorManager.addFavorite(forwardId, -1);
					favorManager
							.setFavoriteListener(new com.gallelio.slidingmenu.ui.component.FavorManager.FavoriteListener() {

								@Override
								public void onFavorited(int actionType) {
									questionDetail.setPinned(true);
									favorText.setText("已收藏");
								}
							});
				} else {
					showShortToast(getString(R.string.resource_delete_tip));
				}
			}
			break;
		case R.id.btn_shared:
			setMenuVisible(false);
			deleteQuestion();
			break;
		case R.id.tv_append_question:
			// The owner-without-children condition is checked again here, not only through the
			// button's visibility. SendQuestionPlusActivity reports back with result code 8227.
			if (currentUserId.equals(questionDetail.getOwner().getUserId())
					&& CommonUtils.isListEmpty(questionDetail.getChildren())) {
				Intent upload = new Intent(QuestionDetailActivity.this,
						SendQuestionPlusActivity.class);
				startActivityForResult(upload, 0);
			}
			break;
		case R.id.btn_refresh:
			showLoadingView();
			DetailLoadTask task = new DetailLoadTask();
			// On API levels above 10 the task runs on the thread pool, so it is not queued behind
			// other AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT > 10) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
			break;
		case R.id.iv_single_img:
		case R.id.iv1:
		case R.id.iv2:
		case R.id.iv3:
		case R.id.iv4:
		case R.id.iv5:
		case R.id.iv6:
		case R.id.iv7:
		case R.id.iv8:
		case R.id.iv9:
			previewImages(v);
			break;
		case R.id.layout_answer:// 弹出输入框
			Intent intent = new Intent(this, CommentInputToolActivity.class);
			intent.putExtra("forwardId", forwardId);
			intent.putExtra("canForward", false);
			startActivityForResult(intent, 0);
			break;
		case R.id.layout_invite_more:// 跳到邀请页面
			// An isHidden() question refuses further invitations with a toast, before any
			// selection is prepared.
			if (questionDetail.isHidden()) {
				showShortToast("不能重复邀请!");
				return;
			}
			dismissProgress();
			// Invitations need a category id from getName(). Current members and added friends are
			// pre-selected in the application-wide selection list, which is cleared first, and the
			// category is passed with "isAppendInvite". The invite screen answers with result code
			// 8225.
			if (!CommonUtils.isNullOrEmpty(questionDetail.getName())) {
				GallelioApplication.getInstance().getSelectedUsers().clear();
				for (int index = 0; index < questionDetail.getMembers().size(); index++) {
					GallelioApplication.getInstance().getSelectedUsers().add(
							questionDetail.getMembers().get(index));
				}
				for (int index = 0; index < questionDetail.getFriends().size(); index++) {
					GallelioApplication.getInstance().getSelectedUsers().add(
							questionDetail.getFriends().get(index));
				}

				List<QuestionCategoryVO> selectedCategory = new ArrayList<QuestionCategoryVO>();
				QuestionCategoryVO category = new QuestionCategoryVO();
				category.setName(questionDetail.getDescription());
				category.setId(questionDetail.getName());
				selectedCategory.add(category);

				Intent intentSelect = new Intent(QuestionDetailActivity.this,
						InviteAnswerActivity.class);
				intentSelect.putExtra("questionCategory",
						(Serializable) selectedCategory);
				intentSelect.putExtra("isAppendInvite", true);
				startActivityForResult(intentSelect, 0);
			}
			break;
		case R.id.iv_user_avatar:
			// Tapping the avatar opens the owner's profile, except when the owner is the current
			// user or has user id "0". The profile also requires checkUserInfoComplete to pass.
			if (!(currentUserId.equals(questionDetail.getOwner().getUserId())
					|| "0".equals(questionDetail.getOwner().getUserId()))) {
				if(AppUiHelper.checkUserInfoComplete(this)){
					Intent spaces = new Intent(this,
							ProfileFriendActivity.class);
					spaces.putExtra("uid", questionDetail.getOwner().getUserId());
					startActivity(spaces);
				}
			}
			break;
		case R.id.tv_invitor_plus_num:
		// Both invitee counters open InvitorPlusActivity with the question digest as "forwardId".
		case R.id.tv_invite_num:
			Intent detail = new Intent(this, InvitorPlusActivity.class);
			detail.putExtra("forwardId", questionDetail.getDigest());
			startActivity(detail);
			break;
		default:
			break;

		}

	}

	/**
	 * Services and the current user are created first, because currentUserId is read by nearly
	 * every binding and click path and getMaster() must return a user. Views are set up before the
	 * first load starts. A missing "type" extra leaves inputPop null, which never equals POP, so
	 * no input screen opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_hall_detail_main);
		questionService = new MessageService(this);
		commentService = new CommentService(this);
		favorManager = new FavorManager(this, questionService);

		userSession = new UserService(this);
		currentUser = userSession.getMaster();

		inviteService = new QuestionService(this);

		currentUserId = currentUser.getUserId();
		// Example: "03-14 09:30" matches, while "3-14 09:30" does not, because every field needs
		// two digits.
		datePattern = Pattern.compile("[0-9][0-9]-[0-9][0-9]" + " "
				+ "[0-9][0-9]:[0-9][0-9]");
		timePattern = Pattern.compile("[0-9][0-9]:[0-9][0-9]");

		favId = getIntent().getStringExtra("favId");
		position = getIntent().getIntExtra("position", -1);
		rootDelete = getIntent().getBooleanExtra("rootDelete", false);// 是否删除顶级节点
		forwardId = getIntent().getStringExtra("fid");
		inputPop = (InputPop) getIntent().getSerializableExtra("type");
		favoriteType = getIntent().getIntExtra("isFavorite", 0);
		initViews();

		showLoadingView();
		DetailLoadTask task = new DetailLoadTask();
		if (Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grids are told apart by their view ids. Each position indexes straight into friends,
		// members or the first child's images.
		switch (parent.getId()) {
		case R.id.grid_invitor_plus:
			if(AppUiHelper.checkUserInfoComplete(this)){
				UserVO user = questionDetail.getFriends().get(position);
				Intent spaces = new Intent(this, ProfileFriendActivity.class);
				spaces.putExtra("uid", user.getUserId());
				startActivity(spaces);
			}
			break;
		case R.id.gv_invite_people:
			if(AppUiHelper.checkUserInfoComplete(this)){
				// 点击邀请人：跳到空间
				UserVO member = questionDetail.getMembers().get(position);
				Intent spaces = new Intent(this,
						ProfileFriendActivity.class);
				spaces.putExtra("uid", member.getUserId());
				startActivity(spaces);
			}
			break;
		// The appended image grid always reads from the first child, which is the same child
		// bindQuestionInfo displays.
		case R.id.gv_question_img_plus:// 预览点击的图片
			ImageUrlVO[] images = questionDetail.getChildren().get(0)
					.getImages();
			if (!CommonUtils.isArrayEmpty(images)) {
				openImageViewer(images, position);
			}
			break;

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatService is paused and resumed together with the activity so that its page statistics
		// cover only the time the screen is in the foreground.
		StatService.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Comments are reloaded each time the activity comes back from being stopped, so replies
		// or deletions made elsewhere appear.
		reloadCommentsByVo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
