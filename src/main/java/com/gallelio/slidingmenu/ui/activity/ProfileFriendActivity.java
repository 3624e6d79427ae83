/*
 * Shows another user's profile and the actions the viewer can take on that person. onCreate reads
 * the target uid and a friend source type from the launching intent, caches the views, then loads
 * the user detail on a background AsyncTask; bindProfile copies that detail into the views and
 * switches between friend, stranger and own-profile controls. The profileUser field is shared
 * state: background tasks replace or mutate it, UI handlers read it, and it stays null until the
 * first load succeeds. The top-right icon toggles an overflow menu for following and remark
 * editing, and the remark editor's result comes back through onActivityResult, which saves it and
 * rebinds. Other taps open chat, an add-friend request, common friends, the user's stream,
 * approval details, the avatar viewer or a confirmed delete, and the profile is reloaded every
 * time the screen restarts.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.component.LabelFlowLayout;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 个人主页
 */
public class ProfileFriendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Taken from the "uid" intent extra; used to fetch the detail, as the delete target and as the
	 * add-friend target, while other actions use profileUser's own id.
	 */
	private String friendUid; // 好友ID
	private int sourceType; // 好友关系来源
	/**
	 * Null until loadProfile succeeds; each reload replaces the whole object, so handlers must
	 * read it at click time rather than keep a copy.
	 */
	private UserVO profileUser; // 好友信息
	private UserService userService; // 用户信息访问类
	private FriendService friendService; // 好友关系访问类

	/**
	 * menuLayout is the overflow overlay driven by showMenu; userApproveLayout is shown only when
	 * the user's auth state is FINISH.
	 */
	private View menuLayout, userApproveLayout;
	private View sourceTypeLayout, friendLayout, commonFriendLayout, streamLayout;
	private TextView sendMessageText, deleteFriendText, addFriendText;
	private ImageView rightIcon;
	private View remarkButton; // 备注
	private View attentionButton; // 关注按钮
	private TextView attentionTipText; // 关注文字提示
	private ImageView avatarView; // 头像
	private TextView nameText; // 用户名称

	private TextView companyText; // 工厂
	private View companyLayout; // 官方工厂布局
	private ImageView companyIconView; // 官方工厂图标
	private TextView companyNameText; // 官方工厂名称
	private TextView companyDescText; // 官方工厂描述

	private TextView positionText; // 职位
	private TextView addressText; // 地址
	private View addressLayout;
	private TextView emailText; // 邮箱
	private View emailLayout;
	private TextView sourceTypeText; // 关系来源
	private TextView relationText; // 关系
	private TextView commonFriendNumText; // 共同好友
	private TextView friendNumText; // 好友
	private TextView streamNumText; // 朋友视线
	private View userDescLayout;
	private TextView userDescText; // 用户签名
	private TextView approveNumText; // 认证数
	private TextView sendResourceNumText; // 发布资源
	private TextView answerQuestionNumText; // 回答问题
	private TextView resourceZanNumText; // 赞资源
	private TextView lineFriendText; // 好友分隔线
	private TextView approveLineText; // 认证分隔线

	private LabelFlowLayout labelListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friend_profile);

		userService = new UserService(this);
		friendService = new FriendService(this);
		friendUid = getIntent().getStringExtra("uid");
		// When no "sourceType" extra is given, it defaults to DEFAULT_GALLELIO. The value is only
		// forwarded to the add-friend screen.
		sourceType = getIntent().getIntExtra("sourceType", BonConstants.FriendSourceType.DEFAULT_GALLELIO.getTypeCode());

		// initViews must run before loadProfile, because the load's result handler calls
		// bindProfile, which writes to every cached view field.
		initViews();
		// This dialog is closed by dismissLoadingDialog in loadProfile's result handler, on both
		// success and failure.
		showLoadingDialog(false);
		loadProfile(); // 加载用户信息
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode is checked, so any OK result is treated as a remark; the only launch
		// here that expects a result is the remark editor, started with request code 0.
		switch (resultCode) {
		case Activity.RESULT_OK:
			String content = data.getStringExtra("content"); // 备注
			saveRemark(content); // 保存好友备注
			break;
		}
	}

	/**
	 * Shows a loading dialog, then on a background thread passes the user id and remark to
	 * friendService.sendFriendRequest and fetches the detail again; on the UI thread it closes the
	 * dialog and rebinds. Exceptions are only printed and errorMessage is not set here, so a
	 * failure shows the network error toast unless an earlier message is still pending.
	 */
	private void saveRemark(final String remark) {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean runTask(Void... inputs) {
				boolean result = false;
				try {
					friendService.sendFriendRequest(profileUser.getUserId(), remark); // 设置备注
					// Reloading makes the new remark appear in the name line built by bindProfile.
					profileUser = userService.getUserDetail(friendUid); // 加载用户信息
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			protected void handleResult(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showShortToast("备注成功！");
					bindProfile(); // 绑定用户信息
				} else if (!(CommonUtils.isNullOrEmpty(errorMessage))) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return runTask(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				handleResult(result);
			}
		}.execute();
	}

	/**
	 * Works as a toggle: with flag true the menu opens only if it is not already shown, otherwise
	 * it is hidden; for example, pressing the top-right icon twice opens and then closes it.
	 */
	private void showMenu(boolean flag) {
		if (flag && menuLayout != null && (!menuLayout.isShown())) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * runTask runs on the background thread and handleResult on the UI thread through
	 * onPostExecute; failures store the exception message in the inherited errorMessage field, and
	 * the toast clears it afterwards so it is not shown twice.
	 */
	private void loadProfile() {
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean runTask(Void... inputs) {
				boolean result = false;
				try {
					profileUser = userService.getUserDetail(friendUid); // 加载用户信息
					result = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return result;
			}

			protected void handleResult(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					// A successful call that returns no user leaves the screen unbound and shows
					// no toast.
					if (profileUser != null) {
						bindProfile(); // 绑定用户信息
					}
				} else if (!(CommonUtils.isNullOrEmpty(errorMessage))) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return runTask(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				handleResult(result);
			}
		}.execute();
	}

	/**
	 * 绑定用户信息
	 */
	private void bindProfile() {
		ImageLoader.getInstance().displayImage(profileUser.getAvatarUrl(), avatarView, ImageOptions.defaultItemOptions());
		if (!CommonUtils.isNullOrEmpty(profileUser.getRemark())) {
			String remark = profileUser.getRemark();
			// Both remark and nickname are cut to their first 5 characters; for example nickname
			// "Alexander" with remark "Sasha" renders as "Alexa" followed by a grey "(Sasha)".
			if (remark.length() > 5) {
				remark = remark.substring(0, 5);
			}
			String userName = "";
			if (!(CommonUtils.isNullOrEmpty(profileUser.getNickName()))) {
				userName = profileUser.getNickName();
				if (userName.length() > 5) {
					userName = userName.substring(0, 5);
				}
			}
			nameText.setText(Html.fromHtml(userName + "<font color=#888888>" + "(" + remark + ")" + "</font>"));
		} else {
			// Without a remark the full nickname is shown with no truncation.
			nameText.setText(profileUser.getNickName());
		}
		AppUiHelper.setUserTypeDrawable(nameText, profileUser.getUserType());

		// 设置公司信息
		if (!CommonUtils.isNullOrEmpty(profileUser.getCompany())) {
			// The company becomes a link only when all four hold: a company id that is non-empty
			// and not "0", a user type of VIP or COMPANY, and isCompanyVIP true; the company card
			// below is then shown as well.
			if (!CommonUtils.isNullOrEmpty(profileUser.getCompanyId()) && !"0".equals(profileUser.getCompanyId())
					&& (profileUser.getUserType() == BonConstants.UserType.VIP || profileUser.getUserType() == BonConstants.UserType.COMPANY) && profileUser.isCompanyVIP()) {
				companyText.setTextColor(Color.parseColor("#5d7eab"));
				companyText.setText(Html.fromHtml("<u>" + profileUser.getCompany() + "</u>"));
				companyText.setOnClickListener(this);

				companyLayout.setVisibility(View.VISIBLE);
				if (!CommonUtils.isNullOrEmpty(profileUser.getCompanyIcon())) {
					ImageLoader.getInstance().displayImage(profileUser.getCompanyIcon(), companyIconView, ImageOptions.companyOptions());
				}
				companyNameText.setText(profileUser.getCompany());
				companyDescText.setText(Html.fromHtml(profileUser.getCompanyDesc()));
			} else {
				// Otherwise the company is plain grey text and no click listener is attached here.
				companyText.setTextColor(Color.parseColor("#888888"));
				companyText.setText(profileUser.getCompany());
			}
		} else {
			companyText.setVisibility(View.GONE);
		}
		// 设置职位信息
		if (!CommonUtils.isNullOrEmpty(profileUser.getPostion())) {
			positionText.setText(profileUser.getPostion());
		} else {
			positionText.setVisibility(View.GONE);
		}
		// 设置地址信息
		if (!CommonUtils.isNullOrEmpty(profileUser.getAddress())) {
			addressText.setText(profileUser.getAddress());
		} else {
			addressLayout.setVisibility(View.GONE);
		}
		// 设置邮件信息
		if (!CommonUtils.isNullOrEmpty(profileUser.getEmail())) {
			emailText.setText(profileUser.getEmail());
		} else {
			emailLayout.setVisibility(View.GONE);
		}
		// Hidden first and reshown only for friends, so a rebind after a relationship change
		// updates it.
		remarkButton.setVisibility(View.GONE);
		if (profileUser.isFriend()) {
			remarkButton.setVisibility(View.VISIBLE);
		}
		// The label names the action the next tap performs, so a followed user shows the "stop
		// watching" text.
		if (profileUser.isAttention()) {
			attentionTipText.setText("不再看TA");
		} else {
			attentionTipText.setText("我要看TA");
		}
		// Called on every bind with the current attention flag, including the rebinds after a
		// remark save and after each restart.
		friendService.setFriendNew(profileUser.getUserId(), profileUser.isAttention());
		// Friends get the friend count, chat and delete actions, relation text and source row;
		// strangers get only the add-friend action.
		if (profileUser.isFriend()) { // 是好友关系
			friendLayout.setVisibility(View.VISIBLE);
			lineFriendText.setVisibility(View.VISIBLE);
			sendMessageText.setVisibility(View.VISIBLE);
			deleteFriendText.setVisibility(View.VISIBLE);
			addFriendText.setVisibility(View.GONE);
			friendNumText.setText(profileUser.getFriendNum() + "人");

			sourceTypeLayout.setVisibility(View.VISIBLE);
			relationText.setVisibility(View.VISIBLE);
			relationText.setText(!CommonUtils.isNullOrEmpty(profileUser.getFriendRelation()) ? profileUser.getFriendRelation() : "");
			// The source row was just made visible above and is hidden again when the server gives
			// no source text.
			if (!CommonUtils.isNullOrEmpty(profileUser.getSourceType())) {
				sourceTypeText.setText(profileUser.getSourceType()); // 设置关系来源
			} else {
				sourceTypeLayout.setVisibility(View.GONE);
			}
		} else { // 非好友关系
			friendLayout.setVisibility(View.GONE);
			lineFriendText.setVisibility(View.GONE);
			sendMessageText.setVisibility(View.GONE);
			deleteFriendText.setVisibility(View.GONE);
			addFriendText.setVisibility(View.VISIBLE);

			sourceTypeLayout.setVisibility(View.GONE);
			relationText.setVisibility(View.GONE);
		}
		// Runs after the friend branch so it overrides it: on the viewer's own profile the chat,
		// delete and add actions are all hidden whatever isFriend returns.
		if (profileUser.getUserId().equals(userService.getMaster().getUserId())) { // 当前用户是自己
			sendMessageText.setVisibility(View.GONE);
			deleteFriendText.setVisibility(View.GONE);
			addFriendText.setVisibility(View.GONE);
		}

		// 共同好友数量
		commonFriendNumText.setText(profileUser.getCommonFriendNum() + "人");
		// 朋友视线
		if (profileUser.getSelfShareNum() > 0) {
			streamNumText.setText(profileUser.getSelfShareNum() + "条");
		} else {
			streamNumText.setText("");
		}

		// Labels are rebuilt from the JSON string on every bind.
		showUserLabels(); // 展示标签

		// 用户签名
		if (!CommonUtils.isNullOrEmpty(profileUser.getSignature())) {
			userDescLayout.setVisibility(View.VISIBLE);
			userDescText.setText(profileUser.getSignature());
		}
		approveNumText.setText(profileUser.getApproveNum() + "人"); // 认证数
		sendResourceNumText.setText(profileUser.getSendResourceNum() + "条"); // 发布资源数
		answerQuestionNumText.setText(profileUser.getAnswerQuestionNum() + "条"); // 回答问答
		resourceZanNumText.setText(profileUser.getResourceZanNum() + "条"); // 资源赞数
		// The approval row and its separator appear together only when auth state is FINISH.
		if (profileUser.getAuth() == BonConstants.AuthState.FINISH) {
			approveLineText.setVisibility(View.VISIBLE);
			userApproveLayout.setVisibility(View.VISIBLE);
		} else {
			userApproveLayout.setVisibility(View.GONE);
			approveLineText.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Looks up each view once and registers this activity as the click listener for every
		// tappable one, which onClick then dispatches by view id.
		TextView titleText = (TextView) this.findViewById(R.id.tv_title);
		titleText.setText("详细资料");
		ImageView backIcon = (ImageView) this.findViewById(R.id.iv_back);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(this);
		rightIcon = (ImageView) this.findViewById(R.id.iv_right);
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setBackgroundResource(R.drawable.btn_more);
		rightIcon.setOnClickListener(this);

		avatarView = (ImageView) this.findViewById(R.id.iv_user_avatar);
		avatarView.setOnClickListener(this);
		nameText = (TextView) this.findViewById(R.id.tv_user_name);

		companyText = (TextView) this.findViewById(R.id.tv_user_company);
		positionText = (TextView) this.findViewById(R.id.tv_user_position);
		addressText = (TextView) this.findViewById(R.id.tv_user_address);
		emailText = (TextView) this.findViewById(R.id.tv_user_email);
		sourceTypeLayout = this.findViewById(R.id.layout_source_type);
		sourceTypeText = (TextView) this.findViewById(R.id.tv_source_type);
		friendLayout = this.findViewById(R.id.layout_friend);
		friendNumText = (TextView) this.findViewById(R.id.tv_friend_num);
		commonFriendLayout = this.findViewById(R.id.layout_common_friend);
		commonFriendLayout.setOnClickListener(this);
		commonFriendNumText = (TextView) this.findViewById(R.id.tv_common_friend_num);
		streamLayout = this.findViewById(R.id.layout_user_stream);
		streamLayout.setOnClickListener(this);
		streamNumText = (TextView) this.findViewById(R.id.tv_stream_num);
		labelListView = (LabelFlowLayout) this.findViewById(R.id.layout_label_flow);
		sendMessageText = (TextView) this.findViewById(R.id.tv_send_message);
		sendMessageText.setOnClickListener(this);
		deleteFriendText = (TextView) this.findViewById(R.id.tv_delete_friend);
		deleteFriendText.setOnClickListener(this);
		addFriendText = (TextView) this.findViewById(R.id.tv_add_friend);
		addFriendText.setOnClickListener(this);
		relationText = (TextView) this.findViewById(R.id.tv_user_relation);
		menuLayout = this.findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);
		attentionButton = this.findViewById(R.id.btn_attention);
		attentionButton.setOnClickListener(this);
		remarkButton = this.findViewById(R.id.btn_remark);
		remarkButton.setOnClickListener(this);
		attentionTipText = (TextView) this.findViewById(R.id.tv_attention_tip);
		companyLayout = this.findViewById(R.id.layout_company);
		companyIconView = (ImageView) this.findViewById(R.id.iv_company_icon);
		companyIconView.setOnClickListener(this);
		companyNameText = (TextView) this.findViewById(R.id.tv_company_name);
		companyNameText.setOnClickListener(this);
		companyDescText = (TextView) this.findViewById(R.id.tv_company_desc);
		companyDescText.setOnClickListener(this);
		userDescLayout = this.findViewById(R.id.layout_user_desc);
		userDescText = (TextView) this.findViewById(R.id.tv_user_desc);
		approveNumText = (TextView) this.findViewById(R.id.tv_approve_num);
		sendResourceNumText = (TextView) this.findViewById(R.id.tv_send_resource_num);
		answerQuestionNumText = (TextView) this.findViewById(R.id.tv_answer_question_num);
		resourceZanNumText = (TextView) this.findViewById(R.id.tv_resouce_zan_num);
		addressLayout = this.findViewById(R.id.layout_address);
		emailLayout = this.findViewById(R.id.layout_email);
		userApproveLayout = this.findViewById(R.id.layout_user_approve);
		userApproveLayout.setOnClickListener(this);
		lineFriendText = (TextView) this.findViewById(R.id.tv_line_friend);
		approveLineText = (TextView) this.findViewById(R.id.tv_approve_line);
	}

	/**
	 * 展示用户标签
	 */
	private void showUserLabels() {
		// Parses getUserLabel as a JSON array of strings and adds one coloured TextView per entry
		// to the flow layout; when the label string is empty, the existing children are left as
		// they are.
		try {
			if (!CommonUtils.isNullOrEmpty(profileUser.getUserLabel())) { // 存在标签
				JSONArray txts = new JSONArray(profileUser.getUserLabel());
				// One layout-params object is shared by all label views, so every label gets the
				// same margins.
				ViewGroup.MarginLayoutParams txtParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				txtParams.rightMargin = 15;
				txtParams.topMargin = 10;
				txtParams.bottomMargin = 10;

				// Clearing first stops labels from being duplicated when bindProfile runs again
				// after a reload.
				labelListView.removeAllViews(); // 清除所有标签
				for (int i = 0; i < txts.length(); i++) { // 添加标签
					String txt = txts.getString(i);
					TextView txtView = new TextView(this);
					txtView.setText(txt);
					txtView.setTextColor(Color.parseColor("#f7f7f7"));
					txtView.setBackgroundColor(Color.parseColor("#54d1c6"));
					txtView.setTextSize(14);
					txtView.setPadding(8, 2, 8, 2);
					// The tag stores the label's position in the JSON array.
					txtView.setTag(i);
					labelListView.addView(txtView, txtParams);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 关注或取消关注好友
	 */
	private void toggleAttention() {
		// Calls unblockFriend when the user is currently followed and blockFriend otherwise, then
		// updates the label, the toast and the local flag without reloading the profile.
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean runTask(Void... inputs) {
				boolean result = false;
				try {
					if (profileUser.isAttention()) {
						friendService.unblockFriend(profileUser.getUserId()); // 取消关注
					} else {
						friendService.blockFriend(profileUser.getUserId()); // 关注
					}
					result = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return result;
			}

			protected void handleResult(Boolean result) {
				super.onPostExecute(result);

				if (result) {
					// The message is chosen from the state before the flag flips; for example, a
					// followed user (true) gets the "watch TA" label and the unfollow toast, then
					// the flag becomes false.
					if (profileUser.isAttention()) {
						attentionTipText.setText("我要看TA");
						showShortToast("您取消关注了他");
					} else {
						attentionTipText.setText("不再看TA");
						showShortToast("您关注了他");
					}
					// The flag is flipped only after a successful call, so a failed call leaves
					// the label and flag unchanged.
					profileUser.setAttention(!profileUser.isAttention());
				} else if (!(CommonUtils.isNullOrEmpty(errorMessage))) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return runTask(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				handleResult(result);
			}
		}.execute();
	}

	/**
	 * 查看共同好友
	 */
	private void openCommonFriends() {
		// With zero or fewer common friends only a toast is shown and no list screen opens.
		if (profileUser != null) {
			if (profileUser.getCommonFriendNum() <= 0) {
				showShortToast("暂无共同好友");
			} else {
				Intent intent = new Intent(this, FindFriendActivity.class);
				intent.putExtra("type", BonConstants.FindFriendType.COMMONFRIEND);
				intent.putExtra("targetUid", profileUser.getUserId());
				startActivity(intent);
			}
		}
	}

	/**
	 * 打开聊天界面
	 */
	private void openChat() {
		// The profile screen finishes after starting the chat, so going back from the chat skips
		// it.
		if (profileUser != null) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userName", profileUser.getNickName());
			intent.putExtra("userId", profileUser.getUserId());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 打开加好友申请
	 */
	private void openAddFriend() {
		if (profileUser == null) {
			return;
		}
		// Forwards the uid, the recommended-relation code and the source type read in onCreate,
		// then closes this screen.
		Intent intent = new Intent(this, InputRequestContentActivity.class);
		intent.putExtra("targetUid", friendUid);
		intent.putExtra("recommendRelation", profileUser.getRecommendRelationCode());
		intent.putExtra("sourceType", sourceType);
		startActivity(intent);
		finish();
	}

	/**
	 * 删除好友二次确认
	 */
	private void confirmDeleteFriend() {
		if (profileUser != null) {
			// The delete runs only in onConfirm; null is passed as the dialog's last argument.
			showCustomConfirmDialog("删除好友", "确定要与 " + profileUser.getNickName() + " 解除好友关系吗？", "确定", "取消", new ConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm() {
					new AsyncTask<Void, Void, Boolean>() {
						protected Boolean runTask(Void... inputs) {
							boolean result = false;
							try {
								friendService.deleteFriend(friendUid); // 删除好友
								result = true;
							} catch (Exception e) {
								errorMessage = e.getMessage();
							}
							return result;
						}

						protected void handleResult(Boolean result) {
							dismissLoadingDialog();
							if (result) {
								showShortToast(getString(R.string.user_friends_decoupled_ok));
								// Reports result code 8225 to the calling screen before closing,
								// once the friend has been deleted.
								setResult(8225);
								finish();
							} else if (!(CommonUtils.isNullOrEmpty(errorMessage))) {
								showShortToast(errorMessage);
								errorMessage = null;
							} else {
								showShortToast(getString(R.string.netconnecterror));
							}
						}

						@Override
						protected Boolean doInBackground(Void... params) {
							return runTask(params);
						}

						@Override
						protected void onPostExecute(Boolean result) {
							handleResult(result);
						}
					}.execute();
				}
			}, null);
		}
	}

	/**
	 * 查看好友的朋友圈
	 */
	private void openFriendStream() {
		// Opens the user's stream, passing the id, the nickname and a status flag of true.
		if (profileUser != null) {
			Intent intent = new Intent(this, FriendStreamActivity.class);
			intent.putExtra("uid", profileUser.getUserId());
			intent.putExtra("name", profileUser.getNickName());
			intent.putExtra("status", true);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		ArrayList<ImageZoomModel> iconList = null;
		ImageZoomModel iconModel = null;
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_right: // 右上角菜单按钮
			showMenu(true); // 显示菜单项
			break;
		case R.id.iv_company_icon:
		case R.id.tv_user_company:
		case R.id.tv_company_name:
		case R.id.tv_company_desc:
			// Shared by the company link and the three parts of the company card; profileUser is
			// not null-checked here.
			AppUiHelper.openFactoryDetail(this, profileUser.isCompanyVIP(), profileUser.getMallType(), profileUser.getCompanyId(), profileUser.getUserType());
			break;
		case R.id.iv_user_avatar:
			if (profileUser != null) {
				iconList = new ArrayList<ImageZoomModel>();
				iconModel = new ImageZoomModel();
				// Prefers the second entry of the avatar image array when the array is non-empty
				// and that entry is non-empty, otherwise the plain avatar URL; the viewer receives
				// a one-item list.
				if (!(CommonUtils.isArrayEmpty(profileUser.getAvatarImage()))) {
					if (!(CommonUtils.isNullOrEmpty(profileUser.getAvatarImage()[1]))) {
						iconModel.imgUrl = profileUser.getAvatarImage()[1];
					} else {
						iconModel.imgUrl = profileUser.getAvatarUrl();
					}
				} else {
					iconModel.imgUrl = profileUser.getAvatarUrl();
				}
				iconList.add(iconModel);
				intent = new Intent(this, ImageActivity.class);
				intent.putExtra("images", iconList);
				this.startActivity(intent);
			}
			break;
		case R.id.menuLayout:
			showMenu(false); // 隐藏菜单项
			break;
		case R.id.btn_attention:
			showMenu(false); // 隐藏菜单项
			toggleAttention(); // 关注或取消关注好友
			break;
		case R.id.btn_remark:
			showMenu(false); // 隐藏菜单项
			// 打开备注
			intent = new Intent(this, InputToolActivity.class);
			intent.putExtra("type", InputToolActivity.UpdateType.FRIEND_REMARK);
			// Prefills the editor with the current remark, or with the nickname when there is
			// none.
			intent.putExtra("content", CommonUtils.isNullOrEmpty(profileUser.getRemark()) ? profileUser.getNickName() : profileUser.getRemark());
			// Request code 0; the edited text returns in the "content" extra handled by
			// onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.layout_common_friend:
			openCommonFriends(); // 查看共同好友
			break;
		case R.id.layout_user_stream:
			openFriendStream();
			break;
		case R.id.tv_send_message: // 发送信息
			openChat(); // 打开聊天界面
			break;
		case R.id.tv_add_friend: // 加好友
			openAddFriend(); // 打开加好友申请
			break;
		case R.id.tv_delete_friend: // 删除好友
			confirmDeleteFriend(); // 删除好友二次确认
			break;
		case R.id.layout_user_approve: // 认证状态
			// Opens the approval screen in the FINISH state for this user, with the "type" extra
			// set to false.
			intent = new Intent(this, UserApproveActivity.class);
			intent.putExtra("type", false);
			intent.putExtra("status", BonConstants.AuthState.FINISH);
			intent.putExtra("userId", profileUser.getUserId());
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back closes the screen directly and consumes the event; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause report to Baidu Mobile Stats in matching pairs so page time is
		// counted.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads on every return to this screen so changes made elsewhere show up; no loading
		// dialog is opened for this reload.
		loadProfile();
	}

}
