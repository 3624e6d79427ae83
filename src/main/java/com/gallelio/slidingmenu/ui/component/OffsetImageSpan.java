/*
 * Draws its bitmap inline, placed from the line top plus five pixels rather than from the baseline
 * y.
 */
package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 绘制时向下偏移的图片样式
 */
public class OffsetImageSpan extends ImageSpan {

	public OffsetImageSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		// Saving and restoring the canvas keeps the translation from shifting text drawn after the
		// image.
		canvas.save();
		canvas.translate(x, top + 5);// 坐标起始位置
		drawable.draw(canvas);
		canvas.restore();
	}
}
