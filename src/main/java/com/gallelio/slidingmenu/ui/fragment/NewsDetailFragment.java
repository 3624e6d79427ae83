/*
 * Shows one news item in a web view by filling an HTML template read from the app's assets.
 * setNewsDetail must be called before the view is created. onViewCreated then runs setupWebView,
 * which finds the web view, applies the stored font size and reads the template into html. After
 * that, renderContent replaces the template placeholders with the item's fields and an optional ad
 * block, then loads the result. The html field holds the template text and then the filled page;
 * each creation of the view reads the template again.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.ui.component.CustomerWebview;
import com.gallelio.slidingmenu.ui.vo.NewsDetailVO;
import com.velrilin.main.R;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class NewsDetailFragment extends BaseFragment {
	
	public NewsDetailFragment(){}
	
	/**
	 * Found in setupWebView; setTextSize and renderContent use it, so they only work after the
	 * view exists.
	 */
	private CustomerWebview webView;
	private NewsDetailVO newsDetail;
	/**
	 * Holds the raw template after setupWebView, and the filled page once renderContent has run.
	 */
	private String html;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.online_news_details, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.initView(view);
	}
	
	private void initView(View view){
		this.setupWebView(view);
		// Without a news item the template is read but nothing is loaded, so the page stays blank.
		if(newsDetail != null)
			this.renderContent();
	}
	
	private void renderContent(){
		// Rendering is skipped when no template text was read, for example when opening the asset
		// failed.
		if(!CommonUtils.isNullOrEmpty(html)){
			
			if(webView != null)
				webView.setImgs(newsDetail.getImgs());
			
			// Title and source line are HTML-encoded so their characters show as text, while the
			// content below is inserted as is, so its markup is rendered.
			html = html.replace("@title", TextUtils.htmlEncode(newsDetail.getTitle()));
			html = html.replace("@comeAndTime", TextUtils.htmlEncode("来源:"+newsDetail.getcFrom()+"  "+newsDetail.getcTime()));
			html = html.replace("@content", newsDetail.getContent());
			
			// The ad block is added only when both the icon URL and the ad title are present;
			// otherwise the placeholder is removed.
			if(CommonUtils.isNullOrEmpty(newsDetail.getAdIconUrl()) || CommonUtils.isNullOrEmpty(newsDetail.getAdTitle())){
				html = html.replace("@ad","");
			}else{
				try {
					AssetManager manager = this.getActivity().getAssets();
					InputStream in = manager.open("news_detail_bottom_ad.txt");  
					byte bytes[] = new byte[in.available()];  
					in.read(bytes);  
					in.close();  
					String template = EncodingUtils.getString(bytes,"UTF-8"); 
					// String.replace makes a single pass, so the @adIconUrl, @adUrl and @adTitle
					// placeholders brought in by the ad template are not touched by this call and
					// are filled below.
					html = html.replace("@ad", template);
					if(!CommonUtils.isNullOrEmpty(newsDetail.getAdIconUrl())){
						html = html.replace("@adIconUrl", TextUtils.htmlEncode(newsDetail.getAdIconUrl()));
					    html = html.replace("@adUrl", CommonUtils.isNullOrEmpty(newsDetail.getAdUrl()) ? "" : TextUtils.htmlEncode(newsDetail.getAdUrl()));
					}else{
						html = html.replace("@adIconUrl","");
					    html = html.replace("@adUrl","");
					}
					if(!CommonUtils.isNullOrEmpty(newsDetail.getAdTitle())){
						html = html.replace("@adTitle", TextUtils.htmlEncode(newsDetail.getAdTitle()));
					}else{
						html = html.replace("@adTitle", "");
					}
				} catch (Exception e) {
					// If reading the ad template fails, the trace is printed and the page is still
					// loaded with the replacements done so far.
					e.printStackTrace();
				}
			}
			
			// A null base URL loads the page with no origin of its own.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",null);
		}
	}
	
	private void setupWebView(View view){
		webView = (CustomerWebview) view.findViewById(R.id.webview);
		// The stored font size is applied whenever the view is created; setTextSize changes it
		// while the view is shown.
		WebSettings.TextSize size = ConfigInfoPrefs.getInstance(this.getActivity()).getFontSize();
		webView.getSettings().setTextSize(size);
		
		try {
			AssetManager manager = this.getActivity().getAssets();
			InputStream in = manager.open("news_detail_template.txt");  
			byte bytes[] = new byte[in.available()];  
			in.read(bytes);  
			in.close();  
			// The whole asset is read in one read call into a buffer sized by available(), then
			// decoded as UTF-8.
			html = EncodingUtils.getString(bytes,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * Needs onViewCreated to have run, since webView is null before that.
	 */
	public void setTextSize(WebSettings.TextSize type){
		webView.getSettings().setTextSize(type);
	}
	
	public void setNewsDetail(NewsDetailVO newsDetail){
		this.newsDetail = newsDetail;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current page text, filled or not, under the key "html".
		outState.putString("html", html);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "NewsDetailFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "NewsDetailFragment");
	}
}
