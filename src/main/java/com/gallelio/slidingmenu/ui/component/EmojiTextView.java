package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.vo.ResultVO;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示表情的TextView：文本中的表情代码（如"[微笑]"）显示为表情图片，其余文本及样式不变
 */
public class EmojiTextView extends TextView {

	/**
	 * A bracketed code such as "[微笑]". Only codes found in the application's emoji table become
	 * images.
	 */
	private static final Pattern EMOJI_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null || text.length() == 0) {
			super.setText(text, type);
			return;
		}
		// The builder keeps the spans of the given text (links, HTML styles).
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		addEmojiSpans(getContext(), builder, getLineHeight());
		super.setText(builder, BufferType.SPANNABLE);
	}

	/**
	 * Puts an image span of size x size over each known emoji code in the text that has none yet.
	 */
	static void addEmojiSpans(Context context, Spannable text, int size) {
		GallelioApplication app = GallelioApplication.getInstance();
		if (app == null || app.getEmojiMap().isEmpty()) {
			return;
		}
		Map<String, ResultVO> emojis = app.getEmojiMap();
		Matcher matcher = EMOJI_CODE.matcher(text);
		while (matcher.find()) {
			ResultVO emoji = emojis.get(matcher.group());
			if (emoji == null || text.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(emoji.getCode());
			drawable.setBounds(0, 0, size, size);
			text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
