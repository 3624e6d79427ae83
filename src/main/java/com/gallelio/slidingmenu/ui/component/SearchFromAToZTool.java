package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：竖排显示☆、A-Z、#，手指按住或滑过时回调当前字母，并在提示TextView中显示该字母
 */
public class SearchFromAToZTool extends View {

	private static final String[] LETTERS = { "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingListener touchingListener;
	private TextView letterText;
	private Paint paint = new Paint();
	/**
	 * -1 while no finger is down. The listener is called only when the touched letter changes.
	 */
	private int touchedIndex = -1;

	/**
	 * 触摸字母回调。调用方实现 onTouching 或 onLetterTouched 之一：索引条调用 onTouching，未实现时转给
	 * onLetterTouched。
	 */
	public interface OnTouchingListener {
		default void onTouching(String letter) {
			onLetterTouched(letter);
		}

		default void onLetterTouched(String letter) {
		}
	}

	public SearchFromAToZTool(Context context) {
		super(context);
	}

	public SearchFromAToZTool(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchFromAToZTool(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置显示当前字母的提示控件，触摸时显示，松开后隐藏
	 */
	public void setTextView(TextView textView) {
		this.letterText = textView;
	}

	public void setOnTouchingListener(OnTouchingListener listener) {
		this.touchingListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slot of the height and is centred in it.
		float slotHeight = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		for (int i = 0; i < LETTERS.length; i++) {
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			float y = slotHeight * i + (slotHeight + paint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touched slot: with 28 letters on a 280 px bar, y 15 is slot 1, "A".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchedIndex = -1;
			if (letterText != null) {
				letterText.setVisibility(View.GONE);
			}
			break;
		default:
			if (index != touchedIndex && index >= 0 && index < LETTERS.length) {
				touchedIndex = index;
				if (touchingListener != null) {
					touchingListener.onTouching(LETTERS[index]);
				}
				if (letterText != null) {
					letterText.setText(LETTERS[index]);
					letterText.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		return true;
	}
}
