package com.gallelio.slidingmenu.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.ApkDownloader;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.ConversationService2;
import com.gallelio.slidingmenu.service.DownLoadService;
import com.gallelio.slidingmenu.service.NewsService;
import com.gallelio.slidingmenu.service.UploadService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.fragment.TabConversationFragment;
import com.gallelio.slidingmenu.ui.fragment.TabFindFragment;
import com.gallelio.slidingmenu.ui.fragment.TabFriendFragment;
import com.gallelio.slidingmenu.ui.fragment.TabMineFragment;
import com.gallelio.slidingmenu.ui.fragment.TabStreamFragment;
import com.gallelio.slidingmenu.ui.vo.FormFieldVO;
import com.gallelio.slidingmenu.ui.vo.SendQuestionVO;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TabActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iconTalk,iconFind,iconFriend,iconMine,iconStream;
	private TextView textTalkRecord,textFind,textFriend,textMine, textStream;
	private LinearLayout tabConversation,tabFind,tabFriend,tabMine,tabStream;
	private TabConversationFragment conversationFragment;
	private TabFindFragment findFragment;
	private TabFriendFragment friendFragment;
	private TabMineFragment mineFragment;
	private TabStreamFragment streamFragment;
	private TextView messageTipTalkRecord;
	private boolean hasAd; //检测是否有广告内容
	public static boolean active = false;
	private View menuLayout;
	private ConversationService2 unreadService;
	public static TabActivity instance;
	private View sendStreamLayout,sendQuestionLayout;
	private UserService userService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		// These statics are set here and cleared again on back-exit and in onDestroy; other
		// classes can read them to tell whether this screen is alive.
		active = true;
		instance = this;
		this.userService = new UserService(this);
		// The login screen is opened on top, but onCreate still runs to the end. The startup work
		// further down is guarded by a second loginIM check.
		if(!userService.loginIM()){
			//登录
			startActivity(new Intent(this, LoginAndRegisterActivity.class));
		}
		// This registration is paired with unRegisterEventReceiver in onDestroy. onEvent is the
		// callback it feeds.
		JMessageClient.registerEventReceiver(this);
		this.unreadService = new ConversationService2(this);
		initViews();
		// On recreation the tab references are fetched again by tag. The tag strings here, in
		// hideAllFragments and in each show method must stay identical.
		if(savedInstanceState != null){
			streamFragment = (TabStreamFragment) getSupportFragmentManager().findFragmentByTag("stream");
			conversationFragment = (TabConversationFragment) getSupportFragmentManager().findFragmentByTag("conversation");
			findFragment = (TabFindFragment) getSupportFragmentManager().findFragmentByTag("find");
			friendFragment = (TabFriendFragment) getSupportFragmentManager().findFragmentByTag("friend");
			mineFragment = (TabMineFragment) getSupportFragmentManager().findFragmentByTag("mine");
		}
		// This must come after unreadService is created and after initViews, because it reads the
		// service and writes to messageTipTalkRecord.
		updateUnreadTip();
		
		// menuLayout has to be assigned before anything calls setMenuVisible or handles the back
		// key.
		menuLayout = findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);
		sendStreamLayout = findViewById(R.id.layout_send_stream);
		sendStreamLayout.setOnClickListener(this);
		sendQuestionLayout = findViewById(R.id.layout_send_question);
		sendQuestionLayout.setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_send_close)).setOnClickListener(this);
		
		if(userService.loginIM()){
			checkUpdate();
			refreshUserData();
			showStreamTab();
			checkProfileComplete();
			showAdOrGuide();
		}
		
		// A "url" extra opens ShowUrlActivity on top of the tabs, whether or not the user is
		// logged in.
		String url = getIntent().getStringExtra("url");
		if(!CommonUtils.isNullOrEmpty(url)){
			//展示活动
			Intent intent = new Intent(this,ShowUrlActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
	
	/**
	 * 显示广告或新手指引
	 */
	private void showAdOrGuide(){
		try {
			// The flag is read and then cleared at once, so the ad shows at most once per enable.
			// A later call, such as from onNewIntent, falls through to the guide unless something
			// sets the flag again.
			hasAd = GallelioApplication.getInstance().isEnabled();
			GallelioApplication.getInstance().setEnabled(false);
			final FormFieldVO vo = userService.getActivityConfig();
			// The fields of vo are reused for other purposes. subtitle is the image URL, summary
			// the target URL, hint the share URL, editable means canShare, visible means
			// needParam, and selected means open in an external browser.
			if(hasAd && vo != null && vo.isRequired() && !CommonUtils.isNullOrEmpty(vo.getSubtitle())){//有效
				final View layout = findViewById(R.id.layout_ad_dialog);
				//拦截触摸事件，防止点击穿透到下层
				layout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				//关闭广告弹窗
				((ImageView) findViewById(R.id.tv_close)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						layout.setVisibility(View.GONE);
						// The stream guide follows only when the ad is closed with the close
						// button. Tapping the ad image hides the dialog without showing the guide.
						if(!ConfigInfoPrefs.getInstance(TabActivity.this).isGuideShown(GuideActivity.GuidePosition.STREAM)){
							//如果新手指引没有显示则显示新手指引
							Intent intent = new Intent(TabActivity.this, GuideActivity.class);
							intent.putExtra("guidePosition", GuideActivity.GuidePosition.STREAM.ordinal());
							startActivity(intent);
						}
					}
				});
				ImageView adView = (ImageView) findViewById(R.id.iv_ad_image);
				ImageLoader.getInstance().displayImage(vo.getSubtitle(), adView, ImageOptions.roundedOptions(10));
				adView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(vo.isSelected()){
							//是否以外部浏览器打开
							CommonUtils.openUrl(TabActivity.this, vo.getSummary());
						} else {
							Intent intent = new Intent(TabActivity.this, ShowUrlActivity.class);
							intent.putExtra("title", vo.getTitle());
							intent.putExtra("url", vo.getSummary());
							intent.putExtra("shareUrl", vo.getHint());
							intent.putExtra("canShare", vo.isEditable());
							intent.putExtra("needParam", vo.isVisible());
							startActivity(intent);
						}
						layout.setVisibility(View.GONE);
					}
				});
				layout.setVisibility(View.VISIBLE);
			} else {
				if(!ConfigInfoPrefs.getInstance(TabActivity.this).isGuideShown(GuideActivity.GuidePosition.STREAM)){
					//如果新手指引没有显示则显示新手指引
					Intent intent = new Intent(TabActivity.this, GuideActivity.class);
					intent.putExtra("guidePosition", GuideActivity.GuidePosition.STREAM.ordinal());
					startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 刷新用户数据
	 */
	private void refreshUserData(){
		// The result is ignored. A failure only stores its message in errorMessage, which the
		// checkUpdate post step may show later.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					userService.syncUserInfo();
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}
		}.execute();
	}
	
	/**
	 * 检查资料是否完整
	 */
	private void checkProfileComplete(){
		final UserVO user = userService.getCurrentUser();
		List<UserLabelVO> labels = userService.getLocalDiyLabels();
		// An empty nickname or an empty list of custom labels both send the user to complete the
		// profile.
		if(CommonUtils.isNullOrEmpty(user.getNickName()) || CommonUtils.isListEmpty(labels)){
			//开启资料完善页面
			startActivity(new Intent(this, AddUserInfoActivity.class));
		}
	}
	
	/**
	 * 显示圈子tab
	 */
	private void showStreamTab(){
		// hideAllFragments also refreshes the fragment fields, so the null check below decides
		// between creating the fragment and showing the existing one.
		hideAllFragments();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(streamFragment == null){
			streamFragment = new TabStreamFragment();
			transaction.add(R.id.layout_main_content, streamFragment, "stream");
		} else {
			transaction.show(streamFragment);
		}
		transaction.commit();
		// Tab indexes are 0 stream, 1 conversation, 2 find, 3 friend and 4 mine. The same mapping
		// is used in selectTab.
		selectTab(0);
		StatService.onEvent(this, "toStream", "点击圈子跳转");
	}
	
	/**
	 * 显示消息tab
	 */
	private void showConversationTab(){
		hideAllFragments();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(conversationFragment == null){
			conversationFragment = new TabConversationFragment();
			transaction.add(R.id.layout_main_content, conversationFragment, "conversation");
		} else {
			transaction.show(conversationFragment);
		}
		transaction.commit();
		selectTab(1);
		StatService.onEvent(this, "toMessage", "点击消息跳转");
	}
	
	/**
	 * 显示发现页面
	 */
    private void showFindTab(){
    	hideAllFragments();
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(findFragment == null){
			findFragment = new TabFindFragment();
			transaction.add(R.id.layout_main_content, findFragment, "find");
		} else {
			transaction.show(findFragment);
		}
		transaction.commit();
		selectTab(2);
		StatService.onEvent(this, "toFind", "点击发现跳转");
    }
    
    /**
     * 显示好友tab
     */
    private void showFriendTab(){
    	hideAllFragments();
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(friendFragment == null){
			friendFragment = new TabFriendFragment();
			transaction.add(R.id.layout_main_content, friendFragment, "friend");
		} else {
			transaction.show(friendFragment);
		}
		transaction.commit();
		selectTab(3);
		StatService.onEvent(this, "toFriend", "点击好友跳转");
		// The friend guide opens each time this tab is shown until the preference records it as
		// shown.
		if(!ConfigInfoPrefs.getInstance(this).isGuideShown(GuideActivity.GuidePosition.FRIEND)){
			//如果新手指引没有显示则显示新手指引
			Intent intent = new Intent(this, GuideActivity.class);
			intent.putExtra("guidePosition", GuideActivity.GuidePosition.FRIEND.ordinal());
			startActivity(intent);
		}
    }
    
    /**
     * 隐藏所有的tab内容
     */
	private void hideAllFragments(){
		// The fields are reloaded from the tags before hiding. This runs as its own transaction,
		// separate from the one that later shows the chosen tab.
		streamFragment = (TabStreamFragment) getSupportFragmentManager().findFragmentByTag("stream");
		conversationFragment = (TabConversationFragment) getSupportFragmentManager().findFragmentByTag("conversation");
		findFragment = (TabFindFragment) getSupportFragmentManager().findFragmentByTag("find");
		friendFragment = (TabFriendFragment) getSupportFragmentManager().findFragmentByTag("friend");
		mineFragment = (TabMineFragment) getSupportFragmentManager().findFragmentByTag("mine");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(streamFragment != null){
			transaction.hide(streamFragment);
		}
		if(conversationFragment != null){
			transaction.hide(conversationFragment);
		}
		if(findFragment != null){
			transaction.hide(findFragment);
		}
		if(friendFragment != null){
			transaction.hide(friendFragment);
		}
		if(mineFragment != null){
			transaction.hide(mineFragment);
		}
		transaction.commit();
	}
	
	/**
	 * 检查更新
	 */
	private void checkUpdate(){
		new AsyncTask<Void, Void, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(Void... params) {
				try {
					NewsService service = new NewsService(TabActivity.this);
					service.refreshHomeData();
					return service.getHomeData();
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return null;
			}
			@Override
			protected void onPostExecute(final Map<String, Object> map) {
				if(map != null){
					// Boolean.valueOf on the string is true only for "true", ignoring case. For
					// example, "1" or "yes" is treated as a normal, optional update.
					final boolean focus = Boolean.valueOf(map.get("focus").toString());
					// For a forced update the cancel label is empty, the dialog cannot be
					// cancelled, and either button finishes the activity.
					showCustomConfirmDialog(String.valueOf(map.get("title")), String.valueOf(map.get("desc")), "立即更新", focus?"":"稍后更新", 
							new ConfirmDialog.ConfirmListener() {
								@Override
								public void onAction() {
									if(CommonUtils.isSdCardMounted()){
								        // Devices at GINGERBREAD or later use ApkDownloader. Older
								        // ones download through DownLoadService.
								        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD){
									        //下载apk
									        ApkDownloader.downloadApk(String.valueOf(map.get("url")), TabActivity.this);
								        } else {
								        	//开启服务下载apk
								        	Intent intent = new Intent(TabActivity.this, DownLoadService.class);
								        	intent.putExtra("url", String.valueOf(map.get("url")));
								        	startService(intent);
								        }
								        if(focus){
								        	//强制升级则关闭应用
								        	finish();
								        }
									} else {
										showShortToast("SD卡不存在或未成功挂载！");
									}
								}
							}, new ConfirmDialog.ConfirmListener() {
								@Override
								public void onAction() {
									if(focus){
										//强制升级则关闭应用
										finish();
									}
								}
							}).setCancelable(!focus);
				} else if(!CommonUtils.isNullOrEmpty(errorMessage)){
					showShortToast(errorMessage);
					errorMessage = null;
				}
			}
		}.execute();
	}
	
	/**
	 * 初始化view
	 */
	private void initViews(){
		tabStream = (LinearLayout) findViewById(R.id.layout_tab_stream);
		tabStream.setOnClickListener(this);
		iconStream = (ImageView) findViewById(R.id.iv_icon_stream);
		textStream = (TextView) findViewById(R.id.tv_stream);
		tabConversation = (LinearLayout) findViewById(R.id.layout_tab_conversation);
		tabConversation.setOnClickListener(this);
		iconTalk = (ImageView) findViewById(R.id.iv_icon_talk);
		messageTipTalkRecord = (TextView) findViewById(R.id.tv_message_tip_talk_record);
		textTalkRecord = (TextView) findViewById(R.id.tv_talk_record);
		tabFind = (LinearLayout) findViewById(R.id.layout_tab_find);
		tabFind.setOnClickListener(this);
		iconFind = (ImageView) findViewById(R.id.iv_icon_find);
		textFind = (TextView) findViewById(R.id.tv_find);
		tabFriend = (LinearLayout) findViewById(R.id.layout_tab_friend);
		tabFriend.setOnClickListener(this);
		iconFriend = (ImageView) findViewById(R.id.iv_icon_friend);
		textFriend = (TextView) findViewById(R.id.tv_friend);
		tabMine = (LinearLayout) findViewById(R.id.layout_tab_mine);
		tabMine.setOnClickListener(this);
		iconMine = (ImageView) findViewById(R.id.iv_icon_mine);
		textMine = (TextView) findViewById(R.id.tv_mine);
    }
	
	/**
	  * 选中的tab
	  * @param index
	  */
	private void selectTab(int index) {
		// Every tab is reset first, so only one tab is highlighted. An index outside 0 to 4 leaves
		// them all unselected.
		resetTabColors();
		switch(index){
			case 0 : textStream.setTextColor(getResources().getColor(R.color.tab_bottom_menu_selected));iconStream.setImageResource(R.drawable.tab_icon_stream_selected);
				break;
			case 1 : textTalkRecord.setTextColor(getResources().getColor(R.color.tab_bottom_menu_selected));iconTalk.setImageResource(R.drawable.tab_icon_talk_selected);
				break;
			case 2 : textFind.setTextColor(getResources().getColor(R.color.tab_bottom_menu_selected));iconFind.setImageResource(R.drawable.tab_icon_find_selected);
				break;
			case 3 : textFriend.setTextColor(getResources().getColor(R.color.tab_bottom_menu_selected));iconFriend.setImageResource(R.drawable.tab_icon_friend_selected);
				break;
			case 4 : textMine.setTextColor(getResources().getColor(R.color.tab_bottom_menu_selected));iconMine.setImageResource(R.drawable.tab_icon_mine_selected);
				break;
		}
	}
	private void onResumeExtra() {
	}
	/**
	 * 恢复菜单为默认状态
	 */
	private void resetTabColors(){
		textStream.setTextColor(getResources().getColor(R.color.tab_bottom_menu_nomal));
		textTalkRecord.setTextColor(getResources().getColor(R.color.tab_bottom_menu_nomal));
		textFind.setTextColor(getResources().getColor(R.color.tab_bottom_menu_nomal));
		textFriend.setTextColor(getResources().getColor(R.color.tab_bottom_menu_nomal));
		textMine.setTextColor(getResources().getColor(R.color.tab_bottom_menu_nomal));
		iconStream.setImageResource(R.drawable.tab_icon_stream);
		iconTalk.setImageResource(R.drawable.tab_icon_talk);
		iconFind.setImageResource(R.drawable.tab_icon_find);
		iconFriend.setImageResource(R.drawable.tab_icon_friend);
		iconMine.setImageResource(R.drawable.tab_icon_mine);
	}
	
	public void setStreamText(String text){
		textStream.setText(text);
	}
	
	/**
	 * 显示或隐藏发布菜单
	 */
	public void setMenuVisible(boolean visible){
		// The menu is shown only when asked to and not already showing. Every other call hides it,
		// so passing true while it is visible hides it.
		if(visible && menuLayout != null && !menuLayout.isShown()){
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.layout_tab_conversation:  //消息列表
				showConversationTab();
				break;
			case R.id.layout_tab_find:  //发现
				showFindTab();
				break;
			case R.id.layout_tab_friend:  //好友
				showFriendTab();
				break;
			case R.id.layout_tab_stream: //圈子
				// Tapping the stream tab while it is already at the top opens the preference entry
				// instead of re-showing the tab.
				if(streamFragment != null && streamFragment.isVisible()){
					streamFragment.showPreferenceEntry();
				} else {
					showStreamTab();
				}
				break;
			case R.id.layout_tab_mine: //我的
				showMineTab();
				break;
			case R.id.layout_send_question:
				//弹出"分享问题"
				startActivityForResult(new Intent(this, SendQuestionActivity.class), 7242);
				setMenuVisible(false);
				break;
			case R.id.layout_send_stream:
				//弹出"分享留白"
				startActivityForResult(new Intent(this, ShareTextActivity.class), 7241);
				setMenuVisible(false);
				break;
			case R.id.iv_send_close:
			case R.id.menuLayout:
				setMenuVisible(false);
				break;
		}
		
	}
	
	/**
	 * 显示我的TAB
	 */
	public void showMineTab(){
		hideAllFragments();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(mineFragment == null){
			mineFragment = new TabMineFragment();
			transaction.add(R.id.layout_main_content, mineFragment, "mine");
		} else {
			transaction.show(mineFragment);
		}
		transaction.commit();
		selectTab(4);
		StatService.onEvent(TabActivity.this, "toMine", "点击我的跳转");
	}
	
	/**
	 * 更新未读消息提示
	 */
	public void updateUnreadTip(){
		//查询未读消息
		int unreadCount = unreadService.getUnreadCount();
		if(unreadCount > 0){
			//开启提醒
			messageTipTalkRecord.setVisibility(View.VISIBLE);
			// Counts above 99 are capped, so 150 shows as "99".
			messageTipTalkRecord.setText((unreadCount>99)?"99":String.valueOf(unreadCount));
		} else {
			//关闭提醒
			messageTipTalkRecord.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ShareTextActivity reports with result 11. No data means nothing was posted, so the list
		// only scrolls to the top.
		if(requestCode == 7241 && resultCode == 11){//分享留白管理后
			if(data == null){
				//用于回到首页显示到顶部
				streamFragment.scrollToTop();
			} else {
				String txt = data.getStringExtra("content");
				Serializable pics = data.getSerializableExtra("imgs");
				//上传至服务器
				Intent intent = new Intent(this, UploadService.class);
				intent.putExtra("content", txt);
				intent.putExtra("imgs", pics);
				// The upload starts in the service while the post is added to the list right away.
				// The receiver registered below reports the outcome.
				startService(intent);
				//更新列表显示留白
				if(pics != null){
					streamFragment.addPost(txt, (List<String>) pics);
				}else{
					streamFragment.addPost(txt, null);
				}
				sendSuccessReceiver = new SendSuccessReceiver();
				registerReceiver(sendSuccessReceiver, new IntentFilter("android.intent.action.SEND_SUCCESS"));
			}
		} else if(requestCode == 7242 && resultCode == 8225){
			if(data.getSerializableExtra("content") != null){
				SendQuestionVO question = (SendQuestionVO) data.getSerializableExtra("content");
				//更新列表显示
				streamFragment.addQuestion(question);
				//上传至服务器
				Intent intent = new Intent(this, UploadService.class);
				intent.putExtra("question", question);
				startService(intent);
				sendSuccessReceiver = new SendSuccessReceiver();
				registerReceiver(sendSuccessReceiver, new IntentFilter("android.intent.action.SEND_SUCCESS"));
			}
		}
	}
	
	//监听发送成功的广播
	private SendSuccessReceiver sendSuccessReceiver;
	private class SendSuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "data" extra defaults to true, so the failure toast appears only when the sender
			// explicitly passes false.
			if(!intent.getBooleanExtra("data", true)){
				showShortToast("发送失败！");
			}
			streamFragment.scrollToTop();
			// The receiver unregisters itself after the first broadcast, so each send listens for
			// one result only.
			if(sendSuccessReceiver != null){
				unregisterReceiver(sendSuccessReceiver);
				sendSuccessReceiver = null;
			}
		}
	}
	
	/**
	 * 收到新的消息
	 * @param event
	 */
	public void onEvent(MessageEvent event){
		// The work is posted to the UI thread because it changes views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUnreadTip();
				if(conversationFragment != null)
					conversationFragment.refresh();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here. Every other key goes to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 处理按键事件
			if(menuLayout != null && !menuLayout.isShown()){
				handleBackExit();
			} else {
				setMenuVisible(false);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private long lastBackPressTime = 0; //上一次点击返回键的时间，用于连续两次点击则退出应用
	private void handleBackExit() {
		// When the stream tab is not at the top, back returns to the stream tab instead of
		// counting toward exit.
		if(!streamFragment.isVisible()){
			//当前不是圈子首页则跳到圈子首页
			showStreamTab();
		} else {
			if (lastBackPressTime == 0) {
				lastBackPressTime = System.currentTimeMillis();
				showShortToast("再按一次退出豆粒");
			} else {
				long now = System.currentTimeMillis();
				long diff = now - lastBackPressTime;
				// Two presses within 3000 ms exit the app. For example, presses at 10000 and 12500
				// ms differ by 2500 and exit. Presses at 10000 and 14000 ms only reset the timer,
				// so the next press starts a new cycle with the toast.
				if (diff < 3000) {
					//关闭页面
					lastBackPressTime = 0;
					active = false;
					ImageLoader.getInstance().clearMemoryCache();
					GallelioApplication.getInstance().finishAllActivities();
				} else {
					lastBackPressTime = 0;
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		//移除极光接收事件监听
		JMessageClient.unRegisterEventReceiver(this);
		active = false;
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen refreshes the unread badge and any conversation and friend tabs
		// that already exist.
		updateUnreadTip();
		if(conversationFragment != null)
			conversationFragment.refresh();
		if(friendFragment != null)
			friendFragment.refreshAll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		onResumeExtra();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When logged in, this repeats the startup checks from onCreate, reloads every existing
		// tab, and switches to the stream tab. Otherwise it goes home.
		if(userService.loginIM()){
			checkUpdate();
			refreshUserData();
			checkProfileComplete();
			//刷新所有内容
			if(streamFragment != null){
				streamFragment.reloadData();
			}
			if(conversationFragment != null){
				conversationFragment.refresh();
			}
			if(friendFragment != null){
				friendFragment.refreshAll();
			}
			if(mineFragment != null){
				mineFragment.refresh();
			}
			showStreamTab();
			showAdOrGuide();
		} else {
			goHome();
		}
	}
	
}
