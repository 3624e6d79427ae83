package com.gallelio.slidingmenu.ui.component;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;

import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.vo.ResultVO;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiTextViewTest {

    private EmojiTextView textView;

    /** Makes app the one GallelioApplication.getInstance returns. */
    private static void setApplication(GallelioApplication app) throws Exception {
        Field field = GallelioApplication.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, app);
    }

    @Before
    public void setUp() throws Exception {
        GallelioApplication app = new GallelioApplication();
        ResultVO smile = new ResultVO();
        smile.setCode(android.R.drawable.star_on);
        smile.setDetail("[微笑]");
        app.getEmojiMap().put("[微笑]", smile);
        setApplication(app);
        textView = new EmojiTextView(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        setApplication(null);
    }

    @Test
    public void aKnownCodeBecomesAnImageSpanOverTheCode() {
        textView.setText("你好[微笑]!");
        Spanned text = (Spanned) textView.getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(6, text.getSpanEnd(spans[0]));
        assertEquals("你好[微笑]!", text.toString());
    }

    @Test
    public void anUnknownBracketedTextStaysPlainText() {
        textView.setText("[不是表情]");
        Spanned text = (Spanned) textView.getText();
        assertEquals(0, text.getSpans(0, text.length(), ImageSpan.class).length);
    }
}
