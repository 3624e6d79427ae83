package com.gallelio.slidingmenu.ui.component;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterEditTextTest {

    private FilterEditText editText;

    @Before
    public void setUp() {
        editText = new FilterEditText(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordKeepsOnlyLettersDigitsAndUnderscore() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setText("ab c!_1中");
        assertEquals("abc_1", editText.getText().toString());
    }

    @Test
    public void emailKeepsTheDotButDropsQuotesAndCommas() {
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setText("a.b,c'@d");
        assertEquals("a.bc@d", editText.getText().toString());
    }

    @Test
    public void anEmailAddressFieldKeepsTheDot() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setText("a.b@c.com");
        assertEquals("a.b@c.com", editText.getText().toString());
    }

    @Test
    public void otherInputDropsTheDotToo() {
        editText.setText("a.b\"c，d");
        assertEquals("abcd", editText.getText().toString());
    }
}
