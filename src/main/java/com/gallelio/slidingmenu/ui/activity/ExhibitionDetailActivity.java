/*
 * Shows the detail page of one exhibition whose id and logo path come from the launching intent.
 * loadDetail fetches the exhibition in the background. On success, showDetail copies it to
 * currentExhibition, passes its images to the web view and binds it. A SELF exhibition is rendered
 * by filling an HTML template from assets with its intro, and an OTHER exhibition loads its source
 * URL. A top-right menu offers scanning, sharing built from currentExhibition, and returning home,
 * and the refresh button retries the load. Failures show a full-screen error while exhibition is
 * null and a toast otherwise.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.system.email.Email;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants.ExhibitionType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.ExhibitionService;
import com.gallelio.slidingmenu.ui.component.CustomerWebview;
import com.gallelio.slidingmenu.ui.component.zxing.CaptureActivity;
import com.gallelio.slidingmenu.ui.vo.ExhibitionVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.velrilin.main.R;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

/**
 * 猪业展会详情
 */
public class ExhibitionDetailActivity extends BaseActivity implements OnClickListener{
	private ImageView backButton;
	private TextView titleText;
	private View errorLayout;
	private View loadingLayout;
	private Button refreshButton;
	private TextView descriptionText;
	private RelativeLayout rightMenu;
	private ImageView moreButton;
	private CustomerWebview webView;
	private ImageView logoImage;
	private AnimationDrawable loadingAnimation;
	private ExhibitionService exhibitionService;
	private String exhibitionId;
	/**
	 * Passed on as the share payload's isbn field.
	 */
	private String logoPath;
	/**
	 * Null until a load succeeds, and again if binding it fails. showError uses it to choose between the full-screen error and a
	 * toast.
	 */
	private ExhibitionVO exhibition;
	/**
	 * Set from exhibition in showDetail and not cleared when binding fails, so sharing keeps
	 * working from the last loaded value.
	 */
	private ExhibitionVO currentExhibition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exhibition_details_web);
		this.exhibitionService = new ExhibitionService(this);
		// These keys match the extras that ExhibitionActivity.openDetail puts in the intent.
		this.exhibitionId = this.getIntent().getStringExtra("exhibitionId");
		this.logoPath = this.getIntent().getStringExtra("logoPath");
		this.initViews();
	}
	
	/**
	 * 初始化UI
	 */
	private void initViews(){
		this.backButton = (ImageView) this.findViewById(R.id.iv_back);
		this.backButton.setVisibility(View.VISIBLE);
		this.backButton.setOnClickListener(this);
		this.titleText = (TextView) this.findViewById(R.id.tv_title);
		
		this.moreButton = (ImageView) this.findViewById(R.id.iv_right);
		this.moreButton.setVisibility(View.VISIBLE);
		this.moreButton.setBackgroundResource(R.drawable.btn_more);
		this.moreButton.setOnClickListener(this);
		
		this.rightMenu = (RelativeLayout) this.findViewById(R.id.layout_right_menu);
		this.rightMenu.setOnClickListener(this);
		
		LinearLayout layoutSaoyisao = (LinearLayout) this.findViewById(R.id.layout_saoyisao);//扫一扫
		layoutSaoyisao.setOnClickListener(this);
		
		LinearLayout layoutShopping = (LinearLayout) this.findViewById(R.id.layout_shopping);//购物车
		layoutShopping.setOnClickListener(this);
		
		LinearLayout layoutMyOrder = (LinearLayout) this.findViewById(R.id.layout_myOrder);//我的订单
		layoutMyOrder.setOnClickListener(this);
		
		LinearLayout layoutBackMain = (LinearLayout) this.findViewById(R.id.layout_back_main);//返回首页
		layoutBackMain.setOnClickListener(this);
		
		LinearLayout layoutShare = (LinearLayout) this.findViewById(R.id.layout_share);//分享
		layoutShare.setOnClickListener(this);
		
		
		this.logoImage = (ImageView) this.findViewById(R.id.iv_exhibition_logo);
		this.webView = (CustomerWebview) this.findViewById(R.id.webview);
		
		this.loadingLayout = this.findViewById(R.id.layout_loading_exhibition_detail);
		this.loadingAnimation = (AnimationDrawable)((ImageView)this.findViewById(R.id.iv_loading_in)).getBackground();
		this.errorLayout = this.findViewById(R.id.layout_error_exhibition_detail);
		this.descriptionText = (TextView) this.findViewById(R.id.tv_description);
		this.refreshButton = (Button) this.findViewById(R.id.btn_refresh);
		this.refreshButton.setOnClickListener(this);
		
		// The load starts only after every view it touches has been found.
		this.loadDetail();
	}
	
	/**
	 * 显示加载提示
	 */
	private void showLoadingView(){
		if(loadingLayout != null && errorLayout != null && this.loadingAnimation != null){
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.loadingAnimation.start();
			this.errorLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏加载提示
	 */
	public void hideLoading(){
		if(loadingLayout != null && errorLayout != null && this.loadingAnimation != null){
			this.loadingLayout.setVisibility(View.GONE);
			this.loadingAnimation.stop();
			this.errorLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示错误信息
	 * @param message
	 */
	private void showError(String message){
		this.hideLoading();
		if(CommonUtils.isNullOrEmpty(message)){
			message = this.getString(R.string.netconnecterror);
		}
		if(this.exhibition == null){
			this.errorLayout.setVisibility(View.VISIBLE);
			this.refreshButton.setText("刷新");
			this.descriptionText.setText(message);
		}else{
			this.showShortToast(message);
		}
	}
	
	/**
	 * 加载详情
	 */
	public void loadDetail(){
		this.hideLoading();
		this.showLoadingView();
		// Offline with an id present, the error is shown without starting a task. With a null or
		// empty id, the task runs anyway.
		if(!CommonUtils.isNetworkConnected(this) && !CommonUtils.isNullOrEmpty(exhibitionId)){
			this.hideLoading();
			this.showError(this.getString(R.string.netconnecterror));
		}else{
			new AsyncTask<Void,Void,Boolean>() {
				
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// The result is stored in exhibition, and showError later checks that
						// field to pick the error style.
						exhibition = exhibitionService.loadExhibition(exhibitionId);
						return true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					hideLoading();
					if(result){
						showDetail();
					}else{
						showError(errorMessage);
					}
				}
			}.execute();
		}
	}
	
	/**
	 * 显示猪业展会详情
	 */
	public void showDetail(){
		this.currentExhibition = this.exhibition;
		// Images are passed to the web view before the page content is loaded.
		this.webView.setImgs(this.currentExhibition.getImgs());
		this.bindExhibition(this.exhibition);
		this.dismissLoadingDialog();
	}
	
	/**
	 * 绑定展会信息
	 * @param vo
	 */
	private void bindExhibition(ExhibitionVO vo){
		// Any failure here, including the asset read and a null intro, which makes replace throw,
		// shows the error view. The title may then be set with no page loaded.
		try {
			this.titleText.setText(vo.getName());
			this.logoImage.setVisibility(View.GONE);
			String url;
			if(vo.getSourceType() == ExhibitionType.SELF){
				// The template is read whole into a buffer sized by available(), decoded as UTF-8,
				// and its @content placeholder is replaced with the intro HTML.
				InputStream in = this.getAssets().open("exhibition_detail_template.txt");
				byte[] buffer = new byte[in.available()];
	            in.read(buffer);
	            in.close();
	            url = EncodingUtils.getString(buffer,"UTF-8");
	            url = url.replace("@content", vo.getIntro());
	            this.webView.loadDataWithBaseURL(null, url,"text/html", "UTF-8",null);
			}else if(vo.getSourceType() == ExhibitionType.OTHER){
				//展示网页
				this.webView.loadUrl(vo.getSourceUrl());
			}
		} catch (Exception e) {
			// Clearing exhibition makes showError use the full-screen error with a refresh button.
			this.exhibition = null;
			this.showError(e.getMessage());
		}
	}
	
	private void setMenuVisible(boolean visible){
		// As on the list screen, asking to show a menu that is already open closes it.
		if(visible && this.rightMenu != null && !this.rightMenu.isShown()){
			this.rightMenu.setVisibility(View.VISIBLE);
		}else{
			this.rightMenu.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		this.setMenuVisible(false);
		return super.onTouchEvent(event);
	}
	
	/**
	 * 打开扫描
	 */
	private void openScanner(){
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivity(intent);
	}
	

	/**
	 * 分享内容
	 * @param isImage 是否分享图片
	 * @param shareImgPath 分享图片路径
	 */
	private void share(final boolean isImage, final String shareImgPath){
		if (this.currentExhibition != null) {
			// The time text is the start as a full year-month-day date, a hyphen, then the end as
			// a day only.
			String time = CommonUtils.formatDate(currentExhibition.getStartTime(), "yyyy年MM月dd日") + "-" +
					CommonUtils.formatDate(currentExhibition.getEndTime(), "dd日");
			// FavoriteBookVO carries the share payload: title is the name, author is the time and
			// address, isbn is the logo path, cover URL is the long link and publisher is the
			// short link.
			FavoriteBookVO book = new FavoriteBookVO();
			book.setTitle(this.currentExhibition.getName());//名称
			book.setAuthor(time+",地址："+ this.currentExhibition.getAddress());//时间,地址
			book.setIsbn(this.logoPath);
			book.setCoverUrl(this.currentExhibition.getLongUrl());
			book.setPublisher(this.currentExhibition.getShortUrl());//分享链接
			CommonUtils.shareContent(isImage,shareImgPath,this, book,new PlatformActionListener() {
				@Override
				public void onCancel(Platform platform, int action) {
					
				}
				
				@Override
				public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
					try {
						//邮件分享不提示
						if(platform.getName().equals(Email.NAME)){
							return;
						}
						ExhibitionDetailActivity.this.showShortToastSafely("分享成功！");
					} catch (Exception e) {
					}
				}
				
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					ExhibitionDetailActivity.this.showShortToastSafely("分享失败！");
				}
			});
		}	
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_right:
			this.setMenuVisible(true);
			break;
		case R.id.layout_right_menu:
			this.setMenuVisible(false);
			break;
		case R.id.layout_back_main:
			this.goToTabActivity();//返回首页
			break;
		case R.id.layout_saoyisao:
			this.setMenuVisible(false);//扫一扫
			this.openScanner();
			break;
		case R.id.layout_share:
			this.setMenuVisible(false);//分享
			// Shares text only, with no image path.
			this.share(false, null);
			break;
		case R.id.btn_refresh:
			// Retries the whole load, including the offline check.
			this.loadDetail();
			break;
		default:
			break;
		}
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
	}
}
