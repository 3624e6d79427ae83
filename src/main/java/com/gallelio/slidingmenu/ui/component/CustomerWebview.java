/*
 * A WebView with JavaScript and DOM storage turned on that hands some links to other apps and
 * exposes three JavaScript bridges. Its WebViewClient opens .apk, video, mailto: and tel: links
 * through ACTION_VIEW intents and loads every other link in this same view. Page script can call
 * image.onClick, phone.onClick and ad.onClick: the image bridge opens ImageActivity over all
 * images given to setImgs, the phone bridge dials a number, and the ad bridge opens
 * ShowUrlActivity. setImgs must be called first, because a null or empty map makes the image
 * bridge do nothing.
 */
package com.gallelio.slidingmenu.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.activity.ImageActivity;
import com.gallelio.slidingmenu.ui.activity.ShowUrlActivity;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class CustomerWebview extends WebView {

	/**
	 * Keys are image URLs and values are JSON strings with imgBigUrl and possibly imgMidUrl.
	 * LinkedHashMap keeps insertion order, which fixes each image's index in the viewer.
	 */
	private LinkedHashMap<String, String> imageMap;

	public CustomerWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSettings();
	}

	public CustomerWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}

	public CustomerWebview(Context context) {
		super(context);
		initSettings();
	}

	private void initSettings() {
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setLoadsImagesAutomatically(true);
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setDefaultTextEncodingName("UTF-8");
		this.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		this.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matching is by substring anywhere in the URL, so an extension inside a path or
				// query also matches.
				if (url.indexOf(".apk") != -1) {
					getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				} else if (url.indexOf(".3gp") != -1 || url.indexOf(".mp4") != -1 || url.indexOf(".flv") != -1 || url.indexOf(".wmv") != -1 || url.indexOf(".mov") != -1) {
					Intent intent = new Intent("android.intent.action.VIEW");
					// The MIME subtype needs the extension at the very end. A URL with .mp4 only
					// in the middle leaves type empty and is sent as plain "video/".
					String type = "";
					if (url.toLowerCase().endsWith(".mp4"))
						type = "mp4";
					else if (url.toLowerCase().endsWith(".3gp"))
						type = "3gp";
					else if (url.toLowerCase().endsWith(".mov"))
						type = "mov";
					else if (url.toLowerCase().endsWith(".flv"))
						type = "flv";
					else if (url.toLowerCase().endsWith(".wmv"))
						type = "wmv";
					intent.setDataAndType(Uri.parse(url), "video/" + type);
					getContext().startActivity(intent);
				} else if (url.indexOf(".apk") != -1) {
					getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				} else if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					getContext().startActivity(intent);
				} else {
					view.loadUrl(url);

				}
				// Returning true for every URL means the WebView never follows a link on its own.
				// Ordinary links are loaded through view.loadUrl above.
				return true;
			}
		});
		this.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void onClick(String imgUrl) {
				LinkedHashMap<String, String> imgs = getImgs();
				if (imgs != null && imgs.size() > 0) {
					// i counts the keys that come before the clicked URL. The list below walks the
					// same keySet in the same order, so i is that image's position in the list.
					int i = 0;
					Iterator<String> it = imgs.keySet().iterator();
					while (it.hasNext()) {
						if (imgUrl.equals(it.next()))
							break;
						i++;
					}

					JSONObject obj;
					ArrayList<ImageZoomModel> list = new ArrayList<ImageZoomModel>();
					try {
						// On Wi-Fi each entry uses imgBigUrl. Otherwise imgMidUrl is preferred,
						// and imgBigUrl is the fallback when it is empty or missing. If the value
						// does not parse or lacks the field, the key URL itself is shown.
						if (CommonUtils.isWifiConnected(getContext())) {
							Iterator<String> temp = imgs.keySet().iterator();
							while (temp.hasNext()) {
								String key = temp.next();
								String value = imgs.get(key);
								ImageZoomModel img = new ImageZoomModel();
								try {
									obj = new JSONObject(value);
									img.imgUrl = obj.getString("imgBigUrl");
								} catch (Exception e) {
									e.printStackTrace();
									img.imgUrl = key;
								}
								list.add(img);
							}
						} else {
							Iterator<String> temp = imgs.keySet().iterator();
							while (temp.hasNext()) {
								String key = temp.next();
								String value = imgs.get(key);
								ImageZoomModel img = new ImageZoomModel();
								try {
									obj = new JSONObject(value);
									img.imgUrl = obj.optString("imgMidUrl");
									if (CommonUtils.isNullOrEmpty(img.imgUrl))
										img.imgUrl = obj.getString("imgBigUrl");
								} catch (Exception e) {
									e.printStackTrace();
									img.imgUrl = key;
								}
								list.add(img);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The context must be an Activity, because it is cast to one to set the slide
					// transition after the viewer starts.
					Intent intent = new Intent(getContext(), ImageActivity.class);
					intent.putExtra("images", list);
					intent.putExtra("currentIndex", i);
					getContext().startActivity(intent);
					((Activity) getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}, "image");

		this.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void onClick(String phone) {
				if (!CommonUtils.isNullOrEmpty(phone))
					CommonUtils.dialPhone(getContext(), phone);
			}
		}, "phone");

		this.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void onClick(String url, String title) {
				// A blank url does nothing. The title is passed through as given.
				if (!CommonUtils.isNullOrEmpty(url)) {
					Intent intent = new Intent(getContext(), ShowUrlActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					getContext().startActivity(intent);
				}
			}
		}, "ad");
	}

	public LinkedHashMap<String, String> getImgs() {
		return imageMap;
	}

	public void setImgs(LinkedHashMap<String, String> imgs) {
		this.imageMap = imgs;
	}

}
