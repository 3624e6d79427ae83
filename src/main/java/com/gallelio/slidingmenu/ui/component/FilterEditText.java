/*
 * An EditText that strips disallowed characters as text changes: its onTextChanged removes
 * characters chosen by the input type and writes the result back. The last watcher passed to
 * addTextChangedListener is registered with the EditText and also kept in delegateWatcher, and the
 * before and after callbacks of this class forward to it.
 */
package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gallelio.slidingmenu.common.CommonUtils;

/**
 * 用于过滤非法字符的EditText控件
 *
 */
public class FilterEditText extends EditText implements TextWatcher {

    /**
     * Only the most recently added watcher is kept; an earlier one is replaced.
     */
    TextWatcher delegateWatcher = null;

    public FilterEditText(Context context) {
        super(context);
    }

    public FilterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        delegateWatcher = watcher;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (delegateWatcher != null) {
            delegateWatcher.afterTextChanged(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (delegateWatcher != null) {
            delegateWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering is skipped while the text is empty.
        String old = getText().toString();
        if (!CommonUtils.isNullOrEmpty(old)) {
            String neo;
            switch (getInputType()) {
                // Email input, with or without TYPE_CLASS_TEXT, removes quotes, slashes, angle
                // brackets and other listed ASCII and full-width punctuation but keeps '.'.
                case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    neo = s.toString().replaceAll(
                            "['\"\u2018'\u201c\u201d/\\<>+~^&\u3002,\uff0c;\uff1b:\uff1a]", "");
                    break;
                case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    // Password input keeps only ASCII letters, digits and underscores; for
                    // example, "ab-c!1" becomes "abc1".
                    neo = s.toString().replaceAll("[^A-Za-z0-9_]", "");
                    break;
                default:
                    // Any other input type removes the same characters as email input and also
                    // '.'.
                    neo = s.toString().replaceAll(
                            "['\"\u2018'\u201c\u201d/\\<>+~^&.\u3002,\uff0c;\uff1b:\uff1a]", "");
                    break;
            }
            // setText is called only when something was removed. The text change it causes runs
            // this method again, finds nothing to strip and stops. The cursor is then moved to the
            // end.
            if (!CommonUtils.isNullOrEmpty(old) && !old.equals(neo)) {
                setText(neo);
                setSelection(neo.length());
            }
        }
    }
}
