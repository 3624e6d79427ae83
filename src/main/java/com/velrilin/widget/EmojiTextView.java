/*
 * A LinearLayout that turns an HTML-like string into a row of child views: the string is cut at
 * "<img " markers, each image tag becomes an ImageView loaded through EngineBootstrap, and each
 * text piece becomes a TextView. Text pieces are kept in texts and their views in views, each view
 * tagged with the index of its text, which setContentTextSize uses to reset the text after a size
 * change. imageTitles maps each image source to its title in insertion order, and getFirstImageSrc
 * reads its first key. clearContent removes the views and drops all of this state.
 */
package com.velrilin.widget;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrilin.engine.EngineBootstrap;
import com.velrilin.main.AppSettings;
import com.velrilin.main.Application;
import com.velrilin.main.R;
import com.velrilin.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmojiTextView extends LinearLayout {

	TextView currentView = null;
    private Context context = null;
    ContentListener contentListener;
    public List views;
    private List texts;
    private int textTagCounter = 0;
    private int imageTagCounter = 0;
    public Map imageTitles;
    private LinearLayout.LayoutParams layoutParams;
    private float lineSpacingExtra = 3;
    private float lineSpacingMultiplier = 1.3f;

	public EmojiTextView(Context context) {
        super(context);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Afterwards views and texts are null, so setContentTextSize does nothing and getPlainText
     * needs new content first.
     */
    public void clearContent() {
        this.removeAllViews();
        if (imageTitles != null) {
            imageTitles.clear();
            imageTitles = null;
        }
        if (views != null) {
            views.clear();
            views = null;
        }
        if (texts != null) {
            texts.clear();
            texts = null;
        }
        // The counters are reset together with the lists, so each text view's tag stays equal to
        // its index in texts.
        this.textTagCounter = 0;
        this.imageTagCounter = 0;
    }

    /**
     * Does nothing before content is set. It saves the size, reapplies each TextView's text from
     * texts using the view's tag, and posts a relayout task per view 10 ms later.
     */
    public void setContentTextSize(int size) {
    	 if (views != null) {
             AppSettings.saveTextSize(size);
             Iterator iterator = views.iterator();
             while (iterator.hasNext()) {
                 TextView view = (TextView) iterator.next();
                 int index = ((Integer) view.getTag()).intValue();
                 String text = (String) texts.get(index);
                 currentView = view;
                 currentView.setTextSize(size);
                 currentView.setText(text);
                 postDelayed(new RelayoutTask(this), 10);
                 currentView.invalidate();
             }
         }
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    public void setHtmlContent(String content) {
        // The constructors do not store their context, so the application instance is used to
        // create child views.
        if (context == null) {
            context = Application.instance;
        }
        StringBuffer buffer = new StringBuffer(content);

        views = new ArrayList();
        texts = new ArrayList();
        if (buffer.indexOf("<img ") != -1) {
            // For example, "Hi<img title=\"a\" src=\"x.png\" />bye" splits into "Hi" and
            // "title=\"a\" src=\"x.png\" />bye". This gives a TextView "Hi", an ImageView for
            // x.png titled "a", and a TextView "bye".
            String[] items = content.split("<img ");
            imageTitles = new LinkedHashMap();
            String[] parts =     items;
            int count = parts.length;
            int index;
            for (index = 0; index < count; ++index) {
                String item = parts[index];
                // A piece without " />" is the text before the first image tag and is added only
                // when it is not empty.
                if (item.indexOf(" />") != -1) {
                    int tagEnd = item.indexOf(" />");
                    String tagBody = item.substring(0, tagEnd);
                    String tail = item.substring(" />".length() + tagEnd, item.length());
                    String title = "";
                    String src = "";
                    // With both attributes present, each value is read from just after its =" up
                    // to the next quote.
                    if ((tagBody.indexOf("title") != -1) && (tagBody.indexOf("src") != -1)) {
                        int titleStart = tagBody.indexOf("title=\"") + "title=\"".length();
                        int titleEnd = tagBody.indexOf("\"", titleStart);
                        title = tagBody.substring(titleStart, titleEnd);
                        int srcStart = tagBody.indexOf("src=\"") + "src=\"".length();
                        src = tagBody.substring(srcStart, tagBody.indexOf("\"", srcStart));
                    }
                    else {
                        // srcStart is the same in item and tagBody because tagBody is a prefix of
                        // item. The value runs to one character before the end, which drops the
                        // closing quote: src="x.png" gives x.png.
                        int srcStart = item.indexOf("src=\"") + "src=\"".length();
                        src = tagBody.substring(srcStart, tagBody.length() - 1);
                    }
                    ImageView imageView = new ImageView(this.context);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and gravity 1 is
                    // CENTER_HORIZONTAL.
                    this.layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    this.layoutParams.gravity = 1;
                    imageView.setLayoutParams(layoutParams);
                    // LinkedHashMap keeps sources in document order. A repeated source keeps its
                    // first position but takes the later title.
                    imageTitles.put(src, title);
                    EngineBootstrap.loadImage(src, imageView, R.drawable.img_loading2, -1, true);
                    // Image tags are counted separately from text tags, so both start at 0.
                    imageView.setTag(imageTagCounter++);
                    addView(imageView);
                    imageView.setOnClickListener(new ImageClickHandler(this));
                    if (!AppUtils.isEmpty(tail)) {
                        currentView = new TextView(this.context);
                        // Mask 1 is Linkify.WEB_URLS, the same mask the no-image branch sets by
                        // name.
                        currentView.setAutoLinkMask(1);
                        currentView.setTextSize(AppSettings.getTextSize());
                        currentView.setTextColor(getResources().getColor(R.color.text_color_normal));
                        currentView.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
                        this.layoutParams = new LinearLayout.LayoutParams(-2, -2);
                        this.layoutParams.gravity = 1;
                        currentView.setLayoutParams(layoutParams);
                        currentView.setText(tail);
                        texts.add(tail);
                        currentView.setTag(textTagCounter++);
                        addView(currentView);
                        views.add(currentView);
                    }
                }
                else {
                    if (AppUtils.isEmpty(item)) {
                        continue;
                    }
                    currentView = new TextView(this.context);
                    currentView.setAutoLinkMask(1);
                    currentView.setTextSize(AppSettings.getTextSize());
                    currentView.setTextColor(getResources().getColor(R.color.text_color_normal));
                    currentView.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
                    layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.gravity = 1;
                    currentView.setLayoutParams(layoutParams);
                    currentView.setText(item);
                    texts.add(item);
                    currentView.setTag(textTagCounter++);
                    addView(currentView);
                    views.add(currentView);
                }
            }
        }
        else {
            currentView = new TextView(this.context);
            currentView.setAutoLinkMask(Linkify.WEB_URLS);
            currentView.setTextSize(AppSettings.getTextSize());
            currentView.setTextColor(getResources().getColor(R.color.text_color_normal));
            currentView.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            this.layoutParams = new LinearLayout.LayoutParams(-2, -2);
            this.layoutParams.gravity = 1;
            currentView.setLayoutParams(layoutParams);
            currentView.setText(buffer.toString());
            texts.add(buffer.toString());
            currentView.setTag(textTagCounter++);
            addView(currentView);
            views.add(currentView);
        }

        this.postDelayed(new DelayedRelayoutTask(this), 10);
    }

    /**
     * Joins the text pieces without separators and leaves images out. It needs content to be set,
     * since texts is null before setHtmlContent and after clearContent.
     */
    public String getPlainText() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < texts.size(); i++) {
            buffer.append((String) texts.get(i));
        }
        return buffer.toString();
    }

    /**
     * Returns the source of the first image in document order, or null when there are no images.
     */
    public String getFirstImageSrc() {
    	if(imageTitles != null && imageTitles.size() > 0){
            Object[] o  = imageTitles.keySet().toArray();
            return (String) o[0];
      }
      return null;
    }
}
