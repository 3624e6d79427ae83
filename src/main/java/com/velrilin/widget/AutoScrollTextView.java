/*
 * A TextView that draws the first string of one entry in texts at a time and slides it left by 0.5
 * px on each frame while scrolling is true. Once the shift passes scrollLimit it moves to the next
 * entry, wrapping to the first after the last. Each frame calls invalidate to request the next
 * one.
 */
package com.velrilin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class AutoScrollTextView extends TextView {
	
	public static final String TAG = AutoScrollTextView.class.getSimpleName();

    /**
     * Each entry is read as a String array, and only its first element is drawn.
     */
    private ArrayList texts;
    private float initialOffset = 0.0f;
    private float textWidth = 0.0f;
    private float unusedSpacing = 0.0f;
    private float scrollOffset = 0.0f;
    private float baselineY = 0.0f;
    private float drawX = 0.0f;
    private float scrollLimit = 0.0f;
    /**
     * When false the current text is drawn at rest and no further frames are requested.
     */
    public boolean scrolling = false;

    private Paint paint = null;
    private int textIndex = 0;

    /** * Class constructor */
    public AutoScrollTextView(Context context) {
        super(context);
    }

    /** * Class constructor */
    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** * Class constructor */
    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** * Specifies how drawing should be accomplished on the canvas */
    @Override
    public void onDraw(Canvas canvas) {
        if (texts != null && texts.size() > this.textIndex) {
            // An empty first element draws nothing and requests no frame, so the animation stops
            // on it.
            if (!((String[])texts.get(this.textIndex))[0].equals("")) {
                canvas.drawText(((String[])texts.get(this.textIndex))[0], this.drawX - this.scrollOffset, this.baselineY, this.paint);
                if (scrolling) {
                    // The shift grows by 0.5 per frame; from 0 with a scrollLimit of 200, one
                    // entry stays on screen for 401 frames.
                    this.scrollOffset = (float) (this.scrollOffset + 0.5);
                    if (this.scrollOffset > this.scrollLimit) {
                        this.textIndex++;
                        if (this.textIndex == texts.size()) {
                            this.textIndex = 0;
                        }
                        // The next entry starts at x = drawX - scrollOffset = textWidth.
                        this.scrollOffset = this.initialOffset;
                        this.drawX = this.textWidth + this.initialOffset;
                    }
                    this.invalidate();
                }
            }
        }
    }

}
