/*
 * Shows one posted item (a post or a question) with its threaded comments, and lets the viewer
 * like, favorite, spread, comment, reply, delete or view its images. onCreate reads the item id
 * and flags from the launching Intent, shows the loading view and starts LoadDetailTask. On
 * success that task binds the header, adds it to the expandable list, fills the comment adapter
 * and then calls refreshDetail, which fetches and binds a second time. The item sits in resource
 * and the top-level comments in commentList, shared by every task and handler. Like changes and
 * deletions reach the caller through setResult with its list position.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.dao.entity.Master;
import com.gallelio.slidingmenu.service.CommentService;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.adapter.CommentAdapter;
import com.gallelio.slidingmenu.ui.component.DragExpandableListView;
import com.gallelio.slidingmenu.ui.component.EmojiTextView;
import com.gallelio.slidingmenu.ui.component.FavorManager;
import com.gallelio.slidingmenu.ui.component.LinkClickableSpan;
import com.gallelio.slidingmenu.ui.vo.AddressVO;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;
import com.gallelio.slidingmenu.ui.vo.ImageUrlVO;
import com.gallelio.slidingmenu.ui.vo.ResourceVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * 动态／问题详情
 * */
public class NewHallDetailActivity extends BaseActivity 
	  implements View.OnClickListener,DragExpandableListView.OnRefreshListener{

	/**
	 * Source of the item detail, deletion, favoriting (through favorHelper), the like toggle and
	 * the current Master used by updateZanList.
	 */
	private MessageService resourceService;
	private CommentService commentService;
	/**
	 * Top-level comments, whose indexes match the adapter's group positions. Load tasks replace
	 * the list, onLoadMore appends to it, and deleteComment and replies edit it in place. It stays
	 * null until a load assigns it.
	 */
	private List<CommentaryVO> commentList;
	/**
	 * Taken from the "fid" extra, and every fetch, favorite, delete and comment call keys on it.
	 * If it is null or empty, LoadDetailTask fetches nothing but still reports success, and
	 * refreshDetail then shows the generic network error because resource stays null.
	 */
	private String resourceId = null;
	private String currentUid;
	/**
	 * Null until a detail load returns an item. The click handlers, bindResource and bindUserInfo
	 * dereference it without checks, so they rely on a successful load first.
	 */
	private ResourceVO resource;
	/**
	 * When it is POP, showPendingInput opens the comment input once after the first successful
	 * bind and then resets it to NONE. Failed loads also reset it to NONE, so a later refresh does
	 * not open the input.
	 */
	private BonConstants.InputPop inputPop = BonConstants.InputPop.NONE;
	private Master currentMaster;
	
	//非顯示字段
	private boolean rootDelete;
	/**
	 * Passed to both detail fetches and to removeFeed when a favorite entry is deleted.
	 */
	private String favId;
	/**
	 * The caller's list position, sent back as "oriPosition" by sendResult and by a successful
	 * delete. It defaults to -1 when the extra is missing.
	 */
	private int position;
	//1 我的收藏
	private int favoriteMode;  
	/**
	 * Group index of the comment being replied to. onActivityResult appends the returned reply to
	 * that group's children.
	 */
	private int replyIndex;

	//UI字段
	private boolean pendingExit;
	/**
	 * Set once LoadDetailTask has bound an item. refreshDetail reads it to decide whether it must
	 * still add the header and open the pending input, and whether a failure should show the error
	 * view.
	 */
	private boolean loaded;
	private View loadingLayout;
	/**
	 * Started by showLoading and stopped by hideLoading.
	 */
	private AnimationDrawable loadingAnim;
	private View errorLayout;
	private TextView errorText;
	private Button refreshButton;
	private ImageView avatarImage;
	private TextView userNameView;
	private TextView dividerView;
	private TextView companyView;
	private TextView positionView;
	private TextView labelView;
	private TextView dateView;
	private View selfResLayout;
	private EmojiTextView selfContentView;
	private View tipLayout;
	private View zanLayout,kuosanLayout;
	private TextView zanContentView;
	private TextView kuosanContentView;
	/**
	 * Nine grid thumbnails. showImages sets each visible one's tag to its image index, and
	 * openImages reads that tag as the starting index.
	 */
	private ImageView thumbnail1;
	private ImageView thumbnail2;
	private ImageView thumbnail3;
	private ImageView thumbnail4;
	private ImageView thumbnail5;
	private ImageView thumbnail6;
	private ImageView thumbnail7;
	private ImageView thumbnail8;
	private ImageView thumbnail9;
	private TextView kuosanCountView;
	private TextView commentCountView;
	private TextView zanCountView;
	private TextView forwardTag;
	private View moreImagesLayout;
	/**
	 * Used when there is exactly one image. It has no tag, which tells openImages to start at
	 * index 0.
	 */
	private ImageView singleImage;
	
	private ImageView rightIcon;
	private ImageView backIcon;
	private View headerView;
	/**
	 * Shows comments as groups with their replies as children, and holds headerView as its header
	 * once a load succeeds.
	 */
	private DragExpandableListView listView;
	private TextView titleView;
	private View menuLayout;
	private LinearLayout backMainLayout;
	private LinearLayout sharedLayout;
	private LinearLayout favorLayout;
	private TextView sharedFavorText,favorText;
	/**
	 * Null means the next refreshCommentList builds a new adapter and sets it on the list.
	 * Otherwise the existing one is refilled in place.
	 */
	private CommentAdapter commentAdapter;
	private UserService sessionService;
	/**
	 * Performs favorite and forward requests and reports a finished favorite through
	 * FavoriteListener.
	 */
	private FavorManager favorHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_hall_detail_main);
		resourceService = new MessageService(this);
		commentService = new CommentService(this);
		favorHelper = new FavorManager(this, resourceService);
		sessionService=new UserService(this);
		// currentMaster and currentUid are read once here and used for every ownership check
		// (avatar, delete menu, comment menu, reply).
		currentMaster = sessionService.getMaster();
		currentUid = currentMaster.getUserId();
		//固定参数获取
		favId = getIntent().getStringExtra("favId");
		// Defaults to -1 when absent, and the value is sent back unchanged as "oriPosition".
		position = getIntent().getIntExtra("position", -1);
		rootDelete = getIntent().getBooleanExtra("rootDelete", false);
		resourceId = getIntent().getStringExtra("fid");
		// If the extra is absent this is null, which never equals POP, so no input opens.
		inputPop = (BonConstants.InputPop) getIntent().getSerializableExtra("type");
		favoriteMode = getIntent().getIntExtra("isFavorite", 0);
		//界面布局初始化
		this.initViews();
		this.showLoading();
		LoadDetailTask loadDetailTask = new LoadDetailTask();
		// From API 11 on, execute() runs tasks one at a time, so the detail load is put on the
		// thread pool to run in parallel. Later tasks in this class use plain execute().
		if (Build.VERSION.SDK_INT > 10)
		{
			loadDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			 loadDetailTask.execute();
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent; 
		// One listener serves every clickable view, dispatched by view id.
		switch (v.getId()) {
		case R.id.btn_back_main:
			this.goToTabActivity();
		 break;
		case R.id.btn_refresh://刷新
			this.showLoading();
			// Reruns the full first-load path, the same as onCreate.
			LoadDetailTask loadDetailTask = new LoadDetailTask();
			//API 10 以上使用线程池并行执行
			if(Build.VERSION.SDK_INT>10)
			{
				loadDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				loadDetailTask.execute();
			}
	         break;
	        
		case R.id.iv1:
		case R.id.iv2:
		case R.id.iv3:
		case R.id.iv4:
		case R.id.iv5:
		case R.id.iv6:
		case R.id.iv7:
		case R.id.iv8:
		case R.id.iv9:
		case R.id.iv_single_img:
			// Thumbnails and the single image share one handler, and the view's tag tells
			// openImages which image was tapped.
			this.openImages(v);//单个或多个图片展示
		    break;
		case R.id.iv_back:
			// Sends the updated like list before finishing so the caller receives it.
			if (pendingExit){
				this.sendResult();
			}
			this.finish();
		 break;
		case R.id.iv_user_avatar://头像
			// Profiles open only for other users and not for owner id "0", which bindResource
			// shows as the built-in assistant.
			if(!currentUid.equals(resource.getOwner().getUserId())
					&&!"0".equals(resource.getOwner().getUserId()))
			{
				if (AppUiHelper.checkUserInfoComplete(this)){//验证用户信息是否完善，才能进行操作
					intent=new Intent(this, ProfileFriendActivity.class);
					intent.putExtra("uid", resource	.getOwner().getUserId());
					startActivity(intent);
				}
			}
		   break;
		   
		case R.id.iv_right://右侧菜单按钮
			// true toggles the menu open or closed, while other menu actions pass false to close
			// it.
			this.toggleMenu(true);
		   break;
		case R.id.btn_shared://删除
			this.toggleMenu(false);
			// This item is visible only on the viewer's own item when favoriteMode is not 1.
			// deleteResource cancels the share when favoriteMode is 0 and removes the favorite
			// entry otherwise.
			this.deleteResource();
		   break;
		case R.id.layout_favor://收藏
			this.toggleMenu(false);
			// From the favorites list the same button deletes the favorite entry instead of adding
			// one.
			if(this.favoriteMode==1){
				this.deleteResource();
			}
			else{
				if(this.resource.isPinned()) {
				  this.showShortToast("您已经收藏过该资源了");
			    } 
				else {
				  // A favorite is added only while isVisible() is false. Otherwise the
				  // deleted-resource tip is shown.
				  if(!this.resource.isVisible()){
					  this.favorHelper.addFavorite(this.resourceId, -1);
					  // The listener marks the item pinned and changes the label to "已收藏" once
					  // FavorManager reports the favorite.
					  this.favorHelper.setFavoriteListener(new FavorManager.FavoriteListener(){
						@Override
						public void onFavorite(int pinnedCount) {
							resource.setPinned(true);
							favorText.setText("已收藏");
						}
					  });
				  }
				  else
					  this.showShortToast(this.getString(R.string.resource_delete_tip));
			    }
			}
		   break;
		
		case R.id.layout_kuosan_num://扩散
			// Forwarding needs isVisible() false and is refused when the current user id equals
			// getSubtitle().
			if(!resource.isVisible()){
			  if(!sessionService.getMaster().getUserId().equals(resource.getSubtitle())) {
				this.favorHelper.forward(this.toForwardVO(this.resource));
			  }	
			  else {
				this.showShortToast("不能扩散自己的动态!");
		  	  }
			}
			else{
				this		.showShortToast(this.getString(R.string.resource_delete_tip));
			}
			break;
			
		case	R.id.layout_comment_num://评论
			// The result comes back in onActivityResult. canForward is false when the current user
			// id equals getSubtitle(), the same test used to block spreading.
			intent =new Intent(this, CommentInputToolActivity.class);
			intent.putExtra("forwardId", resourceId);
			intent.putExtra("canForward", sessionService
					.getMaster().getUserId().equals(resource.getSubtitle())?false:true);
			startActivityForResult(intent, 0);
			break;
			
		case R.id.layout_zan_num://赞
			// The server decides whether this is a like or an unlike, and toggleZan applies
			// whichever it reports.
			this.toggleZan();
			break;

		case R.id.layout_self_res:
			 // Only acts when isEnabled() is false, the case bindResource draws as a forwarded
			 // item. With isVisible() true it shows a toast, otherwise it opens the source item.
			 if(!resource.isEnabled()) {
			  if(resource.isVisible()){
				 this.showShortToast("该资源已经被删除");
			  }
			  else{
			  if(resource.getResType() == BonConstants.ResType.QUESTION) {
				intent = new Intent(this, QuestionDetailActivity.class);
			  }
			  else {
				//非问题类型，按动态详情打开
				intent = new Intent(this,  NewHallDetailActivity.class);
			  }
			  // The source item is opened by getCoverUrl(). rootDelete receives isVisible(), which
			  // is false on this branch.
			  intent.putExtra("fid", resource.getCoverUrl());
			  intent.putExtra("rootDelete", resource.isVisible());
			  startActivity(intent);
			  }
		 	}
			break;
		// Tapping the dim menu backdrop closes the menu.
		case R.id.menuLayout:
			this.toggleMenu(false);		
			
			break;
		}
	}

	/*
	 * 拦截按键, 赞列表有变化时先回传结果.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for any key while a like change is pending, so the caller gets the new likes when
		// back finishes the activity.
		if(pendingExit) {
			this.sendResult();
	    }
		return super.onKeyDown(keyCode, event); 
    }
	
	//初始化控件
	private void initViews(){
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText("详情");
		backIcon	= (ImageView)findViewById(R.id.iv_back);//返回按钮
		backIcon.setOnClickListener(this);
		backIcon.setVisibility(View.VISIBLE);
		rightIcon = (ImageView) findViewById(R.id.iv_right);
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setBackgroundResource(R.drawable.btn_more);
		rightIcon.setOnClickListener(this);
		loadingLayout=findViewById(R.id.layout_loading_stream);//loading布局
		// Assumes the loading ImageView's background is an AnimationDrawable, or this cast throws.
		loadingAnim = (AnimationDrawable) ((ImageView)findViewById(R.id.iv_loading_in)).getBackground();
		errorLayout=findViewById(R.id.layout_error_stream);
		errorText = (TextView) findViewById(R.id.tv_description);
		
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);

		//菜单栏布局
		menuLayout = findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);//隐藏菜单布局
		backMainLayout = (LinearLayout) findViewById(R.id.btn_back_main);
		backMainLayout.setOnClickListener(this);//返回主页面
		sharedLayout = (LinearLayout) findViewById(R.id.btn_shared);
		// The delete and favorite entries stay hidden until bindResource knows the item and
		// whether the viewer owns it.
		sharedLayout.setVisibility(View.GONE);
		sharedLayout.setOnClickListener(this);
		favorLayout = (LinearLayout) findViewById(R.id.layout_favor);
		favorLayout.setOnClickListener(this);
		favorLayout.setVisibility(View.GONE);
		sharedFavorText = (TextView) findViewById(R.id.tv_sharedAndFavor);
		favorText = (TextView) findViewById(R.id.tv_favor);
		
		
		//ListView（二级布局）
		headerView = LayoutInflater.from(this).inflate(R.layout.new_hall_detail_head, null);
		//动态图片
		thumbnail1 = (ImageView)headerView.findViewById(R.id.iv1);
		thumbnail2 = (ImageView)headerView.findViewById(R.id.iv2);
		thumbnail3 = (ImageView)headerView.findViewById(R.id.iv3);
		thumbnail4 = (ImageView)headerView.findViewById(R.id.iv4);
		thumbnail5 = (ImageView)headerView.findViewById(R.id.iv5);
		thumbnail6 = (ImageView)headerView.findViewById(R.id.iv6);
		thumbnail7 = (ImageView)headerView.findViewById(R.id.iv7);
		thumbnail8 = (ImageView)headerView.findViewById(R.id.iv8);
		thumbnail9 = (ImageView)headerView.findViewById(R.id.iv9);
		
		//每个图形控件设置点击事件
		thumbnail1.setOnClickListener(this);
		thumbnail2.setOnClickListener(this);
		thumbnail3.setOnClickListener(this);
		thumbnail4.setOnClickListener(this);
		thumbnail5.setOnClickListener(this);
		thumbnail6.setOnClickListener(this);
		thumbnail7.setOnClickListener(this);
		thumbnail8.setOnClickListener(this);
		thumbnail9.setOnClickListener(this);

		//多个图片的布局
		moreImagesLayout = headerView.findViewById(R.id.layout_more_img);
		//单个图片
		singleImage = (ImageView)headerView.findViewById(R.id.iv_single_img);
		singleImage.setOnClickListener(this);
		//头像部分
		avatarImage = (ImageView)headerView.findViewById(R.id.iv_user_avatar);
		avatarImage.setOnClickListener(this);
		userNameView = (TextView)headerView.findViewById(R.id.tv_user_name);
		dividerView = (TextView)headerView.findViewById(R.id.tv_vertical_line);
        companyView = (TextView)headerView.findViewById(R.id.tv_company);
        positionView = (TextView)headerView.findViewById(R.id.tv_position);
		labelView = (TextView)headerView.findViewById(R.id.tv_label);
		 
		//动态root信息
		selfResLayout = headerView.findViewById(R.id.layout_self_res);
		selfResLayout.setOnClickListener(this);
		selfContentView = (EmojiTextView)headerView.findViewById(R.id.tv_self_content);
		//底部赞,评论、扩展数量
		zanCountView = (TextView)headerView.findViewById(R.id.tv_zan);
		kuosanCountView = (TextView)headerView.findViewById(R.id.tv_kuosan);
		commentCountView= (TextView)headerView.findViewById(R.id.tv_comment);
		//每个控件都设置点击事件
		headerView.findViewById(R.id.layout_zan_num).setOnClickListener(this);
		headerView.findViewById(R.id.layout_kuosan_num).setOnClickListener(this);
		headerView.findViewById(R.id.layout_comment_num).setOnClickListener(this);

		tipLayout = headerView.findViewById(R.id.layout_tip);
		zanLayout = headerView.findViewById(R.id.layout_zan);
		kuosanLayout = headerView.findViewById(R.id.layout_kuosan);
		zanContentView = (TextView)headerView.findViewById(R.id.tv_zan_content);
		kuosanContentView = (TextView)headerView.findViewById(R.id.tv_kuosan_content);
		dateView = (TextView)headerView.findViewById(R.id.tv_date_time);
		forwardTag = (TextView)headerView.findViewById(R.id.tv_is_forward);
		//为列表设置加载更多监听事件
		listView = (DragExpandableListView) findViewById(R.id.lv_common_item);
		// Only load-more is enabled, which is why onRefresh is empty.
		listView.setPullType(DragExpandableListView.ListViewPullType.LV_ONLY_LOAD_MORE);
		listView.setOnRefreshListener(this);
		// Returning true consumes group clicks, so the groups expanded in refreshCommentList
		// cannot be collapsed.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}
	
	//加载动态详细信息
	private class LoadDetailTask extends AsyncTask<Void, Integer, Boolean>{
		
		/**
		 * Fetches the item, then the first page of comments (offset 0) by the item's
		 * getCoverUrl(). Any exception leaves isSuccess false and stores its message in the shared
		 * errorMessage.
		 */
		@Override
		protected Boolean doInBackground(Void... params){
			boolean isSuccess = false;
			try {
				// An empty id skips both calls but still counts as success, so onPostExecute must
				// check resource itself.
				if(!CommonUtils.isNullOrEmpty(resourceId)) {
					resource = resourceService.getMessageDetail(resourceId, rootDelete, favId);
					// Comments are fetched only for an existing item, so commentList keeps its old
					// value when resource is null.
					if(resource!=null)
						commentList = commentService.loadComments(
								resource.getCoverUrl(), 0);
				}
				isSuccess = true;
			} catch (Exception e) {
				errorMessage = e.getMessage();
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean status) {
			super.onPostExecute(status);
			if(status) {
				if(resourceId!=null&&resource!=null){
					loaded = true;
					// LONG_TEXT items skip bindResource here and are bound by the later
					// refreshDetail call.
					if(resource.getResType() != BonConstants.ResType.LONG_TEXT){
						bindResource();
					}
					bindUserInfo();
					// Added only on this first successful bind, while loaded is set. refreshDetail
					// adds the header only when loaded is still false, so it is attached once per
					// path.
					if(headerView != null)
					listView.addHeaderView(headerView);
					if(!CommonUtils.isListEmpty(commentList)){
					   // A page under 20 comments means there is nothing more to load, so the
					   // footer is removed. Exactly 20 or more keeps load-more active. For
					   // example, 7 comments give LV_REMOVE and 20 give LV_NORMAL.
					   if(commentList.size()<20)
						listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
					   else 
						listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_NORMAL);
					}
					else{
						listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
					}
					
					// The comment list and adapter must be in place before showPendingInput may
					// open the comment input on top of the page.
					refreshCommentList();
					showPendingInput();
				}
				// Runs after every successful load, even one that found no item, so refreshDetail
				// can show the error view or fill in what this task did not bind.
				refreshDetail();
			}
			else{
				// Clears any pending input so it does not pop after a later manual refresh.
				inputPop = BonConstants.InputPop.NONE;
				showError(errorMessage);
			}
		}
		
	}

	//重新获取动态详情和评论列表
	private void refreshDetail(){
		// Hides the loading view at once if the first load already bound an item. Otherwise it
		// stays until this fetch finishes.
		if(loaded){
			hideLoading();
		}
		// This second fetch runs on the default serial executor and starts only from
		// LoadDetailTask's onPostExecute, so the two loads never overlap.
		new AsyncTask<Void, Integer, Boolean>() {
			private ResourceVO fetchedResource;
			private List<CommentaryVO> fetchedComments;

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isSuccess = false;
				try {
					if(!CommonUtils.isNullOrEmpty(resourceId)) {
						// Uses getNewsDetail, and comments are fetched by getDigest() and
						// getCoverUrl() from offset 0L rather than through loadComments.
						fetchedResource = resourceService.getNewsDetail(resourceId, rootDelete, favId);
						if(fetchedResource!=null)
							fetchedComments = commentService.fetchComments(
									fetchedResource.getDigest(), 0L, fetchedResource.getCoverUrl(), null);
					}
					isSuccess = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean status) {
				// Always hides the loading view, whatever the outcome.
				hideLoading();
				if(status) {
					// resource and commentList are replaced only when a new item arrives, so a
					// null result keeps whatever the first load bound.
					if(fetchedResource!=null){
						resource = fetchedResource;
						commentList = fetchedComments;
					}
					if(resourceId!=null&&resource!=null){
						// If the first load bound nothing, this branch attaches the header and
						// opens the pending input in its place.
						if(!loaded){
							if(headerView != null)
							listView.addHeaderView(headerView);
							showPendingInput();
						}
						// Binds everything, including LONG_TEXT items that the first load skipped.
						bindResource();
						bindUserInfo();
						if(!CommonUtils.isListEmpty(commentList)){
						   if(commentList.size()<20)
							listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
						   else 
							listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_NORMAL);
						}
						else{
							listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
						}
						refreshCommentList();
					}
					else if(!loaded){
						inputPop = BonConstants.InputPop.NONE;
						showError(null);
					}
				}
				else if(!loaded){
					inputPop = BonConstants.InputPop.NONE;
					showError(errorMessage);
				}
			}
		}.execute();
	}

	//刷新（重新加载）评论列表
	public void reloadComments() {
		// Called from onRestart, so returning to the page refetches the first comment page. It
		// reads resource, so a prior successful load is needed.
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... parms) {
				boolean isSuccess = false;
				try {
					commentList = commentService.loadComments(
							resource.getCoverUrl(), 0);
					isSuccess = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean status) {
				if(status) {
					if(!CommonUtils.isListEmpty(commentList)){
					   if(commentList.size()<20)
						listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
					   else 
						listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_NORMAL);
					}
					else{
						listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
					}
					refreshCommentList();
				}
				else{
					// The stored message is shown once and cleared, so a later failure without a
					// message falls back to the network error text.
					if (!CommonUtils.isNullOrEmpty(errorMessage)){
						showShortToast(errorMessage);
						errorMessage = null;
					} 
					else{
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();

}
	
	//刷新评论列表
		private void refreshCommentList(){
			// A non-empty list reuses or creates the adapter. An empty or null list removes the
			// adapter from the list view.
			if(!CommonUtils.isListEmpty(commentList)) {
				if(commentAdapter != null){
					// Refills the existing adapter and notifies it, keeping the list view's
					// adapter instance unchanged.
					commentAdapter.setComments(commentList, currentUid);
					commentAdapter.notifyDataSetChanged();
				}
				else{
					commentAdapter = new CommentAdapter(this);
					commentAdapter.setCommentActionListener(new CommentAdapter.OnCommentActionListener(){
						@Override
						public void onAvatarClick(int groupPos) {
							// The callbacks index commentList by group position, so the adapter
							// must hold the same list order.
							CommentaryVO  comment = commentList.get(groupPos);
							// Opens another user's profile, but only when
							// AppUiHelper.checkUserInfoComplete allows it.
							if(!comment.getUid().equals(sessionService.getMaster().getUserId())&& AppUiHelper.checkUserInfoComplete(NewHallDetailActivity.this)){

								Intent intent = new Intent(NewHallDetailActivity.this, ProfileFriendActivity.class);
								intent.putExtra("uid", comment.getUid());
								startActivity(intent);
							}
						}

						@Override
						public void onGroupLongClick(int groupPos) {
							// Type 0 marks a top-level comment for deleteComment, and the child
							// index 0 is unused for that type.
							showCommentMenu(commentList.get(groupPos), 0, groupPos, 0);
						}

						@Override
						public void onReplyClick(int groupPos, int childPos) {
							// Saved so onActivityResult knows which group receives the returned
							// reply.
							replyIndex = groupPos;
							// A childPos of -1 means the group comment itself was tapped.
							// Otherwise the reply targets that child.
							CommentaryVO comment = (childPos != -1) ? commentList
									.get(groupPos).getChildCommentList()
									.get(childPos) : commentList.get(groupPos);
									replyComment(comment);
						}

						@Override
						public void onChildLongClick(int groupPos, int childPos) {
							CommentaryVO comment = commentList.get(groupPos)
									.getChildCommentList().get(childPos);
							// Type 1 makes deleteComment remove the child from its group and call
							// hideComment.
							showCommentMenu(comment, 1, groupPos, childPos);
						}
						
					});
					commentAdapter.setComments(commentList, currentUid);
					this.listView.setAdapter(commentAdapter);
				}
				// Every group is expanded on each refresh, so replies always show, and the group
				// click listener keeps them from collapsing.
				for(int i =0;i<commentList.size();i++){
					listView.expandGroup(i);
				}
				listView.setGroupIndicator(null);
			}
			else{
				// With no comments the adapter is dropped, so the next non-empty load builds a
				// fresh one.
				commentAdapter = null;
				listView.setAdapter(commentAdapter);
			}
		}
	
	//数据加载完毕后，显示评论界面
	private void showPendingInput(){
		// Opens the comment input once and resets the flag first, so later rebinds do not open it
		// again.
		if(inputPop == BonConstants.InputPop.POP) {
			inputPop = BonConstants.InputPop.NONE;
			Intent intent = new Intent(NewHallDetailActivity.this, CommentInputToolActivity.class);
			intent.putExtra("forwardId", resourceId);
			intent.putExtra("canForward", !sessionService.getMaster().getUserId().equals(resource.getSubtitle()));
			startActivityForResult(intent, 0);
		}
	}
			
	//显示加载进度条
	public void showLoading(){
		// The null checks make this a no-op before initViews has run.
		if (loadingLayout != null && errorLayout != null && loadingAnim != null){
			loadingLayout.setVisibility(View.VISIBLE);
			
			loadingAnim.start();

			errorLayout.setVisibility(View.GONE);
		}
	}
	
	//加载完毕，隐藏进度条
	private void hideLoading(){
		if (loadingLayout != null && errorLayout != null && loadingAnim != null){
			loadingLayout.setVisibility(View.GONE);
			loadingAnim.stop();

			errorLayout.setVisibility(View.GONE);
		}
	}
	
	//显示加载错误信息
	private void showError(String error) {
		this.hideLoading();

		if (CommonUtils.isNullOrEmpty(error))
			error = getString(R.string.netconnecterror);
		// With an item already shown, the error is only a toast. With no item, the full-screen
		// error view with its refresh button is shown.
		if (this.resource != null) { // 刷新错误
			this.showShortToast(error);
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			this.refreshButton.setText("刷新");
			errorText.setText(error);
		}
	}
	
	//评论列表后续追加数据
	@Override
	public void onLoadMore() {
		// Appends the next page of comments. The request passes the last comment's getDateTime()
		// and the current count, so commentList must already hold at least one comment.
		new AsyncTask<Void, Integer, Boolean>() {
			private List<CommentaryVO> moreComments;

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isSuccess = false;
				try {
					moreComments = commentService.loadCommentsOrCache(
							resource.getDigest(), commentList.get(
									commentList.size() - 1).getDateTime(),
									resource.getCoverUrl(), commentList.size(), null);
					isSuccess = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return isSuccess;
			}
			
			@Override
			protected void onPostExecute(Boolean status) {
				if(status) {
					if(!CommonUtils.isListEmpty(moreComments)){
						// New comments are appended in place, so the adapter's group indexes for
						// earlier comments stay valid.
						commentList.addAll(moreComments);
					    // The page-size test applies to this page only. For example, 20 new
					    // comments keep load-more active, while 13 remove it.
					    if(moreComments.size()<20)
						  listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
					    else 
						  listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_NORMAL);
					}
					else{
						listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
					}
					refreshCommentList();
				}
				else{
					if (!CommonUtils.isNullOrEmpty(errorMessage)){
						showShortToast(errorMessage);
						errorMessage = null;
					}
					else{
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}

	//列表只支持加载更多，下拉刷新不做处理
	@Override
	public void onRefresh() {
	}
	
	//绑定动态
	private void bindResource(){
		// A missing owner id or id "0" shows the default avatar (an empty image URL), the name
		// "官方助手" and the VIP user badge.
		if(CommonUtils.isNullOrEmpty(resource.getOwner().getUserId())||"0".equals(resource.getOwner().getUserId())){
			ImageLoader.getInstance().displayImage("", avatarImage, ImageOptions.defaultItemOptions());
			this.userNameView.setText("官方助手");
			AppUiHelper.setUserTypeDrawable(userNameView,BonConstants.UserType.VIP);
		}
		else{
			ImageLoader.getInstance().displayImage(resource.getOwner().getAvatarUrl(), this.avatarImage, ImageOptions.defaultItemOptions());
			this.userNameView.setText(resource.getOwner().getNickName());
			AppUiHelper.setUserTypeDrawable(userNameView,resource.getOwner().getUserType());
		}
		// Counts are bound before the content views so the like and spread rows follow the current
		// resource.
		this.bindCounts();
		
		// Every optional content view is hidden first, so a rebind from refreshDetail does not
		// leave views from an earlier item visible.
		this.selfContentView.setVisibility(View.GONE);
		this.forwardTag.setVisibility(View.GONE);
		this.moreImagesLayout.setVisibility(View.GONE);
		this.singleImage.setVisibility(View.GONE);
		sharedLayout.setVisibility(View.GONE);
		this.favorLayout .setVisibility(View.VISIBLE);
		
		// In favorites mode the favorite entry always reads "删除收藏". Otherwise its label follows
		// isPinned().
		if(this.favoriteMode==1){
			favorText.setText("删除收藏");
		}
		else{
			if(!resource.isPinned()){
				favorText.setText("收藏");
			}else{
				favorText.setText("已收藏");
			}
		}
		// Only the owner, outside favorites mode, sees the delete entry, labelled by item type.
		if(currentUid.equals(resource.getOwner().getUserId())&&this.favoriteMode!=1) {
			sharedLayout.setVisibility(View.VISIBLE);
			if(this.resource.getResType() == BonConstants.ResType.QUESTION) {
				sharedFavorText.setText("删除问题");
			}
			else {
				sharedFavorText.setText("删除动态");
			}
		}
		
		
		  // When isVisible() is true the content is replaced by the resource_delete_tip text and
		  // no images are bound.
		  if(resource.isVisible()){
			  
			  selfContentView.setText(R.string.resource_delete_tip);
			  selfContentView.setVisibility(View.VISIBLE);
		    
		  }else {
			  if(resource.getResType() == BonConstants.ResType.TEXT) {
			    // isEnabled() true draws a plain item (white, no padding). False draws the
			    // forwarded style with a framed background and the forward tag.
			    if(resource.isEnabled()) {
			      //直接发布的动态
			      selfResLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
			      selfResLayout.setPadding(0, 0, 0, 0);

			      if(!CommonUtils.isNullOrEmpty(resource.getShareUrl())) {
					selfContentView.setVisibility(View.VISIBLE);
					
					// With the mask set before setText, Linkify wraps each web URL in the text in
					// a URLSpan.
					selfContentView.setAutoLinkMask(Linkify.WEB_URLS);
					
				    selfContentView.setText(resource.getShareUrl());
				    
				    CharSequence text = selfContentView.getText();
					  SpannableStringBuilder spannable = SpannableStringBuilder
							.valueOf(text);
					// Each URLSpan is swapped for a LinkClickableSpan over the same start and end,
					// so link taps go to LinkClickableSpan instead of the default URL handling.
					URLSpan[] urlSpans = spannable.getSpans(0, text.length(),
							URLSpan.class);
					if (urlSpans != null && urlSpans.length > 0) {
						for (URLSpan span : urlSpans) {
							int start = spannable.getSpanStart(span);
							int end = spannable.getSpanEnd(span);
							spannable.removeSpan(span);
							LinkClickableSpan linkSpan = new LinkClickableSpan(
									NewHallDetailActivity.this, span.getURL()
											.toString());

							spannable.setSpan(linkSpan, start, end,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						selfContentView.setText(spannable);
						selfContentView.setAutoLinkMask(Linkify.WEB_URLS);
						// Without LinkMovementMethod the TextView would not dispatch taps to the
						// replaced spans.
						selfContentView.setMovementMethod(LinkMovementMethod.getInstance());
	                }
			      }
			    }
			    
			    else {//转发的动态
			      selfResLayout.setBackgroundResource(R.drawable.hall_forward_item_bg);
			      selfResLayout.setPadding(15, 15, 15, 15);
			      forwardTag.setVisibility(View.VISIBLE);
			      
			      if(!CommonUtils.isNullOrEmpty(resource.getShareUrl())) {
						selfContentView.setVisibility(View.VISIBLE);
					
						selfContentView.setAutoLinkMask(Linkify.WEB_URLS);
						// Forwarded text is parsed as HTML before linkifying, unlike the plain
						// branch, which sets the raw string.
						selfContentView.setText(Html.fromHtml(resource.getShareUrl()));
						
						CharSequence text = selfContentView.getText();
						SpannableStringBuilder spannable = SpannableStringBuilder
								.valueOf(text);
						URLSpan[] urlSpans = spannable.getSpans(0, text.length(),
								URLSpan.class);
						if (urlSpans != null && urlSpans.length > 0) {
							for (URLSpan span : urlSpans) {
								int start = spannable.getSpanStart(span);
								int end = spannable.getSpanEnd(span);
								spannable.removeSpan(span);
								LinkClickableSpan linkSpan = new LinkClickableSpan(
										NewHallDetailActivity.this, span.getURL()
												.toString());

								spannable.setSpan(linkSpan, start, end,
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							selfContentView.setText(spannable);
							selfContentView.setAutoLinkMask(Linkify.WEB_URLS);
							selfContentView.setMovementMethod(LinkMovementMethod.getInstance());
						}
				  }
				  
			    }
			    // Images are bound for every non-deleted item, whatever its type.
			    this.showImages(); 
			  }
		  }
	}
	
	//绑定发布者的公司、职位和标签
	private void bindUserInfo(){

		UserVO userInfo = resource.getOwner();

		// The divider is hidden only when both company and position are empty. Nothing here makes
		// it visible again.
		if (CommonUtils.isNullOrEmpty(
				userInfo.getCompany()) && CommonUtils.isNullOrEmpty(userInfo.getPostion())) {
			dividerView.setVisibility(View.GONE);
		}
		// With no company id, or id "0", the names are shown truncated and the company is not
		// clickable. Otherwise tapping the company opens its detail page through
		// AppUiHelper.openFactoryDetail.
		if (CommonUtils.isNullOrEmpty(resource.getOwner().getCompanyId())||"0".equals(resource.getOwner().getCompanyId())) {
			AppUiHelper.setTruncatedNames(this.companyView, this.positionView,userInfo.getCompany(), userInfo.getPostion());
		} else {
			AppUiHelper.setUserNames(this.companyView, this.positionView, userInfo.getCompany(), userInfo.getPostion(), userInfo.getUserType(), userInfo.isCompanyVIP());
			this.companyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AppUiHelper.openFactoryDetail(NewHallDetailActivity.this, resource.getOwner().isCompanyVIP(),
							resource.getOwner().getMallType(),resource.getOwner().getCompanyId(), resource.getOwner().getUserType());
				}
			});
		}
		
		
		// The label text is a JSON array of strings, and the view shows the first five joined by
		// spaces.
		if (!CommonUtils.isNullOrEmpty(userInfo.getUserLabel())) {
			labelView.setVisibility(View.VISIBLE);
			try {
				JSONArray userLabels = new JSONArray(userInfo.getUserLabel());

				if (userLabels.length() >= 5) {

					labelView.setText(userLabels.getString(0) + " "
							+ userLabels.getString(1) + " "
							+ userLabels.getString(2) + " "
							+ userLabels.getString(3) + " "
							+ userLabels.getString(4));
				} else if (userLabels.length() > 0) {
					// For one to four labels each is followed by a space. For example, ["a","b"]
					// shows "a b ".
					String label = "";
					for (int i = 0; i < userLabels.length(); i++) {
						label += userLabels.getString(i) + " ";
					}

					labelView.setText(label);
				} else {
					// An empty array hides the view. A null or empty label string instead makes it
					// INVISIBLE, so its space stays reserved.
					labelView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				// On malformed JSON the view stays VISIBLE with whatever text it had before.
				e.printStackTrace(); 
			}
		} else {
			labelView.setVisibility(View.INVISIBLE);
		}
	}
	
	//绑定赞、扩散、评论数量
	private void bindCounts(){
		// The tip area is shown only if at least one of the like and spread rows has users.
		this.tipLayout.setVisibility(View.GONE);
		if(!CommonUtils.isListEmpty(resource.getAdmins())){
			tipLayout.setVisibility(View.VISIBLE);
			this.zanLayout.setVisibility(View.VISIBLE);
			// getAdmins() is the like list: its size goes in the count and its nicknames in the
			// row.
			zanCountView.setText("赞(" + resource.getAdmins().size()+ ")");
			String tempStr ="";
			for(int i = 0;i<resource.getAdmins().size();i++){
				tempStr = tempStr + resource.getAdmins().get(i).getNickName()+",";
			}
			// Drops the trailing comma. For example, nicknames "A" and "B" build "A,B," and show
			// as "A,B". The list is known to be non-empty here.
			tempStr = tempStr.substring(0,tempStr.length()-1);
			zanContentView.setText(tempStr);
		}else{
			zanCountView.setText("赞");
			this.zanLayout.setVisibility(View.GONE);
		}
		if(!CommonUtils.isListEmpty(resource.getFans())){
			tipLayout.setVisibility(View.VISIBLE);
			this.kuosanLayout.setVisibility(View.VISIBLE);
			// getFans() is the spread list, shown in the same way as the likes.
			kuosanCountView.setText("扩散(" + resource.getFans().size()+ ")");
			String tempStr ="";
			for(int i = 0;i<resource.getFans().size();i++){
				tempStr = tempStr + resource.getFans().get(i).getNickName()+",";
			}
			tempStr = tempStr.substring(0,tempStr.length()-1);
			kuosanContentView.setText(tempStr);
		}else{
			kuosanCountView.setText("扩散");
			this.kuosanLayout.setVisibility(View.GONE);
		}
	
		// getPageIndex() is shown as the comment count and is left out when it is zero or less.
		if(resource.getPageIndex()>0)
			commentCountView.setText("评论(" + resource.getPageIndex()+ ")");		
		else
		    commentCountView.setText("评论");
		dateView.setText(CommonUtils.formatRelativeDay(resource.getTimestamp()));
	}
	
	//回传赞列表结果
	private void sendResult(){
		// Returns the current like list under "userZans" with result code 8225, so the caller can
		// update the item at "oriPosition".
		Intent intent = new Intent();
		intent.putExtra("oriPosition", position);
		intent.putExtra("userZans", (Serializable)resource.getAdmins());
		setResult(8225,intent);//设置返回值
	}
	
	//更新用户的赞列表（1 赞，2 取消赞）
	private void updateZanList(Integer actionType){
		// Marks a pending exit so back and the back icon will call sendResult. actionType 2
		// removes the current user from the like list, and 1 adds them if absent.
		this.pendingExit = true;
		List<UserVO> userList = resource.getAdmins();
		boolean canAdd = true;
		Master master = resourceService.getMaster();
		if(!CommonUtils.isListEmpty(userList)){
			for(int i = 0;i<userList.size();i++){
				UserVO userVO = userList.get(i);
				// Any existing entry for this user blocks a second add, and with actionType 2 that
				// entry is removed.
				if(master.getUserId().equals(userVO.getUserId())){
					if(actionType.intValue() == 2){
						userList.remove(i);
					}
					canAdd =false;
				}
			}
		}
		// A new like goes to the front, so the newest liker is listed first.
		if(canAdd&&actionType.intValue() == 1){
			//用户赞
			UserVO userVO = new UserVO();
			userVO.setUserId(master.getUserId());
			userVO.setNickName(master.getNickName());
			if(CommonUtils.isListEmpty(userList)){
				userList.add(userVO);
			}
			else{
				userList.add(0,userVO);
			}
		}
		
		// The counts are redrawn from the changed list, and the list is then stored through
		// saveForwardUsers.
		this.bindCounts();
		resourceService.saveForwardUsers(resourceId, userList);
	}
	
	
	private void deleteResource(){
		// A modal loading dialog covers the delete request, and onPostExecute dismisses it
		// whatever the outcome.
		this.showLoadingDialog(false);
		new AsyncTask<Void,Integer,Boolean>(){
			
			@Override
			protected Boolean doInBackground(Void... params) {
					boolean isSuccess = false;
				try {
					// favoriteMode 0 cancels the share. Any other value removes the favorite entry
					// by favId and resourceId.
					if(favoriteMode==0)
					    resourceService.cancelShare(resourceId);
					else
						resourceService.removeFeed(favId,resourceId);
					isSuccess = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					}
				return isSuccess;
			}
			
			@Override
			protected void onPostExecute(Boolean status) {
				dismissLoadingDialog();
				if(status) {
					// The toast names what was deleted: a question or a post in mode 0, otherwise
					// a favorite.
					String dynamicType = favoriteMode==0
							? (resource.getResType() == BonConstants.ResType.QUESTION ? "问题":"动态")
							: "收藏";
					NewHallDetailActivity.this.showShortToast("删除"+dynamicType+"成功!");
					Intent intent = new Intent();
					intent.putExtra("oriPosition", position);
					// Result code 8 with "oriPosition" lets the caller drop that row before this
					// activity finishes.
					setResult(8,intent);//设置返回值
					NewHallDetailActivity.this.finish();
				}
				else{
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showShortToast(errorMessage);
						}else{
							showShortToast(getString(R.string.netconnecterror));
						}
					}
			}
		}.execute();
		            
	}
	
	//图片展示
	private void showImages(){
		if((!CommonUtils.isArrayEmpty(resource.getImages()))) {
			// One image uses singleImage at its mid-size URL and gets at most half the screen
			// width and twice that in height. For example, a 1080 px screen gives 540 px wide and
			// 1080 px high at most.
			if(resource.getImages().length == 1){
					this.singleImage.setVisibility(View.VISIBLE);
					int maxWidth = (int) (CommonUtils.getScreenWidth(this)*0.5);
					singleImage.setMaxWidth(maxWidth);
					singleImage.setMaxHeight(maxWidth*2);
					moreImagesLayout.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(resource.getImages()[0].getMidUrl(), this.singleImage, ImageOptions.defaultItemOptions());//单个图片
				}
				else{
					this.singleImage.setVisibility(View.GONE);
					moreImagesLayout.setVisibility(View.VISIBLE);
					// Each thumbnail is a square, one third of the screen width less 114 dp. For
					// example, a 1080 px screen where dpToPx returns 342 gives (1080 - 342) / 3 =
					// 246 px.
					int length = (CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, 57*2))/3;//图片宽高
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(length,length);
					layoutParams.rightMargin = CommonUtils.dpToPx(this, 2);

					//判断图片的数量（9个图片）
					switch (resource.getImages().length) {
						// Each case shows exactly as many thumbnails as there are images, hides
						// the rest, tags each shown one with its image index and loads the small
						// URLs.
						case 2:
							this.thumbnail1.setVisibility(View.VISIBLE);
							this.thumbnail1.setLayoutParams(layoutParams);
							this.thumbnail2.setVisibility(View.VISIBLE);
							this.thumbnail2.setLayoutParams(layoutParams);
							this.thumbnail3.setVisibility(View.GONE);
							this.thumbnail4.setVisibility(View.GONE);
							this.thumbnail5.setVisibility(View.GONE);
							this.thumbnail6.setVisibility(View.GONE);
							this.thumbnail7.setVisibility(View.GONE);
							this.thumbnail8.setVisibility(View.GONE);
							this.thumbnail9.setVisibility(View.GONE);
							
							thumbnail1.setTag(0);
							thumbnail2.setTag(1);
							
							ImageLoader.getInstance().displayImage(resource.getImages()[0].getSmallUrl(), this.thumbnail1, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[1].getSmallUrl(), this.thumbnail2, ImageOptions.defaultItemOptions());
							break;
						case 3:
							this.thumbnail1.setVisibility(View.VISIBLE);
							this.thumbnail1.setLayoutParams(layoutParams);
							this.thumbnail2.setVisibility(View.VISIBLE);
							this.thumbnail2.setLayoutParams(layoutParams);
							this.thumbnail3.setVisibility(View.VISIBLE);
							this.thumbnail3.setLayoutParams(layoutParams);
							this.thumbnail4.setVisibility(View.GONE);
							this.thumbnail5.setVisibility(View.GONE);
							this.thumbnail6.setVisibility(View.GONE);
							this.thumbnail7.setVisibility(View.GONE);
							this.thumbnail8.setVisibility(View.GONE);
							this.thumbnail9.setVisibility(View.GONE);
							thumbnail1.setTag(0);
							thumbnail2.setTag(1);
							thumbnail3.setTag(2);
							ImageLoader.getInstance().displayImage(resource.getImages()[0].getSmallUrl(), this.thumbnail1, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[1].getSmallUrl(), this.thumbnail2, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[2].getSmallUrl(), this.thumbnail3, ImageOptions.defaultItemOptions());
							break;
						// Four images use thumbnails 1, 2, 4 and 5 and hide 3. The tags still run
						// 0 to 3, so openImages opens the right picture.
						case 4:
							this.thumbnail1.setVisibility(View.VISIBLE);
							this.thumbnail1.setLayoutParams(layoutParams);
							this.thumbnail2.setVisibility(View.VISIBLE);
							this.thumbnail2.setLayoutParams(layoutParams);
							this.thumbnail3.setVisibility(View.GONE);
							this.thumbnail4.setVisibility(View.VISIBLE);
							this.thumbnail4.setLayoutParams(layoutParams);
							this.thumbnail5.setVisibility(View.VISIBLE);
							this.thumbnail5.setLayoutParams(layoutParams);
							this.thumbnail6.setVisibility(View.GONE);
							this.thumbnail7.setVisibility(View.GONE);
							this.thumbnail8.setVisibility(View.GONE);
							this.thumbnail9.setVisibility(View.GONE);
							thumbnail1.setTag(0);
							thumbnail2.setTag(1);
							thumbnail4.setTag(2);
							thumbnail5.setTag(3);
							ImageLoader.getInstance().displayImage(resource.getImages()[0].getSmallUrl(), this.thumbnail1, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[1].getSmallUrl(), this.thumbnail2, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[2].getSmallUrl(), this.thumbnail4, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[3].getSmallUrl(), this.thumbnail5, ImageOptions.defaultItemOptions());
							break;
						case 5:
							this.thumbnail1.setVisibility(View.VISIBLE);
							this.thumbnail1.setLayoutParams(layoutParams);
							this.thumbnail2.setVisibility(View.VISIBLE);
							this.thumbnail2.setLayoutParams(layoutParams);
							this.thumbnail3.setVisibility(View.VISIBLE);
							this.thumbnail3.setLayoutParams(layoutParams);
							this.thumbnail4.setVisibility(View.VISIBLE);
							this.thumbnail4.setLayoutParams(layoutParams);
							this.thumbnail5.setVisibility(View.VISIBLE);
							this.thumbnail5.setLayoutParams(layoutParams);
							this.thumbnail6.setVisibility(View.GONE);
							this.thumbnail7.setVisibility(View.GONE);
							this.thumbnail8.setVisibility(View.GONE);
							this.thumbnail9.setVisibility(View.GONE);
							thumbnail1.setTag(0);
							thumbnail2.setTag(1);
							thumbnail3.setTag(2);
							thumbnail4.setTag(3);
							thumbnail5.setTag(4);
							ImageLoader.getInstance().displayImage(resource.getImages()[0].getSmallUrl(), this.thumbnail1, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[1].getSmallUrl(), this.thumbnail2, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[2].getSmallUrl(), this.thumbnail3, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[3].getSmallUrl(), this.thumbnail4, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[4].getSmallUrl(), this.thumbnail5, ImageOptions.defaultItemOptions());
							break;
						case 6:
							this.thumbnail1.setVisibility(View.VISIBLE);
							this.thumbnail1.setLayoutParams(layoutParams);
							this.thumbnail2.setVisibility(View.VISIBLE);
							this.thumbnail2.setLayoutParams(layoutParams);
							this.thumbnail3.setVisibility(View.VISIBLE);
							this.thumbnail3.setLayoutParams(layoutParams);
							this.thumbnail4.setVisibility(View.VISIBLE);
							this.thumbnail4.setLayoutParams(layoutParams);
							this.thumbnail5.setVisibility(View.VISIBLE);
							this.thumbnail5.setLayoutParams(layoutParams);
							this.thumbnail6.setVisibility(View.VISIBLE);
							this.thumbnail6.setLayoutParams(layoutParams);
							this.thumbnail7.setVisibility(View.GONE);
							this.thumbnail8.setVisibility(View.GONE);
							this.thumbnail9.setVisibility(View.GONE);

							thumbnail1.setTag(0);
							thumbnail2.setTag(1);
							thumbnail3.setTag(2);
							thumbnail4.setTag(3);
							thumbnail5.setTag(4);
							thumbnail6.setTag(5);
							
							ImageLoader.getInstance().displayImage(resource.getImages()[0].getSmallUrl(), this.thumbnail1, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[1].getSmallUrl(), this.thumbnail2, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[2].getSmallUrl(), this.thumbnail3, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[3].getSmallUrl(), this.thumbnail4, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[4].getSmallUrl(), this.thumbnail5, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[5].getSmallUrl(), this.thumbnail6, ImageOptions.defaultItemOptions());
							break;
						case 7:
							this.thumbnail1.setVisibility(View.VISIBLE);
							this.thumbnail1.setLayoutParams(layoutParams);
							this.thumbnail2.setVisibility(View.VISIBLE);
							this.thumbnail2.setLayoutParams(layoutParams);
							this.thumbnail3.setVisibility(View.VISIBLE);
							this.thumbnail3.setLayoutParams(layoutParams);
							this.thumbnail4.setVisibility(View.VISIBLE);
							this.thumbnail4.setLayoutParams(layoutParams);
							this.thumbnail5.setVisibility(View.VISIBLE);
							this.thumbnail5.setLayoutParams(layoutParams);
							this.thumbnail6.setVisibility(View.VISIBLE);
							this.thumbnail6.setLayoutParams(layoutParams);
							this.thumbnail7.setVisibility(View.VISIBLE);
							this.thumbnail7.setLayoutParams(layoutParams);
							this.thumbnail8.setVisibility(View.GONE);
							this.thumbnail9.setVisibility(View.GONE);

							thumbnail1.setTag(0);
							thumbnail2.setTag(1);
							thumbnail3.setTag(2);
							thumbnail4.setTag(3);
							thumbnail5.setTag(4);
							thumbnail6.setTag(5);
							thumbnail7.setTag(6);
							
							ImageLoader.getInstance().displayImage(resource.getImages()[0].getSmallUrl(), this.thumbnail1, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[1].getSmallUrl(), this.thumbnail2, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[2].getSmallUrl(), this.thumbnail3, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[3].getSmallUrl(), this.thumbnail4, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[4].getSmallUrl(), this.thumbnail5, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[5].getSmallUrl(), this.thumbnail6, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[6].getSmallUrl(), this.thumbnail7, ImageOptions.defaultItemOptions());
							break;
						case 8:
							this.thumbnail1.setVisibility(View.VISIBLE);
							this.thumbnail1.setLayoutParams(layoutParams);
							this.thumbnail2.setVisibility(View.VISIBLE);
							this.thumbnail2.setLayoutParams(layoutParams);
							this.thumbnail3.setVisibility(View.VISIBLE);
							this.thumbnail3.setLayoutParams(layoutParams);
							this.thumbnail4.setVisibility(View.VISIBLE);
							this.thumbnail4.setLayoutParams(layoutParams);
							this.thumbnail5.setVisibility(View.VISIBLE);
							this.thumbnail5.setLayoutParams(layoutParams);
							this.thumbnail6.setVisibility(View.VISIBLE);
							this.thumbnail6.setLayoutParams(layoutParams);
							this.thumbnail7.setVisibility(View.VISIBLE);
							this.thumbnail7.setLayoutParams(layoutParams);
							this.thumbnail8.setVisibility(View.VISIBLE);
							this.thumbnail8.setLayoutParams(layoutParams);
							this.thumbnail9.setVisibility(View.GONE);

							thumbnail1.setTag(0);
							thumbnail2.setTag(1);
							thumbnail3.setTag(2);
							thumbnail4.setTag(3);
							thumbnail5.setTag(4);
							thumbnail6.setTag(5);
							thumbnail7.setTag(6);
							thumbnail8.setTag(7);
							
							ImageLoader.getInstance().displayImage(resource.getImages()[0].getSmallUrl(), this.thumbnail1, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[1].getSmallUrl(), this.thumbnail2, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[2].getSmallUrl(), this.thumbnail3, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[3].getSmallUrl(), this.thumbnail4, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[4].getSmallUrl(), this.thumbnail5, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[5].getSmallUrl(), this.thumbnail6, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[6].getSmallUrl(), this.thumbnail7, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[7].getSmallUrl(), this.thumbnail8, ImageOptions.defaultItemOptions());
							break;
							
						case 9:
							this.thumbnail1.setVisibility(View.VISIBLE);
							this.thumbnail1.setLayoutParams(layoutParams);
							this.thumbnail2.setVisibility(View.VISIBLE);
							this.thumbnail2.setLayoutParams(layoutParams);
							this.thumbnail3.setVisibility(View.VISIBLE);
							this.thumbnail3.setLayoutParams(layoutParams);
							this.thumbnail4.setVisibility(View.VISIBLE);
							this.thumbnail4.setLayoutParams(layoutParams);
							this.thumbnail5.setVisibility(View.VISIBLE);
							this.thumbnail5.setLayoutParams(layoutParams);
							this.thumbnail6.setVisibility(View.VISIBLE);
							this.thumbnail6.setLayoutParams(layoutParams);
							this.thumbnail7.setVisibility(View.VISIBLE);
							this.thumbnail7.setLayoutParams(layoutParams);
							this.thumbnail8.setVisibility(View.VISIBLE);
							this.thumbnail8.setLayoutParams(layoutParams);
							this.thumbnail9.setVisibility(View.VISIBLE);
							this.thumbnail9.setLayoutParams(layoutParams);
							
							thumbnail1.setTag(0);
							thumbnail2.setTag(1);
							thumbnail3.setTag(2);
							thumbnail4.setTag(3);
							thumbnail5.setTag(4);
							thumbnail6.setTag(5);
							thumbnail7.setTag(6);
							thumbnail8.setTag(7);
							thumbnail9.setTag(8);
							
							ImageLoader.getInstance().displayImage(resource.getImages()[0].getSmallUrl(), this.thumbnail1, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[1].getSmallUrl(), this.thumbnail2, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[2].getSmallUrl(), this.thumbnail3, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[3].getSmallUrl(), this.thumbnail4, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[4].getSmallUrl(), this.thumbnail5, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[5].getSmallUrl(), this.thumbnail6, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[6].getSmallUrl(), this.thumbnail7, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[7].getSmallUrl(), this.thumbnail8, ImageOptions.defaultItemOptions());
							ImageLoader.getInstance().displayImage(resource.getImages()[8].getSmallUrl(), this.thumbnail9, ImageOptions.defaultItemOptions());
							break;
						// With more than nine images no thumbnail is changed, and they keep their
						// earlier state.
						default:
							break;
					}
			}
		}else{
			// No images hides both the single view and the grid.
			this.singleImage.setVisibility(View.GONE);
			moreImagesLayout.setVisibility(View.GONE);
		}
	}
	
	//构造扩散所需的转发信息
	private AddressVO toForwardVO(ResourceVO resource) {
		// Builds the forward payload from getDigest(). Only TEXT items carry content
		// (getShareUrl()) and the first image's small URL.
		AddressVO forward = new AddressVO();
		forward.setResourceId(resource.getDigest());

			if (resource.getResType() == BonConstants.ResType.TEXT) {
				forward.setContent(resource.getShareUrl());
				if (!CommonUtils.isArrayEmpty(resource.getImages())) {
					forward.setImageUrl(resource.getImages()[0].getSmallUrl());
				}
			}

		return forward;
	}

	//多图查看
	private void openImages(View v){
		// Opens the full-screen viewer. A tagged thumbnail starts at its tag, and an untagged view
		// (the single image) starts at 0.
		if(resource != null){
			int position = 0;
			ImageUrlVO[] imageUrls = null;
			ImageUrlVO[] bigImageUrls;
			// Untagged views use the item's images if there are any. Otherwise, if getExtra() is
			// set, one image is built with that value for all three sizes.
			if(v.getTag() == null){
				if(!CommonUtils.isArrayEmpty(resource.getImages())){
					imageUrls = resource.getImages();
					position = 0;
				}
					else if(!CommonUtils.isNullOrEmpty(resource.getExtra())){
					position = 0;
					ImageUrlVO image = new ImageUrlVO(resource.getExtra(),resource.getExtra(),resource.getExtra());
					imageUrls = new ImageUrlVO[]{
						image
				    };
				}
			}
				else{
					//多种图片展示
					position = (Integer) v.getTag();//获取图片的标识
					bigImageUrls = resource.getImages();
					imageUrls = bigImageUrls;
				}

			if(!CommonUtils.isArrayEmpty(imageUrls)){
				List<ImageZoomModel> models = new ArrayList<ImageZoomModel>();
				bigImageUrls = imageUrls;//查看大图
				// On Wi-Fi the viewer loads the big URLs. Otherwise it uses the mid-size URLs,
				// falling back to big when a mid URL is empty.
				if (CommonUtils.isWifiConnected(this)){
					for(ImageUrlVO imageUrl : bigImageUrls){
						ImageZoomModel model = new ImageZoomModel();
						model.imgUrl = imageUrl.getBigUrl();
						models.add(model);
					}
				}
					else{
						for(ImageUrlVO imageUrl : imageUrls){
						ImageZoomModel model = new ImageZoomModel();
						model.imgUrl = CommonUtils.isNullOrEmpty(imageUrl.getMidUrl())?imageUrl.getBigUrl():imageUrl.getMidUrl();
						models.add(model);
					}
				}

				Intent intent = new Intent(this,ImageActivity.class);
				intent.putExtra("images",(Serializable)models);
				// currentIndex is the image the viewer shows first.
				intent.putExtra("currentIndex", position);
				startActivity(intent);
			 }
		   }
		}

		/**
		 * type is 0 for a top-level comment and 1 for a reply, and group and child locate it in
		 * commentList for deleteComment.
		 */
		private void showCommentMenu(final CommentaryVO comment,final int type,final int group,final int child){
			AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			String[] items = null;
			// "删除" appears only on the viewer's own comments, so which == 1 can only come from
			// that entry.
			if(currentUid.equals(comment.getUid())){
				items = new String[]{"复制","删除"};
			}
			else{
				items = new String[]{"复制"};
			}

			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:// 复制内容
							// Copies the comment text and shows a toast only when the copy reports
							// success.
							if (comment != null) {
								if (CommonUtils.copyToClipboard(
										NewHallDetailActivity.this, comment.getComment())) {
									showShortToast(getString(R.string.copy_success));
								}
							}
							break;

						case 1:// 删除这条评论
							deleteComment(comment.getCommentId(),type,group,child);
							break;

						default:
							break;
					}
				}
			});

			builder.show();
		}

		//评论
		public void replyComment(CommentaryVO comment){
			// Replying to one's own comment does nothing. Otherwise the input opens with the
			// target comment id and a "回复:" hint, and the result arrives in onActivityResult.
			if(!currentUid.equals(comment.getUid())){
				Intent intent =new Intent(NewHallDetailActivity.this, CommentInputToolActivity.class);
				intent.putExtra("forwardId", resourceId);
				intent.putExtra("commentId", comment.getCommentId());
				intent.putExtra("hint", "回复:" + comment.getName());
				startActivityForResult(intent, 0);
			}
		}

		//删除评论（0 一级评论，1 回复）
		public void deleteComment(final String commentId,final int type,final int group,final int child){

			// The comment is removed and the list redrawn before the server call. A failed call
			// only shows a toast, and the removed entry is not put back.
			if(type == 0){
				commentList.remove(group);
			}
			else if(type == 1){
				commentList.get(group).getChildCommentList().remove(child);
			}

			refreshCommentList();

			new AsyncTask<Void, Integer, Boolean>(){

				@Override
				protected Boolean doInBackground(Void... params) {
					boolean isSuccess = false;
					try {
						// Top-level comments go through deleteComment, while replies go through
						// hideComment.
						if(type == 0){
							commentService.deleteComment(commentId,resourceId);
						}
						else{
							commentService.hideComment(commentId,resourceId);
						}

						isSuccess = true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
					}
					return isSuccess;
				}
				@Override
				protected void onPostExecute(Boolean status) {
					if(status) {
						showShortToast("删除成功!");
					}
					else{
						if (!CommonUtils.isNullOrEmpty(errorMessage)){
							showShortToast(errorMessage);
							errorMessage = null;
						}else{
							NewHallDetailActivity.this.showShortToast(getString(R.string.netconnecterror));
						}
					}
				}
			}.execute();
		}

		//赞数据处理
		public void toggleZan(){
			// A modal loading dialog covers the request, and onPostExecute dismisses it in every
			// case.
			NewHallDetailActivity.this.showLoadingDialog(false);
			new AsyncTask<Void, Integer, Boolean>(){
				Integer actionType;
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean isSuccess = false;
					try {
						// The value returned by getCommentCount is used as the action type. 2
						// means the like was withdrawn, and any other value is treated as a like.
						actionType = resourceService.getCommentCount(resourceId);
						isSuccess = true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
					}
					return isSuccess;
				}

				@Override
				protected void onPostExecute(Boolean status) {
					super.onPostExecute(status);
					dismissLoadingDialog();
					if(status) {
						// The local like list changes only after the server call succeeds.
						updateZanList(actionType);
						if(actionType.intValue() == 2)
							NewHallDetailActivity.this.showShortToast("您取消了赞");
						else
							NewHallDetailActivity.this.showShortToast("赞了一下");
					}
					else{
						if (!CommonUtils.isNullOrEmpty(errorMessage)){
							NewHallDetailActivity.this.showShortToast(errorMessage);
							errorMessage = null;
						}
						else{
							NewHallDetailActivity.this.showShortToast(getString(R.string.netconnecterror));
						}
					}
				}
			}.execute();
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 14110602 from the comment input is handled, and requestCode is not
		// checked.
		switch (resultCode) {
			case 14110602: {
				if (data.getBooleanExtra("isForward", false)) {
					// 如果是转发
					commentAdapter = null;
					loadComments();
				} else {
					// 是否是回复，不是，则重新加载评论
					boolean isReply = data.getBooleanExtra("isReply", false);
					// A top-level comment reloads every comment when a comment object came back,
					// and shows a failure toast otherwise.
					CommentaryVO cm = (CommentaryVO) data.getSerializableExtra("commentaryVO");

					if (!isReply) {
						if (cm != null) {
							 
							showShortToast("评论成功！");
							loadComments();
						}else {

							showShortToast("评论失败！");

						}
					} else {
						if (cm != null) {
							// A reply is appended to the group saved in replyIndex and redrawn
							// without reloading.
							commentList.get(replyIndex).getChildCommentList().add(cm);

							refreshCommentList();
						}
					}
				}
				break;
			   }
		   }
	   }

	/**
	 * Refetches the first comment page by getDigest() and getCoverUrl() from offset 0L, the same
	 * call refreshDetail uses, and applies the same 20-comment page rule.
	 */
	private void loadComments() {
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... parms) {

				boolean isSuccess =false;
				try {
					commentList = commentService.fetchComments(resource.getDigest(), 0L, resource.getCoverUrl(), null);
					isSuccess = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return isSuccess;
			}
			@Override
			protected void onPostExecute(Boolean success) {
				if(success) {
					if(!CommonUtils.isListEmpty(commentList)){
						if(commentList.size()<20)
							listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
						else
							listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_NORMAL);
					}
					else{
						listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
					}

					refreshCommentList();
				}
				else{
					if (!CommonUtils.isNullOrEmpty(errorMessage)){
						showShortToast(errorMessage);
						errorMessage = null;
					} else {
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}

	//菜单栏
	private void toggleMenu(boolean hasAnim){


		// With hasAnim true, the menu toggles between shown and hidden. With false, it is always
		// hidden.
		if(hasAnim){
			if(menuLayout != null && !menuLayout.isShown()){
				menuLayout.setVisibility(View.VISIBLE);
			}
			else{
				menuLayout.setVisibility(View.GONE);
			}
		}
		else{
			menuLayout .setVisibility(View.GONE);
		}
	}

		/**
	   * 从后台回到本页面时重新加载评论列表。
	  */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this page refetches the comments through reloadComments.
		reloadComments();
	}

	//百度统计
	@Override protected void onResume() {
		super.onResume();
		// Reports the page as shown to StatService, paired with the onPause call below.
		StatService.onResume(this);//统计页面
		}
	@Override protected void onPause() {
		super.onPause();
		// Reports the page as left to StatService.
		StatService.onPause(this);	}
}
