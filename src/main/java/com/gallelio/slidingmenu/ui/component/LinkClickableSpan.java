/*
 * Makes a span of text open ShowUrlActivity when tapped, passing the given URL under the "url"
 * extra.
 */
package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gallelio.slidingmenu.ui.activity.ShowUrlActivity;

/**
 * 可点击的链接，点击后打开网页
 */
public class LinkClickableSpan extends ClickableSpan {

	private String url;
	private Context context;

	public LinkClickableSpan(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(context, ShowUrlActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The superclass applies the standard link look, including the underline; only the color
		// is replaced afterwards.
		super.updateDrawState(ds);
		ds.setColor(Color.parseColor("#0088ff"));
	}
}
