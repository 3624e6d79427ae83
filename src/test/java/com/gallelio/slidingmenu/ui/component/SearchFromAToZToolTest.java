package com.gallelio.slidingmenu.ui.component;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchFromAToZToolTest {

    private SearchFromAToZTool tool;
    private TextView letterText;
    private final List<String> touched = new ArrayList<String>();

    @Before
    public void setUp() {
        tool = new SearchFromAToZTool(RuntimeEnvironment.getApplication());
        letterText = new TextView(RuntimeEnvironment.getApplication());
        tool.setTextView(letterText);
        // 28 letters on 280 px: each letter has a 10 px slot.
        tool.layout(0, 0, 40, 280);
        tool.setOnTouchingListener(new SearchFromAToZTool.OnTouchingListener() {
            @Override
            public void onTouching(String letter) {
                touched.add(letter);
            }
        });
    }

    private void touch(int action, float y) {
        tool.onTouchEvent(MotionEvent.obtain(0, 0, action, 20, y, 0));
    }

    @Test
    public void eachSlotOfTheHeightGivesItsLetterFromStarToHash() {
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_MOVE, 15);
        touch(MotionEvent.ACTION_MOVE, 275);
        assertEquals("[☆, A, #]", touched.toString());
    }

    @Test
    public void movingWithinOneSlotReportsTheLetterOnce() {
        touch(MotionEvent.ACTION_DOWN, 21);
        touch(MotionEvent.ACTION_MOVE, 28);
        assertEquals("[B]", touched.toString());
    }

    @Test
    public void theTouchedLetterShowsUntilTheFingerLifts() {
        touch(MotionEvent.ACTION_DOWN, 35);
        assertEquals("C", letterText.getText().toString());
        assertEquals(View.VISIBLE, letterText.getVisibility());
        touch(MotionEvent.ACTION_UP, 35);
        assertEquals(View.GONE, letterText.getVisibility());
    }

    @Test
    public void aListenerWithOnlyOnLetterTouchedIsCalledToo() {
        tool.setOnTouchingListener(new SearchFromAToZTool.OnTouchingListener() {
            @Override
            public void onLetterTouched(String letter) {
                touched.add(letter);
            }
        });
        touch(MotionEvent.ACTION_DOWN, 15);
        assertEquals("[A]", touched.toString());
    }
}
