package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可输入表情的EditText：输入的表情代码（如"[微笑]"）显示为表情图片，getText()仍返回代码文本
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Spans are added to the editable itself, so the text does not change and this is not
		// called again. During construction getText() can still be null.
		if ((lengthAfter > 0 || lengthBefore > 0) && getText() != null) {
			if (lengthBefore > 0) {
				for (ImageSpan span : getText().getSpans(start, start + lengthAfter, ImageSpan.class)) {
					getText().removeSpan(span);
				}
			}
			EmojiTextView.addEmojiSpans(getContext(), getText(), getLineHeight());
		}
	}
}
