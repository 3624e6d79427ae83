/*
 * Shows a group's detail screen. It takes a string group id or a numeric gid from the launching
 * intent and loads the group on a background AsyncTask. It then builds one of two list headers,
 * chosen by whether the current user is the owner, a member or neither. The widget fields and the
 * inGroup and isOwner flags are shared state that showGroupInfo rebinds on every draw. Disband,
 * quit and the audit toggle run off the main thread, and their failures go to showError, which
 * shows a toast once a group is on screen and the full error layout before that. The group is
 * loaded again each time the activity restarts.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.service.ConversationService;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.adapter.GroupMemberAdapter;
import com.gallelio.slidingmenu.ui.adapter.ImageTextAdapter;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.vo.GroupVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

/*群详情的页面*/
public class GroupProfileAvtivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private View loadingLayout;
	private View errorLayout;
	
	private TextView errorText;
	private Button refreshButton;
	
	/**
	 * These widget fields point into whichever header initGroupInfoHeader or initNotInGroupHeader
	 * bound last, so they are valid only after one of those has run.
	 */
	private TextView groupName;
	private ImageView groupAvatar;
	private ImageView needAuditSwitch;
	private TextView groupCategory;
	private TextView groupDesc;
	private TextView personNum;
	
	/**
	 * Owner and grid fields are bound only by initNotInGroupHeader and stay null until the
	 * non-member layout has been shown once.
	 */
	private TextView ownerCompanyText;
	private TextView ownerName;
	private TextView verticalLine;
	private TextView ownerPosition;
	private TextView requestIntoGroupButton;
	private GridView groupUserGrid;
	private ListView userListView;
	
	private AnimationDrawable loadingAnimation;
	/**
	 * The label is set per role in showGroupInfo, and its click picks disband or quit from
	 * isOwner.
	 */
	private Button rightButton;
	private View newMessageSettingLayout;
	private ImageView newMessageSwitch;
	
	private View needAuditLayout;
	private TextView searchUserText;
	private TextView deleteUserText;
	
	private ImageView canEditTip;
	private View groupInfoLayout;
	
	/**
	 * Both flags are rewritten on every showGroupInfo, so they always describe the last loaded
	 * group.
	 */
	private boolean inGroup = true;
	private boolean isOwner = false;
	
	private GroupService groupService;
	private ConversationService messageSettingService;
	
	/**
	 * A non-empty groupId takes priority when loading; otherwise groupGid is used, and it is -1 if
	 * the intent had no "gid" extra.
	 */
	private String groupId;
	private long groupGid;
	
	/**
	 * Stays null until a load succeeds. Handlers that dereference it are reached only through
	 * views that showGroupInfo reveals or inflates.
	 */
	private GroupVO group;
	
	private LayoutInflater layoutInflater;
	/**
	 * Each header is inflated once and reused across reloads, so later draws can swap it in and
	 * out of the list.
	 */
	private View groupInfoHeader;
	private View notInGroupHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_group_info);
		
		groupService = new GroupService(this);
		messageSettingService = new ConversationService(this);
		
		groupId = getIntent().getStringExtra("groupId");
		groupGid = getIntent().getLongExtra("gid", -1);
		
		initViews();
		
		// The loading layout must be visible before the async load, because onPostExecute hides it
		// whether the load succeeds or fails.
		showLoadingView();
		loadGroup();
	}
	
	private void finishActivity() {
		finish();
	}
	
	/**
	 * Index is a position in group.getUserList(). Users with an empty id are ignored, and the
	 * profile opens only if AppUiHelper.checkUserInfoComplete passes.
	 */
	private void openUserProfile(int index) {
		UserVO user = group.getUserList().get(index);
		if(CommonUtils.isNullOrEmpty(user.getUserId())) {
			return;
		}
		
		if(AppUiHelper.checkUserInfoComplete(this) == false) {
			return;
		}
		
		Intent userProfileIntent = new Intent(this, ProfileFriendActivity.class);
		userProfileIntent.putExtra("uid", user.getUserId());
		startActivity(userProfileIntent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The member grid sits inside the non-member header and has no header row of its own, so
		// its positions map straight to list indexes.
		switch(parent.getId()) {
		case R.id.gv_group_user:
			openUserProfile(position);
			break;
		case R.id.lv_group_user:
			// position 0 is the header view
			if(position != 0) {
				openUserProfile(position - 1);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.btn_refresh:
			showLoadingView();
			loadGroup();
			break;
		case R.id.layout_group_info:
			openEditGroup();
			break;
		case R.id.btn_right:
			if(isOwner) {
				confirmDisbandGroup();
			} else {
				confirmQuitGroup();
			}
			
			break;
		case R.id.btn_request_into_group:
			openRequestInput();
			break;
		case R.id.tb_new_message_setting:
			// Reads the current state and writes the opposite one. For example, if isAllowed is
			// true, it calls setMessageNoDisturb(gid, false) and shows the off icon.
			if(messageSettingService.isAllowed(group.getGid()) == true) {
				messageSettingService.setMessageNoDisturb(group.getGid(), false);
				newMessageSwitch.setImageResource(R.drawable.table_off);
			} else {
				messageSettingService.setMessageNoDisturb(group.getGid(), true);
				newMessageSwitch.setImageResource(R.drawable.table_on);
			}
			break;
		case R.id.tb_need_audit:
			toggleNeedAudit();
			break;
		case R.id.tv_search_group_user:
			openSearchUser();
			break;
		case R.id.tv_add_user:
			openGroupContact(true);
			break;
		case R.id.tv_delete_user:
			openGroupContact(false);
			break;
		}
	}
	
	private void initViews() {
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText("群信息");
		
		rightButton = (Button)findViewById(R.id.btn_right);
		// Color 0 is fully transparent, so only the text shows.
		rightButton.setBackgroundColor(0);
		rightButton.setText("解散群");
		// Hidden until showGroupInfo knows the user's role and the matching action.
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);
		
		loadingLayout = findViewById(R.id.layout_loading);
		ImageView loadingImage = (ImageView)findViewById(R.id.iv_loading_in);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
		errorLayout = findViewById(R.id.layout_error);
		
		errorText = (TextView)findViewById(R.id.tv_description);
		
		refreshButton = (Button)findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		
		userListView = (ListView)findViewById(R.id.lv_group_user);
		userListView.setOnItemClickListener(this);
		
		layoutInflater = LayoutInflater.from(this);
	}
	
	private void initGroupInfoHeader() {
		// Inflation happens only once, but the lookups below run on every call, so the shared
		// fields point back at this header after the other one was used.
		if(groupInfoHeader == null) {
			// The view is inflated with no parent because it is attached later as a ListView
			// header.
			groupInfoHeader = layoutInflater.inflate(R.layout.layout_group_info_header, null);
		}
		
		groupInfoLayout = groupInfoHeader.findViewById(R.id.layout_group_info);
		
		groupAvatar = (ImageView)groupInfoHeader.findViewById(R.id.iv_group_avatar);
		groupName = (TextView)groupInfoHeader.findViewById(R.id.tv_group_name);
		groupCategory = (TextView)groupInfoHeader.findViewById(R.id.tv_group_category);
		groupDesc = (TextView)groupInfoHeader.findViewById(R.id.tv_group_desc);
		personNum = (TextView)groupInfoHeader.findViewById(R.id.tv_person_num);
		
		newMessageSettingLayout = groupInfoHeader.findViewById(R.id.layout_new_message_setting);
		newMessageSwitch = (ImageView)groupInfoHeader.findViewById(R.id.tb_new_message_setting);
		newMessageSwitch.setOnClickListener(this);
		
		needAuditLayout = groupInfoHeader.findViewById(R.id.layout_need_audit);
		needAuditSwitch = (ImageView)groupInfoHeader.findViewById(R.id.tb_need_audit);
		needAuditSwitch.setOnClickListener(this);
		
		searchUserText = (TextView)groupInfoHeader.findViewById(R.id.tv_search_group_user);
		searchUserText.setOnClickListener(this);
		
		TextView addUserText = (TextView)groupInfoHeader.findViewById(R.id.tv_add_user);
		addUserText.setOnClickListener(this);
		
		deleteUserText = (TextView)groupInfoHeader.findViewById(R.id.tv_delete_user);
		deleteUserText.setOnClickListener(this);
		
		canEditTip = (ImageView)groupInfoHeader.findViewById(R.id.iv_can_edit_tip);
	}
	
	private void initNotInGroupHeader() {
		if(notInGroupHeader == null) {
			notInGroupHeader = layoutInflater.inflate(R.layout.layout_group_info_header_not_in_group, null);
		}
		
		groupAvatar = (ImageView)notInGroupHeader.findViewById(R.id.iv_group_avatar);
		groupName = (TextView)notInGroupHeader.findViewById(R.id.tv_group_name);
		groupCategory = (TextView)notInGroupHeader.findViewById(R.id.tv_group_category);
		groupDesc = (TextView)notInGroupHeader.findViewById(R.id.tv_group_desc);
		personNum = (TextView)notInGroupHeader.findViewById(R.id.tv_person_num);
		
		ownerName = (TextView)notInGroupHeader.findViewById(R.id.tv_user_name);
		ownerCompanyText = (TextView)notInGroupHeader.findViewById(R.id.tv_user_company);
		verticalLine = (TextView)notInGroupHeader.findViewById(R.id.tv_vertical_line);
		ownerPosition = (TextView)notInGroupHeader.findViewById(R.id.tv_user_position);
		requestIntoGroupButton = (TextView)notInGroupHeader.findViewById(R.id.btn_request_into_group);
		requestIntoGroupButton.setOnClickListener(this);
		groupUserGrid = (GridView)notInGroupHeader.findViewById(R.id.gv_group_user);
		groupUserGrid.setOnItemClickListener(this);
	}
	
	private void showLoadingView() {
		// Returns quietly if initViews has not bound these views yet.
		if(loadingLayout == null || errorLayout == null || loadingAnimation == null) {
			return;
		}
		
		loadingLayout.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		
		errorLayout.setVisibility(View.GONE);
	}
	
	private void hideLoading() {
		if(loadingLayout == null || errorLayout == null || loadingAnimation == null) {
			return;
		}
		
		loadingLayout.setVisibility(View.GONE);
		loadingAnimation.stop();
		
		errorLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches by groupId when it is non-empty, else by gid. The group field is assigned on the
	 * worker thread and read in onPostExecute on the main thread. Any exception is turned into
	 * false, with its message kept in errorMessage for showError.
	 */
	private void loadGroup() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if(CommonUtils.isNullOrEmpty(groupId) == false) {
						group = groupService.getGroupDetail(groupId);
					} else {
						group = groupService.getGroup(groupGid);
					}
				} catch (Exception exception) {
					errorMessage = exception.getMessage();
					return false;
				}
				
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The spinner is stopped before either branch, so it never stays running after a
				// result.
				hideLoading();
				if(result == true) {
					showGroupInfo();
				} else {
					showError(errorMessage);
				}
			}
			
		}.execute();
	}
	
	private void showGroupInfo() {
		// A null result that threw nothing counts as success, so nothing is drawn here and the
		// loading layout is already hidden.
		if(group == null) {
			return;
		}
		if(group.isDelete()) {//如果群已经被解散，则提示后退出
			// The dialog has only a confirm button, and confirming closes this screen.
			showCustomConfirmDialog("消息提示", "群已被解散，不能查看群信息", "返回", null, new ConfirmDialog.ConfirmListener() {
				
				@Override
				public void onConfirm() {
					GroupProfileAvtivity.this.finish();
				}
			}, null);
		} else {
			userListView.setVisibility(View.VISIBLE);
			// The owner check comes first, so a user who is both owner and member gets the owner
			// controls.
			if(groupService.isOwner(group)) {
				initGroupInfoHeader();
				rightButton.setText("解散群");
				rightButton.setVisibility(View.VISIBLE);
				needAuditLayout.setVisibility(View.VISIBLE);
				newMessageSettingLayout.setVisibility(View.VISIBLE);
				deleteUserText.setVisibility(View.VISIBLE);
				searchUserText.setVisibility(View.VISIBLE);
				canEditTip.setVisibility(View.VISIBLE);
				// Only the owner gets a click handler on the info block, which opens the edit
				// screen.
				groupInfoLayout.setOnClickListener(this);
				
				inGroup = true;
				isOwner = true;
				if(group.isNeedAudit()) {
					needAuditSwitch.setBackgroundResource(R.drawable.table_on);
				} else {
					needAuditSwitch.setBackgroundResource(R.drawable.table_off);
				}
			} else if(groupService.isMember(group)) {
				initGroupInfoHeader();
				rightButton.setText("退群");
				rightButton.setVisibility(View.VISIBLE);
				needAuditLayout.setVisibility(View.GONE);
				newMessageSettingLayout.setVisibility(View.VISIBLE);
				deleteUserText.setVisibility(View.GONE);
				searchUserText.setVisibility(View.GONE);
				canEditTip.setVisibility(View.GONE);
				
				inGroup = true;
				isOwner = false;
			} else {
				// A non-member gets a header with join and owner details, and no action button.
				initNotInGroupHeader();
				inGroup = false;
				isOwner = false;
				rightButton.setVisibility(View.GONE);
			}
			
			// From here on, the shared fields point into the header that the branch above just
			// initialized.
			ImageLoader.getInstance().displayImage(group.getAvatarUrl(), groupAvatar, ImageOptions.defaultItemOptions());
			
			groupName.setText(group.getGroupName());
			if(CommonUtils.isListEmpty(group.getCategory()) == false) {
				groupCategory.setVisibility(View.VISIBLE);
				// Only the first category is shown when several exist.
				groupCategory.setText(group.getCategory().get(0));
			}else {
				groupCategory.setVisibility(View.GONE);
			}
			groupDesc.setText(group.getDescription());
			// For example, a total of 12 renders as " (12人) ".
			personNum.setText(" (" + group.getTotalPersonNum() + "人) ");
			
			if(inGroup) {
				// The other header is removed, and this one is added only when the list has no
				// header. This keeps repeated reloads from stacking duplicate headers and keeps
				// the list's position 0 as the header.
				if(notInGroupHeader != null) {
					userListView.removeHeaderView(notInGroupHeader);
				}
				if(groupInfoHeader != null && userListView.getHeaderViewsCount() == 0) {
					userListView.addHeaderView(groupInfoHeader);
				}
				
				if(CommonUtils.isListEmpty(group.getUserList()) == false) {
					GroupMemberAdapter adapter = new GroupMemberAdapter(this);
					adapter.setUsers(group.getUserList());
					userListView.setAdapter(adapter);
				} else {
					// A null adapter clears member rows left over from an earlier draw.
					userListView.setAdapter(null);
				}
				
				if(messageSettingService.isAllowed(group.getGid()) == true) {
					newMessageSwitch.setImageResource(R.drawable.table_on);
				} else {
					newMessageSwitch.setImageResource(R.drawable.table_off);
				}
			} else {
				if(groupInfoHeader != null) {
					userListView.removeHeaderView(groupInfoHeader);
				}
				if(notInGroupHeader != null && userListView.getHeaderViewsCount() == 0) {
					userListView.addHeaderView(notInGroupHeader);
				}
				
				// Non-members see members in the header's grid, not as list rows, so the list
				// adapter is cleared.
				userListView.setAdapter(null);
				
				ownerName.setText(group.getOnwer().getNickName());
				// The separator is hidden only when both company and position are empty.
				if(CommonUtils.isNullOrEmpty(group.getOnwer().getCompany()) == true && CommonUtils.isNullOrEmpty(group.getOnwer().getPostion()) == true) {
					verticalLine.setVisibility(View.GONE);
				} else {
					verticalLine.setVisibility(View.VISIBLE);
				}
				AppUiHelper.setTruncatedNames(ownerCompanyText, ownerPosition, group.getOnwer().getCompany(), group.getOnwer().getPostion());
				if(CommonUtils.isListEmpty(group.getUserList()) == false) {
					ImageTextAdapter imageTextAdapter = new ImageTextAdapter(this);
					imageTextAdapter.setUserItems(group.getUserList());
					
					groupUserGrid.setVisibility(View.VISIBLE);
					groupUserGrid.setAdapter(imageTextAdapter);
				} else {
					groupUserGrid.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * An empty message falls back to the netconnecterror string. If a group is already displayed,
	 * the error is only a toast so the content stays; otherwise the full error layout with its
	 * refresh button is shown.
	 */
	private void showError(String message) {
		hideLoading();
		
		if(CommonUtils.isNullOrEmpty(message) == true) {
			message = getString(R.string.netconnecterror);
		}
		
		if(group != null) {
			showShortToast(message);
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			errorText.setText(message);
		}
	}
	
	private void openEditGroup() {
		Intent addGroupIntent = new Intent(this, AddGroupActivity.class);
		// The whole group object is passed as an intent extra.
		addGroupIntent.putExtra("group", group);
		startActivity(addGroupIntent);
	}
	
	private void openRequestInput() {
		Intent inputRequestConteng = new Intent(this, InputRequestContentActivity.class);
		inputRequestConteng.putExtra("groupId", group.getId());
		startActivity(inputRequestConteng);
	}
	
	/**
	 * Sends the inverted audit flag to the server. The local flag flips and the screen redraws
	 * only after success, so the switch shows the confirmed state.
	 */
	private void toggleNeedAudit() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					groupService.setNoDisturb(group.getId(), !group.isNeedAudit());
				} catch (Exception exception) {
					errorMessage = exception.getMessage();
					return false;
				}
				
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(result == true) {
					group.setNeedAudit(!group.isNeedAudit());
					showGroupInfo();
				} else {
					showError(errorMessage);
				}
			}
			
		}.execute();
	}
	
	private void openSearchUser() {
		Intent searchGroupUserActivity = new Intent(this, SearchGroupUserActivity.class);
		// The runtime cast requires the user list to be Serializable, or it throws here.
		searchGroupUserActivity.putExtra("list", (Serializable)group.getUserList());
		startActivity(searchGroupUserActivity);
	}
	
	/**
	 * Once confirmed, the delete runs in the background. On success the activity reports RESULT_OK
	 * to its caller and finishes. On failure group is non-null, so showError shows a toast.
	 */
	private void confirmDisbandGroup() {
		showCustomConfirmDialog("提示", "确定要解散该群吗？", "解散", "取消", new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onConfirm() {
				showLoadingDialog(false);
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							groupService.deleteGroup(group.getId(), group.getGid());
						} catch (Exception exception) {
							errorMessage = exception.getMessage();
							return false;
						}
						
						return true;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						dismissLoadingDialog();
						if(result == true) {
							showShortToast("解散成功！");
							
							setResult(RESULT_OK);
							finish();
						} else {
							showError(errorMessage);
						}
					}
					
				}.execute();
			}
		}, null);
	}
	
	/**
	 * Works like disband but calls quitGroup. On success it also returns RESULT_OK and finishes.
	 */
	private void confirmQuitGroup() {
		showCustomConfirmDialog("提示", "确定要退出该群吗？", "退出", "取消", new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onConfirm() {
				showLoadingDialog(false);
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							groupService.quitGroup(group.getId(), group.getGid());
						} catch (Exception exception) {
							errorMessage = exception.getMessage();
							return false;
						}
						
						return true;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						dismissLoadingDialog();
						if(result == true) {
							showShortToast("退出成功！");
							
							setResult(RESULT_OK);
							finish();
						} else {
							showError(errorMessage);
						}
					}
					
				}.execute();
			}
		}, null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
			result = true;
			break;
		}
		
		// Back is consumed here, and all other keys fall through to the default handling.
		return result || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The type extra tells the contact screen whether to add users to the group or remove them.
	 */
	public void openGroupContact(boolean addUser) {
		Intent intent = new Intent(this, GroupContactOperationActivity.class);
		intent.putExtra("groupId", group.getId());
		if(addUser) {
			intent.putExtra("type", BonConstants.UserOperateFromGroupType.ADDUSERTOGROUP);
		} else {
			intent.putExtra("type", BonConstants.UserOperateFromGroupType.DELETEUSERFROMGROUP);
		}
		
		startActivity(intent);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the group again on each return from the stopped state, without showing the
		// loading layout.
		loadGroup();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so Baidu Mobile Stats can time this page.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
